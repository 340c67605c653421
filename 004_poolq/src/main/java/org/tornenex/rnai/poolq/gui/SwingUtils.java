/*
 * Shared border helpers that give GUI panels a uniform 5-pixel inner padding, optionally wrapped
 * inside a titled border.
 */
package org.tornenex.rnai.poolq.gui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class SwingUtils {

    public static Border createDefaultEmptyBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }

    public static CompoundBorder createDefaultTitledBorder(String title) {
        // The title border sits outside and the padding inside.
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder((title)), createDefaultEmptyBorder());
    }
}
