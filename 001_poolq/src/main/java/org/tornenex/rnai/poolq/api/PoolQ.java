package org.tornenex.rnai.poolq.api;

/**
 * Runs one read count with the given arguments and writes the requested reports.
 */
public interface PoolQ {
  void runPoolQ(PoolQArgs args) throws PoolQException;
}
