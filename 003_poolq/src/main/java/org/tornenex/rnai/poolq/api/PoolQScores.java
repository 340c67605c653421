package org.tornenex.rnai.poolq.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Read counts by hairpin and barcode, with the conditions the barcodes belong to.
 */
public interface PoolQScores {
    public Collection<String> getHairpins();
    public Collection<String> getHairpinIdsForHairpin(String hairpin);
    public Map<String, SortedSet<String>> getConditionToBarcodeMap();
    public List<String> getConditions();
    public Map<String, Integer> getScoresByBarcodeForHairpin(String hairpin);
    public Integer getMatchingHairpinReadCountForCondition(String condition);
}
