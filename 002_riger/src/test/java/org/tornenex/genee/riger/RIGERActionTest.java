/*
 * Runs RIGERAction.execute end to end on the fixture screen with the parameter map from
 * Fixtures.params, then inspects the result tree. A compared run gives a "RIGER" folder whose
 * child 0 holds the scored hairpins and child 1 the genes; a pre-scored run gives a single gene
 * node. The helpers read row metadata in the order the view shows it, apply a node's customizer so
 * its sorting takes effect, and read per-gene series such as p-value and rank. The tests cover
 * each metric, each method with the set-size and flattening options, reverse ordering, gene
 * filtering and merged metadata, pre-scored input, and the messages for bad fields.
 */
package org.tornenex.genee.riger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.function.bivariate.AbstractTwoClassStatistic;
import org.tornenex.genee.math.stat.function.bivariate.LogFoldChange;
import org.tornenex.genee.math.stat.function.bivariate.SignalToNoise;
import org.tornenex.genee.math.stat.function.bivariate.TTest;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * RIGERAction.execute with the map the host builds, on Fixtures.screen().
 */
class RIGERActionTest {

    static GENEEFolderNode run(Map<String, Object> map) throws Exception {
        // The second argument is null. The cast holds only for compared runs, so the pre-scored
        // tests call execute themselves and cast to a result node instead.
        return (GENEEFolderNode) new RIGERAction().execute(map, null);
    }

    static ProjectGENEEResultTreeNode genes(GENEEFolderNode folder) {
        // Child 1 of the folder is the gene-level result; child 0 is the hairpin-level one.
        return (ProjectGENEEResultTreeNode) folder.getChildAt(1);
    }

    /** The values of a row-metadata vector in the order the view shows the rows. */
    static List<Object> shown(Project project, String vector) {
        List<Object> values = new ArrayList<Object>();
        // getRowOrder yields indices into the original dataset in displayed order, so each value
        // is looked up there rather than by display position.
        for (int row : project.getRowOrder()) {
            values.add(project.getOriginalDataset().getRowMetadata().getValue(row, vector));
        }
        return values;
    }

    /** The gene view's project after the node's customizer set up its heat map. */
    static Project geneView(ProjectGENEEResultTreeNode node) {
        HeatMapPanel panel = new HeatMapPanel(node.getProject());
        // The project's row order is read after customize, because the tests expect the sorted
        // order that the customizer sets on it.
        node.getCustomizer().customize(panel);
        return node.getProject();
    }

    static float series(Dataset ds, String name, String gene) {
        // Reads the named series at the gene's row in data column 0, unboxing the Float.
        return (Float) ds.getObjectValue(rowOf(ds, gene), 0, DatasetUtil.getSeriesIndex(ds, name));
    }

    static int rowOf(Dataset nes, String gene) {
        for (int i = 0; i < nes.getRowCount(); ++i) {
            // Row metadata vector 0 holds the gene symbol. The method returns -1 when no row has
            // the gene.
            if (gene.equals(nes.getRowMetadata().get(0).getValue(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void eachMetricScoresTheHairpinsIntoAViewSortedByScore() throws Exception {
        // Collects each metric's score list in view order. Four distinct lists at the end show
        // that the four metrics, including the median variant, score differently.
        List<List<Object>> scoreSets = new ArrayList<List<Object>>();
        SignalToNoise median = new SignalToNoise();
        // The median form of signal-to-noise is tested as a metric of its own, apart from the
        // default SignalToNoise.
        median.setUseMedian(true);
        for (AbstractTwoClassStatistic metric : new AbstractTwoClassStatistic[]{new SignalToNoise(), median,
                new TTest(), new LogFoldChange()}) {
            // A fresh screen for each metric keeps the input checks below independent of earlier
            // runs.
            Dataset input = Fixtures.screen();
            Map<String, Object> map = Fixtures.params(input, "KSbyScore", "Normal");
            map.put(RIGERAction.METRIC_PARAM, metric);
            GENEEFolderNode folder = run(map);
            assertEquals("RIGER", folder.getUserObject());
            Project hairpins = ((ProjectGENEEResultTreeNode) folder.getChildAt(0)).getProject();
            // The hairpin scores are stored in a row-metadata vector named after the comparison,
            // "a vs b".
            List<Object> scores = shown(hairpins, "a vs b");
            List<Object> sorted = new ArrayList<Object>(scores);
            // The view must already be in descending score order, so it equals its own
            // reverse-sorted copy.
            sorted.sort(Collections.reverseOrder());
            assertEquals(sorted, scores, metric.toString());
            assertEquals(Arrays.asList("PLK1", "PLK1", "PLK1", "PLK1"), shown(hairpins, "Gene Symbol").subList(0, 4));
            scoreSets.add(scores);
            // The input's column metadata is left as it was; the scored copy keeps every row.
            assertEquals(2, input.getColumnMetadata().getMetadataCount());
            assertEquals(-1, input.getRowMetadata().getColumnIndex("a vs b"));
            assertEquals(input.getRowCount(), hairpins.getOriginalDataset().getRowCount());
        }
        assertEquals(4, new HashSet<List<Object>>(scoreSets).size());
    }

    @Test
    void eachMethodPutsThePlantedGeneFirstWithASmallPValue() throws Exception {
        // Three methods by two adjust settings give six runs. Flattening is set to the opposite of
        // adjust, so both flags take both values.
        for (String method : new String[]{"KSbyScore", "WtSum", "SecondBestRank"}) {
            for (boolean adjust : new boolean[]{true, false}) {
                Map<String, Object> map = Fixtures.params(Fixtures.screen(), method, "Normal");
                map.put(RIGERAction.ADJUST_HAIRPIN_SET_SIZE, adjust);
                map.put(RIGERAction.FLATTEN_SCORES, !adjust);
                ProjectGENEEResultTreeNode node = genes(run(map));
                String what = method + " adjust=" + adjust;
                assertEquals("PLK1", shown(geneView(node), "Gene Symbol").get(0), what);
                Dataset nes = node.getProject().getOriginalDataset();
                assertTrue(series(nes, "p-value", "PLK1") < 0.05f, what);
                // PLK1 holds gene rank 1 in every one of the six runs.
                assertEquals(1f, series(nes, "Gene Symbol rank", "PLK1"), what);
            }
        }
    }

    @Test
    void reverseOrderRanksFromMostNegativeAndOnlyKolmogorovSmirnovViewFollowsIt() throws Exception {
        // With "Reverse" ordering the hairpin list is ranked from its most negative score.
        ProjectGENEEResultTreeNode ks = genes(run(Fixtures.params(Fixtures.screen(), "KSbyScore", "Reverse")));
        Dataset nes = ks.getProject().getOriginalDataset();
        // PLK1's hairpins are now at the bottom of the list, still among the highest hairpin scores:
        // a positive score with a small p-value, shown last by the ascending view and ranked last.
        assertTrue(series(nes, "p-value", "PLK1") < 0.05f);
        assertTrue(nes.getValue(rowOf(nes, "PLK1"), 0) > 0);
        List<Object> shown = shown(geneView(ks), "Gene Symbol");
        // Index 3 is the last of the four genes the view shows.
        assertEquals("PLK1", shown.get(3));
        assertEquals(4f, series(nes, "Gene Symbol rank", "PLK1"));
        // The gene shown first is the lowest scored, negative, and ranked first.
        assertTrue(nes.getValue(rowOf(nes, (String) shown.get(0)), 0) < 0);
        // The first gene shown holds rank 1 even though its score is negative.
        assertEquals(1f, series(nes, "Gene Symbol rank", (String) shown.get(0)));

        // The WtSum view also shows PLK1 at index 3 under reverse ordering.
        ProjectGENEEResultTreeNode wtSum = genes(run(Fixtures.params(Fixtures.screen(), "WtSum", "Reverse")));
        assertEquals("PLK1", shown(geneView(wtSum), "Gene Symbol").get(3));
    }

    @Test
    void genesOfOneHairpinOrNoSymbolAreDroppedAndGenesTakeTheirHairpinsMetadata() throws Exception {
        ProjectGENEEResultTreeNode node = genes(run(Fixtures.params(Fixtures.screen(), "WtSum", "Normal")));
        Dataset nes = node.getProject().getOriginalDataset();
        // The kept genes must be exactly Fixtures.GENES. The sets are compared without order
        // because no customizer has sorted this view.
        assertEquals(new HashSet<Object>(Arrays.asList(Fixtures.GENES)),
                new HashSet<Object>(shown(node.getProject(), "Gene Symbol")));
        // Other hairpin metadata comes from each gene's first hairpin; its hairpins are listed.
        Vector plate = nes.getRowMetadata().get("Plate");
        Vector hairpins = nes.getRowMetadata().get("Hairpin Id");
        for (int i = 0; i < nes.getRowCount(); ++i) {
            String gene = (String) nes.getRowMetadata().get(0).getValue(i);
            // Each gene's hairpins are four consecutive input rows, so its first hairpin sits at
            // its position in GENES times 4. For example, position 1 gives row 4 and the plate "P"
            // + (4 % 3) = "P1".
            int first = Arrays.asList(Fixtures.GENES).indexOf(gene) * 4;
            assertEquals("P" + (first % 3), plate.getValue(i));
            // The gene row's Hairpin Id value is the list of all its hairpin ids, in input order.
            assertEquals(Arrays.asList(gene + "_0", gene + "_1", gene + "_2", gene + "_3"), hairpins.getValue(i));
        }
        // Only three row-metadata vectors remain: gene symbol, Plate and Hairpin Id.
        assertEquals(3, nes.getRowMetadata().getMetadataCount());
    }

    @Test
    void preScoredHairpinsAreRankedByEachDataColumn() throws Exception {
        Dataset input = Fixtures.screen();
        Map<String, Object> map = Fixtures.params(input, "KSbyScore", "Normal");
        // Pre-scored input needs neither class labels nor a metric, so both are removed from the
        // map to show that the run succeeds without them.
        map.put(RIGERAction.ALREADY_RANKED_PARAM, true);
        map.remove(RIGERAction.CLASS_LABEL_PARAM);
        map.remove(RIGERAction.METRIC_PARAM);
        ProjectGENEEResultTreeNode node = (ProjectGENEEResultTreeNode) new RIGERAction().execute(map, null);
        Dataset nes = node.getProject().getOriginalDataset();
        // Each of the six data columns, s1 to s6, is ranked and scored as its own comparison.
        assertEquals(6, nes.getColumnCount());
        assertEquals("s1", nes.getColumnMetadata().get(0).getValue(0));
        assertEquals("s6", nes.getColumnMetadata().get(0).getValue(5));
        // In the class "a" columns PLK1's hairpins are the highest; in "b" they are not.
        assertEquals("PLK1", shown(geneView(node), "Gene Symbol").get(0));
        assertTrue(series(nes, "p-value", "PLK1") < 0.05f);
        // PLK1's NES differs between data column 0 and data column 5.
        assertNotEquals(nes.getValue(rowOf(nes, "PLK1"), 0), nes.getValue(rowOf(nes, "PLK1"), 5));
    }

    @Test
    void missingFieldsAndNoComparisonGiveTheirMessages() {
        Map<String, Object> map = Fixtures.params(Fixtures.screen(), "KSbyScore", "Normal");
        // Each bad field is put back right after its check, so exactly one thing is wrong in each
        // run and each message can be told apart.
        map.put(RIGERAction.MAP_TO_COLUMN, "Symbol");
        assertEquals("Symbol not found.", assertThrows(RuntimeException.class, () -> run(map)).getMessage());
        map.put(RIGERAction.MAP_TO_COLUMN, "Gene Symbol");
        map.put(RIGERAction.HAIRPIN_ID, "Barcode");
        assertEquals("Barcode not found.", assertThrows(RuntimeException.class, () -> run(map)).getMessage());
        map.put(RIGERAction.HAIRPIN_ID, "Hairpin Id");
        // An empty comparison array is rejected with its own message.
        map.put(RIGERAction.CLASS_LABEL_PARAM, new TwoClassComparison[0]);
        assertEquals("No comparisons selected.", assertThrows(RuntimeException.class, () -> run(map)).getMessage());
    }
}
