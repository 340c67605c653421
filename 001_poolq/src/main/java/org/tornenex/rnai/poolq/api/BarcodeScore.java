package org.tornenex.rnai.poolq.api;

import java.util.Map;

/**
 * The read counts of one construct barcode, by sample barcode.
 */
public interface BarcodeScore {
  String getBarcode();

  Map<String, Integer> getReadCountsByBarcode();
}
