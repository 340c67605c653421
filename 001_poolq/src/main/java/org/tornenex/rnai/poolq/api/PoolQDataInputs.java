package org.tornenex.rnai.poolq.api;

import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.impl.reads.Read;

/**
 * Groups the barcode-keyed maps, the reads to iterate and the switches that control matching,
 * scoring and the unexpected-sequence count.
 */
public interface PoolQDataInputs {
  public Map<String, List<String>> getConstructBarcodeToConstructIdsMap();
  public Map<String, List<String>> getPlatformConstructBarcodeToConstructIdsMap();
  public Map<String, String> getSampleBarcodeToConditionMap();
  public BarcodeProcessor getBarcodeProcessor();
  public Iterable<Read> getReadsIterable();
  public int getSampleBarcodeLength();
  public boolean requireExactMatch();
  public boolean scoreAmbiguousMatches();
  public boolean skipShortReads();
  public boolean findConstructBarcodesByPrefix();
  public boolean onlyReportUnexpectedSequences();
  public boolean countUnexpectedSequences();
}
