/*
 * Checks how ReadProcessor slices the barcode and hairpin out of a read, cuts the hairpin when
 * reads are shorter than it, checks read length with its error message, and counts Ns. Each test
 * builds a processor from read length, barcode start and length, hairpin start and length, and
 * minimum hairpin length.
 */
package org.tornenex.rnai.poolq.impl.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReadProcessorTest {

    @Test
    void slicesBarcodeAndHairpinAtTheGivenIndexes() {
        // read length 12, barcode 2 at 1, hairpin 6 at 4, minimum 3
        ReadProcessor processor = new ReadProcessor(12, 1, 2, 4, 6, 3);
        // Indexes 1 to 2 of ACGTTTAAACCC give CG, and indexes 4 to 9 give TTAAAC.
        assertEquals("CG", processor.getBarcodeFromRead("ACGTTTAAACCC"));
        assertEquals("TTAAAC", processor.getHairpinFromRead("ACGTTTAAACCC"));
        // Hairpins longer than 6 bases are cut to 6, while the 3-base GGG is already shorter and
        // is kept whole.
        assertEquals("GGGGGG", processor.truncateHairpin("GGGGGGGG"));
        assertEquals("GGG", processor.truncateHairpin("GGG"));
    }

    @Test
    void readsShorterThanTheHairpinTruncateItDownToTheMinimum() {
        // 30-base reads with the hairpin at 16 leave 14 bases of a 20-base hairpin.
        ReadProcessor processor = new ReadProcessor(30, 0, 4, 16, 20, 14);
        // 30 − 16 leaves 14 bases, so the 20-base hairpin is cut to its first 14.
        assertEquals("ACGTACGTACGTAC", processor.truncateHairpin("ACGTACGTACGTACGTACGT"));
        assertTrue(processor.isReadLongEnough("AAAACCCCCCCCCCCCACGTACGTACGTAC"));

        // A minimum above what the read leaves wins, so the nominal reads become too short.
        ReadProcessor strict = new ReadProcessor(30, 0, 4, 16, 20, 20);
        assertFalse(strict.isReadLongEnough("AAAACCCCCCCCCCCCACGTACGTACGTAC"));
        ReadTooShortException e = assertThrows(ReadTooShortException.class,
                () -> strict.assertReadIsLongEnough("AAAACCCCCCCCCCCCACGTACGTACGTAC"));
        assertEquals("Read 'AAAACCCCCCCCCCCCACGTACGTACGTAC'\nis too short to capture barcode and hairpin. "
                + "Read length is 30, required length is 36.", e.getMessage());
    }

    @Test
    void countsNsUpToTheLimit() {
        ReadProcessor processor = new ReadProcessor(10, 0, 2, 2, 8, 8);
        // Only upper-case N is counted, so ANCNn gives two.
        assertEquals(2, processor.getNCount("ANCNn"));
        // The comparison is strict: one N is fewer than 2, but two Ns are not.
        assertTrue(processor.hasFewerThanKNs("ACGNT", 2));
        assertFalse(processor.hasFewerThanKNs("NCGNT", 2));
    }
}
