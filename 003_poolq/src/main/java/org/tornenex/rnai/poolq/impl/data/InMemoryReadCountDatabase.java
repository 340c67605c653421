/*
 * Counts reads per hairpin and barcode in memory with nested Trove maps, creating a hairpin's
 * inner map on first use. Lookups go through the same create-on-miss helper, so querying an unseen
 * hairpin adds an empty entry that then appears during iteration. The barcode list given at
 * construction fixes which barcodes, and in what order, the per-hairpin score methods report;
 * iteration reports only barcodes actually counted.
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

import org.tornenex.rnai.poolq.api.HairpinScore;

public class InMemoryReadCountDatabase implements ReadCountDatabase {

    /**
     * Defines the set and order of barcodes in getScoresForHairpin and
     * getScoresByBarcodeForHairpin.
     */
    private final List<String> barcodes;
    private final TMap<String,TObjectIntMap<String>> hairpinToScoresMap = new THashMap<String,TObjectIntMap<String>>();

    public InMemoryReadCountDatabase(List<String> barcodes) {
        this.barcodes = barcodes;
    }

    @Override
    public void countHairpinAndBarcode(String hairpin, String barcode) {
        TObjectIntMap<String> scoresMap = getScoresMapForHairpin(hairpin);
        // Adds 1 to an existing count, or stores 1 if the barcode is new for this hairpin.
        scoresMap.adjustOrPutValue(barcode, 1, 1);
    }

    @Override
    public Iterator<HairpinScore> iterator() {

        // Each next() builds a fresh HairpinToReadCounts holding the hairpin and its counted
        // barcodes.
        return new ReadOnlyIterator<HairpinScore>() {

            private final Iterator<Map.Entry<String, TObjectIntMap<String>>> entryIterator = hairpinToScoresMap.entrySet().iterator();

            @Override
            public boolean hasNext() {
                return entryIterator.hasNext();
            }

            @Override
            public HairpinScore next() {
                final Map.Entry<String, TObjectIntMap<String>> entry = entryIterator.next();
                final String hairpin = entry.getKey();
                final TObjectIntMap<String> hairpinScores = entry.getValue();
                final HairpinToReadCounts hairpinToReadCounts = new HairpinToReadCounts();
                hairpinToReadCounts.setHairpin(hairpin);
                hairpinScores.forEachEntry(new TObjectIntProcedure<String>() {
                    @Override
                    public boolean execute(String barcode, int count) {
                        // setCount overwrites, so each barcode's count is copied once as it
                        // stands.
                        hairpinToReadCounts.setCount(barcode, count);
                        return true;
                    }
                });
                return hairpinToReadCounts;
            }

        };
    }

    public List<Integer> getScoresForHairpin(String hairpin) {
        List<Integer> scores = new ArrayList<Integer>(barcodes.size());
        TObjectIntMap<String> scoresMap = getScoresMapForHairpin(hairpin);
        for (String barcode : barcodes) {
            // A barcode never counted for this hairpin gives the map's no-entry value, 0 by
            // default.
            scores.add(scoresMap.get(barcode));
        }
        return scores;
    }

    @Override
    public Integer getScoreForHairpinAndBarcode(String hairpin, String barcode) {
        TObjectIntMap<String> map = getScoresMapForHairpin(hairpin);
        if (map != null)
            return map.get(barcode);
        else
            return null;
    }

    @Override
    public Map<String, Integer> getScoresByBarcodeForHairpin(String hairpin) {
        Map<String,Integer> scoresByBarcode = new HashMap<String, Integer>();
        // Every configured barcode gets an entry, uncounted ones at the no-entry value; barcodes
        // counted but not in the list are left out.
        for (String barcode : barcodes) {
            scoresByBarcode.put(barcode, getScoreForHairpinAndBarcode(hairpin, barcode));
        }
        return scoresByBarcode;
    }

    private TObjectIntMap<String> getScoresMapForHairpin(String hairpin) {
        // Creates and stores an empty inner map on a miss, so callers always get a map.
        TObjectIntMap<String> scoresMap = hairpinToScoresMap.get(hairpin);
        if (scoresMap == null) {
            scoresMap = new TObjectIntHashMap<String>();
            hairpinToScoresMap.put(hairpin, scoresMap);
        }
        return scoresMap;
    }

}
