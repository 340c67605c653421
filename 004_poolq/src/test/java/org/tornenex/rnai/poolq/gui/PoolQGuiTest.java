/*
 * Drives PoolQGui's window from the test thread: it starts the window on the event thread, finds
 * components by walking the component tree by type and text, presses buttons asynchronously and
 * polls for dialogs by title. The tests cover the initial state, filling the file fields through
 * the reads chooser, a full run with its results and overwrite prompt, a reference file error, and
 * cancelling a long run. Each test opens a fresh window and disposes every window afterwards, and
 * tests are skipped when there is no display.
 */
package org.tornenex.rnai.poolq.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.rnai.poolq.gui.filechooser.FileSelectionPanel;
import org.tornenex.rnai.poolq.impl.TestArgs;

/**
 * Drives the window as a user would, under a display (CI runs the tests with xvfb-run).
 */
class PoolQGuiTest {

	/**
	 * Twelve filler bases follow the 4-base sample barcode, so the construct barcode starts at 16.
	 */
	static final String F = "TTTTTTTTTTTT";
	/**
	 * A 20-base construct barcode that the results show as reference c1.
	 */
	static final String R1 = "AAAAACCCCCGGGGGTTTTT";

	@TempDir
	Path dir;
	/**
	 * The main window, found by its title; it stays null if no visible frame has that title.
	 */
	JFrame frame;

	@BeforeEach
	void openWindow() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display");
		// invokeAndWait returns only after main has run on the event thread, so the window exists
		// when the search below starts.
		SwingUtilities.invokeAndWait(() -> PoolQGui.main(new String[0]));
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f.getTitle().equals("PoolQ GUI 2.0.5")) {
				frame = (JFrame) f;
			}
		}
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Every window is disposed, dialogs included, so none carries over into the next test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Searches depth first in container order, so the row indexes used by field depend on the
	 * order of the panels in the window.
	 */
	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static void click(AbstractButton button) {
		// invokeLater keeps the test thread free when the click opens a modal dialog. The click
		// may not have happened yet when this returns.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Polls every 50 ms for up to 300 rounds, about 15 seconds, for a showing dialog with exactly
	 * this title.
	 */
	static Dialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					return (Dialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	static String message(Dialog optionDialog) {
		// The option pane's message can be any object, and String.valueOf turns it into text.
		return String.valueOf(find(optionDialog, JOptionPane.class).get(0).getMessage());
	}

	/** Row order: reads, reference, conditions, platform reference, then the five outputs. */
	JTextField field(int row) {
		// Returns the first text field inside the row'th FileSelectionPanel.
		return find(find(frame, FileSelectionPanel.class).get(row), JTextField.class).get(0);
	}

	/** Browse on the reads row picks reads.fastq in dir; the other rows take their default names. */
	void browseReads() throws Exception {
		click(button(find(frame, FileSelectionPanel.class).get(0), "Browse..."));
		final JFileChooser chooser = find(dialog("Select Reads File"), JFileChooser.class).get(0);
		// Selecting and approving run on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir.resolve("reads.fastq").toFile());
			chooser.approveSelection();
		});
		// Waits up to about 2 seconds for the reads field to be filled.
		for (int i = 0; i < 100 && field(0).getText().isEmpty(); i++) {
			Thread.sleep(20);
		}
		// the other fields are filled in the same event
		SwingUtilities.invokeAndWait(() -> { });
	}

	TestArgs example(String... reads) throws Exception {
		// TestArgs sets up the run's files in dir, and the platform reference added here maps
		// GATTACAGATTACAGATTAC to p1.
		TestArgs files = new TestArgs(dir, "reads.fastq", reads);
		TestArgs.write(dir.resolve("platform-reference.csv"), "GATTACAGATTACAGATTAC,p1");
		return files;
	}

	@Test
	void browseFillsTheFieldAndDefaultsAndEnablesAnalysis() throws Exception {
		AbstractButton perform = button(frame, "Perform Analysis");
		// The analysis button stays disabled until a reads file is chosen.
		assertFalse(perform.isEnabled());
		for (JRadioButton b : find(frame, JRadioButton.class)) {
			// At start only the AUTO and No radio buttons are selected; the button's text labels a
			// failing assertion.
			assertEquals(b.getText().equals("AUTO") || b.getText().equals("No"), b.isSelected(), b.getText());
		}
		browseReads();
		String[] names = {"reads.fastq", "reference.csv", "conditions.csv", "platform-reference.csv", "scores.txt",
				"quality.txt", "lognorm.txt", "barcode-scores.txt", "unexpected-sequence.txt"};
		for (int row = 0; row < names.length; row++) {
			// Each row holds the absolute path, inside dir, of its default name.
			assertEquals(new File(dir.toFile(), names[row]).getAbsolutePath(), field(row).getText());
		}
		assertTrue(perform.isEnabled());
	}

	@Test
	void runShowsResultsAndAsksBeforeOverwriting() throws Exception {
		// Two reads carry R1 under sample barcodes ACGT and TGCA. The third carries the platform
		// reference sequence, which matches no construct.
		TestArgs files = example("ACGT" + F + R1, "TGCA" + F + R1,
				"ACGT" + F + "GATTACAGATTACAGATTAC");
		browseReads();
		click(button(frame, "Perform Analysis"));
		Dialog results = dialog("PoolQ Results");
		// R1 counts once in each condition.
		assertTrue(TestArgs.read(files.scores).startsWith("Construct Barcode\tConstruct IDs\tcondA\tcondB\n" + R1 + "\tc1\t1\t1\n"));
		// Row 8 is the unexpected sequence report, and it lists the unmatched read under ACGT with
		// its platform ID p1.
		assertTrue(TestArgs.read(field(8).getText()).startsWith("Sequence\tTotal\tACGT\tTGCA\tGGCC\tConstruct IDs\n"
				+ "GATTACAGATTACAGATTAC\t1\t1\t0\t0\tp1\n"));
		// Rows 6 and 7, the log normalized and barcode scores files, are written as well.
		assertTrue(new File(field(6).getText()).exists() && new File(field(7).getText()).exists());

		click(button(results, "Open Scores File"));
		Dialog opened = dialog("Message");
		// Either message is accepted, because whether the desktop can open files depends on the
		// machine running the test.
		assertTrue(message(opened).startsWith("Sorry, but your desktop") || message(opened).startsWith("Unexpected error"));
		click(button(opened, "OK"));
		click(button(results, "Close Results Window"));
		// Waits with no time limit for the results dialog to close, after which the main window
		// must still be showing.
		while (results.isShowing()) {
			Thread.sleep(20);
		}
		assertTrue(frame.isShowing());

		// This timestamp lets the checks below tell whether the scores file was written again.
		long written = new File(files.scores).lastModified();
		click(button(frame, "Perform Analysis"));
		Dialog overwrite = dialog("Confirm Overwrite Existing Files");
		assertEquals("The scores file, quality file, log normalized scores file and unexpected sequence report file "
				+ "that you specified already exist. Do you want to overwrite?", message(overwrite));
		click(button(overwrite, "Cancel"));
		// Half a second is long enough for a run to have started had Cancel not stopped it.
		Thread.sleep(500);
		assertEquals(written, new File(files.scores).lastModified());
		// Closing the prompt with its window control does not overwrite either.
		click(button(frame, "Perform Analysis"));
		Dialog closed = dialog("Confirm Overwrite Existing Files");
		// Posts a window-closing event on the event thread, as the dialog's close control would.
		SwingUtilities.invokeLater(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(500);
		assertEquals(written, new File(files.scores).lastModified());
	}

	@Test
	void badReferenceShowsPoolQError() throws Exception {
		example("ACGT" + F + R1);
		TestArgs.write(dir.resolve("reference.csv"), R1 + ",c1", "ACGTNCGTACGTACGTACGT,c2");
		browseReads();
		click(button(frame, "Perform Analysis"));
		Dialog error = dialog("PoolQ Error");
		// The error dialog wraps the parser's message, line number included.
		assertEquals("PoolQ encountered the following error when performing the analysis:\n\nError parsing reference file "
				+ "(line 2): Construct 'ACGTNCGTACGTACGTACGT' is not a valid DNA sequence", message(error));
		click(button(error, "OK"));
	}

	@Test
	void cancelStopsARunningAnalysis() throws Exception {
		TestArgs files = example("ACGT" + F + R1);
		// three million reads, so the run lasts for seconds
		try (Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(dir.resolve("reads.fastq.gz").toFile())))) {
			// Three million FASTQ records, each holding a 36-base read with 36 quality characters.
			for (int i = 0; i < 3000000; i++) {
				w.write("@r\nACGT" + F + R1 + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n");
			}
		}
		browseReads();
		// Once browsing has filled the defaults, the reads field is pointed at the gzip file.
		SwingUtilities.invokeAndWait(() -> field(0).setText(dir.resolve("reads.fastq.gz").toString()));
		click(button(frame, "Perform Analysis"));
		Dialog progress = dialog("Running PoolQ...");
		// cancelled while reads are counted; an interrupt while the temporary databases open fails the run
		Thread.sleep(1500);
		click(button(progress, "Cancel"));
		// Cancel asks for confirmation before it stops the run.
		click(button(dialog("Confirm Cancel"), "Yes"));
		// Waits up to about 5 seconds for the progress dialog to close.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(progress.isShowing());
		// A short pause so that any results or error dialog from the stopped run would have time
		// to appear.
		Thread.sleep(300);
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w != frame, "no other dialog after cancelling");
		}
		// A cancelled run leaves no scores file.
		assertFalse(new File(files.scores).exists());
	}
}
