// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.BasicMapEntry: a choice shown
// by its label that stands for its value.
package org.tornenex.genee.gui.parameters;

public class BasicMapEntry<V> {
    private final String label;
    private final V value;

    public BasicMapEntry(String label, V value) {
        this.label = label;
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
