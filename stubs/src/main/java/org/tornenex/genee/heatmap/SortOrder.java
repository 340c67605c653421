// Stand-in for the heat-map host's org.tornenex.genee.heatmap.SortOrder.
package org.tornenex.genee.heatmap;

public enum SortOrder {
    ASCENDING, DESCENDING
}
