/*
 * Checks which reference constructs ConstructTempDatabase returns for a construct key. With
 * variants built, it returns every construct one substitution away, in set order, but an exact key
 * gives only its own construct. Without variants, only the truncated constructs themselves are
 * keys.
 */
package org.tornenex.rnai.poolq.impl.data;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;
import org.tornenex.rnai.poolq.impl.reads.FixedReadProcessor;

class ConstructTempDatabaseTest {

	static final String C4 = "GGGGGGGGGGAAAAAAAAAA";
	static final String C5 = "GGGGGGGGGGAAAAAAAACC";
	/**
	 * All three share their first 18 bases and differ only in the last two: AA, CC and AC.
	 */
	static final String C6 = "GGGGGGGGGGAAAAAAAAAC";

	@Test
	void variantsMapToEveryConstructOneSubstitutionAwayButAnExactKeyOnlyToItself() {
		try (ConstructTempDatabase database = new ConstructTempDatabase(new FixedReadProcessor(0, 4, 4, 20))) {
			database.buildConstructVariantDatabase(new LinkedHashSet<>(asList(C4, C5, C6)), true);
			// The N at index 18 is one substitution from C5 (CC) and C6 (AC) but two from C4 (AA).
			assertEquals(asList(C5, C6), database.getConstructBarcodesForVariant("GGGGGGGGGGAAAAAAAANC"));
			// C4 is also one substitution from C6, but an exact key wins
			assertEquals(asList(C4), database.getConstructBarcodesForVariant(C4));
			// Ending CA, the key is one substitution from C4 and C5 and two from C6.
			assertEquals(asList(C4, C5), database.getConstructBarcodesForVariant("GGGGGGGGGGAAAAAAAACA"));
			assertEquals(Collections.emptyList(), database.getConstructBarcodesForVariant("TTTTTTTTTTTTTTTTTTTT"));
		}
		// matched on 18 bases, the key is exact for C4 alone
		try (ConstructTempDatabase database = new ConstructTempDatabase(new FixedReadProcessor(0, 4, 4, 18))) {
			database.buildConstructVariantDatabase(new LinkedHashSet<>(asList(C4, "GGGGGGGGGGAAAAAAACAA")), true);
			assertEquals(asList(C4), database.getConstructBarcodesForVariant("GGGGGGGGGGAAAAAAAA"));
		}
	}

	@Test
	void withoutVariantsOnlyTheTruncatedConstructsAreKeys() {
		try (ConstructTempDatabase database = new ConstructTempDatabase(new FixedReadProcessor(0, 4, 4, 18))) {
			database.buildConstructVariantDatabase(new LinkedHashSet<>(asList(C4, C5)), false);
			// C4 and C5 truncate to the same 18 bases, so that one key returns both.
			assertEquals(asList(C4, C5), database.getConstructBarcodesForVariant("GGGGGGGGGGAAAAAAAA"));
			assertEquals(Collections.emptyList(), database.getConstructBarcodesForVariant("GGGGGGGGGGAAAAAAAC"));
		}
	}
}
