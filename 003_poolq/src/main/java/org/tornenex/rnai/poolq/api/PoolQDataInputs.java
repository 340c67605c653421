package org.tornenex.rnai.poolq.api;

import java.util.List;
import java.util.Map;

/**
 * The parsed inputs of a run: hairpin and barcode maps, the reads, and where to find barcode and
 * hairpin in each read.
 */
public interface PoolQDataInputs {
    public Map<String, List<String>> getHairpinToHairpinIdsMap();
    public Map<String, List<String>> getPlatformHairpinToHairpinIdsMap();
    public Map<String, String> getBarcodeToConditionMap();
    public ReadsIterable getReadsIterable();
    public int getBarcodeStartIndex();
    public int getBarcodeLength();
    public int getHairpinStartIndex();
    public int getHairpinLength();
    public int getMinHairpinLength();
    public boolean requireExactMatch();
    public boolean scoreAmbiguousMatches();
    public boolean skipShortReads();
}
