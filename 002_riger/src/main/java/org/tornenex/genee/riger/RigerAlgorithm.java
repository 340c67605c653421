package org.tornenex.genee.riger;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.stats.Sorting;

/**
 * Turns hairpin ranks into gene scores and p-values (RNAi Gene Enrichment Ranking). For each
 * comparison the ranked list holds every hairpin of hairpinToRank in rank order, and each gene is
 * scored from the places of its hairpins in that list:
 * <ul>
 * <li>"SecondBestRank": the gene's second-best (second smallest) rank;</li>
 * <li>"WtSum": 0.25 × its best rank + 0.75 × its second-best rank;</li>
 * <li>otherwise ("KSbyScore"): a weighted Kolmogorov-Smirnov running sum down the list, the
 * extreme farthest from zero, with its sign: positive when the gene's hairpins gather among the
 * highest hairpin scores, negative among the lowest, in either rank order.</li>
 * </ul>
 * Smaller is better for the two rank methods. For Kolmogorov-Smirnov larger is better when the list
 * runs from positive to negative, smaller when it runs from negative to positive. The null
 * distribution of each hairpin set size is made of random sets of that many hairpins of the list.
 */
public class RigerAlgorithm {
    private Map<Object, Integer>[] hairpinToRank;
    private Map<Object, List<Object>> geneSymbolToHairpins;
    private Map<Object, Object> hairpinToGeneSymbol;
    private int permutations;
    private String geneSymbolField;
    private String hairpinFieldName;
    private Dataset featureSelectionDataset;
    private int seed;
    private TwoClassComparison[] comparisons;
    private int ncomparisons;
    private String method;
    private boolean flattenWeights;
    private boolean adjustForHairpinSetSize;

    public void setHairpinToRank(Map<Object, Integer>[] hairpinToRank) {
        this.hairpinToRank = hairpinToRank;
    }

    public void setGeneSymbolToHairpins(Map<Object, List<Object>> geneSymbolToHairpins) {
        this.geneSymbolToHairpins = geneSymbolToHairpins;
    }

    public void setHairpinToGeneSymbol(Map<Object, Object> hairpinToGeneSymbol) {
        this.hairpinToGeneSymbol = hairpinToGeneSymbol;
    }

    public void setPermutations(int permutations) {
        this.permutations = permutations;
    }

    public void setGeneSymbolField(String geneSymbolField) {
        this.geneSymbolField = geneSymbolField;
    }

    public void setHairpinFieldName(String hairpinFieldName) {
        this.hairpinFieldName = hairpinFieldName;
    }

    /**
     * The scored hairpins: their scores are the Kolmogorov-Smirnov weights, read from the
     * row-metadata vector named after each comparison, or from data column c when no comparisons
     * are set (pre-scored hairpins).
     */
    public void setFeatureSelectionDataset(Dataset featureSelectionDataset) {
        this.featureSelectionDataset = featureSelectionDataset;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setComparisons(TwoClassComparison[] comparisons) {
        this.comparisons = comparisons;
    }

    public void setNcomparisons(int ncomparisons) {
        this.ncomparisons = ncomparisons;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFlattenWeights(boolean flattenWeights) {
        this.flattenWeights = flattenWeights;
    }

    public void setAdjustForHairpinSetSize(boolean adjustForHairpinSetSize) {
        this.adjustForHairpinSetSize = adjustForHairpinSetSize;
    }

    /**
     * One row a gene (in key order of geneSymbolToHairpins) and one column a comparison. Series 0
     * holds the gene score, then "&lt;gene field&gt; rank" (1 = best gene), "p-value" and
     * "p-value rank" (1 = smallest p-value). Row-metadata vector 0 holds the gene symbols.
     */
    public Dataset execute(ProgressNotifier status) {
        Object[] genes = geneSymbolToHairpins.keySet().toArray();
        Dataset result = new Dataset(genes.length, ncomparisons);
        Vector symbols = result.getRowMetadata().add(geneSymbolField, Object.class);
        for (int i = 0; i < genes.length; ++i) {
            symbols.setValue(i, genes[i]);
        }
        Vector names = result.getColumnMetadata().add("Name", String.class);
        int geneRankSeries = result.addSeries(geneSymbolField + " rank");
        int pValueSeries = result.addSeries("p-value");
        int pValueRankSeries = result.addSeries("p-value rank");
        boolean rankMethod = method.equals("WtSum") || method.equals("SecondBestRank");
        Map<Object, Integer> hairpinToRow = VectorUtil.createValueToIndexMap(
                featureSelectionDataset.getRowMetadata().get(hairpinFieldName));

        for (int c = 0; c < ncomparisons; ++c) {
            names.setValue(c, comparisons != null ? comparisons[c].getComparisonName()
                    : ToStringUtil.toString(featureSelectionDataset.getColumnMetadata(), c));

            // The ranked list and each hairpin's place (0 = first) and weight in it.
            final Map<Object, Integer> ranks = hairpinToRank[c];
            Object[] list = ranks.keySet().toArray();
            Arrays.sort(list, new Comparator<Object>() {
                public int compare(Object a, Object b) {
                    return ranks.get(a).compareTo(ranks.get(b));
                }
            });
            int n = list.length;
            Map<Object, Integer> hairpinToPlace = new HashMap<Object, Integer>();
            float[] weights = new float[n];
            for (int p = 0; p < n; ++p) {
                hairpinToPlace.put(list[p], p);
                if (!rankMethod) {
                    int row = hairpinToRow.get(list[p]);
                    weights[p] = flatten(comparisons != null ? (Float) featureSelectionDataset.getRowMetadata().getValue(row,
                            comparisons[c].getComparisonName()) : featureSelectionDataset.getValue(row, c));
                }
            }

            float[] scores = new float[genes.length];
            TreeSet<Integer> sizes = new TreeSet<Integer>();
            for (int i = 0; i < genes.length; ++i) {
                List<Object> hairpins = geneSymbolToHairpins.get(genes[i]);
                int[] places = new int[hairpins.size()];
                for (int h = 0; h < places.length; ++h) {
                    places[h] = hairpinToPlace.get(hairpins.get(h));
                }
                scores[i] = score(places, weights, n);
                sizes.add(places.length);
            }

            // The null distribution of each set size: random sets of distinct places, drawn by a
            // partial shuffle of the places.
            Random random = new Random(seed);
            int[] pool = new int[n];
            for (int p = 0; p < n; ++p) {
                pool[p] = p;
            }
            Map<Integer, float[]> nullScores = new HashMap<Integer, float[]>();
            for (int size : sizes) {
                float[] scoresOfSize = new float[permutations];
                for (int k = 0; k < permutations; ++k) {
                    for (int j = 0; j < size; ++j) {
                        int r = j + random.nextInt(n - j);
                        int tmp = pool[j];
                        pool[j] = pool[r];
                        pool[r] = tmp;
                    }
                    scoresOfSize[k] = score(Arrays.copyOf(pool, size), weights, n);
                }
                nullScores.put(size, scoresOfSize);
            }

            float[] pValues = new float[genes.length];
            for (int i = 0; i < genes.length; ++i) {
                float[] nulls = nullScores.get(geneSymbolToHairpins.get(genes[i]).size());
                int atLeastAsGood = 0;
                double absoluteSum = 0;
                for (float s : nulls) {
                    if ((rankMethod || scores[i] < 0) ? s <= scores[i] : s >= scores[i]) {
                        ++atLeastAsGood;
                    }
                    absoluteSum += Math.abs(s);
                }
                pValues[i] = atLeastAsGood / (float) nulls.length;
                if (adjustForHairpinSetSize) {
                    scores[i] = (float) (scores[i] / (absoluteSum / nulls.length));
                }
            }

            int[] geneRanks = Sorting.rank(Sorting.index(scores, rankMethod || negativeToPositive(weights, n)));
            int[] pValueRanks = Sorting.rank(Sorting.index(pValues, true));
            for (int i = 0; i < genes.length; ++i) {
                result.setValue(i, c, scores[i]);
                result.setValue(i, c, geneRankSeries, geneRanks[i]);
                result.setValue(i, c, pValueSeries, pValues[i]);
                result.setValue(i, c, pValueRankSeries, pValueRanks[i]);
            }
        }
        return result;
    }

    /**
     * With flattening, weights in (-0.5, 0) become -0.5 and those in (0, 0.5) become 0.5.
     */
    private float flatten(float w) {
        if (flattenWeights && w > -0.5f && w < 0.5f && w != 0) {
            return w < 0 ? -0.5f : 0.5f;
        }
        return w;
    }

    /**
     * The list runs from negative to positive when its first hairpin's weight is below its last's.
     */
    private static boolean negativeToPositive(float[] weights, int n) {
        return weights[0] < weights[n - 1];
    }

    /**
     * The score of a hairpin set from its places (0 = first) in the ranked list of n hairpins.
     */
    private float score(int[] places, float[] weights, int n) {
        int[] hits = places.clone();
        Arrays.sort(hits);
        if (method.equals("SecondBestRank")) {
            return hits[1] + 1;
        }
        if (method.equals("WtSum")) {
            return 0.25f * (hits[0] + 1) + 0.75f * (hits[1] + 1);
        }
        // Kolmogorov-Smirnov: each hit adds |w| / (sum of |w| over the set), each miss subtracts
        // 1 / (n - set size). The sum peaks right after a hit and dips right before one. It is kept
        // in units of a miss, so the sums before the first hit and after the last are whole numbers
        // and an exact tie between them stays exact.
        double total = 0;
        for (int p : hits) {
            total += Math.abs(weights[p]);
        }
        // Sets whose weights are all zero count each hit alike.
        boolean alike = total == 0;
        if (alike) {
            total = hits.length;
        }
        int misses = n - hits.length;
        double hitWeight = 0;
        double max = 0;
        double min = 0;
        for (int i = 0; i < hits.length; ++i) {
            min = Math.min(min, hitWeight / total * misses - (hits[i] - i));
            hitWeight += alike ? 1 : Math.abs(weights[hits[i]]);
            max = Math.max(max, hitWeight / total * misses - (hits[i] - i));
        }
        // A list from negative to positive is read from its other end, so its extremes swap sides.
        if (negativeToPositive(weights, n)) {
            double first = max;
            max = -min;
            min = -first;
        }
        return (float) ((max >= -min ? max : min) / misses);
    }
}
