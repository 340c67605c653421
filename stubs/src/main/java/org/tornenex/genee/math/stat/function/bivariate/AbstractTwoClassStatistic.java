// Stand-in for the heat-map host's
// org.tornenex.genee.math.stat.function.bivariate.AbstractTwoClassStatistic: a statistic of one
// row's values in class one against class two; its name is what toString shows.
package org.tornenex.genee.math.stat.function.bivariate;

import org.tornenex.genee.matrix.DatasetRowView;

public abstract class AbstractTwoClassStatistic {

    public abstract float evaluate(DatasetRowView classOne, DatasetRowView classTwo);
}
