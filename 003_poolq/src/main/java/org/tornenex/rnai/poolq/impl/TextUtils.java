/*
 * Static string helpers: each join places the separator only between elements, and
 * buildEnglishLanguageList uses join to render a list as English prose.
 */
package org.tornenex.rnai.poolq.impl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TextUtils {
    private TextUtils() {}

    public static String buildEnglishLanguageList(List<String> nounPhrases) {
        if (nounPhrases == null) {
            throw new IllegalArgumentException("List must not be null");
        }

        if (nounPhrases.isEmpty()) {
            return "";
        }

        if (nounPhrases.size() == 1) {
            return nounPhrases.get(0);
        }
        if (nounPhrases.size() == 2) {
            return join(nounPhrases, " and ");
        }

        // For three or more items, all but the last two are joined with commas, the last two are
        // joined with "and", and the two parts are joined with a comma. For example, [a, b, c, d]
        // gives "a, b" and "c and d", which become "a, b, c and d", with no comma before "and".
        return join(Arrays.asList(
                        join(nounPhrases.subList(0, nounPhrases.size() - 2), ", "),
                        join(nounPhrases.subList(nounPhrases.size() - 2, nounPhrases.size()), " and ")),
                ", ");
    }

    public static String join(Iterable<?> objects, String separator) {
        StringBuilder sb = new StringBuilder();

        Iterator<?> iterator = objects.iterator();
        if (iterator.hasNext()) {
            for (;;) {
                // Elements are turned into text with toString, so a null element throws
                // NullPointerException; an empty iterable gives an empty string.
                sb.append(iterator.next().toString());
                if (! iterator.hasNext()) {
                    break;
                }
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Iterable<?> objects, char separator) {
        StringBuilder sb = new StringBuilder();

        Iterator<?> iterator = objects.iterator();
        if (iterator.hasNext()) {
            for (;;) {
                sb.append(iterator.next().toString());
                if (! iterator.hasNext()) {
                    break;
                }
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static <T> String join(T[] strings, char separator) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strings.length - 1; i++) {
            // Unlike the Iterable versions, StringBuilder.append(Object) writes a null element as
            // the text "null" instead of throwing.
            sb.append(strings[i]).append(separator);
        }
        if (strings.length > 0) {
            sb.append(strings[strings.length - 1]);
        }
        return sb.toString();
    }
}
