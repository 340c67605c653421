// Stand-in for the heat-map host's org.tornenex.genee.gui.UIUtil: the current frame, error
// dialogs, a grid colour and scroll panes.
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class UIUtil {
    public static final Color LIGHT_BLUE = new Color(200, 220, 255);

    /**
     * The frame of the active window, or null when none is active.
     */
    public static Frame getCurrentFrame() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (w != null && !(w instanceof Frame)) {
            w = w.getOwner();
        }
        return (Frame) w;
    }

    public static void showErrorDialog(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static JScrollPane createScrollPane(Component c) {
        return new JScrollPane(c);
    }
}
