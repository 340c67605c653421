// Stand-in for the heat-map host's org.tornenex.genee.heatmap.ProjectSortKey: one key of a
// project's row order.
package org.tornenex.genee.heatmap;

import org.tornenex.genee.matrix.Dataset;

public interface ProjectSortKey {

    /**
     * Negative when row1 comes before row2 in dataset.
     */
    int compare(Dataset dataset, int row1, int row2);
}
