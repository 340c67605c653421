/*
 * Holds, in a hash map, each truncated construct barcode, and with fuzzy matching each one-base
 * variant of it, pointing to the list of full construct barcodes that produce it.
 * buildConstructVariantDatabase fills the map and must run before lookups.
 * getConstructBarcodesForVariant then prefers constructs whose truncation equals the key. close
 * has nothing to release.
 */
package org.tornenex.rnai.poolq.impl.data;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InMemoryConstructReferenceDatabase implements ConstructReferenceDatabase {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BarcodeProcessor barcodeProcessor;
    private final TMap<String, List<String>> reference = new THashMap<String, List<String>>();

    public InMemoryConstructReferenceDatabase(BarcodeProcessor barcodeProcessor) {
        this.barcodeProcessor = barcodeProcessor;
    }

    @Override
    public void buildConstructVariantDatabase(Set<String> constructBarcodes, boolean includeFuzzyMatching) {
        logger.info("Building construct barcode variant database");

        for (String constructBarcode : constructBarcodes) {
            String truncatedConstructBarcode = barcodeProcessor.truncateConstructBarcode(constructBarcode);

            // Always map the truncated barcode itself
            addVariantForBarcode(constructBarcode, truncatedConstructBarcode);

            if (includeFuzzyMatching) {
                // Add every single-base variant of the truncated barcode
                Set<String> variants = BarcodeVariants.buildVariants(truncatedConstructBarcode);
                for (String variant : variants) {
                    addVariantForBarcode(constructBarcode, variant);
                }
            }
        }
    }

    /**
     * Creates a key's list on first use; duplicates are not removed.
     */
    private void addVariantForBarcode(String constructBarcode, String variant) {
        List<String> barcodes = reference.get(variant);
        if (barcodes == null) {
            barcodes = new ArrayList<String>();
            reference.put(variant, barcodes);
        }

        barcodes.add(constructBarcode);
    }

    public List<String> getConstructBarcodesForVariant(String constructBarcodeOrVariant) {
        List<String> barcodes = reference.get(constructBarcodeOrVariant);
        if (barcodes == null) {
            return Collections.emptyList();
        }

        // an exact match (a construct whose truncated barcode is the key) takes precedence over
        // variant matches
        List<String> exactMatches = new ArrayList<String>();
        for (String barcode : barcodes) {
            // Each candidate is truncated again to test whether the key is its exact truncation.
            // If X truncates to "ACGT" and Y to "ACGA" with fuzzy matching, key "ACGT" lists X and
            // Y but returns only X, while key "ACGC" lists both, neither is exact, and both come
            // back.
            if (barcodeProcessor.truncateConstructBarcode(barcode).equals(constructBarcodeOrVariant)) {
                exactMatches.add(barcode);
            }
        }

        // otherwise the barcode is a variant, so do the fuzzy match
        return exactMatches.isEmpty() ? barcodes : exactMatches;
    }

    @Override
    public void close() throws IOException {
    }
}
