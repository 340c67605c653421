// Stand-in for the heat-map host's colour scheme of a HeatMapPanel: blue (low) to white to red
// (high), over the given range or, when relative, over each row's range.
package org.tornenex.genee.heatmap;

import java.awt.Color;

public class ColorScheme {
    private boolean relative = true;
    private float globalMin = -1;
    private float globalMax = 1;

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setGlobalMin(float globalMin) {
        this.globalMin = globalMin;
    }

    public void setGlobalMax(float globalMax) {
        this.globalMax = globalMax;
    }

    Color getColor(float value, float rowMin, float rowMax) {
        float min = relative ? rowMin : globalMin;
        float max = relative ? rowMax : globalMax;
        if (Float.isNaN(value) || !(max > min)) {
            return Color.WHITE;
        }
        float f = Math.max(0, Math.min(1, (value - min) / (max - min))) * 2 - 1;
        int fade = (int) (255 - 135 * Math.abs(f));
        return f >= 0 ? new Color(255, fade, fade) : new Color(fade, fade, 255);
    }
}
