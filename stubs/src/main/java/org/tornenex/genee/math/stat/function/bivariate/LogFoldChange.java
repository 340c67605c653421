// Stand-in for the heat-map host's org.tornenex.genee.math.stat.function.bivariate.LogFoldChange:
// log2 of mean1 / mean2.
package org.tornenex.genee.math.stat.function.bivariate;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.util.FastMath;
import org.tornenex.genee.matrix.DatasetRowView;

public class LogFoldChange extends AbstractTwoClassStatistic {

    @Override
    public float evaluate(DatasetRowView classOne, DatasetRowView classTwo) {
        return (float) FastMath.log(2, StatUtils.mean(classOne.toArray()) / StatUtils.mean(classTwo.toArray()));
    }

    @Override
    public String toString() {
        return "Log fold change";
    }
}
