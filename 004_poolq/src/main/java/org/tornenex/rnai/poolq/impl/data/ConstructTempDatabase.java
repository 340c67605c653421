/*
 * Builds a lookup from truncated construct barcodes, and optionally from every one-base
 * substitution of them, to the full-length construct barcodes that produce them, kept in a primary
 * index obtained from the TempDatabase base. buildConstructVariantDatabase must run before
 * getConstructBarcodesForVariant. It first files each construct under its own truncated key, then,
 * when variants are enabled, under each substituted key. A lookup prefers constructs whose
 * truncation equals the key over those reached only by a substitution.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.PrimaryIndex;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstructTempDatabase extends TempDatabase implements ConstructReferenceDatabase {

    private static final Logger logger = LoggerFactory.getLogger(ConstructTempDatabase.class);
    /**
     * Substitution alphabet; including N lets a read whose barcode has an N at one position still
     * reach the construct.
     */
    private static final char[] N_BASES = new char[]{'A', 'C', 'G', 'T', 'N'};

    private final BarcodeProcessor barcodeProcessor;

    /**
     * Keyed by the variant string; each record holds the list of full construct barcodes filed
     * under that key.
     */
    private PrimaryIndex<String, BarcodeVariantToBarcodes> constructBarcodeVariantIndex;

    public ConstructTempDatabase(final BarcodeProcessor barcodeProcessor) {
        this.barcodeProcessor = barcodeProcessor;
        this.constructBarcodeVariantIndex = getPrimaryIndex(String.class, BarcodeVariantToBarcodes.class);
    }

    /**
     * Builds a secondary database that maps from the original and possibly variant construct barcodes to the full-length construct
     * barcodes
     * @param constructBarcodes The original construct barcodes
     * @param useVariants If true, assume exact match does not have to occur
     */
    @Override
    public void buildConstructVariantDatabase(final Set<String> constructBarcodes, final boolean useVariants)  {
        logger.info("Building construct barcode variant database");
        try {
            populateVariantDatabaseWithOriginalConstructs(constructBarcodes);
            if (useVariants) {
                populateVariantDatabaseWithVariants(constructBarcodes);
            }
        } catch (Exception e) {
            // Any failure during the build, checked or not, surfaces as the unchecked
            // TempDatabaseException.
            throw new TempDatabaseException(e);
        }
    }

    /**
     * Returns an empty list when the key is unknown. If the key is the truncated barcode of stored
     * constructs, only those are returned, and constructs reached through a substitution are
     * dropped.
     */
    @Override
    public List<String> getConstructBarcodesForVariant(final String variantBarcode) {
        try {
            final BarcodeVariantToBarcodes barcodeVariantToBarcodes = constructBarcodeVariantIndex.get(variantBarcode);
            if (barcodeVariantToBarcodes == null) {
                return Collections.emptyList();
            } else {
                final List<String> barcodes = barcodeVariantToBarcodes.getBarcodes();
                final List<String> exactMatches = new ArrayList<String>();
                for (final String barcode : barcodes) {
                    // A record can mix both kinds of entry. For example, key ACGT may hold
                    // construct X, whose truncation is ACGT, and construct Y, whose truncation is
                    // ACGA and which reached the key by substitution; only X passes this test.
                    if (barcodeProcessor.truncateConstructBarcode(barcode).equals(variantBarcode)) {
                        exactMatches.add(barcode);
                    }
                }
                // If we find exact matches, only return those
                return exactMatches.isEmpty() ? barcodes : exactMatches;
            }
        } catch (DatabaseException e) {
            throw new TempDatabaseException(e);
        }
    }

    private void populateVariantDatabaseWithOriginalConstructs(final Set<String> constructBarcodes) throws DatabaseException {
        for (final String constructBarcode : constructBarcodes) {
            final String truncatedConstructBarcode = barcodeProcessor.truncateConstructBarcode(constructBarcode);
            // Originals are filed before any variant, so in each record's list they come ahead of
            // constructs reached by substitution; two constructs with the same truncation share
            // one key.
            addConstructForVariant(truncatedConstructBarcode, constructBarcode);
        }
    }

    private void populateVariantDatabaseWithVariants(final Set<String> constructBarcodes) throws DatabaseException {
        for (final String constructBarcode : constructBarcodes) {
            final String truncatedConstructBarcode = barcodeProcessor.truncateConstructBarcode(constructBarcode);
            // buildVariants never yields the unchanged truncation, and its set holds each variant
            // once, so a construct is filed at most once per substituted key.
            for (final String variantBarcode : buildVariants(truncatedConstructBarcode)) {
                addConstructForVariant(variantBarcode, constructBarcode);
            }
        }
    }

    private void addConstructForVariant(final String variantBarcode, final String constructBarcode) {
        // Read-modify-write. A missing key gets a new record with an empty list; otherwise the
        // stored list is extended.
        BarcodeVariantToBarcodes barcodeVariantToBarcodes = constructBarcodeVariantIndex.get(variantBarcode);
        final List<String> barcodes;
        if (barcodeVariantToBarcodes == null) {
            barcodes = new ArrayList<>();
            barcodeVariantToBarcodes = new BarcodeVariantToBarcodes(variantBarcode, barcodes);
        } else {
            barcodes = barcodeVariantToBarcodes.getBarcodes();
        }
        barcodes.add(constructBarcode);
        // Writing the record back after each append stores the updated list, creating the key on
        // first use and replacing the record afterwards.
        constructBarcodeVariantIndex.putNoReturn(barcodeVariantToBarcodes);
    }

    /**
     * Each position gets every base from N_BASES that differs from the one there. For example, AC
     * gives CC, GC, TC, NC, AA, AG, AT, AN, which is four per position when the original base is
     * in the alphabet.
     */
    private Set<String> buildVariants(final String constructBarcode) {
        final Set<String> variants = new THashSet<>();
        for (int index = 0; index < constructBarcode.length(); ++index) {
            for (final char replacementBase : N_BASES) {
                // A fresh copy for each replacement means each variant differs from the input at
                // exactly one position.
                final char[] replacementCharacterArray = constructBarcode.toCharArray();
                final char originalBase = replacementCharacterArray[index];
                if (replacementBase != originalBase) {
                    replacementCharacterArray[index] = replacementBase;
                    variants.add(new String(replacementCharacterArray));
                }
            }
        }
        return variants;
    }
}
