/*
 * Writes the default scores table, with one row per construct barcode holding the barcode, its
 * comma-joined construct IDs and one aggregated score per condition. Output is plain tab-separated
 * text, or GCT form when isGct is set, which adds a version line and a dimension line ahead of the
 * header. Subclasses override printBody, and also printHeaders and getColumnCount when their
 * columns differ, so the GCT dimension line keeps matching what is written. isGctFile lets a
 * caller choose the mode from an output filename.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.impl.TextUtils;
import org.tornenex.rnai.poolq.impl.data.ScoreAggregator;

public class ScoresFileWriter extends MatrixFileWriter {

    // File paths may use any case, so the extension is matched case-insensitively.
    private static final Pattern gctScoresFilenamePattern = Pattern.compile("^.*\\.gct$", Pattern.CASE_INSENSITIVE);

    public static final String CONSTRUCT_SEQUENCE_COLUMN_HEADER = "Construct Barcode";
    public static final String CONSTRUCT_IDS_COLUMN_HEADER = "Construct IDs";

    public static final String GCT_VERSION_STRING = "#1.2";
    public static final String GCT_ROW_IDENTIFIER_COLUMN_HEADER = "NAME";
    public static final String GCT_EXTRA_COLUMN_HEADER = "Description";

    protected final boolean isGct;

    public ScoresFileWriter(boolean isGct) {
        this.isGct = isGct;
    }

    public static boolean isGctFile(String filename) {
        // matches() requires the whole name to match, so "scores.GCT" qualifies but
        // "scores.gct.txt" does not.
        return gctScoresFilenamePattern.matcher(filename).matches();
    }

    protected void printHeaders(PoolQScores scores, PrintWriter writer) {
        if (isGct) {
            printGctPreamble(scores, writer);
        }

        printConstructAndConstructIdColumns(writer);
        for(String condition: scores.getConditions()) {
            writer.append('\t').append(condition);
        }

        writer.append('\n');
    }

    /**
     * In GCT mode the first two columns are labelled NAME and Description. The data rows still
     * carry the construct barcode and its IDs in those positions.
     */
    protected void printConstructAndConstructIdColumns(PrintWriter writer) {
        if (isGct) {
            writer.append(GCT_ROW_IDENTIFIER_COLUMN_HEADER);
            writer.append('\t').append(GCT_EXTRA_COLUMN_HEADER);
        } else {
            writer.append(CONSTRUCT_SEQUENCE_COLUMN_HEADER);
            writer.append('\t').append(CONSTRUCT_IDS_COLUMN_HEADER);
        }
    }

    /**
     * Writes the version line, then the row count and column count separated by a tab. These must
     * equal the construct rows and score columns written below.
     */
    protected void printGctPreamble(PoolQScores scores, PrintWriter writer) {
        writer.println(GCT_VERSION_STRING);
        // The row count is the number of construct barcodes, matching the one row printBody writes
        // for each.
        writer.print(scores.getConstructBarcodes().size());
        writer.print("\t");
        writer.print(getColumnCount(scores));
        writer.println();
    }

    /**
     * The number of score columns, one per condition.
     */
    protected int getColumnCount(PoolQScores scores) {
        return scores.getConditions().size();
    }

    protected void printBody(PoolQScores scores, PrintWriter writer) {
        final ScoreAggregator scoreAggregator = new ScoreAggregator(scores.getConditionToBarcodeMap());
        for(String constructBarcode: scores.getConstructBarcodes()) {
            printConstructAndConstructIds(writer, constructBarcode, scores.getIdsForConstructBarcode(constructBarcode));
            final Map<String, Integer> scoresBySample = scores.getScoresBySampleForConstruct(constructBarcode);
            // The aggregator's per-condition values, taken in the order of the conditions passed
            // to it, are joined with tabs.
            String conditionScores = TextUtils.join(scoreAggregator.getScoresListByCondition(scoresBySample, scores.getConditions()), '\t');
            // With no conditions the joined text is empty, and skipping it avoids a trailing tab,
            // so the row keeps only its two leading columns.
            if (!conditionScores.isEmpty()) {
                writer.append('\t').append(conditionScores);
            }
            writer.append('\n');
        }
    }

    protected void printConstructAndConstructIds(PrintWriter writer, String constructBarcode, Collection<String> constructIds) {
        writer.append(constructBarcode);
        // The IDs are joined with commas rather than tabs, so any number of IDs stays in a single
        // column.
        writer.append('\t').append(TextUtils.join(constructIds, ","));
    }
}
