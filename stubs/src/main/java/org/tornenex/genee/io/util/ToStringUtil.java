// Stand-in for the heat-map host's org.tornenex.genee.io.util.ToStringUtil: a column's name, and
// a list joined by a separator.
package org.tornenex.genee.io.util;

import java.util.List;

import org.tornenex.genee.matrix.MetadataModel;

public class ToStringUtil {

    /**
     * The column's name: its value in the first column-metadata vector.
     */
    public static String toString(MetadataModel columnMetadata, int column) {
        return String.valueOf(columnMetadata.get(0).getValue(column));
    }

    public static String toString(List<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); ++i) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
