/*
 * Holds the counts, maps and barcode-position statistics gathered by a run and returns them
 * through the QualityReportData getters. Every field is final and set once in the constructor. The
 * maps are stored as passed in, not copied, so later changes to them by whoever built the object
 * show through these getters. The only derived results are the read-count lookups, which go
 * through Trove primitive maps, and the sorted key set.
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
  /**
   * Read count per sample barcode, held in a Trove map that keeps counts as primitive ints.
   */
  private final TObjectIntMap<String> barcodeToReadCountMap;
  /**
   * Per sample barcode, the number of its reads whose construct barcode matched.
   */
  private final TObjectIntMap<String> sampleBarcodeToMatchingConstructReadCount;
  /**
   * Maps each truncated construct barcode to the set of construct ids that collide on it.
   */
  private final Map<String, Set<String>> truncatedConstructBarcodeToCollidingConstructIds;
  private final long numberOfReads;
  private final long numberOfMatchingReads;
  private final long numberOfSingleBaseMismatchReads;
  private final long numberOfSkippedShortReads;
  private final boolean findConstructBarcodesByPrefix;
  private final long numberOfReadsWithNoConstructBarcode;
  /**
   * The min, max and mean positions describe where the construct barcode was found in reads.
   */
  private final int maxConstructBarcodeIndex;
  private final int minConstructBarcodeIndex;
  /**
   * Boxed, unlike the min and max, so it can hold null.
   */
  private final Integer meanConstructBarcodeIndex;

  /**
   * Takes all values positionally. Several adjacent parameters share the type long or int, so an
   * argument placed in the wrong slot still compiles.
   */
  public QualityReportDataImpl(final int barcodeLength, final Map<String, String> barcodeToConditionMap,
                               final TObjectIntMap<String> barcodeToReadCountMap,
                               final TObjectIntMap<String> sampleBarcodeToMatchingConstructReadCount,
                               final Map<String, Set<String>> truncatedConstructBarcodeToCollidingConstructIds,
                               final long numberOfReads, final long numberOfMatchingReads,
                               final long numberOfSingleBaseMismatchReads, final long numberOfSkippedShortReads,
                               final boolean findConstructBarcodesByPrefix, final long numberOfReadsWithNoConstructBarcode,
                               final int maxConstructBarcodeIndex, final int minConstructBarcodeIndex,
                               final Integer meanConstructBarcodeIndex) {
    this.barcodeLength = barcodeLength;
    this.barcodeToConditionMap = barcodeToConditionMap;
    this.barcodeToReadCountMap = barcodeToReadCountMap;
    this.sampleBarcodeToMatchingConstructReadCount = sampleBarcodeToMatchingConstructReadCount;
    this.truncatedConstructBarcodeToCollidingConstructIds = truncatedConstructBarcodeToCollidingConstructIds;
    this.numberOfReads = numberOfReads;
    this.numberOfMatchingReads = numberOfMatchingReads;
    this.numberOfSingleBaseMismatchReads = numberOfSingleBaseMismatchReads;
    this.numberOfSkippedShortReads = numberOfSkippedShortReads;
    this.findConstructBarcodesByPrefix = findConstructBarcodesByPrefix;
    this.numberOfReadsWithNoConstructBarcode = numberOfReadsWithNoConstructBarcode;
    this.maxConstructBarcodeIndex = maxConstructBarcodeIndex;
    this.minConstructBarcodeIndex = minConstructBarcodeIndex;
    this.meanConstructBarcodeIndex = meanConstructBarcodeIndex;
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
  public Integer getReadCountForBarcode(final String barcode) {
    // Trove's get returns the map's no-entry value for an absent barcode, which is zero unless the
    // map was built otherwise. It is auto-boxed, so the result is never null.
    return barcodeToReadCountMap.get(barcode);
  }

  @Override
  public Set<String> getBarcodesWithNonZeroReadCounts() {
    // Copies every key of the count map into a TreeSet, so callers get barcodes in lexicographic
    // order and a set detached from the map.
    return new TreeSet<>(barcodeToReadCountMap.keySet());
  }

  @Override
  public Integer getMatchingConstructReadCountForBarcode(final String barcode) {
    // An absent barcode yields the map's no-entry value, the same as in getReadCountForBarcode.
    return sampleBarcodeToMatchingConstructReadCount.get(barcode);
  }

  @Override
  public Map<String, Set<String>> getTruncatedConstructBarcodeToCollidingConstructIdsMap() {
    return truncatedConstructBarcodeToCollidingConstructIds;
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

  @Override
  public boolean findConstructBarcodesByPrefix() {
    return findConstructBarcodesByPrefix;
  }

  @Override
  public long getNumberOfReadsWithNoConstructBarcode() {
    return numberOfReadsWithNoConstructBarcode;
  }

  @Override
  public int maxConstructBarcodeIndex() {
    return maxConstructBarcodeIndex;
  }

  @Override
  public int minConstructBarcodeIndex() {
    return minConstructBarcodeIndex;
  }

  @Override
  public Integer meanConstructBarcodeIndex() {
    return meanConstructBarcodeIndex;
  }

}
