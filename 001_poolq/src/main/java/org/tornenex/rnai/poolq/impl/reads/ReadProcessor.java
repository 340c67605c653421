package org.tornenex.rnai.poolq.impl.reads;

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.tornenex.rnai.poolq.api.ReadTooShortException;

/**
 * Interface representing a class that can extract barcodes from a read string.
 */
public interface ReadProcessor extends BarcodeProcessor {
    /**
     * Implementations throw ReadTooShortException when the read ends before the barcode.
     */
    String getSampleBarcode(ReadInput input) throws ReadTooShortException;

    String getConstructBarcode(ReadInput input) throws ReadTooShortException;
}
