/*
 * Counts reads per pair of construct barcode and sample barcode in nested hash maps. It exposes
 * the counts as per-construct lists, per-sample maps, or an iterator of BarcodeToReadCounts
 * records. The sample list given to the constructor fixes which sample barcodes, and in what
 * order, the per-sample queries report. The inner map for a construct is created on demand by both
 * increment and the lookup methods, so even querying an unseen construct adds it to what iteration
 * later yields.
 */
package org.tornenex.rnai.poolq.impl.data;

import gnu.trove.map.TMap;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeScore;
import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;

public class InMemoryCoocurrenceDatabase implements CoocurrenceDatabase {
    /**
     * Sample barcodes reported by the per-sample queries, used in the order given.
     */
    private final List<String> barcodes;
    private final TMap<String, TObjectIntMap<String>> barcodeToScoresMap;

    public InMemoryCoocurrenceDatabase(final List<String> barcodes) {
        this.barcodeToScoresMap = new THashMap<>();
        this.barcodes = barcodes;
    }

    @Override
    public void increment(final String constructBarcode, final String sampleBarcode) {
        // adjustOrPutValue adds 1 to an existing count or stores 1 for a new sample, so the first
        // read of a pair yields 1.
        getScoresMapForConstructBarcode(constructBarcode).adjustOrPutValue(sampleBarcode, 1, 1);
    }

    @Override
    public Iterator<BarcodeScore> iterator() {
        // Each next() builds a new record from the live maps; nothing is cached between calls.
        return new ReadOnlyIterator<BarcodeScore>() {
            private final Iterator<Map.Entry<String, TObjectIntMap<String>>> entryIterator = barcodeToScoresMap.entrySet().iterator();

            @Override
            public boolean hasNext() {
                return entryIterator.hasNext();
            }

            @Override
            public BarcodeScore next() {
                final Map.Entry<String, TObjectIntMap<String>> entry = entryIterator.next();
                final String barcode = entry.getKey();
                final TObjectIntMap<String> scores = entry.getValue();
                final BarcodeToReadCounts barcodeToReadCounts = new BarcodeToReadCounts();
                barcodeToReadCounts.setBarcode(barcode);
                // Copies every sample count for this construct into the record; returning true
                // keeps the traversal going.
                scores.forEachEntry(new TObjectIntProcedure<String>() {
                    @Override
                    public boolean execute(final String sampleBarcode, final int count) {
                        barcodeToReadCounts.setCount(sampleBarcode, count);
                        return true;
                    }
                });
                return barcodeToReadCounts;
            }
        };
    }

    @Override
    public void close() {
    }

    public List<Integer> getScoresForConstructBarcode(final String constructBarcode) {
        final List<Integer> scores = new ArrayList<>(this.barcodes.size());
        final TObjectIntMap<String> scoresMapForConstructBarcode = getScoresMapForConstructBarcode(constructBarcode);
        for (final String sampleBarcode : this.barcodes) {
            // A sample with no reads for this construct gets the map's no-entry value, which is 0
            // by default in Trove, so the list always has one entry per configured sample.
            scores.add(scoresMapForConstructBarcode.get(sampleBarcode));
        }
        return scores;
    }

    @Override
    public Integer getScore(final String constructBarcode, final String sampleBarcode) {
        final TObjectIntMap<String> scoresMapForConstructBarcode = getScoresMapForConstructBarcode(constructBarcode);
        if (scoresMapForConstructBarcode != null) {
            // An unseen sample yields the map's no-entry value boxed, not null.
            return scoresMapForConstructBarcode.get(sampleBarcode);
        }
        return null;
    }

    @Override
    public Map<String, Integer> getScoresBySampleForConstruct(final String constructBarcode) {
        final Map<String, Integer> result = new HashMap<>();
        // Every configured sample appears as a key, including those with no reads for the
        // construct.
        for (final String sampleBarcode : barcodes) {
            result.put(sampleBarcode, getScore(constructBarcode, sampleBarcode));
        }
        return result;
    }

    /**
     * On a miss, stores a new empty map so later increments hit it; read-only callers therefore
     * also register the construct.
     */
    private TObjectIntMap<String> getScoresMapForConstructBarcode(final String constructBarcode) {
        TObjectIntMap<String> scores = this.barcodeToScoresMap.get(constructBarcode);
        if (scores == null) {
            scores = new TObjectIntHashMap<>();
            this.barcodeToScoresMap.put(constructBarcode, scores);
        }
        return scores;
    }
}
