// Stand-in for the heat-map host's
// org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter: a choice among the names of the
// project dataset's row metadata; the value is the chosen (or, when editable, typed) name.
package org.tornenex.genee.gui.parameters;

import javax.swing.JComboBox;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.MetadataModel;

public class MetadataComboBoxInputParameter extends JComboBox<String> implements InputParameter {

    public MetadataComboBoxInputParameter(boolean editable) {
        setEditable(editable);
    }

    /**
     * Fills the choices in model order, keeping the current choice when the new names hold it.
     */
    public void init(Project project) {
        Object selected = getSelectedItem();
        removeAllItems();
        MetadataModel rowMetadata = project.getOriginalDataset().getRowMetadata();
        for (int i = 0; i < rowMetadata.getMetadataCount(); ++i) {
            addItem(rowMetadata.getColumnName(i));
        }
        if (selected != null && rowMetadata.getColumnIndex(selected.toString()) != -1) {
            setSelectedItem(selected);
        }
    }

    public Object getValue() {
        Object value = isEditable() ? getEditor().getItem() : getSelectedItem();
        return value == null ? null : value.toString();
    }
}
