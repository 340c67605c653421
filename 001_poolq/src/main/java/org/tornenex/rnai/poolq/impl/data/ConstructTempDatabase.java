/*
 * Maps truncated construct barcodes, and optionally their one-base variants, to the full construct
 * barcodes that produce them, in an index inherited from TempDatabase.
 * buildConstructVariantDatabase must run before lookups. It stores every exact truncation first
 * and then, with fuzzy matching on, every variant. Each entry goes through addConstructForVariant,
 * which reads, appends to and writes back the record. getConstructBarcodesForVariant then resolves
 * a barcode to the constructs stored under it.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.PrimaryIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstructTempDatabase extends TempDatabase implements ConstructReferenceDatabase {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BarcodeProcessor barcodeProcessor;
    private PrimaryIndex<String, BarcodeVariantToBarcodes> constructBarcodeVariantIndex;

    public ConstructTempDatabase(BarcodeProcessor barcodeProcessor) {
        this.barcodeProcessor = barcodeProcessor;
        this.constructBarcodeVariantIndex = getPrimaryIndex(String.class, BarcodeVariantToBarcodes.class);
    }

    @Override
    public void buildConstructVariantDatabase(Set<String> constructBarcodes, boolean includeFuzzyMatching) {
        logger.info("Building construct barcode variant database");

        try {
            populateVariantDatabaseWithOriginalConstructs(constructBarcodes);
            if (includeFuzzyMatching) {
                populateVariantDatabaseWithVariants(constructBarcodes);
            }
        }
        catch (Exception e) {
            throw new TempDatabaseException(e);
        }
    }

    public List<String> getConstructBarcodesForVariant(String constructBarcodeOrVariant) {
        try {
            BarcodeVariantToBarcodes variantToBarcodes = constructBarcodeVariantIndex.get(constructBarcodeOrVariant);
            if (variantToBarcodes == null) {
                return Collections.emptyList();
            }
            List<String> barcodes = variantToBarcodes.getBarcodes();
            // A singleton is returned only when the key itself appears among the stored full
            // construct barcodes; otherwise the whole stored list comes back, which can name
            // several constructs.
            return barcodes.contains(constructBarcodeOrVariant) ? Collections.singletonList(constructBarcodeOrVariant) : barcodes;
        } catch (DatabaseException e) {
            throw new TempDatabaseException(e);
        }
    }

    /**
     * Runs before the variant pass, so in each record the constructs whose truncation equals the
     * key come before those that reach it as a variant.
     */
    private void populateVariantDatabaseWithOriginalConstructs(Set<String> constructBarcodes) throws DatabaseException {
        for (String constructBarcode : constructBarcodes) {
            addConstructForVariant(barcodeProcessor.truncateConstructBarcode(constructBarcode), constructBarcode);
        }
    }

    private void populateVariantDatabaseWithVariants(Set<String> constructBarcodes) throws DatabaseException {
        for (String constructBarcode : constructBarcodes) {
            // A variant equal to another construct's truncated barcode, or to another construct's
            // variant, is appended to that same record, so one key can map to several constructs.
            for (String variant : BarcodeVariants.buildVariants(barcodeProcessor.truncateConstructBarcode(constructBarcode))) {
                addConstructForVariant(variant, constructBarcode);
            }
        }
    }

    /**
     * Read, modify and write back: a missing key starts a new record, an existing one has its list
     * extended, and putNoReturn stores the whole record. Nothing removes duplicates, so building
     * twice lists each construct twice.
     */
    private void addConstructForVariant(String constructBarcodeVariant, String constructBarcode) {
        BarcodeVariantToBarcodes variantToBarcodes = constructBarcodeVariantIndex.get(constructBarcodeVariant);
        List<String> constructBarcodes;
        if (variantToBarcodes == null) {
            constructBarcodes = new ArrayList<String>();
            variantToBarcodes = new BarcodeVariantToBarcodes(constructBarcodeVariant, constructBarcodes);
        } else {
            constructBarcodes = variantToBarcodes.getBarcodes();
        }
        constructBarcodes.add(constructBarcode);
        constructBarcodeVariantIndex.putNoReturn(variantToBarcodes);
    }
}
