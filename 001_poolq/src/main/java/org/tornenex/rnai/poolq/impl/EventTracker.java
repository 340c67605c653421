package org.tornenex.rnai.poolq.impl;

/**
 * Counts the events of a run for the quality report. Each recording method returns the tracker.
 */
public interface EventTracker {
    EventTracker processedRead();

    long readsProcessed();

    EventTracker skippedShortRead();

    long skippedShortReads();

    EventTracker sampleBarcodeHasN();

    EventTracker readMatchedConstructBarcode();

    long readsWithMatchingConstructBarcode();

    EventTracker readMatchedConstructBarcodeWithMismatch();

    long readsWithMatchingConstructBarcodeWithMismatch();

    EventTracker constructBarcodeIndex(int index);

    int minConstructBarcodeIndex();

    int maxConstructBarcodeIndex();

    Integer meanConstructBarcodeIndex();

    EventTracker barcodeSearchPrefixNotFound();

    long readsWithNoBarcodeSearchPrefix();

    EventTracker barcodeSearchPrefixPastSearchRegion();
}
