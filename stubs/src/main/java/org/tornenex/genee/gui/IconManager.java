// Stand-in for the heat-map host's org.tornenex.genee.gui.IconManager: icons from the class path
// (none ship here, so it gives null).
package org.tornenex.genee.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconManager {

    public static Icon loadIcon(String path) {
        URL url = IconManager.class.getResource("/" + path);
        return url == null ? null : new ImageIcon(url);
    }
}
