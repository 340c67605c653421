// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.CheckBoxParameter: a check
// box whose value is a Boolean.
package org.tornenex.genee.gui.parameters;

import javax.swing.JCheckBox;

public class CheckBoxParameter extends JCheckBox implements InputParameter {

    public CheckBoxParameter(String text) {
        this(text, false);
    }

    public CheckBoxParameter(String text, boolean selected) {
        super(text, selected);
    }

    public Object getValue() {
        return isSelected();
    }
}
