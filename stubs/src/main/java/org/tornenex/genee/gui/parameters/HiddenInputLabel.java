// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.HiddenInputLabel: the name a
// parameter is registered under when the dialog shows no label for it.
package org.tornenex.genee.gui.parameters;

public class HiddenInputLabel {
    private final String text;

    public HiddenInputLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
