// Stand-in for the heat-map host's input panel of an AbstractInputAction: the registered
// parameters, each with its label (none for a hidden one), shown in an OK/Cancel dialog.
package org.tornenex.genee.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.tornenex.genee.gui.parameters.InputParameter;

public class InputPanelBuilder {
    private final Map<String, InputParameter> parameters = new LinkedHashMap<String, InputParameter>();
    private final Map<String, JLabel> labels = new HashMap<String, JLabel>();

    void add(String name, InputParameter parameter, boolean showLabel) {
        parameters.put(name, parameter);
        if (showLabel) {
            labels.put(name, new JLabel(name + ":"));
        }
    }

    public void setEnabled(String name, boolean enabled) {
        ((JComponent) parameters.get(name)).setEnabled(enabled);
        if (labels.containsKey(name)) {
            labels.get(name).setEnabled(enabled);
        }
    }

    /**
     * Shows the parameters in a modal dialog; true when the user pressed OK.
     */
    boolean showDialog(Component parent, String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        for (Map.Entry<String, InputParameter> entry : parameters.entrySet()) {
            JLabel label = labels.get(entry.getKey());
            c.gridx = label == null ? 0 : 1;
            c.gridwidth = label == null ? 2 : 1;
            panel.add((JComponent) entry.getValue(), c);
            if (label != null) {
                c.gridx = 0;
                panel.add(label, c);
            }
            c.gridy++;
        }
        return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, InputParameter> entry : parameters.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }
}
