package org.tornenex.rnai.poolq.impl.data;

import java.io.Closeable;
import java.util.List;
import java.util.Set;

/**
 * Interface for the construct reference database which provides methods associated with
 * retrieving construct variants.
 */
public interface ConstructReferenceDatabase extends Closeable { 

    void buildConstructVariantDatabase(Set<String> constructBarcodes, boolean fuzzyBarcodeMatching);

    /**
     * The shown implementations return an empty list for an unknown string. They return a
     * single-element list when the string is itself one of the listed construct barcodes.
     */
    List<String> getConstructBarcodesForVariant(String constructBarcodeOrVariant);

}
