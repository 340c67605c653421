package org.tornenex.rnai.poolq.impl.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HairpinTempDatabaseTest {

    // 8-base reads with the hairpin at 0, so hairpins are cut to 8 bases.
    private final HairpinTempDatabase database = new HairpinTempDatabase(new ReadProcessor(8, 0, 0, 0, 8, 6));

    @AfterEach
    void tearDown() {
        database.prepareForRemoval();
    }

    @Test
    void oneBaseVariantsAndNsMapBackToTheirHairpin() {
        database.buildHairpinVariantDatabase(new HashSet<String>(Arrays.asList("AAAACCCCGG", "GGGGTTTT")), true);
        // Keys are truncated; values are the full hairpins.
        assertEquals(Collections.singletonList("AAAACCCCGG"), database.getHairpinsForHairpinVariant("AAAACCCC"));
        assertEquals(Collections.singletonList("AAAACCCCGG"), database.getHairpinsForHairpinVariant("AATACCCC"));
        assertEquals(Collections.singletonList("GGGGTTTT"), database.getHairpinsForHairpinVariant("GGGGTTTN"));
        assertTrue(database.getHairpinsForHairpinVariant("AATACCTC").isEmpty());
    }

    @Test
    void aVariantBetweenTwoHairpinsMapsToBothButAnOriginalOnlyToItself() {
        // AAAAAAAN is one base from the first two, CAAAAAAC from the last two; AAAAAAAC is one
        // base from AAAAAAAA too, but as an original it maps only to itself.
        database.buildHairpinVariantDatabase(new LinkedHashSet<String>(Arrays.asList("AAAAAAAA", "AAAAAAAC", "CAAAAAAA")), true);
        assertEquals(Arrays.asList("AAAAAAAA", "AAAAAAAC"), database.getHairpinsForHairpinVariant("AAAAAAAN"));
        assertEquals(Arrays.asList("AAAAAAAC", "CAAAAAAA"), database.getHairpinsForHairpinVariant("CAAAAAAC"));
        assertEquals(Collections.singletonList("AAAAAAAC"), database.getHairpinsForHairpinVariant("AAAAAAAC"));
    }

    @Test
    void aReadEqualToATruncatedHairpinMatchesOnlyThatHairpin() {
        // Cut to 8 bases, AAAAAAAC is one base from AAAAAAAA, so both are stored under its key.
        database.buildHairpinVariantDatabase(new LinkedHashSet<String>(Arrays.asList("AAAAAAAAGG", "AAAAAAACGG")), true);
        assertEquals(Collections.singletonList("AAAAAAACGG"), database.getHairpinsForHairpinVariant("AAAAAAAC"));
    }

    @Test
    void withoutErrorCorrectionOnlyExactHairpinsMatch() {
        database.buildHairpinVariantDatabase(Collections.singleton("AAAACCCC"), false);
        assertEquals(Collections.singletonList("AAAACCCC"), database.getHairpinsForHairpinVariant("AAAACCCC"));
        assertTrue(database.getHairpinsForHairpinVariant("AAAACCCN").isEmpty());
    }
}
