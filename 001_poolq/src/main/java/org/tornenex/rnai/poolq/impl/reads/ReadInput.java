package org.tornenex.rnai.poolq.impl.reads;

/**
 * ReadInput represents data read from an input file: the reads holding the sample and construct barcodes.
 */
public interface ReadInput {
    /**
     * The processor cuts these strings at fixed offsets. A null string fails the length check.
     */
    String getConstructBarcodeRead();

    String getSampleBarcodeRead();
}
