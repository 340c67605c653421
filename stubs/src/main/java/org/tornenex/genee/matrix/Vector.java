// Stand-in for the heat-map host's org.tornenex.genee.matrix.Vector: one named metadata field, a
// value for each row (or each column) of a dataset, with display properties.
package org.tornenex.genee.matrix;

import java.util.HashMap;
import java.util.Map;

public class Vector {
    private final String name;
    private final Class<?> columnClass;
    private final Object[] values;
    final Map<String, Object> properties = new HashMap<String, Object>();

    public Vector(String name, Class<?> columnClass, int size) {
        this.name = name;
        this.columnClass = columnClass;
        this.values = new Object[size];
    }

    public String getName() {
        return name;
    }

    public Object getValue(int i) {
        return values[i];
    }

    public void setValue(int i, Object value) {
        values[i] = value;
    }

    public int size() {
        return values.length;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }
}
