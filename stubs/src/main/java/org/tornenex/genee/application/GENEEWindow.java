// Stand-in for the heat-map host's org.tornenex.genee.application.GENEEWindow: a view window.
package org.tornenex.genee.application;

import javax.swing.JFrame;

public class GENEEWindow extends JFrame {

    public GENEEWindow(String title) {
        super(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
