/*
 * Exposes one read's sample and construct barcodes; either getter may throw ReadTooShortException.
 */
package org.tornenex.rnai.poolq.impl.reads;

import org.tornenex.rnai.poolq.api.ReadTooShortException;

public interface Read {
    String getSampleBarcode() throws ReadTooShortException;

    String getConstructBarcode() throws ReadTooShortException;
}
