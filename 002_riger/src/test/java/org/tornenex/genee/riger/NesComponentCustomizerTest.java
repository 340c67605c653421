/*
 * Checks three nested parts of NesComponentCustomizer directly, without running an analysis:
 * saving a comparison matrix to a tab-separated file, showing that matrix in a "Comparisons"
 * window, and sizing the cells of a heat map's table. The two action tests share MATRIX and NAMES.
 * Windows opened by a test are disposed after it.
 */
package org.tornenex.genee.riger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.tornenex.genee.riger.Fixtures.findAll;
import static org.tornenex.genee.riger.Fixtures.onEdt;
import static org.tornenex.genee.riger.Fixtures.waitFor;
import static org.tornenex.genee.riger.Fixtures.window;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;

/**
 * The public actions and customizer of NesComponentCustomizer, as a host creates them.
 */
class NesComponentCustomizerTest {
    /**
     * One row per sample and one column per comparison. The null cell of s1 is saved as an empty
     * trailing field, giving "s1\ta\t".
     */
    static final String[][] MATRIX = {{"a", null}, {"b", "x"}};
    static final String[] NAMES = {"s1", "s2"};

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window keeps a window left by one test from being found by the next
        // test's window("Comparisons") lookup.
        Fixtures.disposeAll();
    }

    @Test
    void saveComparisonsWritesANameAndAFieldPerComparison(@TempDir Path dir) throws Exception {
        final NesComponentCustomizer.SaveComparisonsAction save = new NesComponentCustomizer.SaveComparisonsAction(
                MATRIX, NAMES, new TwoClassComparison[]{Fixtures.aVsB(), Fixtures.aVsB()});
        File file = dir.resolve("comparisons.txt").toFile();
        // The action gets a null event, so its result cannot depend on the event.
        Fixtures.saveVia(() -> save.actionPerformed(null), file);
        // The header is "Name" and then "Comparison N", numbered from 1, for each of the two
        // comparisons. Each later line is a sample name followed by its row of MATRIX.
        assertEquals(Arrays.asList("Name\tComparison 1\tComparison 2", "s1\ta\t", "s2\tb\tx"),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    void viewComparisonsShowsTheTable() throws Exception {
        // The action builds Swing components, so it runs on the event dispatch thread.
        onEdt(() -> new NesComponentCustomizer.ViewComparisonsAction(MATRIX, NAMES).actionPerformed(null));
        JTable table = findAll(waitFor(() -> window("Comparisons")), JTable.class).get(0);
        // One name column plus two comparison columns.
        assertEquals(3, table.getColumnCount());
        assertEquals("Comparison 2", table.getColumnName(2));
        assertEquals("s2", table.getValueAt(1, 0));
        // Row 1 is s2, and column 2 holds its second comparison.
        assertEquals("x", table.getValueAt(1, 2));
    }

    @Test
    void rankedHairpinCustomizerSetsCellSizes() {
        HeatMapPanel panel = new HeatMapPanel(new DefaultProject(Fixtures.screen()));
        // The customizer is applied to a freshly built panel, and the first JTable inside it
        // carries the sizes.
        new NesComponentCustomizer.RankedHairpinHeatMapCustomizer().customize(panel);
        JTable table = findAll(panel, JTable.class).get(0);
        assertEquals(12, table.getRowHeight());
        assertEquals(20, table.getColumnModel().getColumn(3).getPreferredWidth());
    }
}
