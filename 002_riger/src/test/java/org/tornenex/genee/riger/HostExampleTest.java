/*
 * Drives the RIGER plug-in end to end through the host application. openDialog writes the fixture
 * screen to a tab-separated file, starts the host on it and clicks the data window's RIGER button.
 * The test then checks the dialog's controls, lowers the permutation count, presses OK and
 * inspects the gene window. Windows are found by title and polled with waitFor, because they
 * appear on the event thread rather than on the test thread.
 */
package org.tornenex.genee.riger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tornenex.genee.riger.Fixtures.button;
import static org.tornenex.genee.riger.Fixtures.findAll;
import static org.tornenex.genee.riger.Fixtures.onEdt;
import static org.tornenex.genee.riger.Fixtures.waitFor;
import static org.tornenex.genee.riger.Fixtures.window;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.gui.parameters.TwoClassComparisonInputParameter;
import org.tornenex.genee.matrix.Dataset;

/**
 * The plug-in as the host's example start loads it: the data window, the RIGER dialog and a run.
 */
class HostExampleTest {

    /**
     * window(title) returns the first showing window with that title, so windows left over from
     * one test could be matched by the next; disposing all of them avoids this.
     */
    @AfterEach
    void closeWindows() throws Exception {
        Fixtures.disposeAll();
    }

    /** Writes Fixtures.screen() as the data file, starts the host and opens the RIGER dialog. */
    static Window openDialog(Path dir) throws Exception {
        Dataset ds = Fixtures.screen();
        File file = dir.resolve("screen.txt").toFile();
        PrintWriter pw = new PrintWriter(file, "UTF-8");
        // Only the two metadata columns and s1-s6 are written; the fixture's Plate metadata does
        // not reach the host.
        pw.println("Hairpin Id\tGene Symbol\ts1\ts2\ts3\ts4\ts5\ts6");
        for (int i = 0; i < ds.getRowCount(); ++i) {
            pw.print(ds.getRowMetadata().getValue(i, "Hairpin Id") + "\t" + ds.getRowMetadata().getValue(i, "Gene Symbol"));
            for (int j = 0; j < 6; ++j) {
                pw.print("\t" + ds.getValue(i, j));
            }
            pw.println();
        }
        pw.close();
        // The labels string gives one class per data column in file order and matches the
        // a,a,a,b,b,b classes of the fixture.
        Application.main(new String[]{file.getPath(), "a,a,a,b,b,b", RIGERAction.class.getName()});
        final AbstractButton riger = button(waitFor(() -> window("screen.txt")), "RIGER");
        // The click is posted with invokeLater so that the test thread does not wait on a click
        // that opens a dialog.
        SwingUtilities.invokeLater(riger::doClick);
        return waitFor(() -> window("RIGER"));
    }

    @Test
    void dialogOffersTheParametersAndOkShowsTheScoredHairpinsAndGenes(@TempDir Path dir) throws Exception {
        final Window dialog = openDialog(dir);
        List<String> labels = new ArrayList<String>();
        for (JLabel label : findAll(dialog, JLabel.class)) {
            labels.add(label.getText());
        }
        // containsAll ignores the order of the labels and any extra labels.
        assertTrue(labels.containsAll(Arrays.asList("Comparison:", "Metric for ranking hairpins:",
                "Number of permutations:", "Method to convert hairpins to genes:", "Gene rank order:",
                "Random seed used to generate permutations:", "Hairpin Id:", "Convert hairpins to:")), labels.toString());
        List<String> boxes = new ArrayList<String>();
        for (CheckBoxParameter box : findAll(dialog, CheckBoxParameter.class)) {
            boxes.add(box.getText());
        }
        // The exact order matters: the pre-scored box is fetched below by index 2.
        assertEquals(Arrays.asList(RIGERAction.ADJUST_HAIRPIN_SET_SIZE, RIGERAction.FLATTEN_SCORES,
                RIGERAction.ALREADY_RANKED_PARAM), boxes);
        TwoClassComparisonInputParameter comparison = findAll(dialog, TwoClassComparisonInputParameter.class).get(0);
        assertEquals("a vs b", comparison.getItemAt(0).getComparisonName());
        assertEquals("b vs a", comparison.getItemAt(1).getComparisonName());
        List<MetadataComboBoxInputParameter> fields = findAll(dialog, MetadataComboBoxInputParameter.class);
        assertEquals("Hairpin Id", fields.get(0).getSelectedItem());
        assertEquals("Gene Symbol", fields.get(1).getSelectedItem());
        // By dialog order, index 0 is the metric combo and index 1 is the method combo.
        assertEquals("Kolmogorov-Smirnov", findAll(dialog, ComboBoxParameter.class).get(1).getSelectedItem().toString());

        // Pre-scored disables the comparison and the metric, and unchecking enables them again.
        final CheckBoxParameter preScored = findAll(dialog, CheckBoxParameter.class).get(2);
        final ComboBoxParameter metric = findAll(dialog, ComboBoxParameter.class).get(0);
        // onEdt waits for the click to finish, so the enabled states are settled before they are
        // asserted.
        onEdt(preScored::doClick);
        assertFalse(comparison.isEnabled() || metric.isEnabled());
        onEdt(preScored::doClick);
        assertTrue(comparison.isEnabled() && metric.isEnabled());

        final IntegerInputParameter permutations = findAll(dialog, IntegerInputParameter.class).get(0);
        // The default of 1000 permutations is lowered to 100 to keep the run short.
        assertEquals("1000", permutations.getText());
        onEdt(() -> permutations.setText("100"));
        onEdt(button(dialog, "OK")::doClick);
        assertTrue(waitFor(() -> window("RIGER - Hairpin Id")) != null);
        Window genes = waitFor(() -> window("RIGER - Gene Symbol"));
        JTable table = findAll(genes, JTable.class).get(0);
        // PLK1 should be the top gene because its hairpins are raised by 3 in the class a columns,
        // while every other hairpin shifts by at most 0.5 there, since 0.25 × ((r*3)%5 - 2) lies
        // in [-0.5, 0.5].
        assertEquals("PLK1", table.getValueAt(0, 0));
        assertEquals("a vs b", table.getColumnName(table.getColumnCount() - 1));
        // The gene view offers both reports.
        button(genes, "Gene Report");
        button(genes, "Hairpin Report");
    }
}
