/*
 * Runs PoolQDataImpl end to end on four in-memory reads and checks that reads skipped as too short
 * are tallied in their own quality figure, not in the read total. The inputs helper builds an
 * anonymous PoolQDataInputs with one hairpin and one barcode condition. It wraps the read list in
 * a ReadsIterable whose read length comes from the first read.
 */
package org.tornenex.rnai.poolq.impl.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.api.QualityReportData;
import org.tornenex.rnai.poolq.api.ReadsIterable;

class PoolQDataImplTest {

    @Test
    void skippedShortReadsAreCountedApartFromTheReads() {
        // The read length is 12, from the first read, and barcode plus hairpin (4 + 8) fill it
        // exactly. AAAACCC and CC fall short and are skipped. AAAACCCCCCCC matches CCCCCCCC, while
        // AAAAGGGGGGGG is counted but its hairpin GGGGGGGG is not in the map.
        PoolQDataImpl data = new PoolQDataImpl(inputs(Arrays.asList("AAAACCCCCCCC", "AAAACCC", "AAAAGGGGGGGG", "CC")));
        QualityReportData quality = data.runPoolQ().getQualityReportData();
        // The quality data is taken from the run's result before close is called.
        data.close();
        assertEquals(2, quality.getNumberOfReads());
        assertEquals(1, quality.getNumberOfMatchingReads());
        assertEquals(2, quality.getNumberOfSkippedShortReads());
    }

    /**
     * Barcode AAAA at 0, hairpin CCCCCCCC at 4, short reads skipped, exact matches only.
     */
    private static PoolQDataInputs inputs(final List<String> reads) {
        final Map<String, List<String>> hairpins = new LinkedHashMap<String, List<String>>();
        hairpins.put("CCCCCCCC", Collections.singletonList("c"));
        final Map<String, String> conditions = Collections.singletonMap("AAAA", "cond");
        return new PoolQDataInputs() {
            public Map<String, List<String>> getHairpinToHairpinIdsMap() { return hairpins; }
            public Map<String, List<String>> getPlatformHairpinToHairpinIdsMap() { return Collections.emptyMap(); }
            public Map<String, String> getBarcodeToConditionMap() { return conditions; }
            public ReadsIterable getReadsIterable() {
                return new ReadsIterable() {
                    // Because the length is taken from the first read, the first read must be full
                    // length; here it gives 12.
                    public int getReadLength() { return reads.get(0).length(); }
                    // Each call iterates a fresh copy, so every pass starts again at the first
                    // read.
                    public Iterator<String> iterator() { return new ArrayList<String>(reads).iterator(); }
                };
            }
            public int getBarcodeStartIndex() { return 0; }
            public int getBarcodeLength() { return 4; }
            public int getHairpinStartIndex() { return 4; }
            public int getHairpinLength() { return 8; }
            public int getMinHairpinLength() { return 8; }
            public boolean requireExactMatch() { return true; }
            public boolean scoreAmbiguousMatches() { return false; }
            public boolean skipShortReads() { return true; }
        };
    }
}
