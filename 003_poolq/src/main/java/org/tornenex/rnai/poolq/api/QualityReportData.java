package org.tornenex.rnai.poolq.api;

import java.util.Map;
import java.util.Set;

/**
 * Counts behind the quality report: reads per barcode, matches, and hairpins that collide once
 * truncated.
 */
public interface QualityReportData {
    public int getBarcodeLength();
    public Map<String, String> getBarcodeToConditionMap();
    public Integer getReadCountForBarcode(String barcode);
    public Set<String> getBarcodesWithNonZeroReadCounts();
    public Integer getMatchingHairpinReadCountForBarcode(String barcode);
    public Map<String, Set<String>> getTruncatedHairpinToCollidingHairpinIdsMap();
    public long getNumberOfReads();
    public long getNumberOfMatchingReads();
    public long getNumberOfSingleBaseMismatchReads();
    public long getNumberOfSkippedShortReads();
}
