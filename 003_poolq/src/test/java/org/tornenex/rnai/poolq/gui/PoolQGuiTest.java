/*
 * Starts the real window through PoolQGui.main and drives it the way a user would. Windows are
 * found by title and components by type and button text. Clicks are posted to the Swing event
 * thread, and the tests poll with await until the expected state appears. Each test writes the
 * shared data set into a fresh temporary directory, and every window is disposed afterwards.
 */
package org.tornenex.rnai.poolq.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.tornenex.rnai.poolq.PoolQTestData.contents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.rnai.poolq.PoolQTestData;

/**
 * Drives the window as a user would; needs a display (CI runs the tests under xvfb-run).
 */
class PoolQGuiTest {

    @TempDir
    File dir;

    private Frame frame;

    @BeforeEach
    void setUp() throws Exception {
        // On a headless machine the tests are skipped, not failed, before any window is opened.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        PoolQTestData.writeInputs(dir);
        PoolQGui.main(new String[0]);
        frame = (Frame) awaitWindow("PoolQ GUI 1.0.1");
    }

    @AfterEach
    void tearDown() throws Exception {
        // Leftover dialogs are disposed too, so a later test's title search cannot find a window
        // from an earlier one.
        for (Window window : Window.getWindows())
            SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void browseFillsDefaultNamesAndAnalysisRuns() throws Exception {
        AbstractButton perform = button(frame, "Perform Analysis");
        // The button is disabled until a reads file has been chosen.
        assertFalse(perform.isEnabled());

        chooseReadsFile();
        // Choosing the file is handled on the event thread, so the test polls until the button
        // becomes enabled.
        await(perform::isEnabled);
        List<String> names = new ArrayList<String>();
        for (JTextField field : fileFields())
            names.add(new File(field.getText()).getName());
        // The fields come in component-tree order. Every name except the reads file is filled in
        // from defaults once the reads file is chosen.
        assertEquals("[reads.fastq, reference.csv, conditions.csv, platform-reference.csv, scores.txt, quality.txt, "
                + "lognorm.txt, barcode-scores.txt, unexpected-sequence.txt]", names.toString());
        // Field 4 is the scores file; its default is placed in the reads file's directory.
        assertEquals(dir.getAbsoluteFile(), new File(fileFields().get(4).getText()).getParentFile());

        click(perform);
        Window results = awaitWindow("PoolQ Results");
        // For H1, cond1 is AAAA's 3 reads plus CCCC's 1, which gives 4; the barcode file keeps
        // them apart as 3 and 1.
        assertTrue(contents(new File(dir, "scores.txt")).contains(PoolQTestData.H1 + "\th1a,h1b\t4\t0\n"));
        assertTrue(contents(new File(dir, "barcode-scores.txt")).contains(PoolQTestData.H1 + "\th1a,h1b\t3\t1\t0\n"));
        click(button(results, "Close Results Window"));
        await(() -> !results.isShowing());
    }

    @Test
    void overwritePromptErrorDialogAndCancel() throws Exception {
        // An existing scores file makes every later run show the overwrite prompt.
        File scores = PoolQTestData.write(new File(dir, "scores.txt"), "old");
        chooseReadsFile();
        AbstractButton perform = button(frame, "Perform Analysis");
        await(perform::isEnabled);

        click(perform);
        Window prompt = awaitWindow("Confirm Overwrite Existing Files");
        assertEquals("The scores file that you specified already exists. Do you want to overwrite?", message(prompt));
        click(button(prompt, "Cancel"));
        // There is no event to wait for here, because the check is that nothing happens, so the
        // test sleeps for a fixed time.
        Thread.sleep(300);
        assertEquals("old", contents(scores));
        // quality.txt is still missing, which shows that no run started after the cancel.
        assertFalse(new File(dir, "quality.txt").exists());
        // Closing the prompt with its window control does not overwrite either.
        click(perform);
        Window closed = awaitWindow("Confirm Overwrite Existing Files");
        // The closing event is dispatched on the event thread, the same way a click on the window
        // control would arrive.
        SwingUtilities.invokeLater(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(300);
        assertEquals("old", contents(scores));
        assertFalse(new File(dir, "quality.txt").exists());

        // Field 1 is the reference file; the second line holds a non-DNA base.
        setText(fileFields().get(1), PoolQTestData.write(new File(dir, "bad.csv"), "ACGT,x\nACGX,y\n").getPath());
        click(perform);
        click(button(awaitWindow("Confirm Overwrite Existing Files"), "OK"));
        Window error = awaitWindow("PoolQ Error");
        assertEquals("PoolQ encountered the following error when performing the analysis:\n\n"
                + "Error parsing reference file (line 2): Construct 'ACGX' is not a valid DNA sequence", message(error));
        click(button(error, "OK"));

        // A run long enough to cancel: two million reads that all match.
        setText(fileFields().get(1), new File(dir, "reference.csv").getPath());
        // The .raw.gz name makes the reads file be opened as gzipped, one read per line.
        File big = PoolQTestData.writeRaw(new File(dir, "big.raw.gz"),
                Collections.nCopies(2000000, PoolQTestData.read("AAAA", PoolQTestData.H1)));
        setText(fileFields().get(0), big.getPath());
        click(perform);
        click(button(awaitWindow("Confirm Overwrite Existing Files"), "OK"));
        Window progress = awaitWindow("Running PoolQ...");
        click(button(progress, "Cancel"));
        click(button(awaitWindow("Confirm Cancel"), "Yes"));
        await(() -> !progress.isShowing());
        Thread.sleep(500);
        // After a confirmed cancel, neither a results window nor an error window appears, and the
        // old scores file is left as it was.
        assertFalse(isShowing("PoolQ Results") || isShowing("PoolQ Error"));
        assertEquals("old", contents(scores));
    }

    private void chooseReadsFile() throws Exception {
        click(button(frame, "Browse..."));
        Window chooserDialog = awaitWindow("Select Reads File");
        // The first JFileChooser inside the dialog is the one that is driven.
        final JFileChooser chooser = find(chooserDialog, JFileChooser.class).get(0);
        // approveSelection runs on the event thread, like the chooser's own buttons, and closes
        // the dialog with that file selected.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(dir, "reads.fastq"));
            chooser.approveSelection();
        });
    }

    /**
     * Formatted fields are left out, so only the plain text fields remain; these hold the file
     * names, in component-tree order.
     */
    private List<JTextField> fileFields() {
        List<JTextField> fields = new ArrayList<JTextField>();
        for (JTextField field : find(frame, JTextField.class))
            if (!(field instanceof JFormattedTextField))
                fields.add(field);
        return fields;
    }

    private static void setText(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    /**
     * Later, not and-wait: the click may open a modal dialog.
     */
    private static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    private static String message(Window dialog) {
        return String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage());
    }

    /**
     * Returns the first button, in depth-first order, whose text matches exactly; if there is
     * none, the test fails with an AssertionError.
     */
    private static AbstractButton button(Container root, String text) {
        for (AbstractButton button : find(root, AbstractButton.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("No button " + text);
    }

    /**
     * Walks the tree depth-first, visiting the root itself before its children.
     */
    private static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(component))
            found.add(type.cast(component));
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                found.addAll(find(child, type));
        return found;
    }

    private static boolean isShowing(String title) {
        return showingWindow(title) != null;
    }

    private static Window showingWindow(String title) {
        for (Window window : Window.getWindows()) {
            // Only frames and dialogs carry titles. Any other window gets null and never matches.
            String windowTitle = window instanceof Frame ? ((Frame) window).getTitle()
                    : window instanceof Dialog ? ((Dialog) window).getTitle() : null;
            if (window.isShowing() && title.equals(windowTitle))
                return window;
        }
        return null;
    }

    /**
     * The window is looked up again after the wait, so the one returned is the window that was
     * showing at that moment.
     */
    private static Window awaitWindow(final String title) throws Exception {
        await(() -> isShowing(title));
        return showingWindow(title);
    }

    /**
     * Polls every 50 ms and fails with an AssertionError after 20 seconds.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out");
            Thread.sleep(50);
        }
    }
}
