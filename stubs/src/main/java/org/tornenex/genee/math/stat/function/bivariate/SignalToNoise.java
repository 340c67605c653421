// Stand-in for the heat-map host's org.tornenex.genee.math.stat.function.bivariate.SignalToNoise:
// (mean1 - mean2) / (sd1 + sd2), or with medians in place of means.
package org.tornenex.genee.math.stat.function.bivariate;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.tornenex.genee.matrix.DatasetRowView;

public class SignalToNoise extends AbstractTwoClassStatistic {
    private boolean useMedian;

    public void setUseMedian(boolean useMedian) {
        this.useMedian = useMedian;
    }

    @Override
    public float evaluate(DatasetRowView classOne, DatasetRowView classTwo) {
        double[] x = classOne.toArray();
        double[] y = classTwo.toArray();
        StandardDeviation sd = new StandardDeviation();
        return (float) ((center(x) - center(y)) / (sd.evaluate(x) + sd.evaluate(y)));
    }

    private double center(double[] values) {
        return useMedian ? new Median().evaluate(values) : StatUtils.mean(values);
    }

    @Override
    public String toString() {
        return useMedian ? "Signal to noise (median)" : "Signal to noise";
    }
}
