// Stand-in for the heat-map host's org.tornenex.genee.math.stat.function.bivariate.TTest: Welch's
// t statistic of class one against class two.
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.DatasetRowView;

public class TTest extends AbstractTwoClassStatistic {

    @Override
    public float evaluate(DatasetRowView classOne, DatasetRowView classTwo) {
        return (float) new org.apache.commons.math3.stat.inference.TTest().t(classOne.toArray(), classTwo.toArray());
    }

    @Override
    public String toString() {
        return "t-test";
    }
}
