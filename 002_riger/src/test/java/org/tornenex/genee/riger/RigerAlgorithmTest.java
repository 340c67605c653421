/*
 * Drives RigerAlgorithm directly, without the action, on small hand-built ranked lists whose gene
 * scores can be worked out by hand. run builds a one-column weight dataset and a rank map, sets
 * every option and executes; genes builds an ordered map from gene to hairpins; series and scores
 * read values back from the result. The tests cover second-best rank and weighted sum, the sign
 * and ties of the Kolmogorov-Smirnov score, flattening, permutation p-values and their seed,
 * set-size adjustment, and weights read from a comparison's row vector.
 */
package org.tornenex.genee.riger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * RigerAlgorithm on hand-made ranked lists: hairpin hN has rank N + 1, and its weight (its score)
 * is given per test.
 */
class RigerAlgorithmTest {

    /** Runs a pre-scored algorithm (weights from data column 0) on n ranked hairpins. */
    private static Dataset run(String method, int n, float[] weights, Map<Object, List<Object>> genes,
                               boolean flatten, boolean adjust, int permutations, int seed) {
        // n hairpin rows and one data column, which carries the weights.
        Dataset scored = new Dataset(n, 1);
        Vector ids = scored.getRowMetadata().add("Hairpin Id", String.class);
        scored.getColumnMetadata().add("Name", String.class).setValue(0, "screen");
        Map<Object, Integer> ranks = new HashMap<Object, Integer>();
        for (int i = 0; i < n; ++i) {
            ids.setValue(i, "h" + i);
            // With no weights given, h0 gets weight n and each later hairpin one less, so weight
            // falls as rank rises.
            scored.setValue(i, 0, weights == null ? n - i : weights[i]);
            ranks.put("h" + i, i + 1);
        }
        RigerAlgorithm algorithm = new RigerAlgorithm();
        // One rank map per comparison, which matches the setNcomparisons(1) call below.
        algorithm.setHairpinToRank(new Map[]{ranks});
        algorithm.setGeneSymbolToHairpins(genes);
        // The map from hairpin to gene is left empty.
        algorithm.setHairpinToGeneSymbol(new HashMap<Object, Object>());
        algorithm.setPermutations(permutations);
        algorithm.setGeneSymbolField("Gene Symbol");
        algorithm.setHairpinFieldName("Hairpin Id");
        algorithm.setFeatureSelectionDataset(scored);
        algorithm.setSeed(seed);
        algorithm.setNcomparisons(1);
        algorithm.setMethod(method);
        algorithm.setFlattenWeights(flatten);
        algorithm.setAdjustForHairpinSetSize(adjust);
        return algorithm.execute(null);
    }

    private static Map<Object, List<Object>> genes(Object... symbolThenPlaces) {
        // Arguments come in pairs of a symbol and an int[] of places. LinkedHashMap keeps
        // insertion order, which is the gene row order of the result, so the first gene given is
        // row 0.
        Map<Object, List<Object>> genes = new LinkedHashMap<Object, List<Object>>();
        for (int i = 0; i < symbolThenPlaces.length; i += 2) {
            List<Object> hairpins = new ArrayList<Object>();
            for (int place : (int[]) symbolThenPlaces[i + 1]) {
                hairpins.add("h" + place);
            }
            genes.put(symbolThenPlaces[i], hairpins);
        }
        return genes;
    }

    private static float[] series(Dataset ds, String name) {
        int series = DatasetUtil.getSeriesIndex(ds, name);
        float[] values = new float[ds.getRowCount()];
        for (int i = 0; i < values.length; ++i) {
            // The series value is read from data column 0.
            values[i] = (Float) ds.getObjectValue(i, 0, series);
        }
        return values;
    }

    private static float[] scores(Dataset ds) {
        return DatasetUtil.getColumn(ds, 0);
    }

    @Test
    void rankMethodsScoreBySecondBestAndWeightedSumSmallestFirst() {
        // Second-best rank: A has ranks 5, 1 and 9, so sorted 1, 5, 9 its second best is 5; B has
        // 2 and 3, giving 3; C has 10 and 8, giving 10. The smallest score ranks first: B 1, A 2,
        // C 3.
        Map<Object, List<Object>> genes = genes("A", new int[]{4, 0, 8}, "B", new int[]{1, 2}, "C", new int[]{9, 7});
        Dataset second = run("SecondBestRank", 10, null, genes, false, false, 50, 1);
        assertArrayEquals(new float[]{5, 3, 10}, scores(second));
        assertArrayEquals(new float[]{2, 1, 3}, series(second, "Gene Symbol rank"));
        Dataset wtSum = run("WtSum", 10, null, genes, false, false, 50, 1);
        // Weighted sum is 0.25 × best rank + 0.75 × second-best rank; for A that is 0.25 + 3.75 =
        // 4.
        assertArrayEquals(new float[]{0.25f * 1 + 0.75f * 5, 0.25f * 2 + 0.75f * 3, 0.25f * 8 + 0.75f * 10},
                scores(wtSum), 1e-6f);
        // The result's layout: a row per gene, the pre-scored column's name, the three series.
        assertEquals("Gene Symbol", wtSum.getRowMetadata().getColumnName(0));
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(wtSum.getRowMetadata().get(0).getValue(0),
                wtSum.getRowMetadata().get(0).getValue(1), wtSum.getRowMetadata().get(0).getValue(2)));
        assertEquals("screen", wtSum.getColumnMetadata().get(0).getValue(0));
        // The "p-value rank" series exists, at an index past the score series.
        assertTrue(DatasetUtil.getSeriesIndex(wtSum, "p-value rank") > 0);
    }

    @Test
    void kolmogorovSmirnovIsTheSignedWeightedExtremeLargestFirst() {
        // 6 hairpins, so each miss subtracts 1 / 4. TOP: +3/4 at place 0, then -1/4, +1/4: 0.75.
        // BOTTOM: four misses reach -1 before its hits.
        float[] weights = {3, 9, 1, 9, 1, 1};
        Dataset ks = run("KSbyScore", 6, weights, genes("BOTTOM", new int[]{4, 5}, "TOP", new int[]{0, 2}),
                false, false, 50, 1);
        // Scores follow gene order, BOTTOM then TOP. TOP's 0.75 ranks ahead of BOTTOM's -1.
        assertArrayEquals(new float[]{-1f, 0.75f}, scores(ks), 1e-6f);
        assertArrayEquals(new float[]{2, 1}, series(ks, "Gene Symbol rank"));
        // Weights of all-zero sets count alike.
        Dataset zero = run("KSbyScore", 6, new float[6], genes("TOP", new int[]{0, 2}), false, false, 50, 1);
        // Each of TOP's two hits adds 1/2: +0.5 at place 0, -0.25 at place 1, +0.5 at place 2,
        // which peaks at 0.75.
        assertArrayEquals(new float[]{0.5f + 0.5f - 0.25f}, scores(zero), 1e-6f);
        // Extremes that tie exactly take the positive side: one miss before the first hit, one after.
        assertArrayEquals(new float[]{0.5f}, scores(run("KSbyScore", 5, null, genes("TIE", new int[]{1, 2, 3}),
                false, false, 50, 1)));
        // A list from negative to positive: the genes at its top score negative and rank first.
        Dataset reverse = run("KSbyScore", 6, new float[]{-3, -2, -1, 1, 2, 3},
                genes("LOW", new int[]{0, 1}, "HIGH", new int[]{4, 5}), false, false, 50, 1);
        // LOW's hits bring its running sum to 1 and HIGH's four misses bring its sum to -1, yet
        // the scores come out -1 for LOW and 1 for HIGH. The ranks, LOW 1 and HIGH 2, reverse the
        // earlier case, where the -1 gene ranked second.
        assertArrayEquals(new float[]{-1f, 1f}, scores(reverse), 1e-6f);
        assertArrayEquals(new float[]{1, 2}, series(reverse, "Gene Symbol rank"));
    }

    @Test
    void flatteningLiftsSmallWeightsToOneHalf() {
        // |0.4| / 2.4 at place 0, four misses of 1/4, then the rest: -0.8333. Flattened, 0.4
        // becomes 0.5: 0.5 / 2.5 - 1 = -0.8. Weights of 0 and beyond 0.5 stay.
        float[] weights = {0.4f, 0, 0, 0, 0, -2};
        Map<Object, List<Object>> genes = genes("G", new int[]{0, 5});
        assertEquals(0.4f / 2.4f - 1, scores(run("KSbyScore", 6, weights, genes, false, false, 50, 1))[0], 1e-6f);
        // Only the flatten argument differs from the run above.
        assertEquals(-0.8f, scores(run("KSbyScore", 6, weights, genes, true, false, 50, 1))[0], 1e-6f);
    }

    @Test
    void pValuesCountNullScoresAtLeastAsGoodFromTheSeed() {
        // Forty ranked hairpins and four genes of two or three hairpins each.
        Map<Object, List<Object>> genes = genes("TOP", new int[]{0, 1}, "MID", new int[]{10, 25},
                "LAST", new int[]{38, 39}, "MID3", new int[]{5, 20, 30});
        // 300 permutations drawn from seed 7.
        Dataset rank = run("SecondBestRank", 40, null, genes, false, false, 300, 7);
        float[] p = series(rank, "p-value");
        // Only the set {0, 1} scores 2 or less; every set scores 40 or less.
        assertTrue(p[0] < 0.01f);
        // LAST's ranks 39 and 40 give a second best of 40, the worst possible score, so every null
        // set counts and p = 1.
        assertEquals(1f, p[2]);
        assertTrue(p[1] > 0 && p[1] < 1);
        // The same seed reproduces the same p-values exactly, and seed 8 gives different ones.
        assertArrayEquals(p, series(run("SecondBestRank", 40, null, genes, false, false, 300, 7), "p-value"));
        assertFalse(Arrays.equals(p, series(run("SecondBestRank", 40, null, genes, false, false, 300, 8), "p-value")));
        assertEquals(1f, series(rank, "p-value rank")[0]);
        // The largest p-value, LAST's 1, takes the last of the four p-value ranks.
        assertEquals(4f, series(rank, "p-value rank")[2]);

        // Kolmogorov-Smirnov: a negative score counts null scores at most as large.
        Dataset ks = run("KSbyScore", 40, null, genes, false, false, 300, 7);
        float[] ksP = series(ks, "p-value");
        assertTrue(scores(ks)[2] < 0 && ksP[2] < 0.02f);
        // LAST at the bottom scores negative and TOP at the top scores positive, and both have
        // small p-values.
        assertTrue(scores(ks)[0] > 0 && ksP[0] < 0.02f);
    }

    @Test
    void setSizeAdjustmentDividesByTheMeanAbsoluteNullScoreOfTheSize() {
        Map<Object, List<Object>> genes = genes("A", new int[]{0, 1}, "B", new int[]{10, 25},
                "C", new int[]{5, 20, 30});
        Dataset raw = run("KSbyScore", 40, null, genes, false, false, 300, 7);
        // Both runs use seed 7, so they draw the same null sets. Only the adjust flag differs.
        Dataset adjusted = run("KSbyScore", 40, null, genes, false, true, 300, 7);
        float[] r = scores(raw);
        float[] a = scores(adjusted);
        // A and B share set size 2, so one divisor; C's size has its own.
        assertEquals(r[0] / a[0], r[1] / a[1], 1e-4f);
        assertNotEquals(1f, r[0] / a[0], 1e-3f);
        assertNotEquals(r[0] / a[0], r[2] / a[2], 1e-3f);
        // The p-values stay the same, so adjustment changes the scores without changing how the
        // null scores compare.
        assertArrayEquals(series(raw, "p-value"), series(adjusted, "p-value"));
    }

    @Test
    void comparisonsNameTheColumnsAndTheirVectorsGiveTheWeights() {
        // Four rows and six data columns, but the weights come from the "a vs b" row vector, not
        // from the data.
        Dataset scored = new Dataset(4, 6);
        Vector ids = scored.getRowMetadata().add("Hairpin Id", String.class);
        Vector weights = scored.getRowMetadata().add("a vs b", Float.class);
        Map<Object, Integer> ranks = new HashMap<Object, Integer>();
        for (int i = 0; i < 4; ++i) {
            ids.setValue(i, "h" + i);
            weights.setValue(i, new float[]{5, 1, 3, 1}[i]);
            ranks.put("h" + i, i + 1);
        }
        RigerAlgorithm algorithm = new RigerAlgorithm();
        algorithm.setHairpinToRank(new Map[]{ranks});
        algorithm.setGeneSymbolToHairpins(genes("G", new int[]{0, 2}));
        algorithm.setPermutations(10);
        // The gene field is "Gene" here, which names the rank series "Gene rank".
        algorithm.setGeneSymbolField("Gene");
        algorithm.setHairpinFieldName("Hairpin Id");
        algorithm.setFeatureSelectionDataset(scored);
        // The comparison's name becomes the result's column name.
        algorithm.setComparisons(new TwoClassComparison[]{Fixtures.aVsB()});
        algorithm.setNcomparisons(1);
        algorithm.setMethod("KSbyScore");
        Dataset result = algorithm.execute(null);
        assertEquals("a vs b", result.getColumnMetadata().get(0).getValue(0));
        // Weights 5 and 3 of the vector, misses of 1/2: 0.625, 0.125, 0.5, 0.
        assertEquals(0.625f, result.getValue(0, 0), 1e-6f);
        assertTrue(DatasetUtil.getSeriesIndex(result, "Gene rank") > 0);
    }
}
