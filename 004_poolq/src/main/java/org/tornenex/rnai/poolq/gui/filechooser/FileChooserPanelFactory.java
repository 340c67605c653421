/*
 * Creates file selection panels that share one label per panel type. All labels are sized to the
 * widest one, so stacked panels line up their text fields.
 */
package org.tornenex.rnai.poolq.gui.filechooser;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class FileChooserPanelFactory {

    /**
     * Holds one label per enum constant; buildFileChooserPanel hands out this same instance each
     * time for a given type.
     */
    private Map<FileChooserPanelType, JLabel> fileChooserTypeToLabel = new HashMap<FileChooserPanelType, JLabel>();

    public FileChooserPanelFactory() {
        // build labels
        for (FileChooserPanelType fileChooserPanelType : FileChooserPanelType.values()) {
            JLabel label = new JLabel(fileChooserPanelType.getLabelText());
            fileChooserTypeToLabel.put(fileChooserPanelType, label);
        }

        // fix label widths for alignment
        Integer maxLabelWidth = null;
        for (JLabel label : fileChooserTypeToLabel.values()) {
            int labelWidth = label.getPreferredSize().width;
            if (maxLabelWidth == null || maxLabelWidth < labelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        for (JLabel label : fileChooserTypeToLabel.values()) {
            // Only the width changes; each label keeps its own preferred height.
            label.setPreferredSize(new Dimension(maxLabelWidth, label.getPreferredSize().height));
        }
    }

    public FileSelectionPanel buildFileChooserPanel(FileChooserPanelType fileChooserPanelType) {
        JLabel label = fileChooserTypeToLabel.get(fileChooserPanelType);
        return new FileSelectionPanel(label, fileChooserPanelType);
    }
}
