// Stand-in for the heat-map host's parameter widgets (org.tornenex.genee.gui.parameters): what
// every parameter component gives the action when its dialog is accepted.
package org.tornenex.genee.gui.parameters;

public interface InputParameter {

    Object getValue();
}
