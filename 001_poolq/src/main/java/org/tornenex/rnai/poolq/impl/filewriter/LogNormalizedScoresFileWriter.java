/*
 * Writes the same per-condition table as ScoresFileWriter and reuses its headers, GCT preamble and
 * construct columns. Each condition's summed count is replaced by the LogNormalizer value, which
 * is the count per million of that condition's matching construct reads on a log2(1 + x) scale.
 * Values are printed with String.valueOf, so they are not rounded.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.util.Map;

import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.impl.data.ScoreAggregator;

public final class LogNormalizedScoresFileWriter extends ScoresFileWriter {

    private final LogNormalizer normalizer = new LogNormalizer();

    public LogNormalizedScoresFileWriter(boolean isGct) {
        super(isGct);
    }

    protected void printBody(PoolQScores scores, PrintWriter writer) {
        final ScoreAggregator scoreAggregator = new ScoreAggregator(scores.getConditionToBarcodeMap());
        for(String constructBarcode: scores.getConstructBarcodes()) {
            printConstructAndConstructIds(writer, constructBarcode, scores.getIdsForConstructBarcode(constructBarcode));
            final Map<String, Integer> scoresBySample = scores.getScoresBySampleForConstruct(constructBarcode);
            final Map<String, Integer> scoresByCondition = scoreAggregator.getScoresByCondition(scoresBySample);

            for(String condition: scores.getConditions()) {
                Integer matchingReadCountForThisCondition = scores.getMatchingConstructReadCountForCondition(condition);
                // normalize calls doubleValue on both arguments. A condition missing from
                // scoresByCondition, or one with no matching-read count, would therefore throw a
                // NullPointerException here.
                double normalizedScore = normalizer.normalize(scoresByCondition.get(condition), matchingReadCountForThisCondition);
                writer.append('\t').append(String.valueOf(normalizedScore));
            }

            writer.append('\n');
        }
    }

}
