// Stand-in for the heat-map host's org.tornenex.genee.matrix.DatasetUtil: series lookup, column
// read-out, slicing, shallow copies and the range of a dataset.
package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.List;

public class DatasetUtil {

    public static int getSeriesIndex(Dataset ds, String name) {
        return ds.seriesNames.indexOf(name);
    }

    public static float[] getColumn(Dataset ds, int column) {
        float[] values = new float[ds.getRowCount()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = ds.getValue(i, column);
        }
        return values;
    }

    /**
     * The given rows (all when null) and columns of ds, every series and metadata vector sliced
     * alike. With all rows the row metadata vectors are the input's own.
     */
    public static Dataset sliceView(Dataset ds, int[] rows, int[] columns) {
        boolean allRows = rows == null;
        if (allRows) {
            rows = new int[ds.getRowCount()];
            for (int i = 0; i < rows.length; ++i) {
                rows[i] = i;
            }
        }
        MetadataModel rowMetadata = new MetadataModel(rows.length);
        for (int j = 0; j < ds.getRowMetadata().getMetadataCount(); ++j) {
            Vector v = ds.getRowMetadata().get(j);
            rowMetadata.add(allRows ? v : slice(v, rows));
        }
        MetadataModel columnMetadata = new MetadataModel(columns.length);
        for (int j = 0; j < ds.getColumnMetadata().getMetadataCount(); ++j) {
            columnMetadata.add(slice(ds.getColumnMetadata().get(j), columns));
        }
        List<float[][]> series = new ArrayList<float[][]>();
        for (float[][] values : ds.series) {
            float[][] sliced = new float[rows.length][columns.length];
            for (int i = 0; i < rows.length; ++i) {
                for (int j = 0; j < columns.length; ++j) {
                    sliced[i][j] = values[rows[i]][columns[j]];
                }
            }
            series.add(sliced);
        }
        return new Dataset(rowMetadata, columnMetadata, new ArrayList<String>(ds.seriesNames), series);
    }

    private static Vector slice(Vector v, int[] indices) {
        Vector sliced = new Vector(v.getName(), v.getColumnClass(), indices.length);
        for (int i = 0; i < indices.length; ++i) {
            sliced.setValue(i, v.getValue(indices[i]));
        }
        MetadataUtil.copyProperties(v, sliced);
        return sliced;
    }

    /**
     * A dataset sharing ds's values and metadata vectors, with metadata models of its own.
     */
    public static Dataset shallowCopy(Dataset ds) {
        MetadataModel rowMetadata = new MetadataModel(ds.getRowCount());
        for (int j = 0; j < ds.getRowMetadata().getMetadataCount(); ++j) {
            rowMetadata.add(ds.getRowMetadata().get(j));
        }
        MetadataModel columnMetadata = new MetadataModel(ds.getColumnCount());
        for (int j = 0; j < ds.getColumnMetadata().getMetadataCount(); ++j) {
            columnMetadata.add(ds.getColumnMetadata().get(j));
        }
        return new Dataset(rowMetadata, columnMetadata, new ArrayList<String>(ds.seriesNames),
                new ArrayList<float[][]>(ds.series));
    }

    public static float min(Dataset ds) {
        float min = Float.POSITIVE_INFINITY;
        for (int i = 0; i < ds.getRowCount(); ++i) {
            for (int j = 0; j < ds.getColumnCount(); ++j) {
                min = Math.min(min, ds.getValue(i, j));
            }
        }
        return min;
    }

    public static float max(Dataset ds) {
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < ds.getRowCount(); ++i) {
            for (int j = 0; j < ds.getColumnCount(); ++j) {
                max = Math.max(max, ds.getValue(i, j));
            }
        }
        return max;
    }
}
