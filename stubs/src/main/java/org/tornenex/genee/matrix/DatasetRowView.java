// Stand-in for the heat-map host's org.tornenex.genee.matrix.DatasetRowView: the values of one row
// of a dataset (series 0) at chosen columns, as the two-class statistics read them.
package org.tornenex.genee.matrix;

public class DatasetRowView {
    private final Dataset dataset;
    private final int[] columns;
    private int row;

    public DatasetRowView(Dataset dataset, int[] columns) {
        this.dataset = dataset;
        this.columns = columns;
    }

    public void setIndex(int row) {
        this.row = row;
    }

    public double[] toArray() {
        double[] values = new double[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            values[i] = dataset.getValue(row, columns[i]);
        }
        return values;
    }
}
