/*
 * Writes a tab-separated scores table. The header row holds the hairpin sequence, the hairpin IDs
 * and one column per condition, and each body row holds a hairpin, its comma-joined IDs and its
 * per-condition scores from ScoreAggregator. writeScoresFile calls the preamble, header and body
 * steps in that order, then closes the writer and with it the stream. The steps are protected so
 * subclasses such as GctScoresFileWriter can override them.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.impl.TextUtils;
import org.tornenex.rnai.poolq.impl.data.ScoreAggregator;

public class ScoresFileWriter {

    public static final String HAIRPIN_SEQUENCE_COLUMN_HEADER = "Hairpin Sequence";
    public static final String HAIRPIN_ID_COLUMN_HEADER = "Hairpin IDs";


    public void writeScoresFile(PoolQScores poolQScores, OutputStream outputStream) {
        PrintWriter printWriter = new PrintWriter(outputStream);
        printPreamble(poolQScores, printWriter);
        printHeaders(poolQScores, printWriter);
        printBody(poolQScores, printWriter);
        printWriter.close();
    }

    /**
     * This is a hook for lines placed before the header; the base format writes nothing here.
     */
    protected void printPreamble(PoolQScores poolQScores, PrintWriter printWriter) {
        // no-op by default
    }

    protected void printHeaders(PoolQScores poolQScores, PrintWriter printWriter) {
        printHairpinAndHairpinIdColumns(printWriter);
        // Condition columns follow getConditions, and the body passes the same list to the
        // aggregator, so scores line up under their headers.
        for (String condition : poolQScores.getConditions()) {
            printWriter.append('\t').append(condition);
        }
        // Writing '\n' instead of println gives the same line ending on every platform.
        printWriter.append('\n');
    }

    protected void printHairpinAndHairpinIdColumns(PrintWriter printWriter) {
        printWriter.append(HAIRPIN_SEQUENCE_COLUMN_HEADER);
        printWriter.append('\t');
        printWriter.append(HAIRPIN_ID_COLUMN_HEADER);
    }

    protected void printBody(PoolQScores poolQScores, PrintWriter printWriter) {
        // The aggregator is built once from the condition-to-barcode map and reused for every
        // hairpin row.
        ScoreAggregator scoreAggregator = new ScoreAggregator(poolQScores.getConditionToBarcodeMap());
        for (String hairpin : poolQScores.getHairpins()) {
            Collection<String> hairpinIds = poolQScores.getHairpinIdsForHairpin(hairpin);
            printHairpinAndHairpinIds(printWriter, hairpin, hairpinIds);
            Map<String, Integer> scoresByBarcodeForHairpin = poolQScores.getScoresByBarcodeForHairpin(hairpin);
            String scoreString = TextUtils.join(scoreAggregator.getScoresListByCondition(scoresByBarcodeForHairpin, poolQScores.getConditions()), '\t');
            // When the joined score string is empty, no leading tab is added, so the row ends
            // right after the IDs cell.
            if (!scoreString.isEmpty()) {
                printWriter.append('\t').append(scoreString);
            }
            printWriter.append('\n');
        }
    }

    protected void printHairpinAndHairpinIds(PrintWriter printWriter, String hairpin, Collection<String> hairpinIds) {
        printWriter.append(hairpin);
        printWriter.append('\t');
        // All IDs for the hairpin share one tab-separated cell, separated by commas.
        printWriter.append(TextUtils.join(hairpinIds, ","));
    }

}
