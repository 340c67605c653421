// Stand-in for the heat-map host's org.tornenex.genee.matrix.Dataset: a matrix of rows by columns
// holding one or more named series of float values (series 0 the main one), with row and column
// metadata.
package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.List;

public class Dataset {
    private final int rows;
    private final int columns;
    private final MetadataModel rowMetadata;
    private final MetadataModel columnMetadata;
    final List<String> seriesNames;
    final List<float[][]> series;

    /**
     * An empty dataset with a single unnamed series of zeros.
     */
    public Dataset(int rows, int columns) {
        this(new MetadataModel(rows), new MetadataModel(columns), new ArrayList<String>(),
                new ArrayList<float[][]>());
        addSeries("");
    }

    Dataset(MetadataModel rowMetadata, MetadataModel columnMetadata, List<String> seriesNames,
            List<float[][]> series) {
        this.rowMetadata = rowMetadata;
        this.columnMetadata = columnMetadata;
        this.seriesNames = seriesNames;
        this.series = series;
        this.rows = rowMetadata.size();
        this.columns = columnMetadata.size();
    }

    /**
     * Adds a series of zeros named name and returns its index.
     */
    public int addSeries(String name) {
        seriesNames.add(name);
        series.add(new float[rows][columns]);
        return series.size() - 1;
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount() {
        return columns;
    }

    public MetadataModel getRowMetadata() {
        return rowMetadata;
    }

    public MetadataModel getColumnMetadata() {
        return columnMetadata;
    }

    public float getValue(int row, int column) {
        return series.get(0)[row][column];
    }

    public void setValue(int row, int column, float value) {
        series.get(0)[row][column] = value;
    }

    public Object getObjectValue(int row, int column, int seriesIndex) {
        return series.get(seriesIndex)[row][column];
    }

    public void setValue(int row, int column, int seriesIndex, float value) {
        series.get(seriesIndex)[row][column] = value;
    }
}
