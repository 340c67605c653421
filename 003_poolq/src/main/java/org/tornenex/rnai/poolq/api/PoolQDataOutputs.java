package org.tornenex.rnai.poolq.api;

/**
 * What a run produces, one part per report.
 */
public interface PoolQDataOutputs {
    public PoolQScores getPoolQScores();
    public QualityReportData getQualityReportData();
    public UnexpectedSequenceReportData getUnexpectedSequenceReportData();
}
