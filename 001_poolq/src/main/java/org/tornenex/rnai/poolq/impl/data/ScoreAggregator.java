/*
 * Sums per-sample scores into per-condition scores using a fixed map from each condition to its
 * sample barcodes. Both public methods share one summing step; one covers every condition in the
 * map, the other returns a list in the caller's condition order.
 */
package org.tornenex.rnai.poolq.impl.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public class ScoreAggregator {

    private final Map<String, SortedSet<String>> conditionBarcodeMap;

    public ScoreAggregator(Map<String, SortedSet<String>> conditionBarcodeMap) {
        this.conditionBarcodeMap = conditionBarcodeMap;
    }

    public Map<String, Integer> getScoresByCondition(Map<String, Integer> scoresBySample) {
        Map<String, Integer> scoreByCondition = new HashMap<String, Integer>();

        for(String condition : conditionBarcodeMap.keySet()) {
            scoreByCondition.put(condition, getScoreForCondition(scoresBySample, condition));
        }

        return scoreByCondition;
    }

    public List<Integer> getScoresListByCondition(Map<String, Integer> scoreBySampleBarcode, List<String> conditions) {
        List<Integer> scoreForConditions = new ArrayList<Integer>(conditions.size());

        for(String condition : conditions) {
            scoreForConditions.add(getScoreForCondition(scoreBySampleBarcode, condition));
        }

        return scoreForConditions;
    }

    /**
     * Samples missing from the score map add nothing, e.g. barcodes {a, b, c} with scores a=2 and
     * c=5 give 7. The condition must be a key of conditionBarcodeMap.
     */
    private int getScoreForCondition(Map<String, Integer> scoresBySample, String condition) {
        SortedSet<String> barcodesForCondition = conditionBarcodeMap.get(condition);
        int score = 0;
        for(String barcode : barcodesForCondition) {
            if(scoresBySample.get(barcode) != null) {
                score += scoresBySample.get(barcode);
            }
        }
        return score;
    }
}
