package org.tornenex.rnai.poolq.api;

/**
 * Runs one analysis from the file names and settings the caller supplies.
 */
public interface PoolQ {
    public void runPoolQ(PoolQFilenameInputs poolQFilenameInputs) throws PoolQException;
}
