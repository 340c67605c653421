// Stand-in for the heat-map host's org.tornenex.genee.gui.FileChooserUtil: the save dialog.
package org.tornenex.genee.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserUtil {

    /**
     * The chosen file, or null when the dialog was cancelled.
     */
    public static File showSaveDialog(Component parent) {
        JFileChooser chooser = new JFileChooser();
        return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
