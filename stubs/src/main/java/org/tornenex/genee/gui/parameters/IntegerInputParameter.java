// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.IntegerInputParameter: a text
// field whose value is an Integer.
package org.tornenex.genee.gui.parameters;

import javax.swing.JTextField;

public class IntegerInputParameter extends JTextField implements InputParameter {

    public IntegerInputParameter(int value) {
        super(String.valueOf(value), 10);
    }

    public Object getValue() {
        return Integer.valueOf(getText().trim());
    }
}
