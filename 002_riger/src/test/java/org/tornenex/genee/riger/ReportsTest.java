/*
 * Opens the gene and hairpin reports from a result node's popup actions, finds the SortableTable
 * in the window titled with the action's name, and checks its columns and values against the
 * result datasets. The gene report is also saved through its button, and the file is read back
 * line by line. A pre-scored run's hairpin report repeats one block of columns per data column.
 */
package org.tornenex.genee.riger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tornenex.genee.riger.Fixtures.findAll;
import static org.tornenex.genee.riger.Fixtures.waitFor;
import static org.tornenex.genee.riger.Fixtures.window;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.matrix.Dataset;

import com.jidesoft.grid.SortableTable;

/**
 * The "Gene Report" and "Hairpin Report" actions of a result: the tables they open and save.
 */
class ReportsTest {

    @AfterEach
    void closeWindows() throws Exception {
        // Windows are disposed after each test, and once more partway through the hairpin test, so
        // window(title) finds only the report just opened.
        Fixtures.disposeAll();
    }

    /** Opens the report and gives its table. */
    static SortableTable open(final Action report) throws Exception {
        Fixtures.onEdt(() -> report.actionPerformed(null));
        // The report's window title is the action's NAME value.
        return findAll(waitFor(() -> window((String) report.getValue(Action.NAME))), SortableTable.class).get(0);
    }

    static int rowOf(TableModel m, Object first) {
        for (int i = 0; i < m.getRowCount(); ++i) {
            // Rows are matched on column 0, which is the gene in the gene report and the hairpin
            // in the hairpin report. The method returns -1 when nothing matches.
            if (first.equals(m.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void geneReportShowsComparisonGroupsAndSavesTabSeparated(@TempDir Path dir) throws Exception {
        GENEEFolderNode folder = RIGERActionTest.run(Fixtures.params(Fixtures.screen(), "KSbyScore", "Normal"));
        ProjectGENEEResultTreeNode genes = RIGERActionTest.genes(folder);
        // Both views offer the two reports.
        List<Action> actions = genes.getPopupActions();
        // The hairpin node offers the same list of actions as the gene node; index 0 opens the
        // gene report and index 1 the hairpin report.
        assertEquals(actions, ((ProjectGENEEResultTreeNode) folder.getChildAt(0)).getPopupActions());
        final SortableTable table = open(actions.get(0));
        TableModel m = table.getModel();
        // Three leading columns plus nine for the single comparison, matching the twelve names in
        // the saved header below.
        assertEquals(3 + 9, m.getColumnCount());
        assertEquals(4, m.getRowCount());
        // The grouped header's text names both the comparison and "NES" for column 4. waitFor
        // retries the read until it returns.
        String header = waitFor(() -> ((JLabel) table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, "NES", false, false, -1, 4)).getText());
        assertTrue(header.contains("Comparison 1") && header.contains("NES"), header);

        int plk1 = rowOf(m, "PLK1");
        assertEquals("PLK1_0, PLK1_1, PLK1_2, PLK1_3", m.getValueAt(plk1, 1));
        assertEquals(4, m.getValueAt(plk1, 2));
        // The hairpin ranks are compared as a set, so their order in the text is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")),
                new HashSet<String>(Arrays.asList(((String) m.getValueAt(plk1, 3)).split(", "))));
        Dataset nes = genes.getProject().getOriginalDataset();
        // The NES column holds the gene dataset's value in data column 0.
        assertEquals(nes.getValue(RIGERActionTest.rowOf(nes, "PLK1"), 0), m.getValueAt(plk1, 4));
        assertEquals(1f, m.getValueAt(plk1, 5));
        assertTrue((Float) m.getValueAt(plk1, 6) < 0.05f);
        assertEquals(1f, m.getValueAt(plk1, 7));
        // Columns 8 to 11 are the "# Hairpins" counts at 500, 1000, 5000 and 10000, and all four
        // of PLK1's hairpins fall under each cutoff.
        for (int c = 8; c < 12; ++c) {
            assertEquals(4, m.getValueAt(plk1, c));
        }

        File file = dir.resolve("genes.txt").toFile();
        // The button is found by its label, which ends in an ellipsis character.
        Fixtures.saveVia(Fixtures.button(window("Gene Report"), "Save Gene Report\u2026")::doClick, file);
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // One header line plus one line for each of the four genes, in the table's row order, so
        // PLK1 is on line plk1 + 1.
        assertEquals(5, lines.size());
        assertEquals("Gene\tHairpins\t# Hairpins\tHairpin ranks\tNES\tGene rank\tp-value\tp-value rank"
                + "\t# Hairpins 500\t# Hairpins 1000\t# Hairpins 5000\t# Hairpins 10000", lines.get(0));
        String[] fields = lines.get(plk1 + 1).split("\t");
        assertEquals(12, fields.length);
        // The p-value is written as String.valueOf of the Float shown in the table.
        assertEquals(String.valueOf(m.getValueAt(plk1, 6)), fields[6]);
    }

    @Test
    void hairpinReportGivesEachHairpinItsScoreAndItsGenesValues() throws Exception {
        Dataset input = Fixtures.screen();
        GENEEFolderNode folder = RIGERActionTest.run(Fixtures.params(input, "WtSum", "Normal"));
        Dataset scored = ((ProjectGENEEResultTreeNode) folder.getChildAt(0)).getProject().getOriginalDataset();
        TableModel m = open(RIGERActionTest.genes(folder).getPopupActions().get(1)).getModel();
        // Three leading columns plus ten for the one comparison; column 8 is the hairpin score.
        assertEquals(3 + 10, m.getColumnCount());
        // Every hairpin of a kept gene, none of SOLO or the empty symbol.
        assertEquals(16, m.getRowCount());
        assertEquals(-1, rowOf(m, "SOLO_0"));
        int row = rowOf(m, "PLK1_2");
        assertEquals("PLK1", m.getValueAt(row, 1));
        assertEquals("Hairpin score", m.getColumnName(8));
        // PLK1_2 is input row 6 (1 × 4 + 2), and the scored copy keeps the input's row order.
        assertEquals(scored.getRowMetadata().getValue(6, "a vs b"), m.getValueAt(row, 8));
        assertEquals(1f, m.getValueAt(row, 5));

        // Pre-scored: one comparison a data column, the score read from it.
        Fixtures.disposeAll();
        Map<String, Object> map = Fixtures.params(input, "WtSum", "Normal");
        // Unlike the pre-scored test in RIGERActionTest, the class label and metric stay in the
        // map here, and the run still scores from the data columns.
        map.put(RIGERAction.ALREADY_RANKED_PARAM, true);
        ProjectGENEEResultTreeNode node = (ProjectGENEEResultTreeNode) new RIGERAction().execute(map, null);
        m = open(node.getPopupActions().get(1)).getModel();
        // One block of ten columns per data column. Data column 5's score sits at offset 5 of its
        // block: 3 + 5 × 10 + 5 = 58.
        assertEquals(3 + 6 * 10, m.getColumnCount());
        row = rowOf(m, "PLK1_2");
        assertEquals(input.getValue(6, 0), m.getValueAt(row, 8));
        assertEquals(input.getValue(6, 5), m.getValueAt(row, 3 + 5 * 10 + 5));
    }
}
