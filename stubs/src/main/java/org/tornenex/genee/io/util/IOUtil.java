// Stand-in for the heat-map host's org.tornenex.genee.io.util.IOUtil: conversions between
// collections and arrays, and the map from each list value to its position.
package org.tornenex.genee.io.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IOUtil {

    public static int[] toIntArray(Collection<Integer> values) {
        int[] array = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            array[i++] = value;
        }
        return array;
    }

    public static float[] toFloatArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * Each value to its position; a repeated value keeps its last position.
     */
    public static <T> Map<T, Integer> buildIndexMap(List<T> values) {
        Map<T, Integer> map = new HashMap<T, Integer>();
        for (int i = 0; i < values.size(); ++i) {
            map.put(values.get(i), i);
        }
        return map;
    }
}
