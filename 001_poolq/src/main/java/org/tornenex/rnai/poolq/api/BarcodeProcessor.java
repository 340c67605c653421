package org.tornenex.rnai.poolq.api;

/**
 * Cuts a reference construct barcode to the length that reads are matched on.
 */
public interface BarcodeProcessor {
  String truncateConstructBarcode(String barcode);
}
