/*
 * Extracts the sample and construct barcodes from two separate reads at fixed, configured offsets.
 * Before cutting, each read is checked against a minimum length, and ReadTooShortException is
 * thrown if it is shorter. The minimum lengths are worked out once in the constructor as start
 * plus length, so each extraction needs one comparison and one substring. truncateConstructBarcode
 * clips any barcode to the configured construct length.
 */
package org.tornenex.rnai.poolq.impl.reads;

import org.tornenex.rnai.poolq.api.ReadTooShortException;

/**
 * Class responsible for pulling sample and construct barcodes from fixed locations in a read string.
 */
public class FixedReadProcessor implements ReadProcessor {
    private final int sampleBarcodeStartIndex;
    private final int sampleBarcodeLength;
    private final int constructBarcodeStartIndex;
    private final int minSampleReadLength;
    private final int minConstructReadLength;
    private final int constructBarcodeLength;

    public FixedReadProcessor(
            int sampleBarcodeStartIndex,
            int sampleBarcodeLength,
            int constructBarcodeStartIndex,
            int constructBarcodeLength) {
        this.sampleBarcodeStartIndex = sampleBarcodeStartIndex;
        this.sampleBarcodeLength = sampleBarcodeLength;
        this.constructBarcodeStartIndex = constructBarcodeStartIndex;
        this.constructBarcodeLength = constructBarcodeLength;
        // A barcode ending exactly at the read's end fits. For example, start 5 and length 20 give
        // a minimum of 25, so a 24-character read fails.
        this.minConstructReadLength = constructBarcodeStartIndex + constructBarcodeLength;
        this.minSampleReadLength = sampleBarcodeStartIndex + sampleBarcodeLength;
    }

    @Override
    public String getSampleBarcode(ReadInput input) {
        String sampleBarcodeRead = input.getSampleBarcodeRead();
        // The check must run before substring; otherwise a short read would raise
        // StringIndexOutOfBoundsException instead of ReadTooShortException.
        assertReadIsLongEnough(sampleBarcodeRead, sampleBarcodeStartIndex, minSampleReadLength);
        return sampleBarcodeRead.substring(sampleBarcodeStartIndex, sampleBarcodeStartIndex + sampleBarcodeLength);
    }

    @Override
    public String getConstructBarcode(ReadInput input) {
        String constructBarcodeRead = input.getConstructBarcodeRead();
        assertReadIsLongEnough(constructBarcodeRead, constructBarcodeStartIndex, minConstructReadLength);
        return constructBarcodeRead.substring(
            constructBarcodeStartIndex,
            constructBarcodeStartIndex + constructBarcodeLength);
    }

    @Override
    public String truncateConstructBarcode(String barcode) {
        // Barcodes no longer than the construct length come back unchanged. With length 20, a
        // 24-character barcode keeps its first 20 characters.
        if (barcode.length() > constructBarcodeLength) {
            return barcode.substring(0, constructBarcodeLength);
        } else {
            return barcode;
        }
    }

    void assertReadIsLongEnough(String read, int startIndex, int minLength) {
        // Returns normally when the length equals minLength; only strictly shorter reads throw.
        if (read.length() < minLength) {
            throw new ReadTooShortException(readTooShortMessage(read, startIndex, minLength));
        }
    }

    private String readTooShortMessage(String read, int startIndex, int minLength) {
        // Puts the whole read on its own line, followed by the passed minLength and startIndex.
        return "Read '"
                + read
                + "'\n"
                + " is too short to contain a barcode of length "
                + minLength
                + " starting at position "
                + startIndex
                + ". To skip short reads, "
                + "re-run PoolQ with the --skip-short-reads flag.";
    }
}
