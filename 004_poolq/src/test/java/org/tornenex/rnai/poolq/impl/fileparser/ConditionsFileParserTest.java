/*
 * Checks ConditionsFileParser on in-memory text. Barcodes keep their file order, with barcodes and
 * conditions trimmed, and each kind of bad input raises its own ConditionsFileParserException
 * subclass.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionsFileParserTest {

	static Map<String, String> parse(String text) throws IOException {
		return new ConditionsFileParser().parseBarcodeToConditionMapFromInputStream(ReferenceFileParserTest.in(text));
	}

	@Test
	void keepsFileOrderOfTrimmedBarcodes() throws IOException {
		Map<String, String> map = parse("TTTT, condB\n ACGT ,condA\n");
		// Comparing the key set as a list requires the map to keep insertion order.
		assertEquals(asList("TTTT", "ACGT"), asList(map.keySet().toArray()));
		assertEquals("condB", map.get("TTTT"));
	}

	@Test
	void rejectsBadLines() {
		ConditionsFileParserException e = assertThrows(ConditionsFileParserException.BadBarcodeException.class, () -> parse("ACGT,a\nACNT,b\n"));
		// ACNT is on the second line, so line numbers count from 1.
		assertEquals(2, e.getLineNumber());
		assertThrows(ConditionsFileParserException.DuplicateBarcodeException.class, () -> parse("ACGT,a\nACGT,b\n"));
		// Lengths 4 and 5 are mixed here, so every barcode must have the same length.
		assertThrows(ConditionsFileParserException.VariableBarcodeLengthException.class, () -> parse("ACGT,a\nACGTA,b\n"));
		assertThrows(ConditionsFileParserException.IncorrectNumberOfColumnsException.class, () -> parse("ACGT,a\nTTTT\n"));
		assertThrows(ConditionsFileParserException.EmptyConditionsFileException.class, () -> parse(""));
	}
}
