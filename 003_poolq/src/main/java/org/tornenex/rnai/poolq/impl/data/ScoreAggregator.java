/*
 * Sums per-barcode scores into per-condition totals, using a fixed map from each condition to its
 * set of barcodes. Both public methods delegate to getScoreForCondition. One returns a map over
 * every condition in the map, and the other returns a list in the caller's order.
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

    public Map<String, Integer> getScoresByCondition(Map<String, Integer> barcodeScores) {
        Map<String, Integer> scoresByCondition = new HashMap<String, Integer>();
        for (String condition : conditionBarcodeMap.keySet()) {
            int score = getScoreForCondition(barcodeScores, condition);
            scoresByCondition.put(condition, score);
        }
        return scoresByCondition;
    }

    public List<Integer> getScoresListByCondition(Map<String, Integer> barcodeScores, List<String> conditions) {
        List<Integer> scores = new ArrayList<Integer>(conditions.size());
        for (String condition : conditions)
            scores.add(getScoreForCondition(barcodeScores, condition));
        return scores;
    }

    private int getScoreForCondition(Map<String, Integer> barcodeScores, String condition) {
        int conditionScore = 0;
        // Each condition must be a key of conditionBarcodeMap, since its barcode set is iterated
        // directly. Barcodes missing from barcodeScores add nothing, so a condition with barcodes
        // {AC, GT} and scores {AC=3} totals 3.
        for (String barcode : conditionBarcodeMap.get(condition)) {
            Integer score = barcodeScores.get(barcode);
            if (score != null)
                conditionScore += barcodeScores.get(barcode);
        }
        return conditionScore;
    }
}
