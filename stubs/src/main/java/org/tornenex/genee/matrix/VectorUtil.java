// Stand-in for the heat-map host's org.tornenex.genee.matrix.VectorUtil: a vector's values as a
// list, and the map from each value to its index.
package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VectorUtil {

    @SuppressWarnings("unchecked")
    public static <T> List<T> asList(Vector v) {
        List<T> list = new ArrayList<T>(v.size());
        for (int i = 0; i < v.size(); ++i) {
            list.add((T) v.getValue(i));
        }
        return list;
    }

    /**
     * Each value to its index; a repeated value keeps its last index.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<T, Integer> createValueToIndexMap(Vector v) {
        Map<T, Integer> map = new HashMap<T, Integer>();
        for (int i = 0; i < v.size(); ++i) {
            map.put((T) v.getValue(i), i);
        }
        return map;
    }
}
