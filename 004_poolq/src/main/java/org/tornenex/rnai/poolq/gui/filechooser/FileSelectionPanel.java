/*
 * Provides one row with a label, an editable path field and a Browse button for choosing a single
 * file. The path lives only in the text field. It changes by typing, by a Browse approval, or by
 * setDefaultDirectory filling in the type's default filename when the field is blank. The latter
 * two notify the single optional FileChooserListener, while typed edits do not. defaultDirectory
 * is where the next Browse dialog opens, and it is updated to the parent of each approved file.
 */
package org.tornenex.rnai.poolq.gui.filechooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileSelectionPanel extends JPanel {

    private static final int TEXT_FIELD_PREFERRED_SIZE = 400;

    private final FileChooserPanelType fileChooserPanelType;

    private JTextField textField;
    private File defaultDirectory;
    private FileChooserListener fileChooserListener;

    FileSelectionPanel(JLabel label, FileChooserPanelType fileChooserPanelType) {
        this.fileChooserPanelType = fileChooserPanelType;
        setLayout(new BorderLayout());
        add(label, BorderLayout.WEST);
        add(buildTextPanel(), BorderLayout.CENTER);
        add(buildBrowseButton(), BorderLayout.EAST);
        preventVerticalExpansion();
        // Starts from the JVM working directory until setDefaultDirectory or a Browse approval
        // changes it.
        defaultDirectory = new File(System.getProperty("user.dir"));
    }

    public boolean isFileSelected() {
        return (getSelectedFileName() != null && !getSelectedFileName().equals(""));
    }

    public String getSelectedFileName() {
        String textFieldFilename = textField.getText();
        // Whitespace-only text counts as no selection and yields null; any other text is returned
        // untrimmed.
        return textFieldFilename.trim().equals("") ? null : textFieldFilename;
    }

    public File getDefaultDirectory() {
        return defaultDirectory;
    }

    public void setDefaultDirectory(File defaultDirectory) {
        this.defaultDirectory = defaultDirectory;
        // Only a blank field is overwritten, so a path the user already chose survives a directory
        // change.
        if (!isFileSelected()) {
            textField.setText(new File(defaultDirectory, fileChooserPanelType.getDefaultFileName()).getAbsolutePath());
            if (fileChooserListener != null) {
                fileChooserListener.newFileSelected(this);
            }
        }
    }

    public void setFileChooserListener(FileChooserListener fileChooserListener) {
        // Once a non-null listener is set, any later call throws UnsupportedOperationException, so
        // the panel supports only one listener.
        if (this.fileChooserListener != null) {
            throw new UnsupportedOperationException();
        }
        this.fileChooserListener = fileChooserListener;
    }

    private JPanel buildTextPanel() {
        textField = new JTextField();

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Fixes the preferred width at 400 and the height at the text field's own height, with
        // 5-pixel gaps to the label and the button.
        panel.setPreferredSize(new Dimension(TEXT_FIELD_PREFERRED_SIZE, textField.getPreferredSize().height));
        panel.add(textField, BorderLayout.CENTER);
        return panel;
    }

    private JButton buildBrowseButton() {
        final JButton button = new JButton("Browse...");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                final JFileChooser fileChooser = new JFileChooser(defaultDirectory);
                fileChooser.setDialogTitle(fileChooserPanelType.getDialogTitle());
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setSelectedFile(new File(fileChooserPanelType.getDefaultFileName()));
                int result = fileChooser.showOpenDialog(FileSelectionPanel.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    // The next Browse dialog opens in this file's folder.
                    defaultDirectory = selectedFile.getParentFile();
                    textField.setText(selectedFile.getAbsolutePath());
                    if (fileChooserListener != null) {
                        fileChooserListener.newFileSelected(FileSelectionPanel.this);
                    }
                }
            }
        });
        return button;
    }

    private void preventVerticalExpansion() {
        // Runs after the children are added, because the preferred height depends on them. Capping
        // the maximum height lets BoxLayout parents widen the row without stretching it
        // vertically.
        final Dimension max = getMaximumSize();
        final Dimension pref = getPreferredSize();
        setMaximumSize(new Dimension(max.width, pref.height));
    }
}
