/*
 * Builds a Swing window where the user picks input and output files and sets numeric and yes/no
 * options; listeners store each choice in fields of this class. The Perform Analysis button is
 * enabled only when reads, reference, conditions, scores and quality files are all selected. A
 * click first asks before overwriting existing outputs. It then starts a worker thread that wraps
 * the fields in a PoolQArgs and runs PoolQImpl. Dialogs are shown and disposed through the event
 * queue, because the worker thread runs off the event dispatch thread. The fields are written by
 * event-thread listeners and read later by that worker thread.
 */
package org.tornenex.rnai.poolq.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.rnai.poolq.PoolQConstants;
import org.tornenex.rnai.poolq.api.PoolQArgs;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.gui.filechooser.FileChooserListener;
import org.tornenex.rnai.poolq.gui.filechooser.FileChooserPanelFactory;
import org.tornenex.rnai.poolq.gui.filechooser.FileChooserPanelType;
import org.tornenex.rnai.poolq.gui.filechooser.FileSelectionPanel;
import org.tornenex.rnai.poolq.impl.PoolQImpl;
import org.tornenex.rnai.poolq.impl.PoolQInterruptedException;
import org.tornenex.rnai.poolq.impl.TextUtils;

public class PoolQGui {
	/**
	 * Bounds used by the three-argument spinner builder, so the two start-index spinners and the
	 * minimum construct length spinner all accept only 0 to 30.
	 */
	private static final int MIN_START_INDEX = 0;
	private static final int MAX_START_INDEX = 30;
	/**
	 * Assigned in createAndDisplayGui and used as the parent of every confirmation, progress,
	 * result and error dialog.
	 */
	private JFrame mainFrame;

	public static void main(String[] args) 
	{
		// The version goes to standard error before any window is built.
		System.err.println(PoolQConstants.POOLQ_VERSION_STRING);
		new PoolQGui().createAndDisplayGui();
	}

	private final FileChooserPanelFactory fileChooserPanelFactory = new FileChooserPanelFactory();
	private final FileSelectionPanel readsFileChooserPanel;
	private final FileSelectionPanel referenceFileChooserPanel;
	private final FileSelectionPanel conditionsFileChooserPanel;
	private final FileSelectionPanel scoresFileChooserPanel;
	private final FileSelectionPanel qualityReportFileChooserPanel;
	private final FileSelectionPanel logNormalizedScoresFileChooserPanel;
	private final FileSelectionPanel barcodeScoresFileChooserPanel;
	private final FileSelectionPanel unexpectedSequenceFileChooserPanel;
	private final FileSelectionPanel platformReferenceFileChooserPanel;
	/**
	 * Option fields start at the values the widgets show first, and they change only when a
	 * listener fires. The worker thread reads them when PoolQArgs asks for them, not when the run
	 * starts.
	 */
	private int barcodeStartIndex = PoolQConstants.DEFAULT_SAMPLE_BARCODE_START_INDEX;
	private int constructBarcodeStartIndex = PoolQConstants.DEFAULT_CONSTRUCT_BARCODE_START_INDEX;
	private int constructBarcodeMatchLength = 21;
	private int unexpectedSequenceThreshold = PoolQConstants.DEFAULT_UNEXPECTED_SEQUENCE_REPORT_THRESHOLD;
	/**
	 * Left false so it agrees with the "No" button that createYesNoButtonPanel preselects; the
	 * setter runs only on a click.
	 */
	private boolean useExactMatch;
	private boolean includeNonPfReads = false;
	private boolean includeAmbiguous = false;
	private boolean skipShortReads = false;
	/**
	 * AUTO matches the radio button that createReadsFileTypeButtonPanel preselects.
	 */
	private ReadsFileType readsFileType = ReadsFileType.AUTO;

	/**
	 * Assigned only in createButtonsComponent; the file chooser listener relies on this having
	 * happened before any file is chosen, as createAndDisplayGui builds it before the frame is
	 * shown.
	 */
	private JButton performAnalysisButton;

	/**
	 * Builds the nine file panels and wires them to one shared listener; the panels are placed in
	 * the window only later, by createAndDisplayGui.
	 */
	private PoolQGui() {
		readsFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.READS);
		referenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.REFERENCE);
		conditionsFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.CONDITIONS);
		scoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.SCORES);
		qualityReportFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.QUALITY);
		logNormalizedScoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.LOGNORM);
		barcodeScoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.BARCODE);
		unexpectedSequenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.UNEXPECTED);
		platformReferenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.PLATFORM_REFERENCE);
		setFileChooserListeners();
	}

	private void setFileChooserListeners() {
		// One listener serves every panel: after any selection it recomputes whether the button is
		// enabled and copies the chosen panel's directory to all nine panels.
		FileChooserListener fileChooserListener = new FileChooserListener() {
			public void newFileSelected(FileSelectionPanel fileSelectionPanel) {
				performAnalysisButton.setEnabled(areAllFiveRequiredFilesSelected());
				File lastDefaultDirectory = fileSelectionPanel.getDefaultDirectory();
				setFileChoosersDefaultDirectory(lastDefaultDirectory);
			}
		};
		readsFileChooserPanel.setFileChooserListener(fileChooserListener);
		referenceFileChooserPanel.setFileChooserListener(fileChooserListener);
		conditionsFileChooserPanel.setFileChooserListener(fileChooserListener);
		scoresFileChooserPanel.setFileChooserListener(fileChooserListener);
		qualityReportFileChooserPanel.setFileChooserListener(fileChooserListener);
		logNormalizedScoresFileChooserPanel.setFileChooserListener(fileChooserListener);
		barcodeScoresFileChooserPanel.setFileChooserListener(fileChooserListener);
		unexpectedSequenceFileChooserPanel.setFileChooserListener(fileChooserListener);
		platformReferenceFileChooserPanel.setFileChooserListener(fileChooserListener);
	}

	/**
	 * The platform reference input and the log-normalized, barcode-scores and unexpected-sequence
	 * outputs are optional, so they do not affect whether the analysis can start.
	 */
	private boolean areAllFiveRequiredFilesSelected() {
		return readsFileChooserPanel.isFileSelected() &&
		referenceFileChooserPanel.isFileSelected() &&
		conditionsFileChooserPanel.isFileSelected() &&
		scoresFileChooserPanel.isFileSelected() &&
		qualityReportFileChooserPanel.isFileSelected();
	}

	/**
	 * Every panel gets the same directory, including the one that just reported a selection, so
	 * the next chooser opens where the user last browsed.
	 */
	private void setFileChoosersDefaultDirectory(File defaultDirectory) {
		readsFileChooserPanel.setDefaultDirectory(defaultDirectory);
		referenceFileChooserPanel.setDefaultDirectory(defaultDirectory);
		conditionsFileChooserPanel.setDefaultDirectory(defaultDirectory);
		scoresFileChooserPanel.setDefaultDirectory(defaultDirectory);
		qualityReportFileChooserPanel.setDefaultDirectory(defaultDirectory);
		logNormalizedScoresFileChooserPanel.setDefaultDirectory(defaultDirectory);
		barcodeScoresFileChooserPanel.setDefaultDirectory(defaultDirectory);
		unexpectedSequenceFileChooserPanel.setDefaultDirectory(defaultDirectory);
		platformReferenceFileChooserPanel.setDefaultDirectory(defaultDirectory);
	}

	/**
	 * The main panel is built first; building it also creates performAnalysisButton. The frame is
	 * packed to its preferred size and then shown.
	 */
	private void createAndDisplayGui() {
		mainFrame = new JFrame("PoolQ GUI " + PoolQConstants.POOLQ_VERSION);
		Component mainPanel = createMainPanel();
		mainFrame.getContentPane().add(mainPanel);
		// If the cross-platform look and feel cannot be set, the exception is swallowed and the
		// default look stays.
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			// no need to do anything here
		}
		// Closing the window ends the JVM, which also ends any analysis thread that is still
		// running.
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.pack();
		mainFrame.setVisible(true);
	}

	/**
	 * Stacks the three sections from top to bottom: inputs, outputs, then the action button.
	 */
	private Component createMainPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(SwingUtils.createDefaultEmptyBorder());
		panel.add(createInputsComponent());
		panel.add(createOutputsComponent());
		panel.add(createButtonsComponent());
		return panel;
	}

	private Component createInputsComponent() {
		JPanel inputsPanel = new JPanel();
		inputsPanel.setLayout(new BoxLayout(inputsPanel, BoxLayout.Y_AXIS));
		inputsPanel.setBorder(SwingUtils.createDefaultTitledBorder("Inputs"));
		inputsPanel.add(readsFileChooserPanel);
		inputsPanel.add(referenceFileChooserPanel);
		inputsPanel.add(conditionsFileChooserPanel);
		// The optional platform reference chooser sits with the inputs, ahead of the option rows,
		// which are separated by 3-pixel struts.
		inputsPanel.add(platformReferenceFileChooserPanel);
		inputsPanel.add(Box.createVerticalStrut(3));
		inputsPanel.add(createUseExactMatchButtonPanel());
		inputsPanel.add(Box.createVerticalStrut(3));
		inputsPanel.add(createBarcodeStartIndexPanel());
		inputsPanel.add(Box.createVerticalStrut(3));			
		inputsPanel.add(createConstructBarcodeStartIndexPanel());
		inputsPanel.add(Box.createVerticalStrut(3));			
		inputsPanel.add(createMinTruncationLengthPanel());
		inputsPanel.add(Box.createVerticalStrut(3));
		inputsPanel.add(createReadsFileTypeButtonPanel());
		inputsPanel.add(createIncludeNonPfReadsButtonPanel());
		inputsPanel.add(createIncludeAmbiguousButtonPanel());
		inputsPanel.add(createSkipShortReadsButtonPanel());
		return inputsPanel;
	}

	/**
	 * Each spinner listener casts the value to Integer because the spinner model is built from int
	 * arguments and holds boxed Integers.
	 */
	private JPanel createBarcodeStartIndexPanel() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSpinner spinner = (JSpinner)e.getSource();
				barcodeStartIndex = (Integer) spinner.getValue();
			}
		};
		return createSpinnerInputPanel(barcodeStartIndex, changeListener, "Sample barcode start index:");
	}

	private JPanel createConstructBarcodeStartIndexPanel() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSpinner spinner = (JSpinner) e.getSource();
				constructBarcodeStartIndex = (Integer) spinner.getValue();
			}
		};
		return createSpinnerInputPanel(constructBarcodeStartIndex, changeListener, "Construct barcode start index:");
	}

	private JPanel createMinTruncationLengthPanel() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSpinner spinner = (JSpinner) e.getSource();
				constructBarcodeMatchLength = (Integer) spinner.getValue();
			}
		};
		// This length uses the 0 to 30 bounds as well, so its default of 21 fits inside the range.
		return createSpinnerInputPanel(constructBarcodeMatchLength, changeListener, "Minimum construct barcode length");
	}

	private JPanel createUnexpectedSequenceThresholdPanel() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSpinner spinner = (JSpinner) e.getSource();
				unexpectedSequenceThreshold = (Integer) spinner.getValue();
			}
		};
		// Uses its own range of 0 to 10,000,000 instead of the start-index bounds; the default of
		// 5000 lies inside it.
		return createSpinnerInputPanel(unexpectedSequenceThreshold, changeListener, "Unexpected sequence threshold (per 10 million)", 0, 10000000);
	}

	private JPanel createSpinnerInputPanel(int value, ChangeListener changeListener, String label) {
		return createSpinnerInputPanel(value, changeListener, label, PoolQGui.MIN_START_INDEX, PoolQGui.MAX_START_INDEX);
	}

	private JPanel createSpinnerInputPanel(int value, ChangeListener changeListener, String label, int min, int max) {
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so every
		// initial field value must lie inside the bounds passed in.
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, 1);
		JSpinner spinner = new JSpinner(model);
		spinner.addChangeListener(changeListener);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(label), BorderLayout.WEST);
		panel.add(spinner, BorderLayout.EAST);
		// Caps the height at the preferred height while keeping the full width, so the vertical
		// BoxLayout does not stretch the row when the window grows.
		panel.setMaximumSize(new Dimension(panel.getMaximumSize().width, panel.getPreferredSize().height));
		return panel;
	}
	
	/**
	 * Each yes/no row passes a Setter that writes one boolean field, so one builder serves all
	 * four options.
	 */
	private JPanel createIncludeNonPfReadsButtonPanel() {
		return createYesNoButtonPanel("Include non-PF reads?", 
				new Setter<Boolean>() {
			public void set(Boolean value) {
				includeNonPfReads = value;
			}
		});
	}
	
	private JPanel createIncludeAmbiguousButtonPanel() {
		return createYesNoButtonPanel("Include ambiguous matches?",
				new Setter<Boolean>() {
			public void set(Boolean value) {
				includeAmbiguous = value;
			}
		});
	}	
	
	private JPanel createSkipShortReadsButtonPanel() {
		return createYesNoButtonPanel("Skip short reads?",
				new Setter<Boolean>() {
			public void set(Boolean value) {
				skipShortReads = value;
			}
		});
	}

	private JPanel createUseExactMatchButtonPanel() {
		return createYesNoButtonPanel("Require exact match?",
				new Setter<Boolean>() {
			public void set(Boolean value) {
				useExactMatch = value;
			}
		});
	}
	
	/**
	 * Builds one radio button per ReadsFileType constant in enum order. Each listener captures its
	 * own final constant, and the ButtonGroup keeps exactly one selected.
	 */
	private JPanel createReadsFileTypeButtonPanel() {
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		ButtonGroup buttonGroup = new ButtonGroup();
		for (final ReadsFileType fileType : ReadsFileType.values()) {
			JRadioButton button = new JRadioButton(fileType.toString());
			button.setEnabled(true);		
			button.setSelected(fileType == ReadsFileType.AUTO);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					readsFileType = fileType;
				}
			});
		
			optionsPanel.add(button);
			buttonGroup.add(button);
		}
		return createButtonOuterPanel("Reads file type:", optionsPanel);
	}

	/**
	 * Callback that lets createYesNoButtonPanel write a field it cannot name directly.
	 */
	private interface Setter<T> {
		public void set(T value);
	}

	/**
	 * "No" starts selected. The setter is called only when a button is clicked, so an untouched
	 * option keeps its field's initial value.
	 */
	private JPanel createYesNoButtonPanel(String labelText, final Setter<Boolean> setter) {
		JRadioButton noButton = new JRadioButton("No");
		noButton.setEnabled(true);		
		noButton.setSelected(true);
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setter.set(false);
			}
		});
		JRadioButton yesButton = new JRadioButton("Yes");
		yesButton.setEnabled(true);		
		yesButton.setSelected(false);
		yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setter.set(true);
			}
		});
		// Grouping makes Yes and No mutually exclusive; Yes is added to the row first, so it
		// appears to the left of No.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(yesButton);
		buttonGroup.add(noButton);
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));	
		optionsPanel.add(yesButton);
		optionsPanel.add(noButton);
		return createButtonOuterPanel(labelText, optionsPanel);
	}

	/**
	 * Puts the label at the left edge and the options at the right, with the same height cap as
	 * the spinner rows.
	 */
	private JPanel createButtonOuterPanel(String labelText, JPanel contentsPanel) {
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(new JLabel(labelText), BorderLayout.WEST);
		outerPanel.add(contentsPanel, BorderLayout.EAST);
		outerPanel.setMaximumSize(new Dimension(outerPanel.getMaximumSize().width,
				outerPanel.getPreferredSize().height));
		return outerPanel;
	}
	
	/**
	 * The threshold spinner sits under the unexpected-sequence file chooser, followed by a 3-pixel
	 * strut.
	 */
	private Component createOutputsComponent() {
		JPanel outputsPanel = new JPanel();
		outputsPanel.setLayout(new BoxLayout(outputsPanel, BoxLayout.Y_AXIS));
		outputsPanel.setBorder(SwingUtils.createDefaultTitledBorder("Outputs"));
		outputsPanel.add(scoresFileChooserPanel);
		outputsPanel.add(qualityReportFileChooserPanel);
		outputsPanel.add(logNormalizedScoresFileChooserPanel);
		outputsPanel.add(barcodeScoresFileChooserPanel);
		outputsPanel.add(unexpectedSequenceFileChooserPanel);
		outputsPanel.add(createUnexpectedSequenceThresholdPanel());
		outputsPanel.add(Box.createVerticalStrut(3));
		return outputsPanel;
	}

	/**
	 * Horizontal glue pushes the button to the right edge; the button starts disabled until the
	 * file listener finds the required files selected.
	 */
	private Component createButtonsComponent() {
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		buttonsPanel.setBorder(SwingUtils.createDefaultEmptyBorder());
		buttonsPanel.add(Box.createHorizontalGlue());
		performAnalysisButton = new JButton("Perform Analysis");
		performAnalysisButton.setEnabled(false);
		performAnalysisButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This runs on the event thread, so the analysis goes to a new thread, one per
				// confirmed click, and the window stays responsive.
				if (userConfirmsPerformAnalysis()) {
					PoolQRunnable runnable = new PoolQRunnable();
					runnable.start();
				}
			}
		});
		buttonsPanel.add(performAnalysisButton);
		return buttonsPanel;
	}

	/**
	 * Returns true with no prompt when none of the checked outputs exists. The log-normalized and
	 * unexpected-sequence names may be null and are checked before a File is built; the scores and
	 * quality names are used directly.
	 */
	private boolean userConfirmsPerformAnalysis() {
		boolean scoresFileExists = new File(scoresFileChooserPanel.getSelectedFileName()).exists();
		boolean qualityFileExists = new File(qualityReportFileChooserPanel.getSelectedFileName()).exists();
		String normalizedScoresFilename = logNormalizedScoresFileChooserPanel.getSelectedFileName();
		File normalizedScoresFile = normalizedScoresFilename == null ? null : new File(normalizedScoresFilename);
		boolean logNormalizedScoresFileExists = ((normalizedScoresFile != null) && normalizedScoresFile.exists());
		String unexpectedSequenceFilename = unexpectedSequenceFileChooserPanel.getSelectedFileName();
		File unexpectedSequenceFile = unexpectedSequenceFilename == null ? null : new File(unexpectedSequenceFilename);
		boolean unexpectedSequenceFileExists = ((unexpectedSequenceFile != null) && unexpectedSequenceFile.exists());
		
		if (scoresFileExists || qualityFileExists || logNormalizedScoresFileExists || unexpectedSequenceFileExists) {
			String message = buildConfirmOverwriteMessage(scoresFileExists, qualityFileExists, logNormalizedScoresFileExists, unexpectedSequenceFileExists);
			int answer = JOptionPane.showConfirmDialog(mainFrame, message, "Confirm Overwrite Existing Files", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Only OK goes ahead; Cancel or closing the dialog returns false and nothing is
			// started.
			if (answer != JOptionPane.OK_OPTION) {
				return false;
			}
		}
		return true;
	}

	// If none of the file arguments are true, returns null.
	String buildConfirmOverwriteMessage(boolean scoresFileExists, boolean qualityFileExists, boolean logNormalizedScoresFileExists, boolean unexpectedSequenceFileExists) {
		// Terms are added in a fixed order: scores, quality, log normalized, unexpected sequence.
		// The joined list follows that order.
		List<String> terms = new ArrayList<String>();
		if (scoresFileExists) {
			terms.add("scores file");
		}
		if (qualityFileExists) {
			terms.add("quality file");
		}
		if (logNormalizedScoresFileExists) {
			terms.add("log normalized scores file");
		}
		if (unexpectedSequenceFileExists) {
			terms.add("unexpected sequence report file");
		}
		if (terms.isEmpty()) {
			return null;
		} else {
			StringBuilder builder = new StringBuilder("The ");
			builder.append(TextUtils.buildEnglishLanguageList(terms));
			builder.append(" that you specified already exist");
			// The verb follows the number of terms. With only the quality file present the message
			// ends "quality file that you specified already exists." With two files it ends
			// "already exist." without the 's'.
			if (terms.size() == 1) {
				builder.append('s');
			}
			builder.append(". Do you want to overwrite?");
			return builder.toString();
		}
	}

	/**
	 * A worker thread for one run. Its fields are set up when the object is built in the click
	 * handler, so the progress dialog is created on the event thread before start() is called.
	 */
	private class PoolQRunnable extends Thread {
		private PoolQRunCancelledListener poolQRunCancelledListener =
			new PoolQRunCancelledListener() {
				public void poolQRunCancelled() {
					// Cancelling from the progress dialog interrupts this thread; a run that then
					// ends with PoolQInterruptedException just closes the dialog and shows no
					// message.
					PoolQRunnable.this.interrupt();
				}
			};
		private ProgressIndicatorDialog progressIndicatorDialog =
			new ProgressIndicatorDialog(mainFrame, poolQRunCancelledListener);
		public void run() {
			showProgressIndicator();
			// The getters read the panels and fields each time PoolQImpl calls them, on this
			// thread. Correlation, search prefix and search start and end indexes always return
			// null because the window offers no control for them.
			PoolQArgs poolQArgs = new PoolQArgs() {
				public List<String> getReadsFilenames() {
					// Only one reads file can be picked here, so it is wrapped as a one-element
					// list.
					return Collections.singletonList(readsFileChooserPanel.getSelectedFileName());
				}
				public String getReferenceFilename() {
					return referenceFileChooserPanel.getSelectedFileName();
				}
				public String getConditionsFilename() {
					return conditionsFileChooserPanel.getSelectedFileName();
				}
				public String getScoresFilename() {
					return scoresFileChooserPanel.getSelectedFileName();
				}
				public String getQualityFilename() {
					return qualityReportFileChooserPanel.getSelectedFileName();
				}
				public String getLogNormalizedScoresFilename() {
					return logNormalizedScoresFileChooserPanel.getSelectedFileName();
				}
				public String getBarcodeScoresFilename() {
					return barcodeScoresFileChooserPanel.getSelectedFileName();
				}
				public String getCorrelationFilename() {
					// GUI does not currently support this argument
					return null;
				}
				@Override
				public String getPlatformReferenceFilename() {
					return platformReferenceFileChooserPanel.getSelectedFileName();
				}
				public String getUnexpectedSequenceFilename() {
					return unexpectedSequenceFileChooserPanel.getSelectedFileName();
				}
				public int getUnexpectedSequenceThreshold() {
					return unexpectedSequenceThreshold;
				}
				public boolean requireExactMatch() {
					return useExactMatch;
				}
				public boolean includeNonPfReads() {
					return includeNonPfReads;
				}
				public boolean includeAmbiguous() {
					return includeAmbiguous;
				}
				public boolean skipShortReads() {
					return skipShortReads;
				}
				public ReadsFileType getReadsFileType() {
					return readsFileType;
				}
				@Override
				public int getSampleBarcodeStartIndex() {
					return barcodeStartIndex;
				}
				@Override
				public int getConstructBarcodeStartIndex() {
					return constructBarcodeStartIndex;	
				}
				@Override
				public Integer getConstructBarcodeMatchLength() {
					return constructBarcodeMatchLength;
				}
				@Override
				public String getConstructBarcodeSearchPrefix() {
					return null;
				}
				@Override
				public Integer getConstructBarcodeSearchStartIndex() {
					return null;
				}
				@Override
				public Integer getConstructBarcodeSearchEndIndex() {
					return null;
				}
			};
			PoolQImpl poolQ = new PoolQImpl();
			try {
				poolQ.runPoolQ(poolQArgs);
				hideProgressIndicator();
				showSuccessDialog();
			} catch (PoolQInterruptedException e) {
				hideProgressIndicator();
			} catch (PoolQException e) {
				hideProgressIndicator();
				showErrorDialog(e);
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressIndicator();
				showUnexpectedErrorDialog(e);
			}
		}
		/**
		 * Each dialog change goes through invokeLater, because this method runs on the worker
		 * thread. Queued tasks run in order, so the progress dialog appears before any later
		 * dispose or result.
		 */
		private void showProgressIndicator() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressIndicatorDialog.setVisible(true);
				}
			});
		}
		private void hideProgressIndicator() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressIndicatorDialog.dispose();
				}	
			});
		}
		private void showSuccessDialog() {
			// Shown through the event queue, after the queued dispose of the progress dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The results dialog gets only the scores and quality paths, not the optional
					// outputs.
					PoolQResultsDialog resultsDialog = new PoolQResultsDialog(
							mainFrame,
							scoresFileChooserPanel.getSelectedFileName(),
							qualityReportFileChooserPanel.getSelectedFileName());
					resultsDialog.setVisible(true);
				}
			});
		}
		private void showErrorDialog(Exception e) {
			showErrorDialog("PoolQ encountered the following error " +
						"when performing the analysis:", e);
		}
		private void showUnexpectedErrorDialog(Exception e) {
			showErrorDialog("The following unexpected error occurred:", e);
		}
		private void showErrorDialog(String prefix, Exception e) {
			// Puts a blank line between the prefix and the exception message; a null message shows
			// as the text "null" through string concatenation.
			final String message = prefix + "\n\n" + e.getMessage();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(mainFrame, message, "PoolQ Error", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}
}
