/*
 * Turns lists, iterables and arrays into single strings. buildEnglishLanguageList picks a layout
 * by list size and leaves all concatenation to join. The join overloads put the separator only
 * between elements, never before the first or after the last. All methods are static and share no
 * state.
 */
package org.tornenex.rnai.poolq.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TextUtils {
    private TextUtils() {
    }

    public static String buildEnglishLanguageList(List<String> list) {
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }

        if (list.isEmpty()) {
            return "";
        }

        if (list.size() == 1) {
            return list.get(0);
        }

        if (list.size() == 2) {
            return join(list, " and ");
        }

        // With three or more items, all but the last two are comma-joined, the last two are joined
        // with " and ", and the two pieces are comma-joined: ["a","b","c"] gives "a" and "b and
        // c", then "a, b and c", with no comma before "and".
        List<String> commaJoin = Arrays.asList(
                join(list.subList(0, list.size() - 2), ", "),
                join(list.subList(list.size() - 2, list.size()), " and "));

        return join(commaJoin, ", ");
    }

    /**
     * Calls toString on every element, so a null element throws NullPointerException; an empty
     * iterable gives an empty string.
     */
    public static String join(Iterable<?> iterable, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = iterable.iterator();

        if (iterator.hasNext()) {
            while (true) {
                String value = iterator.next().toString();
                builder.append(value);
                if (iterator.hasNext()) {
                    builder.append(separator);
                } else {
                    break;
                }
            }
        }
        return builder.toString();
    }

    public static String join(Iterable<?> iterable, char separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = iterable.iterator();

        if (iterator.hasNext()) {
            while (true) {
                String value = iterator.next().toString();
                builder.append(value);
                if (iterator.hasNext()) {
                    builder.append(separator);
                } else {
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * For an empty array endIdx is -1, so neither the loop nor the final append runs and the
     * result is empty; a null element goes through StringBuilder.append(Object) and appears as
     * "null".
     */
    public static <T> String join(T[] array, char separator) {
        StringBuilder builder = new StringBuilder();
        final int endIdx = array.length - 1;
        for (int idx = 0; idx < endIdx; idx++) {
            builder.append(array[idx]).append(separator);
        }

        if (array.length > 0) {
            builder.append(array[endIdx]);
        }

        return builder.toString();
    }
}
