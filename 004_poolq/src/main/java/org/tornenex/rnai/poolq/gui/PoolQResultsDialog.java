/*
 * Shows a modal summary after a successful PoolQ run. It offers buttons that open the scores file
 * and the quality report in the system's default application, and buttons that close the dialog or
 * end the program. The constructor stores the two filenames and the Desktop instance, then builds
 * the panel once. Each open button goes through respondToOpenFileAction, which checks desktop
 * support before calling Desktop.open and shows any IOException in a message box instead of
 * throwing it.
 */
package org.tornenex.rnai.poolq.gui;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class PoolQResultsDialog extends JDialog {

    /**
     * Null when the platform has no Desktop support; canOpenFileWithDefaultApplication checks for
     * this before any use.
     */
    private final Desktop desktop;
    private final String scoresFilename;
    private final String qualityReportFilename;

    PoolQResultsDialog(JFrame owner, final String scoresFilename, final String qualityReportFilename) {
        super(owner);
        desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        this.scoresFilename = scoresFilename;
        this.qualityReportFilename = qualityReportFilename;
        // Because the dialog is modal, making it visible blocks the calling code until the dialog
        // is disposed.
        setModal(true);
        setTitle("PoolQ Results");
        getContentPane().add(createMainPanel(owner));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private Component createMainPanel(JFrame owner) {
        // Final so the anonymous button listeners below can capture it as the parent for their
        // message boxes.
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(SwingUtils.createDefaultEmptyBorder());

        JLabel topLabel = new JLabel("PoolQ successfully finished performing the analysis.");
        // Every child of this Y-axis BoxLayout gets LEFT_ALIGNMENT, since mixed X alignments would
        // shift components against each other.
        topLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(topLabel);

        JLabel bottomLabel = new JLabel("The scores file and quality report have been written to the locations you specified.");
        mainPanel.add(bottomLabel);
        bottomLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        mainPanel.add(Box.createVerticalStrut(5));

        JButton openScores = new JButton("Open Scores File");
        openScores.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                respondToOpenFileAction(mainPanel, scoresFilename);
            }
        });
        openScores.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(openScores);
        mainPanel.add(Box.createVerticalStrut(5));

        JButton openQuality = new JButton("Open Quality Report");
        openQuality.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                respondToOpenFileAction(mainPanel, qualityReportFilename);
            }
        });
        openQuality.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(openQuality);
        mainPanel.add(Box.createVerticalStrut(5));

        mainPanel.add(createNavigationButtonsComponent());
        return mainPanel;
    }

    private Component createNavigationButtonsComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(SwingUtils.createDefaultEmptyBorder());
        panel.add(Box.createHorizontalGlue());

        JButton closeResultsWindow = new JButton("Close Results Window");
        closeResultsWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Only releases this dialog and leaves the rest of the GUI running, unlike the
                // quit button, which ends the JVM with status 0.
                dispose();
            }
        });
        panel.add(closeResultsWindow);
        panel.add(Box.createHorizontalStrut(5));

        JButton quitPoolQ = new JButton("Quit PoolQ GUI");
        quitPoolQ.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                System.exit(0);
            }
        });
        panel.add(quitPoolQ);

        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return panel;
    }

    private void respondToOpenFileAction(JPanel mainPanel, String filename) {
        if (canOpenFileWithDefaultApplication()) {
            try {
                // An IOException from Desktop.open is shown in a message box with its message
                // rather than propagated.
                desktop.open(new File(filename));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(mainPanel, "Unexpected error when trying to open file: "
                        + e.getMessage());
            }
        } else {
            JOptionPane.showMessageDialog(mainPanel, "Sorry, but your desktop configuration doesn't support " +
                    "opening files from within a Java application. Try Gnome.");
        }
    }

    private boolean canOpenFileWithDefaultApplication() {
        // Both checks are needed, because a Desktop instance can exist and still not support the
        // OPEN action.
        return desktop != null && desktop.isSupported(Desktop.Action.OPEN);
    }
}
