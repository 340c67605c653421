package org.tornenex.rnai.poolq.api;

import java.util.Collection;

/**
 * The construct barcodes that matched no reference construct, and the reads of unknown samples.
 */
public interface UnexpectedSequenceReportData {
  long getNumberOfReads();

  Iterable<String> getBarcodesMappedToConditions();

  Iterable<BarcodeScore> getUnexpectedConstructBarcodes();

  Collection<String> getPlatformConstructIdsForConstructBarcode(String constructBarcode);

  Collection<String> getUnexpectedSampleBarcodes();

  Integer getUnexpectedSequenceReadCountForBarcode(String sampleBarcode);
}
