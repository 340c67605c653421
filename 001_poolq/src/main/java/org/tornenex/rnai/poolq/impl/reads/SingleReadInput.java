package org.tornenex.rnai.poolq.impl.reads;

/**
 * One read holds both the sample barcode and the construct barcode.
 */
public class SingleReadInput implements ReadInput {
    private final String read;

    public SingleReadInput(String read) {
        this.read = read;
    }

    @Override
    public String getConstructBarcodeRead() {
        return read;
    }

    @Override
    public String getSampleBarcodeRead() {
        return read;
    }
}
