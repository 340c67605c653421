package org.tornenex.rnai.poolq.api;

import java.util.List;

/**
 * The input and output file names and the options of one run. A null output file name means that
 * report is not written.
 */
public interface PoolQArgs {
  List<String> getReadsFilenames();

  String getReferenceFilename();

  String getConditionsFilename();

  String getScoresFilename();

  String getQualityFilename();

  String getLogNormalizedScoresFilename();

  String getBarcodeScoresFilename();

  String getCorrelationFilename();

  String getPlatformReferenceFilename();

  String getUnexpectedSequenceFilename();

  int getUnexpectedSequenceThreshold();

  boolean requireExactMatch();

  boolean includeNonPfReads();

  boolean includeAmbiguous();

  boolean skipShortReads();

  ReadsFileType getReadsFileType();

  int getSampleBarcodeStartIndex();

  int getConstructBarcodeStartIndex();

  Integer getConstructBarcodeMatchLength();

  String getConstructBarcodeSearchPrefix();

  Integer getConstructBarcodeSearchStartIndex();

  Integer getConstructBarcodeSearchEndIndex();
}
