// Stand-in for the heat-map host's org.tornenex.genee.stats.Sorting: stable sort order of values
// and the rank of each position in it.
package org.tornenex.genee.stats;

import java.util.Arrays;
import java.util.Comparator;

public class Sorting {

    /**
     * The positions of values in sorted order, ties kept in position order. NaN sorts last in
     * either direction.
     */
    public static int[] index(final float[] values, final boolean ascending) {
        Integer[] positions = new Integer[values.length];
        for (int i = 0; i < positions.length; ++i) {
            positions[i] = i;
        }
        Arrays.sort(positions, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                float x = values[a];
                float y = values[b];
                if (Float.isNaN(x) || Float.isNaN(y)) {
                    return Boolean.compare(Float.isNaN(x), Float.isNaN(y));
                }
                return ascending ? Float.compare(x, y) : Float.compare(y, x);
            }
        });
        int[] index = new int[positions.length];
        for (int i = 0; i < index.length; ++i) {
            index[i] = positions[i];
        }
        return index;
    }

    /**
     * rank[p] is the place of position p in index, starting at 1.
     */
    public static int[] rank(int[] index) {
        int[] rank = new int[index.length];
        for (int i = 0; i < index.length; ++i) {
            rank[index[i]] = i + 1;
        }
        return rank;
    }
}
