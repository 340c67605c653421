// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.ComboBoxParameter: a combo
// box whose value is the selected item itself.
package org.tornenex.genee.gui.parameters;

import javax.swing.JComboBox;

public class ComboBoxParameter extends JComboBox<Object> implements InputParameter {

    public ComboBoxParameter(Object[] items, int selectedIndex) {
        super(items);
        setSelectedIndex(selectedIndex);
    }

    public ComboBoxParameter(Object[] items, Object selectedItem) {
        super(items);
        setSelectedItem(selectedItem);
    }

    public Object getValue() {
        return getSelectedItem();
    }
}
