/*
 * Pairs a ReadInput with the ReadProcessor that interprets it and hands each getter call to that
 * processor. Nothing is cached, so every call repeats the extraction and any length check.
 */
package org.tornenex.rnai.poolq.impl.reads;

import org.tornenex.rnai.poolq.api.ReadTooShortException;

/**
 * object representing information about a read: sample barcode, construct barcode, etc.
 */
public class ReadImpl implements Read {
    private final ReadProcessor readProcessor;
    private final ReadInput read;

    public ReadImpl(ReadProcessor readProcessor, ReadInput read) {
        this.readProcessor = readProcessor;
        this.read = read;
    }

    @Override
    public String getSampleBarcode() throws ReadTooShortException {
        return readProcessor.getSampleBarcode(read);
    }

    @Override
    public String getConstructBarcode() throws ReadTooShortException {
        return readProcessor.getConstructBarcode(read);
    }

}
