package org.tornenex.rnai.poolq.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Read counts by construct barcode and sample barcode, with the conditions the samples belong to.
 */
public interface PoolQScores {
  Collection<String> getConstructBarcodes();

  Collection<String> getIdsForConstructBarcode(String constructBarcode);

  Map<String, SortedSet<String>> getConditionToBarcodeMap();

  List<String> getConditions();

  Map<String, Integer> getScoresBySampleForConstruct(String constructBarcode);

  Integer getMatchingConstructReadCountForCondition(String condition);
}
