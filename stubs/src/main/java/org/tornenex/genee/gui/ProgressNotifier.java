// Stand-in for the heat-map host's org.tornenex.genee.gui.ProgressNotifier: what an action is given
// to tell the host of its progress (this stand-in shows none).
package org.tornenex.genee.gui;

public interface ProgressNotifier {
}
