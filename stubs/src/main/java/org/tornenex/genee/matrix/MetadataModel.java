// Stand-in for the heat-map host's org.tornenex.genee.matrix.MetadataModel: the ordered, named
// metadata vectors of a dataset's rows (or columns), each holding one value per row (or column).
package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds vectors in insertion order, each sized at construction; name lookups scan linearly, giving
 * -1 or null when no vector matches.
 */
public class MetadataModel {
    private final int size;
    private final List<Vector> vectors = new ArrayList<Vector>();

    public MetadataModel(int size) {
        this.size = size;
    }

    int size() {
        return size;
    }

    public int getMetadataCount() {
        return vectors.size();
    }

    public String getColumnName(int i) {
        return vectors.get(i).getName();
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < vectors.size(); ++i) {
            if (vectors.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public Vector get(String name) {
        int index = getColumnIndex(name);
        return index == -1 ? null : vectors.get(index);
    }

    public Vector get(int i) {
        return vectors.get(i);
    }

    public Vector add(String name, Class<?> columnClass) {
        Vector v = new Vector(name, columnClass, size);
        vectors.add(v);
        return v;
    }

    void add(Vector v) {
        vectors.add(v);
    }

    public Object getValue(int index, String name) {
        return get(name).getValue(index);
    }

    public void setValue(int index, String name, Object value) {
        get(name).setValue(index, value);
    }

    public void remove(int i) {
        vectors.remove(i);
    }
}
