package org.tornenex.rnai.poolq.impl.data;

import java.util.Map;

import org.tornenex.rnai.poolq.api.HairpinScore;

/**
 * Read counts keyed by hairpin, each holding counts per barcode. Iteration yields one score per
 * hairpin.
 */
public interface ReadCountDatabase extends Iterable<HairpinScore>
{
    /**
     * Record a occurrence of a hairpin/barcode sequence
     * @param hairpin hairpin sequence
     * @param barcode barcode sequence
     */
    void countHairpinAndBarcode(String hairpin, String barcode);

    /**
     * Get the number of reads seen for the specified hairpin/barcode pair
     * @param hairpin hairpin sequence
     * @param barcode barcode sequence
     * @return number of observed pair
     */
    Integer getScoreForHairpinAndBarcode(String hairpin, String barcode);

    /**
     * Given a hairpin, get read counts by barcode.
     * @param hairpin hairpin sequence
     * @return read counts by barcode (map of barcode sequence to observation count)
     */
    Map<String, Integer> getScoresByBarcodeForHairpin(String hairpin);
}
