/*
 * Checks ReferenceFileParser on in-memory text. Tab- and comma-separated lines are both read,
 * constructs keep their file order, and a repeated construct collects its ids in order. Each kind
 * of bad input raises its own ReferenceFileParserException subclass.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReferenceFileParserTest {

	/**
	 * Also used by ConditionsFileParserTest to feed text as UTF-8 bytes.
	 */
	static InputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, List<String>> parse(String text) throws IOException {
		return new ReferenceFileParser().parseMapFromStream(in(text));
	}

	@Test
	void keepsFileOrderAndEveryIdOfAConstruct() throws IOException {
		// " c2 " is trimmed, and the second TTTT line adds c2b to the first line's list.
		Map<String, List<String>> map = parse("TTTT\t c2 \nACGT\tc1a\nTTTT\tc2b\n");
		assertEquals(asList("TTTT", "ACGT"), asList(map.keySet().toArray()));
		assertEquals(asList("c2", "c2b"), map.get("TTTT"));
	}

	@Test
	void rejectsBadLines() {
		ReferenceFileParserException e = assertThrows(ReferenceFileParserException.BadConstructException.class, () -> parse("ACGT,c1\nACNT,c2\n"));
		assertEquals("Error parsing reference file (line 2): Construct 'ACNT' is not a valid DNA sequence", e.getMessage());
		assertThrows(ReferenceFileParserException.BadConstructIdException.class, () -> parse("ACGT, \n"));
		// One id on two constructs is rejected, though one construct with several ids is accepted
		// above.
		assertThrows(ReferenceFileParserException.DuplicateConstructIdMappingException.class, () -> parse("ACGT,c1\nTTTT,c1\n"));
		assertThrows(ReferenceFileParserException.IncorrectNumberOfColumnsException.class, () -> parse("ACGT,c1\nTTTT,c2,x\n"));
		// Both too many columns and too few are rejected.
		assertThrows(ReferenceFileParserException.IncorrectNumberOfColumnsException.class, () -> parse("ACGT\n"));
		assertThrows(ReferenceFileParserException.EmptyReferenceFileException.class, () -> parse(""));
	}
}
