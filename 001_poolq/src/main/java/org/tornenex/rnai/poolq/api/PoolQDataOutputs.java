package org.tornenex.rnai.poolq.api;

/**
 * What a run of the read count hands to the report writers.
 */
public interface PoolQDataOutputs {
  PoolQScores getPoolQScores();

  QualityReportData getQualityReportData();

  UnexpectedSequenceReportData getUnexpectedSequenceReportData();
}
