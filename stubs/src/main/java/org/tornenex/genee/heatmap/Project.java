// Stand-in for the heat-map host's org.tornenex.genee.heatmap.Project: a dataset with a row order
// and listeners.
package org.tornenex.genee.heatmap;

import java.util.List;

import org.tornenex.genee.matrix.Dataset;

public interface Project {

    Dataset getOriginalDataset();

    void addProjectListener(ProjectListener listener);

    void removeProjectListener(ProjectListener listener);

    void setRowSortOrder(List<ProjectSortKey> keys);

    /**
     * The dataset's rows in the order the sort keys give.
     */
    int[] getRowOrder();
}
