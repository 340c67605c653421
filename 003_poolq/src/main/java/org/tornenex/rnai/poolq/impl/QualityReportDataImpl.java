/*
 * Holds the figures a quality report needs: per-barcode read counts and matched-hairpin counts,
 * the barcode-to-condition map, hairpins whose truncated forms collide, and totals for the whole
 * run. Every value is set once in the constructor. The maps are stored as the references given
 * rather than copied, so later changes the caller makes to them stay visible through the getters.
 */
package org.tornenex.rnai.poolq.impl;

import gnu.trove.map.TObjectIntMap;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.tornenex.rnai.poolq.api.QualityReportData;

public class QualityReportDataImpl implements QualityReportData {
    private final int barcodeLength;
    private final Map<String, String> barcodeToConditionMap;
    private final TObjectIntMap<String> barcodeToReadCountMap;
    private final TObjectIntMap<String> barcodeToMatchingHairpinReadCountMap;
    private final Map<String, Set<String>> truncatedHairpinToCollidingHairpinIdsMap;
    private final long numberOfReads;
    private final long numberOfMatchingReads;
    private final long numberOfSingleBaseMismatchReads;
    private final long numberOfSkippedShortReads;

    public QualityReportDataImpl(int barcodeLength,
                                 Map<String, String> barcodeToConditionMap,
                                 TObjectIntMap<String> barcodeToReadCountMap,
                                 TObjectIntMap<String> barcodeToMatchingHairpinReadCountMap,
                                 Map<String, Set<String>> truncatedHairpinToCollidingHairpinIdsMap,
                                 long numberOfReads,
                                 long numberOfMatchingReads,
                                 long numberOfSingleBaseMismatchReads,
                                 long numberOfSkippedShortReads) {
        this.barcodeLength = barcodeLength;
        this.barcodeToConditionMap = barcodeToConditionMap;
        this.barcodeToReadCountMap = barcodeToReadCountMap;
        this.barcodeToMatchingHairpinReadCountMap = barcodeToMatchingHairpinReadCountMap;
        this.truncatedHairpinToCollidingHairpinIdsMap = truncatedHairpinToCollidingHairpinIdsMap;
        this.numberOfReads = numberOfReads;
        this.numberOfMatchingReads = numberOfMatchingReads;
        this.numberOfSingleBaseMismatchReads = numberOfSingleBaseMismatchReads;
        this.numberOfSkippedShortReads = numberOfSkippedShortReads;
    }

    @Override
    public int getBarcodeLength() {
        return barcodeLength;
    }

    @Override
    public Map<String, String> getBarcodeToConditionMap() {
        return barcodeToConditionMap;
    }

    @Override
    public Integer getReadCountForBarcode(String barcode) {
        // Trove maps hold primitive ints, so a barcode that was never counted yields the map's
        // no-entry value, boxed as an Integer, rather than null.
        return barcodeToReadCountMap.get(barcode);
    }

    @Override
    public Set<String> getBarcodesWithNonZeroReadCounts() {
        // Builds a new TreeSet from every key in the count map, so barcodes come back in
        // lexicographic order and changes to the result do not touch the map.
        return new TreeSet<String>(barcodeToReadCountMap.keySet());
    }

    @Override
    public Integer getMatchingHairpinReadCountForBarcode(String barcode) {
        // An absent barcode follows the same no-entry rule as in getReadCountForBarcode.
        return barcodeToMatchingHairpinReadCountMap.get(barcode);
    }

    @Override
    public Map<String, Set<String>> getTruncatedHairpinToCollidingHairpinIdsMap() {
        return truncatedHairpinToCollidingHairpinIdsMap;
    }

    @Override
    public long getNumberOfReads() {
        return numberOfReads;
    }

    @Override
    public long getNumberOfMatchingReads() {
        return numberOfMatchingReads;
    }

    @Override
    public long getNumberOfSingleBaseMismatchReads() {
        return numberOfSingleBaseMismatchReads;
    }

    @Override
    public long getNumberOfSkippedShortReads() {
        return numberOfSkippedShortReads;
    }
}
