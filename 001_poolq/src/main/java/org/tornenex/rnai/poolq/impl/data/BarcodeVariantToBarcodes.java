package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.util.List;

/**
 * Entity keyed by variant, listing every full construct barcode that variant may come from.
 */
@Entity
public class BarcodeVariantToBarcodes {

    @PrimaryKey
    private String barcodeVariant;
    private List<String> barcodes;

    public BarcodeVariantToBarcodes() {
    }

    public BarcodeVariantToBarcodes(String barcodeVariant, List<String> barcodes) {
        this.barcodeVariant = barcodeVariant;
        this.barcodes = barcodes;
    }

    public List<String> getBarcodes() {
        // The held list itself, so additions made by callers are stored with the entity.
        return barcodes;
    }
}
