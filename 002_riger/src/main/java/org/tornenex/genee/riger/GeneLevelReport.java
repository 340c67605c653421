/*
 * Presents one table row per gene symbol, listing the gene's hairpins and, for each comparison,
 * per-hairpin ranks, values read from the NES dataset and counts of hairpins ranked within fixed
 * cutoffs. The constructor copies the symbol keys into an array that fixes the row order, and
 * builds a lookup from the NES dataset's first row-metadata vector to row indices. Columns past
 * the three fixed ones form one block of NCOL columns per comparison. getColumnType and
 * getComparisonIndex split a column index into its position inside a block and the block number,
 * and getColumnClass, getColumnName and getValueAt all dispatch on that pair.
 */
package org.tornenex.genee.riger;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.VectorUtil;

public class GeneLevelReport extends AbstractTableModel {
    /**
     * Fixed leading columns; their count is the offset subtracted before the per-comparison blocks
     * begin.
     */
    private static final String[] BASE_COLUMN_NAMES = {
            "Gene",
            "Hairpins",
            "# Hairpins"
    };

    private Map<Object,List<Object>> symbolToProbes;
    /**
     * One map per comparison from hairpin to its rank; the array length sets how many column
     * blocks the table has.
     */
    private Map<Object,Integer>[] hairpinToRankArray;
    /**
     * Row order of the table, taken once from the key set of symbolToProbes in the constructor.
     */
    private Object[] symbols;
    private int numComparisons;
    private Dataset nesDataset;
    /**
     * Symbol to row in nesDataset; lookups return null for a symbol absent from the dataset's
     * first row-metadata vector.
     */
    private Map<String,Integer> nesDatasetRowMap;

    /**
     * Positions inside one comparison block; NCOL must equal the number of these types, since it
     * is the block width used by the modulo and the division below.
     */
    private static final int COLUMN_TYPE_HAIRPIN_RANKS = 0;
    private static final int COLUMN_TYPE_NES = 1;
    private static final int COLUMN_TYPE_GENE_RANK = 2;
    private static final int COLUMN_TYPE_P_VALUE = 3;
    private static final int COLUMN_TYPE_P_VALUE_RANK = 4;
    private static final int HAIRPINS_500 = 5;
    private static final int HAIRPINS_1000 = 6;
    private static final int HAIRPINS_5000 = 7;
    private static final int HAIRPINS_10000 = 8;
    static final int NCOL = 9;
    private int pValueSeriesIndex;
    private int pValueRankSeriesIndex;
    private int geneRankSeriesIndex;

    public GeneLevelReport(Map<Object,List<Object>> symbolToProbes,
                           Map<Object,Integer>[] hairpinToRankArray,
                           Dataset nesDataset,
                           int geneRankSeriesIndex,
                           int pValueSeriesIndex,
                           int pValueRankSeriesIndex) {
        this.symbolToProbes = symbolToProbes;
        // The key array fixes the rows, so keys added to the map later do not appear; the hairpin
        // lists behind each key are still read from the live map.
        this.symbols = symbolToProbes.keySet().toArray();
        this.hairpinToRankArray = hairpinToRankArray;
        this.numComparisons = hairpinToRankArray.length;
        this.nesDataset = nesDataset;
        this.pValueSeriesIndex = pValueSeriesIndex;
        this.pValueRankSeriesIndex = pValueRankSeriesIndex;
        this.geneRankSeriesIndex = geneRankSeriesIndex;
        // Row keys come from the first row-metadata vector, so the symbols must match that
        // vector's values exactly.
        nesDatasetRowMap = VectorUtil.createValueToIndexMap(nesDataset.getRowMetadata().get(0));
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < BASE_COLUMN_NAMES.length) {
            // Column 2, the hairpin count, is the only fixed column holding a number.
            if (columnIndex == 2) {
                return Integer.class;
            }
            else {
                return String.class;
            }
        }

        int type = getColumnType(columnIndex);
        if (type == COLUMN_TYPE_HAIRPIN_RANKS) {
            return String.class;
        }
        else if (type == COLUMN_TYPE_NES) {
            return Float.class;
        }
        else if (type == COLUMN_TYPE_P_VALUE) {
            return Float.class;
        }
        else if (type == COLUMN_TYPE_GENE_RANK) {
            return Float.class;
        }
        else if (type == COLUMN_TYPE_P_VALUE_RANK) {
            return Float.class;
        }
        else {
            return Integer.class;
        }
    }

    @Override
    public int getColumnCount() {
        // For example, two comparisons give 3 + 2 * 9 = 21 columns.
        return BASE_COLUMN_NAMES.length + (numComparisons * NCOL);
    }

    private int getColumnType(int columnIndex) {
        // Meant for columnIndex at or past the fixed columns. For column 15 the offset is 12 and
        // 12 % 9 = 3, the p-value column.
        int offset = columnIndex - BASE_COLUMN_NAMES.length;
        return offset % NCOL;
    }
    
    private int getComparisonIndex(int columnIndex) {
        int offset = columnIndex - BASE_COLUMN_NAMES.length;
        // For column 15 the offset 12 divided by 9 floors to 1, so the value comes from the second
        // comparison; for non-negative offsets this matches integer division.
        return (int) Math.floor(offset / (float) NCOL);
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < BASE_COLUMN_NAMES.length) {
            return BASE_COLUMN_NAMES[columnIndex];
        }
        
        int type = getColumnType(columnIndex);
        
        if (type == COLUMN_TYPE_HAIRPIN_RANKS) {
            return "Hairpin ranks";
        }
        else if (type == COLUMN_TYPE_NES) {
            return "NES";
        }
        else if (type == COLUMN_TYPE_P_VALUE) {
            return "p-value";
        }
        else if (type == COLUMN_TYPE_P_VALUE_RANK) {
            return "p-value rank";
        }
        else if (type == COLUMN_TYPE_GENE_RANK) {
            return "Gene rank";
        }
        else if (type == HAIRPINS_500) {
            return "# Hairpins 500";
        }
        else if (type == HAIRPINS_1000) {
            return "# Hairpins 1000";
        }
        else if (type == HAIRPINS_5000) {
            return "# Hairpins 5000";
        }
        else if (type == HAIRPINS_10000) {
            return "# Hairpins 10000";
        }
        return null;
    }

    @Override
    public int getRowCount() {
        return symbols.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        if (columnIndex == 0) {
            return symbols[rowIndex];
        }
        else if (columnIndex == 1) {
            // Joins the gene's hairpin names with ", " in list order.
            List<Object> hairpins = symbolToProbes.get(symbols[rowIndex]);
            return ToStringUtil.toString(hairpins, ", ");
        }
        else if (columnIndex == 2) {
            List<Object> hairpins = symbolToProbes.get(symbols[rowIndex]);
            return hairpins.size();
        }
        
        int comparisonIndex = getComparisonIndex(columnIndex);
        int type = getColumnType(columnIndex);

        // Lists the rank of each of the gene's hairpins in this comparison, in the same order as
        // the Hairpins column; a hairpin absent from the rank map shows as "null".
        if (type == COLUMN_TYPE_HAIRPIN_RANKS) {
            List<Object> hairpins = symbolToProbes.get(symbols[rowIndex]);
            StringBuilder ranks = new StringBuilder();
            Map<Object,Integer> hairpinToRank = hairpinToRankArray[comparisonIndex];
            int size = hairpins.size();
            for (int i = 0; i < size; ++i) {
                if (i > 0) {
                    ranks.append(", ");
                }
                ranks.append(hairpinToRank.get(hairpins.get(i)));
            }
            return ranks.toString();
        }
        else if (type == COLUMN_TYPE_NES) {
            // NES is read with the comparison index as the dataset column, while the next three
            // types read further series of that same cell through the stored series indices.
            return nesDataset.getValue(nesDatasetRowMap.get(symbols[rowIndex]), comparisonIndex);
        }
        else if (type == COLUMN_TYPE_GENE_RANK) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbols[rowIndex]), comparisonIndex,
                    geneRankSeriesIndex);
        }
        else if (type == COLUMN_TYPE_P_VALUE) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbols[rowIndex]), comparisonIndex,
                    pValueSeriesIndex);
        }
        else if (type == COLUMN_TYPE_P_VALUE_RANK) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbols[rowIndex]), comparisonIndex,
                    pValueRankSeriesIndex);
        }
        else if (type == HAIRPINS_500) {
            // Counts of hairpins ranked at or under 500, 1000, 5000 and 10000 in this comparison;
            // for ranks 120, 800 and 7000 the four columns read 1, 2, 2 and 3.
            return count(rowIndex, comparisonIndex, 500);
        }
        else if (type == HAIRPINS_1000) {
            return count(rowIndex, comparisonIndex, 1000);
        }
        else if (type == HAIRPINS_5000) {
            return count(rowIndex, comparisonIndex, 5000);
        }
        else if (type == HAIRPINS_10000) {
            return count(rowIndex, comparisonIndex, 10000);
        }
        // Reached only for a type outside 0 to 8, which the modulo by NCOL rules out for valid
        // column indices.
        throw new RuntimeException();
    }

    /**
     * Counts the gene's hairpins whose rank in comparison comparisonIndex is at most max, with max itself
     * included. A hairpin missing from the rank map throws a NullPointerException when its rank is
     * unboxed to int.
     */
    private int count(int rowIndex, int comparisonIndex, int max) {
        List<Object> hairpins = symbolToProbes.get(symbols[rowIndex]);
        Map<Object, Integer> hairpinToRank = hairpinToRankArray[comparisonIndex];
        int count = 0;
        int size = hairpins.size();
        for (int i = 0; i < size; ++i) {
            int rank = hairpinToRank.get(hairpins.get(i));
            if (rank <= max) {
                ++count;
            }
        }
        return count;
    }
}
