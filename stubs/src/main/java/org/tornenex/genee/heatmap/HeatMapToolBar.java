// Stand-in for the heat-map host's org.tornenex.genee.heatmap.HeatMapToolBar: tool bar buttons.
package org.tornenex.genee.heatmap;

import javax.swing.Action;
import javax.swing.JButton;

public class HeatMapToolBar {

    public static JButton createButton(Action action) {
        return new JButton(action);
    }
}
