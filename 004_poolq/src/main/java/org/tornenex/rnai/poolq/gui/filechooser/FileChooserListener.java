/*
 * Callback fired when a file selection panel's chosen path changes.
 */
package org.tornenex.rnai.poolq.gui.filechooser;

public interface FileChooserListener {
    public void newFileSelected(FileSelectionPanel sourceFileSelectionPanel);
}
