/*
 * Holds the program's shared defaults: its version label, the default start and search indexes for
 * the sample and construct barcodes, the unexpected-sequence report threshold, and the limit on
 * N's.
 */
package org.tornenex.rnai.poolq;

public interface PoolQConstants {
	public final String POOLQ_VERSION = "2.0.5";
	public final String POOLQ_VERSION_STRING = "PoolQ version " + POOLQ_VERSION;
	public final int DEFAULT_SAMPLE_BARCODE_START_INDEX = 0;
	public final int DEFAULT_CONSTRUCT_BARCODE_START_INDEX = 16;
	public final int DEFAULT_CONSTRUCT_BARCODE_SEARCH_START = 7;
	public final Integer DEFAULT_CONSTRUCT_BARCODE_SEARCH_END = null;
	public final int DEFAULT_UNEXPECTED_SEQUENCE_REPORT_THRESHOLD = 5000;
	public final int MAX_CONSTRUCT_BARCODE_N_COUNT = 1; // up to this many N's will be allowed in construct barcodes
}
