package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.util.Map;
import java.util.SortedSet;

import org.tornenex.rnai.poolq.api.PoolQScores;

/**
 * Writes one column per barcode instead of one per condition. Columns are grouped by condition, in
 * getConditions order, and sorted by barcode within a condition.
 */
public class BarcodeScoresFileWriter extends ScoresFileWriter {

    @Override
    protected void printHeaders(PoolQScores poolQScores, PrintWriter printWriter) {
        printHairpinAndHairpinIdColumns(printWriter);
        Map<String, SortedSet<String>> conditionToBarcodeMap = poolQScores.getConditionToBarcodeMap();
        for (String condition : poolQScores.getConditions()) {
            for (String barcode : conditionToBarcodeMap.get(condition)) {
                printWriter.append('\t').append(barcode);
            }
        }
        printWriter.append('\n');
    }

    @Override
    protected void printBody(PoolQScores poolQScores, PrintWriter printWriter) {
        Map<String, SortedSet<String>> conditionToBarcodeMap = poolQScores.getConditionToBarcodeMap();
        for (String hairpin : poolQScores.getHairpins()) {
            printHairpinAndHairpinIds(printWriter, hairpin, poolQScores.getHairpinIdsForHairpin(hairpin));
            Map<String, Integer> scoresByBarcode = poolQScores.getScoresByBarcodeForHairpin(hairpin);
            for (String condition : poolQScores.getConditions()) {
                for (String barcode : conditionToBarcodeMap.get(condition)) {
                    Integer score = scoresByBarcode.get(barcode);
                    // A barcode with no score is written as 0, so every row keeps the header's
                    // column count.
                    if (score == null) {
                        score = 0;
                    }
                    printWriter.append('\t').append(score.toString());
                }
            }
            printWriter.append('\n');
        }
    }

}
