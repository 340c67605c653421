/*
 * Read-only view of what a run counted for the quality report: reads per sample barcode and each
 * barcode's condition, run-wide read totals, construct ids that collide once their barcodes are
 * truncated, and the smallest, largest and mean construct barcode index.
 */
package org.tornenex.rnai.poolq.api;

import java.util.Map;
import java.util.Set;

/**
 * The counts gathered while processing reads, for the quality report.
 */
public interface QualityReportData {
  int getBarcodeLength();

  Map<String, String> getBarcodeToConditionMap();

  Integer getReadCountForBarcode(String barcode);

  Set<String> getBarcodesWithNonZeroReadCounts();

  Integer getMatchingConstructReadCountForBarcode(String barcode);

  Map<String, Set<String>> getTruncatedConstructBarcodeToCollidingConstructIdsMap();

  long getNumberOfReads();

  long getNumberOfMatchingReads();

  long getNumberOfSingleBaseMismatchReads();

  long getNumberOfSkippedShortReads();

  boolean findConstructBarcodesByPrefix();

  long getNumberOfReadsWithNoConstructBarcode();

  int maxConstructBarcodeIndex();

  int minConstructBarcodeIndex();

  Integer meanConstructBarcodeIndex();
}
