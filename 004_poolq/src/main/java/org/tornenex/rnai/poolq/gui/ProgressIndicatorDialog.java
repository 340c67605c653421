/*
 * Shows a modal dialog with an indeterminate progress bar while a PoolQ run is in progress, and
 * its only control is a Cancel button. Cancel asks for confirmation and, on Yes, notifies the
 * PoolQRunCancelledListener supplied at construction. The dialog itself is not disposed here.
 */
package org.tornenex.rnai.poolq.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ProgressIndicatorDialog extends JDialog {

    private final PoolQRunCancelledListener poolQRunCancelledListener;

    ProgressIndicatorDialog(JFrame owner, PoolQRunCancelledListener poolQRunCancelledListener) {
        super(owner);
        this.poolQRunCancelledListener = poolQRunCancelledListener;
        setModal(true);
        setTitle("Running PoolQ...");
        getContentPane().add(createMainPanel(owner));
        // The window close control is ignored, so the user can only dismiss the run through the
        // confirmed cancel path.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
    }

    private Component createMainPanel(JFrame owner) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(SwingUtils.createDefaultEmptyBorder());

        mainPanel.add(new JLabel("PoolQ is running. This may take a while. Please be patient!"));
        mainPanel.add(Box.createVerticalStrut(5));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (confirmCancel()) {
                    poolQRunCancelledListener.poolQRunCancelled();
                }
            }
        });
        mainPanel.add(cancelButton);
        mainPanel.add(Box.createVerticalStrut(5));

        JProgressBar bar = new JProgressBar();
        // Indeterminate because no progress fraction is reported; the bar only animates.
        bar.setIndeterminate(true);
        mainPanel.add(bar);

        return mainPanel;
    }

    private boolean confirmCancel() {
        // Only an explicit Yes returns true; No or closing the confirm box yields false, and the
        // run continues.
        return JOptionPane.showConfirmDialog(getParent(), "Are you sure you want to cancel the current PoolQ analysis?",
                "Confirm Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
