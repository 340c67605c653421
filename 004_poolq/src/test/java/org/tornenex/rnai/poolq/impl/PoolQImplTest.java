/*
 * Runs PoolQImpl on small reads files built by TestArgs and checks each output file against counts
 * traced by hand. Most tests start from the same thirteen-read example and change one option. The
 * options changed are exact matching, ambiguous scoring, match length, start indexes with file
 * type, non-PF reads, short-read skipping and the unexpected-sequence threshold.
 */
package org.tornenex.rnai.poolq.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.rnai.poolq.api.ReadTooShortException;
import org.tornenex.rnai.poolq.api.ReadsFileType;

/**
 * Runs 004's PoolQImpl the way PoolQGui does: one reads file, the window's defaults (sample
 * barcode at 0, construct barcode at 16, match length 21) and the option the test changes.
 */
class PoolQImplTest {

	/**
	 * Twelve filler bases after a 4-base sample barcode put the construct barcode at 16.
	 */
	static final String F = "TTTTTTTTTTTT";
	static final String R1 = "AAAAACCCCCGGGGGTTTTT";
	/**
	 * R1 and R2 show up as references c1 and c2. From the results, ACGT and GGCC map to condA and
	 * TGCA maps to condB.
	 */
	static final String R2 = "ACGTACGTACGTACGTACGT";

	@TempDir
	Path dir;

	/** 13 reads: 12 counted (one has an N in its sample barcode), 8 matching, 1 with a mismatch. */
	TestArgs example() throws IOException {
		// The NCGT read is not counted. AAAA has no condition, so its R2 read matches but is
		// listed among unknown sample barcodes. The R1 read ending in A is one base from R1. The
		// TGCA read ending in CA is one base from both c4 and c5, so by default it matches
		// neither.
		return new TestArgs(dir, "reads.fastq",
				"ACGT" + F + R1, "ACGT" + F + R1, "ACGT" + F + R1, "TGCA" + F + R1, "GGCC" + F + R2, "GGCC" + F + R2,
				"ACGT" + F + "AAAAACCCCCGGGGGTTTTA", "ACGT" + F + "GATTACAGATTACAGATTAC", "ACGT" + F + "GATTACAGATTACAGATTAC",
				"AAAA" + F + R2, "AAAA" + F + "CCCCCCCCCCAAAAAAAAAA", "NCGT" + F + R1, "TGCA" + F + "GGGGGGGGGGAAAAAAAACA");
	}

	static String[] lines(String file) throws IOException {
		return TestArgs.read(file).split("\n");
	}

	@Test
	void runWritesScoresQualityLogNormalizedBarcodeAndUnexpectedFiles() throws IOException {
		TestArgs args = example();
		// The three optional outputs are switched on by giving them paths.
		args.logNormalized = dir.resolve("lognorm.txt").toString();
		args.barcodeScores = dir.resolve("barcode-scores.txt").toString();
		args.unexpected = dir.resolve("unexpected-sequence.txt").toString();
		new PoolQImpl().runPoolQ(args);

		// R1 scores 4 in condA: three exact reads plus the mismatch. R2's two GGCC reads go to
		// condA. c3a and c3b share one barcode and so share one row.
		assertEquals("Construct Barcode\tConstruct IDs\tcondA\tcondB\n"
				+ R1 + "\tc1\t4\t1\n" + R2 + "\tc2\t2\t0\nCATGCATGCATGCATGCATG\tc3a,c3b\t0\t0\n"
				+ "GGGGGGGGGGAAAAAAAAAA\tc4\t0\t0\nGGGGGGGGGGAAAAAAAACC\tc5\t0\t0\n", TestArgs.read(args.scores));

		String quality = TestArgs.read(args.quality);
		// The 8 matching reads include the AAAA read carrying R2.
		assertTrue(quality.startsWith("Total reads:\t\t\t12\nMatching reads:\t\t\t8\n1-Base mismatch reads:\t\t\t1\n"), quality);
		// 7 reads match both a construct and a known sample barcode, and 7 out of 12 gives 58.33.
		assertTrue(quality.contains("Overall % Match: (Construct+Sample Barcode)/total reads:\t\t\t58.33\n"), quality);
		// The columns are matching reads, total reads and percent: ACGT has 6 reads, 4 of them
		// matching, giving 66.67.
		assertTrue(quality.contains("ACGT\tcondA\t4\t6\t66.67\t"), quality);
		// TGCA's second read is the ambiguous one, so only 1 of its 2 reads matches.
		assertTrue(quality.contains("TGCA\tcondB\t1\t2\t50.00\t"), quality);
		assertTrue(quality.contains("GGCC\tcondA\t2\t2\t100.00\t"), quality);
		assertTrue(quality.contains("Read counts for sample barcodes without associated conditions:\nAAAA\t2\n"), quality);
		assertTrue(quality.endsWith("Construct barcodes matching multiple construct IDs:\nCATGCATGCATGCATGCATG:\tc3a\tc3b\n"), quality);

		// log2(1 + 1e6 * count / matching reads of the condition): condA has 6, condB 1
		String[] r1 = lines(args.logNormalized)[1].split("\t");
		// condA gives log2(1 + 1e6·4/6) ≈ 19.3466, and condB gives log2(1 + 1e6·1/1) ≈ 19.9316.
		assertEquals(19.34660823264396, Double.parseDouble(r1[2]), 1e-9);
		assertEquals(19.931570012018494, Double.parseDouble(r1[3]), 1e-9);

		String[] barcodeScores = lines(args.barcodeScores);
		// Here the sample barcode columns come in sorted order, unlike in the unexpected sequence
		// report below.
		assertEquals("Construct Barcode\tConstruct IDs\tACGT\tGGCC\tTGCA", barcodeScores[0]);
		assertEquals(R1 + "\tc1\t4\t0\t1", barcodeScores[1]);
		assertEquals(R2 + "\tc2\t0\t2\t0", barcodeScores[2]);

		// The two unmatched ACGT reads and the ambiguous TGCA read are listed with empty ID
		// columns, since no platform reference is set. The AAAA read with an unknown construct
		// barcode is counted under unexpected barcodes.
		assertEquals("Sequence\tTotal\tACGT\tTGCA\tGGCC\tConstruct IDs\n"
				+ "GATTACAGATTACAGATTAC\t2\t2\t0\t0\t\nGGGGGGGGGGAAAAAAAACA\t1\t0\t1\t0\t\n\n"
				+ "Unexpected Barcode\tUnexpected Sequence Count\nAAAA\t1\n", TestArgs.read(args.unexpected));
	}

	@Test
	void exactMatchCountsNoMismatchedRead() throws IOException {
		TestArgs args = example();
		args.exactMatch = true;
		new PoolQImpl().runPoolQ(args);
		// The mismatched read no longer counts, so condA falls from 4 to 3.
		assertEquals(R1 + "\tc1\t3\t1", lines(args.scores)[1]);
		assertTrue(TestArgs.read(args.quality).startsWith("Total reads:\t\t\t12\nMatching reads:\t\t\t7\n1-Base mismatch reads:\t\t\t0\n"));
	}

	@Test
	void ambiguousMatchesCountForEveryCandidate() throws IOException {
		TestArgs args = example();
		args.ambiguous = true;
		new PoolQImpl().runPoolQ(args);
		String[] scores = lines(args.scores);
		// The ambiguous TGCA read now counts once for c4 and once for c5.
		assertEquals("GGGGGGGGGGAAAAAAAAAA\tc4\t0\t1", scores[4]);
		assertEquals("GGGGGGGGGGAAAAAAAACC\tc5\t0\t1", scores[5]);
		// That read counts twice, so TGCA's 3 matches exceed its 2 reads.
		assertTrue(TestArgs.read(args.quality).contains("TGCA\tcondB\t3\t2\t150.00\t"));
	}

	@Test
	void shorterMatchLengthTruncatesReferenceBarcodes() throws IOException {
		TestArgs args = example();
		// Reference and read barcodes are compared on their first 18 bases only.
		args.matchLength = 18;
		new PoolQImpl().runPoolQ(args);
		String quality = TestArgs.read(args.quality);
		// the mismatch sits past base 18, and c4 and c5 now share a barcode
		assertTrue(quality.startsWith("Total reads:\t\t\t12\nMatching reads:\t\t\t8\n1-Base mismatch reads:\t\t\t0\n"), quality);
		assertTrue(quality.contains("Construct barcodes matching multiple construct IDs:\nGGGGGGGGGGAAAAAAAA:\tc4\tc5\n"), quality);
		assertEquals(R1 + "\tc1\t4\t1", lines(args.scores)[1]);
	}

	@Test
	void startIndexesAndReadsFileTypeLocateTheBarcodes() throws IOException {
		// one read a line in a .txt file, which AUTO would take for FASTQ
		TestArgs args = new TestArgs(dir, "reads.txt", "GGACGT" + R1, "GGTGCA" + R2, "GGTGCA" + R2);
		// RAW reads the file as one read per line.
		args.readsFileType = ReadsFileType.RAW;
		// These reads have no 12-base filler, so the sample barcode sits at 2 and the construct
		// barcode at 6.
		args.sampleStart = 2;
		args.constructStart = 6;
		new PoolQImpl().runPoolQ(args);
		String[] scores = lines(args.scores);
		// The ACGT read counts for condA and the TGCA reads for condB.
		assertEquals(R1 + "\tc1\t1\t0", scores[1]);
		assertEquals(R2 + "\tc2\t0\t2", scores[2]);
	}

	@Test
	void nonPfReadsAreCountedOnlyWhenIncluded() throws IOException {
		String quality = "IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII";
		// The SAM flags are 4 and 516. 516 adds 512, the flag for a read that fails quality
		// checks, so r2 is not PF.
		TestArgs args = new TestArgs(dir, "reads.sam", "@HD\tVN:1.0",
				"r1\t4\t*\t0\t0\t*\t*\t0\t0\tACGT" + F + R1 + "\t" + quality,
				"r2\t516\t*\t0\t0\t*\t*\t0\t0\tACGT" + F + R1 + "\t" + quality);
		new PoolQImpl().runPoolQ(args);
		assertEquals(R1 + "\tc1\t1\t0", lines(args.scores)[1]);
		args.nonPf = true;
		new PoolQImpl().runPoolQ(args);
		// With non-PF reads included, both reads count.
		assertEquals(R1 + "\tc1\t2\t0", lines(args.scores)[1]);
	}

	@Test
	void shortReadsFailUpFrontUnlessSkipped() throws IOException {
		// The first read leaves only 14 bases after position 16.
		TestArgs args = new TestArgs(dir, "reads.fastq", "ACGT" + F + "AAAAACCCCCGGGG", "ACGT" + F + R1);
		ReadTooShortException e = assertThrows(ReadTooShortException.class, () -> new PoolQImpl().runPoolQ(args));
		// The error suggests the match length that the short read could hold.
		assertTrue(e.getMessage().endsWith("--construct-barcode-match-length 14."), e.getMessage());

		args.skipShortReads = true;
		new PoolQImpl().runPoolQ(args);
		assertEquals(R1 + "\tc1\t1\t0", lines(args.scores)[1]);
		// The short read is skipped and left out of the total.
		assertTrue(TestArgs.read(args.quality).startsWith("Total reads:\t\t\t1\n"));
	}

	@Test
	void unexpectedSequenceThresholdDropsRareSequences() throws IOException {
		TestArgs args = example();
		args.unexpected = dir.resolve("unexpected-sequence.txt").toString();
		// per 10 million reads: 2 of 12 reads is 1,666,667 and 1 of 12 is 833,333
		args.unexpectedThreshold = 1000000;
		new PoolQImpl().runPoolQ(args);
		String[] unexpected = lines(args.unexpected);
		assertEquals("GATTACAGATTACAGATTAC\t2\t2\t0\t0\t", unexpected[1]);
		// Only the 2-read sequence passes the threshold, so the blank line that separates the
		// report's two sections comes right after it.
		assertEquals("", unexpected[2]);
	}
}
