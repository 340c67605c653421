/*
 * Builds and runs the Swing window for configuring and launching a PoolQ analysis. The constructor
 * creates nine file selection panels and wires one shared listener to them, and
 * createAndDisplayGui then lays them out with spinners and radio buttons whose listeners write
 * straight into this object's option fields. The Perform Analysis button stays disabled until the
 * five required files are chosen; clicking it asks before overwriting existing outputs and then
 * starts a PoolQRunnable thread. That thread hands PoolQImpl an inputs object that reads the same
 * fields and panels, and reports the outcome through dialogs queued on the Swing event thread.
 */
package org.tornenex.rnai.poolq.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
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
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQFilenameInputs;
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
     * Default lower and upper bounds for every spinner built by the three-argument
     * createSpinnerInputPanel, so the barcode start, hairpin start and minimum hairpin length all
     * range from 0 to 30.
     */
    private static final int MIN_START_INDEX = 0;
    private static final int MAX_START_INDEX = 30;

    public static void main(String[] args) {
        System.err.println("PoolQ version 1.0.1");
        new PoolQGui().createAndDisplayGui();
    }

    /**
     * The nine panels are created once in the constructor and reused for layout, for the
     * required-file check, for directory sharing and for the run's inputs, so each field must be
     * set before setFileChooserListeners runs.
     */
    private FileSelectionPanel readsFileChooserPanel;
    private FileSelectionPanel referenceFileChooserPanel;
    private FileSelectionPanel conditionsFileChooserPanel;
    private FileSelectionPanel scoresFileChooserPanel;
    private FileSelectionPanel qualityReportFileChooserPanel;
    private FileSelectionPanel logNormalizedScoresFileChooserPanel;
    private FileSelectionPanel barcodeScoresFileChooserPanel;
    private FileSelectionPanel unexpectedSequenceFileChooserPanel;
    private FileSelectionPanel platformReferenceFileChooserPanel;
    /**
     * Option fields start at the values the widgets first show: the spinners are seeded from them,
     * and each yes/no group preselects No to match a false default. They change only through
     * widget listeners and are read by the run thread when PoolQImpl asks for them.
     */
    private int barcodeStartIndex = 0;
    private int hairpinStartIndex = 16;
    private int minHairpinLength = 20;
    private int unexpectedSequenceThreshold = 5000;
    private boolean useExactMatch;
    private boolean includeNonPfReads = false;
    private boolean includeAmbiguous = false;
    private boolean skipShortReads = false;
    private ReadsFileType readsFileType = ReadsFileType.AUTO;

    private JFrame mainFrame;
    private JButton performAnalysisButton;

    /**
     * Private, so the only way in is main, which builds one instance and shows its window.
     */
    private PoolQGui() {
        FileChooserPanelFactory fileChooserPanelFactory = new FileChooserPanelFactory();

        this.readsFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.READS);
        this.referenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.REFERENCE);
        this.conditionsFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.CONDITIONS);
        this.scoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.SCORES);
        this.qualityReportFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.QUALITY);
        this.logNormalizedScoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.LOGNORM);
        this.barcodeScoresFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.BARCODE);
        this.unexpectedSequenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.UNEXPECTED);
        this.platformReferenceFileChooserPanel = fileChooserPanelFactory.buildFileChooserPanel(FileChooserPanelType.PLATFORM_REFERENCE);

        setFileChooserListeners();
    }

    private void setFileChooserListeners() {
        // One listener instance serves all nine panels; whichever panel reports a new file
        // supplies the directory that every panel then uses as its starting point.
        FileChooserListener fileChooserListener = new FileChooserListener() {
            @Override
            public void newFileSelected(FileSelectionPanel fileSelectionPanel) {
                // performAnalysisButton is only assigned in createButtonsComponent, so this
                // callback relies on the window having been built before any file can be chosen.
                performAnalysisButton.setEnabled(areAllFiveRequiredFilesSelected());
                File defaultDirectory = fileSelectionPanel.getDefaultDirectory();
                setFileChoosersDefaultDirectory(defaultDirectory);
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
     * Only reads, reference, conditions, scores and quality are required; the log normalized,
     * barcode, unexpected sequence and platform reference panels may stay empty without blocking
     * the run.
     */
    private boolean areAllFiveRequiredFilesSelected() {
        return readsFileChooserPanel.isFileSelected() &&
                referenceFileChooserPanel.isFileSelected() &&
                conditionsFileChooserPanel.isFileSelected() &&
                scoresFileChooserPanel.isFileSelected() &&
                qualityReportFileChooserPanel.isFileSelected();
    }


    /**
     * Sets the same directory on all nine panels, so after choosing a reads file in one folder the
     * next chooser opened on any panel starts there too.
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
     * Builds the frame content first, then applies the cross-platform look and feel, then packs so
     * the frame takes the preferred size of the assembled panels before it is shown.
     */
    private void createAndDisplayGui() {
        this.mainFrame = new JFrame("PoolQ GUI 1.0.1");
        this.mainFrame.getContentPane().add(createMainPanel());

        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            // Ignore - keep whatever look and feel is already active
        }

        this.mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.mainFrame.pack();
        this.mainFrame.setVisible(true);
    }

    /**
     * Stacks the inputs box, outputs box and button row top to bottom; createButtonsComponent must
     * run here because it is what assigns performAnalysisButton.
     */
    private Component createMainPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(SwingUtils.createDefaultEmptyBorder());

        mainPanel.add(createInputsComponent());
        mainPanel.add(createOutputsComponent());
        mainPanel.add(createButtonsComponent());

        return mainPanel;
    }

    /**
     * Input rows appear in a fixed order: four file panels, then the exact-match choice, three
     * spinners, the reads file type and three yes/no choices, with three-pixel struts separating
     * the groups.
     */
    private Component createInputsComponent() {
        JPanel inputsPanel = new JPanel();

        inputsPanel.setLayout(new BoxLayout(inputsPanel, BoxLayout.Y_AXIS));
        inputsPanel.setBorder(SwingUtils.createDefaultTitledBorder("Inputs"));
        inputsPanel.add(this.readsFileChooserPanel);
        inputsPanel.add(this.referenceFileChooserPanel);
        inputsPanel.add(this.conditionsFileChooserPanel);
        inputsPanel.add(this.platformReferenceFileChooserPanel);

        inputsPanel.add(Box.createVerticalStrut(3));
        inputsPanel.add(createUseExactMatchButtonPanel());

        inputsPanel.add(Box.createVerticalStrut(3));
        inputsPanel.add(createBarcodeStartIndexPanel());

        inputsPanel.add(Box.createVerticalStrut(3));
        inputsPanel.add(createHairpinStartIndexPanel());

        inputsPanel.add(Box.createVerticalStrut(3));
        inputsPanel.add(createMinHairpinLengthPanel());

        inputsPanel.add(Box.createVerticalStrut(3));
        inputsPanel.add(createReadsFileTypeButtonPanel());
        inputsPanel.add(createIncludeNonPfReadsButtonPanel());
        inputsPanel.add(createIncludeAmbiguousButtonPanel());
        inputsPanel.add(createSkipShortReadsButtonPanel());


        return inputsPanel;
    }

    /**
     * Each spinner panel pairs a listener that copies the spinner's current value into one option
     * field, so the field always tracks the widget without being polled.
     */
    private JPanel createBarcodeStartIndexPanel() {
        ChangeListener listener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                JSpinner spinner = (JSpinner) event.getSource();
                // The cast is valid because SpinnerNumberModel built from int arguments holds
                // Integer values.
                barcodeStartIndex = (Integer) spinner.getValue();
            }
        };
        return createSpinnerInputPanel(this.barcodeStartIndex, listener, "Barcode start index:");
    }

    private JPanel createHairpinStartIndexPanel() {
        ChangeListener listener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                JSpinner spinner = (JSpinner) event.getSource();
                hairpinStartIndex = (Integer) spinner.getValue();
            }
        };
        return createSpinnerInputPanel(this.hairpinStartIndex, listener, "Hairpin start index:");
    }

    private JPanel createMinHairpinLengthPanel() {
        ChangeListener listener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                JSpinner spinner = (JSpinner) event.getSource();
                minHairpinLength = (Integer) spinner.getValue();
            }
        };
        // Seeded with 20, which lies inside the shared 0 to 30 range applied by the three-argument
        // overload.
        return createSpinnerInputPanel(this.minHairpinLength, listener, "Minimum hairpin length");
    }

    /**
     * Unlike the index spinners this one passes its own range, 0 to 10,000,000, since its default
     * of 5000 already lies far outside the 0 to 30 bounds.
     */
    private JPanel createUnexpectedSequenceThresholdPanel() {
        ChangeListener listener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                JSpinner spinner = (JSpinner) event.getSource();
                unexpectedSequenceThreshold = (Integer) spinner.getValue();
            }
        };
        return createSpinnerInputPanel(this.unexpectedSequenceThreshold, listener, "Unexpected sequence threshold (per 10 million)", 0, 10000000);
    }

    /**
     * Convenience overload that applies the shared MIN_START_INDEX to MAX_START_INDEX range with a
     * step of 1.
     */
    private JPanel createSpinnerInputPanel(int startValue, ChangeListener listener, String labelText) {
        return createSpinnerInputPanel(startValue, listener, labelText, MIN_START_INDEX, MAX_START_INDEX);
    }

    /**
     * Places the label on the left and the spinner on the right of a BorderLayout row; the change
     * listener is attached before the panel is returned, so every later edit updates the field.
     */
    private JPanel createSpinnerInputPanel(int startValue, ChangeListener listener, String labelText, int min, int max) {
        SpinnerModel spinnerModel = new SpinnerNumberModel(startValue, min, max, 1);
        JSpinner spinner = new JSpinner(spinnerModel);
        spinner.addChangeListener(listener);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(labelText), BorderLayout.WEST);
        panel.add(spinner, BorderLayout.EAST);

        // Keep the panel from growing taller than its preferred height
        panel.setMaximumSize(new Dimension(panel.getMaximumSize().width, panel.getPreferredSize().height));

        return panel;
    }

    /**
     * Each yes/no panel supplies a Setter that writes its own boolean field, letting one builder
     * serve all four choices.
     */
    private JPanel createIncludeNonPfReadsButtonPanel() {
        return createYesNoButtonPanel("Include non-PF reads?", new Setter<Boolean>() {
            @Override
            public void set(Boolean newValue) {
                includeNonPfReads = newValue;
            }
        });
    }

    private JPanel createIncludeAmbiguousButtonPanel() {
        return createYesNoButtonPanel("Include ambiguous matches?", new Setter<Boolean>() {
            @Override
            public void set(Boolean newValue) {
                includeAmbiguous = newValue;
            }
        });
    }

    private JPanel createSkipShortReadsButtonPanel() {
        return createYesNoButtonPanel("Skip short reads?", new Setter<Boolean>() {
            @Override
            public void set(Boolean newValue) {
                skipShortReads = newValue;
            }
        });
    }

    private JPanel createUseExactMatchButtonPanel() {
        return createYesNoButtonPanel("Require exact match?", new Setter<Boolean>() {
            @Override
            public void set(Boolean newValue) {
                useExactMatch = newValue;
            }
        });

    }

    /**
     * Builds one radio button per ReadsFileType constant, in declaration order, labelled with the
     * constant's toString; all share a ButtonGroup so picking one clears the rest.
     */
    private JPanel createReadsFileTypeButtonPanel() {
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));

        ButtonGroup group = new ButtonGroup();
        for (final ReadsFileType fileType: ReadsFileType.values()) {
            JRadioButton button = new JRadioButton(fileType.toString());
            button.setEnabled(true);
            // AUTO is shown as the initial choice, matching the field's start value.
            button.setSelected(fileType == ReadsFileType.AUTO);
            // The loop variable is final so each listener captures its own file type and assigns
            // exactly that value when clicked.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    readsFileType = fileType;
                }
            });
            innerPanel.add(button);
            group.add(button);
        }

        return createButtonOuterPanel("Reads file type:", innerPanel);
    }

    /**
     * No starts selected to match the false defaults of the boolean fields; the setter fires only
     * on a click, so if the user never touches the group the field simply keeps its default.
     */
    private JPanel createYesNoButtonPanel(String label, final Setter<Boolean> setter) {
        JRadioButton noButton = new JRadioButton("No");
        noButton.setEnabled(true);
        noButton.setSelected(true);
        noButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setter.set(false);
            }
        });

        JRadioButton yesButton = new JRadioButton("Yes");
        yesButton.setEnabled(true);
        yesButton.setSelected(false);
        yesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setter.set(true);
            }
        });

        // Grouping makes Yes and No mutually exclusive, while the panel shows Yes to the left of
        // No.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(yesButton);
        buttonGroup.add(noButton);

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(yesButton);
        innerPanel.add(noButton);

        return createButtonOuterPanel(label, innerPanel);
    }

    /**
     * Shared row layout for radio-button groups: label on the left, the buttons panel on the
     * right, the same arrangement used for spinner rows.
     */
    private JPanel createButtonOuterPanel(String label, JPanel innerPanel) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(label), BorderLayout.WEST);
        panel.add(innerPanel, BorderLayout.EAST);

        // Keep the panel from growing taller than its preferred height
        panel.setMaximumSize(new Dimension(panel.getMaximumSize().width, panel.getPreferredSize().height));

        return panel;
    }

    /**
     * Small callback type that lets the yes/no builder assign a value without knowing which field
     * it belongs to.
     */
    private interface Setter<T> {
        void set(T newValue);
    }

    /**
     * Output rows: five file panels followed by the unexpected sequence threshold spinner, which
     * sits here because it governs the unexpected sequence report output.
     */
    private Component createOutputsComponent() {
        JPanel outputsPanel = new JPanel();
        outputsPanel.setLayout(new BoxLayout(outputsPanel, BoxLayout.Y_AXIS));
        outputsPanel.setBorder(SwingUtils.createDefaultTitledBorder("Outputs"));
        outputsPanel.add(this.scoresFileChooserPanel);
        outputsPanel.add(this.qualityReportFileChooserPanel);
        outputsPanel.add(this.logNormalizedScoresFileChooserPanel);
        outputsPanel.add(this.barcodeScoresFileChooserPanel);
        outputsPanel.add(this.unexpectedSequenceFileChooserPanel);
        outputsPanel.add(createUnexpectedSequenceThresholdPanel());
        outputsPanel.add(Box.createVerticalStrut(3));

        return outputsPanel;
    }

    /**
     * Horizontal glue before the button pushes it to the right edge of the row.
     */
    private Component createButtonsComponent() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(SwingUtils.createDefaultEmptyBorder());

        buttonsPanel.add(Box.createHorizontalGlue());

        performAnalysisButton = new JButton("Perform Analysis");
        // Starts disabled and is enabled only by the file chooser listener once
        // areAllFiveRequiredFilesSelected returns true.
        performAnalysisButton.setEnabled(false);
        performAnalysisButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The confirmation runs on the event thread, and the analysis runs on a separate
                // thread so the window stays responsive and can show progress.
                boolean okToProceed = userConfirmsPerformAnalysis();
                if (okToProceed) {
                    PoolQRunnable poolQRunnable = new PoolQRunnable();
                    poolQRunnable.start();
                }
            }
        });
        buttonsPanel.add(performAnalysisButton);

        return buttonsPanel;
    }

    /**
     * Decides whether to run, prompting only when at least one checked output already exists on
     * disk; for example, if only the quality file exists, the dialog lists just that file.
     */
    private boolean userConfirmsPerformAnalysis() {
        // The scores and quality names are wrapped without a null check because the button is
        // enabled only once those required panels have a file selected.
        File scoresFile = new File(this.scoresFileChooserPanel.getSelectedFileName());
        boolean scoresFileExists = scoresFile.exists();

        File qualityFile = new File(this.qualityReportFileChooserPanel.getSelectedFileName());
        boolean qualityFileExists = qualityFile.exists();

        // Log normalized scores and unexpected sequence outputs are optional, so a null name
        // counts as not existing rather than being wrapped in a File.
        String logNormalizedScoresFileName = this.logNormalizedScoresFileChooserPanel.getSelectedFileName();
        File logNormalizedScoresFile = logNormalizedScoresFileName == null ? null : new File(logNormalizedScoresFileName);
        boolean logNormalizedScoresFileExists = logNormalizedScoresFile != null && logNormalizedScoresFile.exists();

        String unexpectedSequenceFileName = this.unexpectedSequenceFileChooserPanel.getSelectedFileName();
        File unexpectedSequenceFile = (unexpectedSequenceFileName == null) ? null : new File(unexpectedSequenceFileName);
        boolean unexpectedSequenceFileExists = (unexpectedSequenceFile != null) && unexpectedSequenceFile.exists();

        // When none of the four checked outputs exist there is nothing to overwrite, so the run
        // proceeds without any dialog.
        if (!scoresFileExists && !qualityFileExists && !logNormalizedScoresFileExists && !unexpectedSequenceFileExists) {
            return true;
        }

        String message = buildConfirmOverwriteMessage(scoresFileExists, qualityFileExists, logNormalizedScoresFileExists, unexpectedSequenceFileExists);
        int confirmation = JOptionPane.showConfirmDialog(this.mainFrame, message, "Confirm Overwrite Existing Files", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only OK starts the run; Cancel and closing the dialog (CLOSED_OPTION) stop it.
        return confirmation == JOptionPane.OK_OPTION;
    }

    /**
     * Package-visible, so code in the same package can build the prompt text directly. Names each
     * existing file in the fixed order scores, quality, log normalized, unexpected sequence,
     * joined by TextUtils.buildEnglishLanguageList into a sentence.
     */
    String buildConfirmOverwriteMessage(boolean scoresFileExists, boolean qualityFileExists, boolean logNormalizedScoresFileExists, boolean unexpectedSequenceFileExists) {
        List<String> elements = new ArrayList<String>();
        if (scoresFileExists) {
            elements.add("scores file");
        }

        if (qualityFileExists) {
            elements.add("quality file");
        }

        if (logNormalizedScoresFileExists) {
            elements.add("log normalized scores file");
        }

        if (unexpectedSequenceFileExists) {
            elements.add("unexpected sequence report file");
        }

        if (!elements.isEmpty()) {
            StringBuilder sb = new StringBuilder("The ").append(TextUtils.buildEnglishLanguageList(elements)).append(" that you specified already exist");
            // Grammatical agreement: with one file the verb becomes exists, while two or more keep
            // exist.
            if (elements.size() == 1) {
                sb.append('s');
            }
            sb.append(". Do you want to overwrite?");
            return sb.toString();
        }

        // Reached only when all four flags are false; userConfirmsPerformAnalysis returns before
        // calling here in that case, so the prompt never receives null from that path.
        return null;
    }

    /**
     * Worker thread for one analysis run; a new instance is created per click, each with its own
     * progress dialog and cancel hook.
     */
    private class PoolQRunnable extends Thread {
        /**
         * Cancelling from the progress dialog interrupts this thread; a run stopped that way ends
         * in the PoolQInterruptedException branch, which closes the dialog without any message.
         */
        private PoolQRunCancelledListener poolQRunCancelledListener = new PoolQRunCancelledListener() {
            @Override
            public void poolQRunCancelled() {
                PoolQRunnable.this.interrupt();
            }
        };

        /**
         * Built in the field initializer, so the dialog is created on the thread that constructs
         * the runnable, the event thread in the button's action listener, rather than inside run.
         */
        private ProgressIndicatorDialog progressIndicatorDialog = new ProgressIndicatorDialog(mainFrame, poolQRunCancelledListener);

        @Override
        public void run() {
            // Showing is queued through invokeLater because Swing components must be touched on
            // the event thread, not on this worker.
            showProgressIndicator();

            // Every getter reads the outer fields or panels at the moment PoolQImpl calls it, so
            // the values are not copied when the run starts.
            PoolQFilenameInputs poolQFilenameInputs = new PoolQFilenameInputs() {
                @Override
                public String getReadsFilename() {
                    return readsFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getReferenceFilename() {
                    return referenceFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getConditionsFilename() {
                    return conditionsFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getScoresFilename() {
                    return scoresFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getQualityFilename() {
                    return qualityReportFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getLogNormalizedScoresFilename() {
                    return logNormalizedScoresFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getBarcodeScoresFilename() {
                    return barcodeScoresFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getPlatformReferenceFilename() {
                    return platformReferenceFileChooserPanel.getSelectedFileName();
                }

                @Override
                public String getUnexpectedSequenceFilename() {
                    return unexpectedSequenceFileChooserPanel.getSelectedFileName();
                }

                @Override
                public int getUnexpectedSequenceThreshold() {
                    return unexpectedSequenceThreshold;
                }

                @Override
                public boolean requireExactMatch() {
                    return useExactMatch;
                }

                @Override
                public boolean includeNonPfReads() {
                    return includeNonPfReads;
                }

                @Override
                public int getBarcodeStartIndex() {
                    return barcodeStartIndex;
                }

                @Override
                public int getHairpinStartIndex() {
                    return hairpinStartIndex;
                }

                @Override
                public int getMinHairpinLength() {
                    return minHairpinLength;
                }

                @Override
                public boolean includeAmbiguous() {
                    return includeAmbiguous;
                }

                @Override
                public boolean skipShortReads() {
                    return skipShortReads;
                }

                @Override
                public ReadsFileType getReadsFileType() { return readsFileType; }
            };

            try {
                // On success the progress dialog is hidden before the results are shown; both
                // steps are queued on the event thread in that order.
                new PoolQImpl().runPoolQ(poolQFilenameInputs);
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

        private void showProgressIndicator() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressIndicatorDialog.setVisible(true);
                }
            });
        }

        /**
         * dispose rather than setVisible(false), so the dialog's window resources are released;
         * each run builds a fresh dialog anyway.
         */
        private void hideProgressIndicator() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressIndicatorDialog.dispose();
                }
            });
        }

        private void showSuccessDialog() {
            // Shown through the event queue, after the queued dispose of the progress dialog.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The results dialog receives the scores and quality file names read from
                    // their panels at the time this queued task runs.
                    PoolQResultsDialog poolQResultsDialog = new PoolQResultsDialog(mainFrame, scoresFileChooserPanel.getSelectedFileName(), qualityReportFileChooserPanel.getSelectedFileName());
                    poolQResultsDialog.setVisible(true);
                }
            });
        }

        private void showErrorDialog(Exception e) {
            showErrorDialog("PoolQ encountered the following error when performing the analysis:", e);
        }

        private void showUnexpectedErrorDialog(Exception e) {
            showErrorDialog("The following unexpected error occurred:", e);
        }

        /**
         * The message is built here on the worker thread and stored in a final local, so the
         * queued task only shows text that is already fixed; it is the prefix, a blank line, then
         * the exception's message.
         */
        private void showErrorDialog(String errorPrefix, Exception e) {
            final String message = errorPrefix + "\n\n" + e.getMessage();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(mainFrame, message, "PoolQ Error", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
}
