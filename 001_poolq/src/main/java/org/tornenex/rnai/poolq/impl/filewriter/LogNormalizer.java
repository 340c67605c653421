/*
 * Turns a count into counts per million of a total and returns log2(1 + that value); a zero total
 * yields 0. For example, 1 of 1,000,000 gives log2(2) = 1.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

public class LogNormalizer {

    private static final double ONE_MILLION_POINT_OH = 1E6;
    private static final double LOG_OF_2 = Math.log(2);

    public <N extends Number, D extends Number> Double normalize(N counts, D totalCounts) {
        double countsPerMillion;
        if (totalCounts.doubleValue() == 0) {
            countsPerMillion = 0d;
        } else {
            countsPerMillion = ONE_MILLION_POINT_OH * counts.doubleValue() / totalCounts.doubleValue();
        }
        return Math.log1p(countsPerMillion) / LOG_OF_2;
    }
}
