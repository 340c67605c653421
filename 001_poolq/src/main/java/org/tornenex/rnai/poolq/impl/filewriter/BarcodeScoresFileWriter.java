/*
 * Writes a score matrix with one row per construct barcode and one column per sample barcode.
 * Columns are grouped by condition in getConditions order, and within a condition they follow that
 * condition's sorted barcode set. printHeaders and printBody walk conditions and barcodes in the
 * same nested order, so each column label sits above its values. The GCT dimension line takes its
 * column count from getColumnCount, which sums the sizes of the same sets.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.util.Map;
import java.util.SortedSet;

import org.tornenex.rnai.poolq.api.PoolQScores;

public class BarcodeScoresFileWriter extends ScoresFileWriter {

    public BarcodeScoresFileWriter(boolean isGct) {
        super(isGct);
    }

    @Override
    protected void printHeaders(PoolQScores scores, PrintWriter writer) {
        if (isGct) {
            printGctPreamble(scores, writer);
        }

        printConstructAndConstructIdColumns(writer);
        final Map<String, SortedSet<String>> conditionToBarcodeMap = scores.getConditionToBarcodeMap();
        for(String condition: scores.getConditions()) {
            // Every condition returned by getConditions needs an entry in the map, because a null
            // set here would make the loop throw.
            for(String barcode: conditionToBarcodeMap.get(condition)) {
                writer.append('\t').append(barcode);
            }
        }
        writer.append('\n');
    }

    /**
     * One column per sample barcode of every condition.
     */
    @Override
    protected int getColumnCount(PoolQScores scores) {
        int columnCount = 0;
        for(String condition: scores.getConditions()) {
            columnCount += scores.getConditionToBarcodeMap().get(condition).size();
        }
        return columnCount;
    }

    @Override
    protected void printBody(PoolQScores scores, PrintWriter writer) {
        final Map<String, SortedSet<String>> conditionToBarcodeMap = scores.getConditionToBarcodeMap();
        for(String constructBarcode: scores.getConstructBarcodes()) {
            printConstructAndConstructIds(writer, constructBarcode, scores.getIdsForConstructBarcode(constructBarcode));
            final Map<String, Integer> scoresBySample = scores.getScoresBySampleForConstruct(constructBarcode);
            for(String condition: scores.getConditions()) {
                for(String barcode: conditionToBarcodeMap.get(condition)) {
                    Integer sampleScore = scoresBySample.get(barcode);
                    // A sample barcode with no score for this construct is written as 0, so every
                    // row has as many value columns as the header.
                    if(sampleScore == null) {
                        sampleScore = 0;
                    }
                      writer.append('\t').append(sampleScore.toString());
                }
            }
            writer.append('\n');
        }
    }

}
