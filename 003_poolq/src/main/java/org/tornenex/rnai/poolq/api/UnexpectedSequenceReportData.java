package org.tornenex.rnai.poolq.api;

import java.util.Collection;

/**
 * The hairpin sequences that matched no reference hairpin, and the reads of barcodes without a
 * condition.
 */
public interface UnexpectedSequenceReportData {
    public long getNumberOfReads();
    public Iterable<String> getBarcodesMappedToConditions();
    public Iterable<HairpinScore> getUnexpectedHairpins();
    public Collection<String> getPlatformHairpinIdsForHairpin(String hairpin);
    public Collection<String> getUnexpectedBarcodes();
    public Integer getUnexpectedHairpinReadCountForBarcode(String barcode);
}
