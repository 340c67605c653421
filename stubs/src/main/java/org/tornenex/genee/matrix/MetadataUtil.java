// Stand-in for the heat-map host's org.tornenex.genee.matrix.MetadataUtil: adding metadata vectors
// and copying their properties.
package org.tornenex.genee.matrix;

public class MetadataUtil {

    public static Vector addColumnVector(MetadataModel columnMetadata, String name, Class<?> columnClass) {
        return columnMetadata.add(name, columnClass);
    }

    public static Vector addRowVector(MetadataModel rowMetadata, String name, Class<?> columnClass) {
        return rowMetadata.add(name, columnClass);
    }

    public static void copyProperties(Vector from, Vector to) {
        to.properties.putAll(from.properties);
    }
}
