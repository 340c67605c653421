package org.tornenex.rnai.poolq.impl.data;

import java.io.Closeable;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeScore;

/**
 * Interface for the coocurrence database which provides methods associated with
 * storing counts of events where a sample barcode is observed with a construct barcode.
 */
public interface CoocurrenceDatabase extends Iterable<BarcodeScore>, Closeable {

    /**
     * Each call records one read seen with this construct and sample barcode pair.
     */
    void increment(String constructBarcode, String sampleBarcode);

    Integer getScore(String constructBarcode, String sampleBarcode);

    Map<String, Integer> getScoresBySampleForConstruct(String constructBarcode);

}
