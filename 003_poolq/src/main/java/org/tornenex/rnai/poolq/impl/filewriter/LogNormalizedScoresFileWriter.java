/*
 * Writes the same hairpin rows as the plain scores file, but with normalized values. Barcode
 * counts are first summed per condition, then scaled against that condition's total matching
 * reads.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;
import java.util.Map;

import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.impl.data.ScoreAggregator;

/**
 * Same layout as ScoresFileWriter, but each cell is log2(1 + counts per million) of that
 * condition's matching hairpin reads.
 */
public class LogNormalizedScoresFileWriter extends ScoresFileWriter {

    private final LogNormalizer normalizer = new LogNormalizer();

    @Override
    protected void printBody(PoolQScores poolQScores, PrintWriter printWriter) {
        // The aggregator depends only on the condition-to-barcode map, so it is built once and
        // used for every hairpin row.
        ScoreAggregator scoreAggregator = new ScoreAggregator(poolQScores.getConditionToBarcodeMap());
        for (String hairpin : poolQScores.getHairpins()) {
            printHairpinAndHairpinIds(printWriter, hairpin, poolQScores.getHairpinIdsForHairpin(hairpin));
            Map<String, Integer> scoresByCondition = scoreAggregator.getScoresByCondition(poolQScores.getScoresByBarcodeForHairpin(hairpin));
            for (String condition : poolQScores.getConditions()) {
                Integer matchingHairpinReadCount = poolQScores.getMatchingHairpinReadCountForCondition(condition);
                // In the test data, cond1 has 4 matching reads and all 4 are H1, so its H1 cell is
                // log2(1e6 + 1).
                double normalizedScore = normalizer.normalize(scoresByCondition.get(condition), matchingHairpinReadCount);
                printWriter.append('\t').append(String.valueOf(normalizedScore));
            }
            printWriter.append('\n');
        }
    }

}
