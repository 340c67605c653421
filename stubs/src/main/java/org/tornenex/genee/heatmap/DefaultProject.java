// Stand-in for the heat-map host's org.tornenex.genee.heatmap.DefaultProject.
package org.tornenex.genee.heatmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.tornenex.genee.matrix.Dataset;

public class DefaultProject implements Project {
    private final Dataset dataset;
    private final List<ProjectListener> listeners = new ArrayList<ProjectListener>();
    private List<ProjectSortKey> sortKeys = Collections.emptyList();

    public DefaultProject(Dataset dataset) {
        this.dataset = dataset;
    }

    public Dataset getOriginalDataset() {
        return dataset;
    }

    public void addProjectListener(ProjectListener listener) {
        listeners.add(listener);
    }

    public void removeProjectListener(ProjectListener listener) {
        listeners.remove(listener);
    }

    public void setRowSortOrder(List<ProjectSortKey> keys) {
        this.sortKeys = new ArrayList<ProjectSortKey>(keys);
        for (ProjectListener listener : new ArrayList<ProjectListener>(listeners)) {
            listener.projectChanged(new ProjectEvent(false));
        }
    }

    public int[] getRowOrder() {
        Integer[] rows = new Integer[dataset.getRowCount()];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = i;
        }
        Arrays.sort(rows, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                for (ProjectSortKey key : sortKeys) {
                    int c = key.compare(dataset, a, b);
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
        int[] order = new int[rows.length];
        for (int i = 0; i < order.length; ++i) {
            order[i] = rows[i];
        }
        return order;
    }
}
