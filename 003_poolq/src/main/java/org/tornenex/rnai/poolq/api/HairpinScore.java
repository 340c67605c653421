package org.tornenex.rnai.poolq.api;

import java.util.Map;

/**
 * One hairpin sequence with its read count for each barcode.
 */
public interface HairpinScore {
    public String getHairpin();
    public Map<String, Integer> getReadCountsByBarcode();
}
