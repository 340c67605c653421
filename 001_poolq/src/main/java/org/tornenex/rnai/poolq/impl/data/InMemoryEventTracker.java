/*
 * Accumulates read-processing statistics in plain counters. Each event method raises its counter
 * and returns this so calls can be chained, and a matching accessor reads the value back.
 * Construct barcode positions are kept as sum, count, minimum and maximum, and the mean is derived
 * from the sum and count.
 */
package org.tornenex.rnai.poolq.impl.data;

import org.tornenex.rnai.poolq.impl.EventTracker;

public class InMemoryEventTracker implements EventTracker {
    private long readsProcessed = 0;
    private long skippedShortReads = 0;
    private long sampleBarcodesWithN = 0;
    private long readsWithMatchingConstructBarcode = 0;
    private long readsWithMatchingConstructBarcodeWithMismatch = 0;
    private long sumOfConstructBarcodeIndexes = 0;
    private long constructBarcodeIndexesRecorded = 0;
    /**
     * Starting at the extreme int values lets the first recorded index replace both; until then
     * the minimum reads Integer.MAX_VALUE and the maximum Integer.MIN_VALUE.
     */
    private int minConstructBarcodeIndex = Integer.MAX_VALUE;
    private int maxConstructBarcodeIndex = Integer.MIN_VALUE;
    private long readsWithNoBarcodeSearchPrefix = 0;
    private long readsWithBarcodeSearchPrefixPastSearchRegion = 0;

    public EventTracker processedRead() {
        readsProcessed++;
        return this;
    }

    public long readsProcessed() {
        return readsProcessed;
    }

    public EventTracker skippedShortRead() {
        skippedShortReads++;
        return this;
    }

    public long skippedShortReads() {
        return skippedShortReads;
    }

    public EventTracker sampleBarcodeHasN() {
        sampleBarcodesWithN++;
        return this;
    }

    public long sampleBarcodesWithN() {
        return sampleBarcodesWithN;
    }

    public EventTracker readMatchedConstructBarcode() {
        readsWithMatchingConstructBarcode++;
        return this;
    }

    public long readsWithMatchingConstructBarcode() {
        return readsWithMatchingConstructBarcode;
    }

    public EventTracker readMatchedConstructBarcodeWithMismatch() {
        readsWithMatchingConstructBarcodeWithMismatch++;
        return this;
    }

    public long readsWithMatchingConstructBarcodeWithMismatch() {
        return readsWithMatchingConstructBarcodeWithMismatch;
    }

    /**
     * The sum is a long so many int positions can be added without overflowing int; recording 10,
     * 12 and 20 gives sum 42, count 3, minimum 10, maximum 20 and mean 14.
     */
    public EventTracker constructBarcodeIndex(int index) {
        sumOfConstructBarcodeIndexes += index;
        constructBarcodeIndexesRecorded++;
        minConstructBarcodeIndex = Math.min(minConstructBarcodeIndex, index);
        maxConstructBarcodeIndex = Math.max(maxConstructBarcodeIndex, index);
        return this;
    }

    public int minConstructBarcodeIndex() {
        return minConstructBarcodeIndex;
    }

    public int maxConstructBarcodeIndex() {
        return maxConstructBarcodeIndex;
    }

    public Integer meanConstructBarcodeIndex() {
        // Returns null before any index is recorded, which avoids dividing by zero.
        if (constructBarcodeIndexesRecorded == 0) {
            return null;
        }
        // Rounds half up: a sum of 7 over 2 indexes gives 3.5, reported as 4. Math.round returns a
        // long, which is narrowed to int here.
        return (int) Math.round((double) sumOfConstructBarcodeIndexes / constructBarcodeIndexesRecorded);
    }

    public EventTracker barcodeSearchPrefixNotFound() {
        readsWithNoBarcodeSearchPrefix++;
        return this;
    }

    public long readsWithNoBarcodeSearchPrefix() {
        return readsWithNoBarcodeSearchPrefix;
    }

    public EventTracker barcodeSearchPrefixPastSearchRegion() {
        readsWithBarcodeSearchPrefixPastSearchRegion++;
        return this;
    }

    public long readsWithBarcodeSearchPrefixPastSearchRegion() {
        return readsWithBarcodeSearchPrefixPastSearchRegion;
    }
}
