/*
 * Presents one table row per hairpin, taken from every gene's hairpin list, with the gene it maps
 * to and, for each comparison, a block of NCOL columns of ranks, gene-level values from the NES
 * dataset, the hairpin's own score and cutoff counts. Gene-level columns first look up the
 * hairpin's symbol through hairpinToGeneSymbol and then read the same data the gene-level table
 * reads, so every hairpin of one gene shows identical values there. The constructor builds row
 * lookups for both datasets from the metadata vectors named by hairpinField and symbolField, and
 * getColumnType and getComparisonIndex split each column index into block position and comparison.
 */
package org.tornenex.genee.riger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * Table model with hairpin-level rank statistics for each comparison.
 */
public class HairpinLevelReport extends AbstractTableModel {

    private static final String[] BASE_COLUMN_NAMES = { "Hairpin", "Gene", "# Hairpins" };
    private Map<Object,Integer>[] hairpinToRankArray;
    private Map<Object,Object> hairpinToGeneSymbol;
    /**
     * Rows in the order the lists of symbolToHairpins are visited; a hairpin listed under two
     * symbols appears as two rows.
     */
    private Object[] hairpins;
    private Map<Object,List<Object>> symbolToHairpins;
    private int numComparisons;
    private Dataset nesDataset;
    /**
     * Symbol to row in nesDataset, keyed by the values of the symbolField metadata vector.
     */
    private Map<Object,Integer> nesDatasetRowMap;
    private Dataset hairpinDataset;
    /**
     * Hairpin to row in hairpinDataset, keyed by the hairpinField metadata vector; used only by
     * the Hairpin score column.
     */
    private Map<Object,Integer> hairpinDatasetRowMap;
    /**
     * Names of row-metadata vectors holding hairpin scores when the hairpins are not pre-scored,
     * looked up by comparison index.
     */
    private List<String> comparisonNames;
    /**
     * Chooses where Hairpin score comes from: the hairpin dataset's values when true, otherwise a
     * row-metadata vector per comparison.
     */
    private boolean hairpinsArePreScored;
    private int pValueSeriesIndex;
    private int pValueRankSeriesIndex;
    private int geneRankSeriesIndex;

    private static final int COLUMN_TYPE_HAIRPIN_RANKS = 0;
    private static final int COLUMN_TYPE_NES = 1;
    private static final int COLUMN_TYPE_GENE_RANK = 2;
    private static final int COLUMN_TYPE_P_VALUE = 3;
    private static final int COLUMN_TYPE_P_VALUE_RANK = 4;
    private static final int HAIRPIN_SCORE = 5;
    private static final int HAIRPINS_500 = 6;
    private static final int HAIRPINS_1000 = 7;
    private static final int HAIRPINS_5000 = 8;
    private static final int HAIRPINS_10000 = 9;
    /**
     * Block width; must stay equal to the number of column types above, since HAIRPIN_SCORE shifts
     * the count columns to 6 through 9.
     */
    static final int NCOL = 10;

    public HairpinLevelReport(Map<Object,List<Object>> symbolToHairpins,
                              Map<Object,Object> hairpinToGeneSymbol,
                              Map<Object,Integer>[] hairpinToRankArray,
                              Dataset nesDataset,
                              Dataset hairpinDataset,
                              List<String> comparisonNames, 
                              boolean hairpinsArePreScored,
                              int geneRankSeriesIndex,
                              int pValueSeriesIndex,
                              int pValueRankSeriesIndex,
                              String hairpinField,
                              String symbolField) {
        this.hairpinsArePreScored = hairpinsArePreScored;
        this.symbolToHairpins = symbolToHairpins;
        List<Object> allHairpins = new ArrayList<Object>();
        // Concatenates every symbol's list in the map's iteration order, which becomes the row
        // order.
        for (List<Object> values : symbolToHairpins.values()) {
            allHairpins.addAll(values);
        }
        this.pValueSeriesIndex = pValueSeriesIndex;
        this.pValueRankSeriesIndex = pValueRankSeriesIndex;
        this.geneRankSeriesIndex = geneRankSeriesIndex;
        hairpins = allHairpins.toArray(new Object[0]);
        this.hairpinToGeneSymbol = hairpinToGeneSymbol;
        this.hairpinToRankArray = hairpinToRankArray;
        this.numComparisons = hairpinToRankArray.length;
        this.nesDataset = nesDataset;
        this.hairpinDataset = hairpinDataset;
        this.hairpinDatasetRowMap = VectorUtil.createValueToIndexMap(
                hairpinDataset.getRowMetadata().get(hairpinField));
        this.nesDatasetRowMap = VectorUtil.createValueToIndexMap(nesDataset.getRowMetadata().get(symbolField));
        this.comparisonNames = comparisonNames;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < BASE_COLUMN_NAMES.length) {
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
        else if (type == HAIRPIN_SCORE) {
            return Float.class;
        }
        else {
            // Types 6 to 9 are the cutoff counts returned by count as ints.
            return Integer.class;
        }
    }

    @Override
    public int getColumnCount() {
        // With two comparisons: 3 + 2 * 10 = 23 columns.
        return BASE_COLUMN_NAMES.length + (numComparisons * NCOL);
    }

    private int getColumnType(int columnIndex) {
        int offset = columnIndex - BASE_COLUMN_NAMES.length;
        // For column 15 the offset is 12 and 12 % 10 = 2, the Gene rank column.
        return offset % NCOL;
    }
    
    private int getComparisonIndex(int columnIndex) {
        int offset = columnIndex - BASE_COLUMN_NAMES.length;
        // For column 15, 12 / 10 floors to 1, the second comparison.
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
        else if (type == HAIRPIN_SCORE) {
            return "Hairpin score";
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
        return hairpins.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return this.hairpins[rowIndex];
        }
        else if (columnIndex == 1) {
            // The gene comes from hairpinToGeneSymbol, not from the list the hairpin was collected
            // from.
            return hairpinToGeneSymbol.get(hairpins[rowIndex]);
        }
        else if (columnIndex == 2) {
            // Counts all hairpins of the row's gene, not just this one.
            Object symbol = hairpinToGeneSymbol.get(hairpins[rowIndex]);
            List<Object> hairpinList = symbolToHairpins.get(symbol);
            return hairpinList.size();
        }
        
        // Looked up once for all per-comparison types; only the Hairpin score column uses the
        // hairpin itself instead.
        Object symbol = hairpinToGeneSymbol.get(hairpins[rowIndex]);
        int comparisonIndex = getComparisonIndex(columnIndex);
        int type = getColumnType(columnIndex);

        if (type == COLUMN_TYPE_HAIRPIN_RANKS) {
            // This local list shadows the hairpins field and holds all hairpins of the row's gene,
            // so the column repeats for every hairpin of that gene; a hairpin missing from the
            // rank map shows as "null".
            List<Object> hairpins = symbolToHairpins.get(symbol);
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
            // Same cell lookup as the gene-level table: the comparison index is the dataset
            // column, and the three cases after this one read further series of that cell.
            return nesDataset.getValue(nesDatasetRowMap.get(symbol), comparisonIndex);
        }
        else if (type == COLUMN_TYPE_GENE_RANK) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbol), comparisonIndex,
                    geneRankSeriesIndex);
        }
        else if (type == COLUMN_TYPE_P_VALUE) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbol), comparisonIndex,
                    pValueSeriesIndex);
        }
        else if (type == COLUMN_TYPE_P_VALUE_RANK) {
            return nesDataset.getObjectValue(nesDatasetRowMap.get(symbol), comparisonIndex,
                    pValueRankSeriesIndex);
        }
        else if (type == HAIRPIN_SCORE) {
            // Pre-scored hairpins read the hairpin dataset at the comparison's column; otherwise
            // the score sits in the row-metadata vector named by comparisonNames at this
            // comparison index, read at the hairpin's row.
            return hairpinsArePreScored ?
                    hairpinDataset.getValue(hairpinDatasetRowMap.get(hairpins[rowIndex]), comparisonIndex) :
                    hairpinDataset.getRowMetadata().get(comparisonNames.get(comparisonIndex)).getValue(
                            hairpinDatasetRowMap.get(hairpins[rowIndex]));
        }
        else if (type == HAIRPINS_500) {
            // Counts are per gene, so every hairpin of one gene shows the same four values.
            return count(symbol, comparisonIndex, 500);
        }
        else if (type == HAIRPINS_1000) {
            return count(symbol, comparisonIndex, 1000);
        }
        else if (type == HAIRPINS_5000) {
            return count(symbol, comparisonIndex, 5000);
        }
        else if (type == HAIRPINS_10000) {
            return count(symbol, comparisonIndex, 10000);
        }
        // Reached only for a type outside 0 to 9, which the modulo by NCOL rules out for valid
        // column indices.
        throw new RuntimeException();
    }

    /**
     * Counts the gene's hairpins ranked at or under max in this comparison; with ranks 40, 600 and
     * 9000, max 1000 gives 2. A hairpin with no rank makes the unboxing to int throw a
     * NullPointerException.
     */
    private int count(Object symbol, int comparisonIndex, int max) {
        List<Object> hairpinList = symbolToHairpins.get(symbol);
        Map<Object, Integer> hairpinToRank = hairpinToRankArray[comparisonIndex];
        int count = 0;
        int size = hairpinList.size();
        for (int i = 0; i < size; ++i) {
            int rank = hairpinToRank.get(hairpinList.get(i));
            if (rank <= max) {
                ++count;
            }
        }
        return count;
    }
}
