/*
 * Checks that ScoresFileWriterFactory picks the plain or the GCT scores writer from the output
 * file name, and that both write the same rows from a stub PoolQScores. Each row sums a hairpin's
 * per-barcode scores over the barcodes of each condition. Columns follow the order given by
 * getConditions.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.tornenex.rnai.poolq.api.PoolQScores;

class ScoresFileWritersTest {

    /**
     * Conditions listed x before y; x has barcodes CC and AA, y has GG. Hairpin H1 has ids a and
     * b; H2 has no read for CC.
     */
    private final PoolQScores scores = new PoolQScores() {
        public Collection<String> getHairpins() { return Arrays.asList("H1", "H2"); }
        public Collection<String> getHairpinIdsForHairpin(String hairpin) {
            return hairpin.equals("H1") ? Arrays.asList("a", "b") : Arrays.asList("c");
        }
        public Map<String, SortedSet<String>> getConditionToBarcodeMap() {
            // A HashMap, so the column order has to come from getConditions and not from this map.
            Map<String, SortedSet<String>> map = new HashMap<String, SortedSet<String>>();
            map.put("x", new TreeSet<String>(Arrays.asList("CC", "AA")));
            map.put("y", new TreeSet<String>(Arrays.asList("GG")));
            return map;
        }
        public List<String> getConditions() { return Arrays.asList("x", "y"); }
        public Map<String, Integer> getScoresByBarcodeForHairpin(String hairpin) {
            Map<String, Integer> map = new LinkedHashMap<String, Integer>();
            map.put("AA", hairpin.equals("H1") ? 1 : 3);
            if (hairpin.equals("H1"))
                map.put("CC", 2);
            map.put("GG", hairpin.equals("H1") ? 0 : 5);
            return map;
        }
        public Integer getMatchingHairpinReadCountForCondition(String condition) {
            return condition.equals("x") ? 6 : 0;
        }
    };

    @Test
    void plainAndGctScoresFilesAreChosenByName() {
        // H1 gives x = AA 1 + CC 2 = 3 and y = GG 0. H2 gives x = AA 3, with CC absent, and y = GG
        // 5. Ids are joined with commas.
        String body = "H1\ta,b\t3\t0\nH2\tc\t3\t5\n";
        // A name ending in .gct.txt still gets the plain header, so only the last extension
        // selects GCT.
        assertEquals("Hairpin Sequence\tHairpin IDs\tx\ty\n" + body, write(new ScoresFileWriterFactory().createScoresFileWriter("s.gct.txt")));
        // The extension match ignores case. The GCT header gives version 1.2, then the row and
        // column counts (here 2 hairpins by 2 conditions), then NAME and Description in place of
        // the first two headings.
        assertEquals("#1.2\n2\t2\nNAME\tDescription\tx\ty\n" + body, write(new ScoresFileWriterFactory().createScoresFileWriter("s.GCT")));
    }

    private String write(ScoresFileWriter writer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeScoresFile(scores, out);
        // toString decodes with the platform default charset, and the output here is plain ASCII.
        return out.toString();
    }
}
