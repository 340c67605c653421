/*
 * Counts co-occurrences in nested hash maps: construct barcode to a map of sample barcode to int
 * count. increment adds one to a pair. The getters read the counts, taking the constructor's
 * barcode list as the sample set for per-construct results. iterator builds a BarcodeToReadCounts
 * for each construct on demand. Every lookup goes through getScoresMapForConstructBarcode, which
 * creates and stores an empty map for an unseen construct, so reads also add entries.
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

public final class InMemoryCoocurrenceDatabase implements CoocurrenceDatabase {
    /**
     * Sample barcodes that give per-construct results their keys and order; the caller's list
     * reference is kept as passed.
     */
    private final List<String> barcodes;
    private final TMap<String, TObjectIntMap<String>> barcodeToScoresMap = new THashMap<String, TObjectIntMap<String>>();

    public InMemoryCoocurrenceDatabase(List<String> barcodes) {
        this.barcodes = barcodes;
    }

    @Override
    public void increment(String constructBarcode, String sampleBarcode) {
        TObjectIntMap<String> map = getScoresMapForConstructBarcode(constructBarcode);
        // Adds 1 to an existing count or puts 1 for a sample not seen before with this construct.
        map.adjustOrPutValue(sampleBarcode, 1, 1);
    }

    @Override
    public Iterator<BarcodeScore> iterator() {
        return new ReadOnlyIterator<BarcodeScore>() {
            private final Iterator<Map.Entry<String, TObjectIntMap<String>>> entryIterator = barcodeToScoresMap.entrySet().iterator();

            @Override
            public boolean hasNext() {
                return entryIterator.hasNext();
            }

            @Override
            public BarcodeScore next() {
                // Each call builds a new BarcodeToReadCounts from the current counts, so changing
                // it leaves stored counts alone; constructs added by lookups appear with no sample
                // counts.
                Map.Entry<String, TObjectIntMap<String>> entry = entryIterator.next();
                final String barcode = entry.getKey();
                final TObjectIntMap<String> scores = entry.getValue();
                final BarcodeToReadCounts barcodeToReadCounts = new BarcodeToReadCounts();
                barcodeToReadCounts.setBarcode(barcode);
                scores.forEachEntry(new TObjectIntProcedure<String>() {
                    @Override
                    public boolean execute(String sampleBarcode, int count) {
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

    public List<Integer> getScoresForConstructBarcode(String constructBarcode) {
        List<Integer> scores = new ArrayList<Integer>(barcodes.size());
        TObjectIntMap<String> scoresMap = getScoresMapForConstructBarcode(constructBarcode);
        for (String sampleBarcode : barcodes) {
            // An unseen sample gets the map's no-entry value, 0 for a default TObjectIntHashMap,
            // rather than null.
            scores.add(scoresMap.get(sampleBarcode));
        }
        return scores;
    }

    @Override
    public Integer getScore(String constructBarcode, String sampleBarcode) {
        TObjectIntMap<String> scoresMap = getScoresMapForConstructBarcode(constructBarcode);
        if (scoresMap != null) {
            // The int count, or the no-entry value for an unseen sample, is boxed to Integer.
            return scoresMap.get(sampleBarcode);
        }
        return null;
    }

    @Override
    public Map<String, Integer> getScoresBySampleForConstruct(String constructBarcode) {
        // Every listed sample gets an entry, even with no count; samples counted but absent from
        // the list are left out, and the returned map is a new mutable HashMap.
        Map<String, Integer> scores = new HashMap<String, Integer>();
        for (String sampleBarcode : barcodes) {
            scores.put(sampleBarcode, getScore(constructBarcode, sampleBarcode));
        }
        return scores;
    }

    private TObjectIntMap<String> getScoresMapForConstructBarcode(String constructBarcode) {
        TObjectIntMap<String> scores = barcodeToScoresMap.get(constructBarcode);
        if (scores == null) {
            scores = new TObjectIntHashMap<String>();
            barcodeToScoresMap.put(constructBarcode, scores);
        }
        return scores;
    }
}
