/*
 * Writes a square table of Pearson correlations between conditions. getNormalizedScores builds a
 * matrix with one row per construct barcode and one column per condition, and each cell holds a
 * log-normalized count. commons-math then correlates the columns of that matrix, which gives a
 * conditions-by-conditions result. The header starts with a tab, so its first cell is empty and
 * the condition names sit above the value columns. Each body row is labelled with its condition
 * and rounded to two decimals.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.impl.TextUtils;
import org.tornenex.rnai.poolq.impl.data.ScoreAggregator;

public class CorrelationFileWriter extends MatrixFileWriter {

    private static final LogNormalizer logNormalizer = new LogNormalizer();
    private static final DecimalFormat ROUND_HUNDREDTHS = new DecimalFormat("0.00");

    protected void printHeaders(PoolQScores scores, PrintWriter writer) {
        for(String condition: scores.getConditions()) {
            writer.append('\t').append(condition);
        }

        writer.append('\n');
    }

    protected void printBody(PoolQScores scores, PrintWriter writer) {
        // Row i of the correlation matrix belongs to conditions.get(i), because the normalized
        // matrix's columns were filled in the same getConditions order.
        final RealMatrix correlationMatrix = new PearsonsCorrelation().computeCorrelationMatrix(getNormalizedScores(scores));

        List<String> conditions = scores.getConditions();

        for(int i = 0; i < conditions.size(); i++) {
            String condition = conditions.get(i);
            String[] row = getRoundedRowData(correlationMatrix.getRow(i));
            writer.append(condition + '\t' + TextUtils.join(row, '\t'));
            writer.append('\n');
        }
    }

    /**
     * Returns one string per correlation value, using decimalOf so that every cell has two
     * decimals.
     */
    private String[] getRoundedRowData(double[] rawRowData) {
        String[] result = new String[rawRowData.length];
        for(int i = 0; i < rawRowData.length; i++) {
            result[i] = decimalOf(rawRowData[i]);
        }
        return result;
    }

    /**
     * Rows follow getConstructBarcodes order and columns follow getConditions order. The counters
     * i and conditionIndex track those positions.
     */
    double[][] getNormalizedScores(PoolQScores scores) {
        final ScoreAggregator aggregator = new ScoreAggregator(scores.getConditionToBarcodeMap());
        final int numConditions = scores.getConditions().size();
        double[][] rowData = new double[scores.getConstructBarcodes().size()][numConditions];

        int i = 0;
        for(String constructBarcode: scores.getConstructBarcodes()) {
            final Map<String, Integer> scoresBySample = scores.getScoresBySampleForConstruct(constructBarcode);
            // The aggregator is given getConditions, and the list it returns is read below by the
            // same index as the condition loop.
            final List<Integer> scoresByCondition = aggregator.getScoresListByCondition(scoresBySample, scores.getConditions());

            int conditionIndex = 0;
            for(String condition: scores.getConditions()) {
                Integer matchingConstructReadCountForThisCondition = scores.getMatchingConstructReadCountForCondition(condition);
                int matchCountForCell = scoresByCondition.get(conditionIndex);
                // A cell is the condition's count expressed per million of that condition's
                // matching construct reads, then taken as log2(1 + x). For example, 50 of 100000
                // reads is 500 per million, which gives about 8.97.
                double normalizedCell = logNormalizer.normalize(matchCountForCell, matchingConstructReadCountForThisCondition);
                rowData[i][conditionIndex] = normalizedCell;
                conditionIndex++;
            }

            i++;
        }

        return rowData;
    }

    String decimalOf(double value) {
        // A correlation is NaN when a column has zero variance, for example when a condition's
        // normalized scores are all equal. That case is written as the text NaN rather than
        // through the format's own NaN symbol.
        if (Double.isNaN(value)) {
            return "NaN";
        }
        else {
            return ROUND_HUNDREDTHS.format(value);
        }
    }

}
