// Stand-in for the heat-map host's org.tornenex.genee.heatmap.SortKeys: rows ordered by a
// row-metadata vector or by the values of a column. Missing values (null, NaN) come last.
package org.tornenex.genee.heatmap;

import org.tornenex.genee.matrix.Dataset;

public class SortKeys {

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b, SortOrder order) {
        boolean aMissing = a == null || (a instanceof Float && ((Float) a).isNaN());
        boolean bMissing = b == null || (b instanceof Float && ((Float) b).isNaN());
        if (aMissing || bMissing) {
            return Boolean.compare(aMissing, bMissing);
        }
        int c = ((Comparable) a).compareTo(b);
        return order == SortOrder.ASCENDING ? c : -c;
    }

    /**
     * The last flag makes no difference here.
     */
    public static class VectorSortKey implements ProjectSortKey {
        private final String name;
        private final SortOrder order;

        public VectorSortKey(String name, SortOrder order, boolean flag) {
            this.name = name;
            this.order = order;
        }

        public int compare(Dataset dataset, int row1, int row2) {
            return compareValues(dataset.getRowMetadata().getValue(row1, name),
                    dataset.getRowMetadata().getValue(row2, name), order);
        }
    }

    /**
     * The last flag makes no difference here.
     */
    public static class SortByValues implements ProjectSortKey {
        private final int column;
        private final SortOrder order;

        public SortByValues(Project project, int column, SortOrder order, boolean flag) {
            this.column = column;
            this.order = order;
        }

        public int compare(Dataset dataset, int row1, int row2) {
            return compareValues(dataset.getValue(row1, column), dataset.getValue(row2, column), order);
        }
    }
}
