/*
 * Implements PoolQArgs with each getter returning a public field, so a test builds one, changes
 * fields and passes it on. The constructor writes the reads, reference and conditions inputs into
 * the given directory through write. It turns the reads into records with fastq when the file name
 * asks for it. read loads an output back as one string for assertions.
 */
package org.tornenex.rnai.poolq.impl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tornenex.rnai.poolq.PoolQConstants;
import org.tornenex.rnai.poolq.api.PoolQArgs;
import org.tornenex.rnai.poolq.api.ReadsFileType;

/**
 * The arguments PoolQGui hands to PoolQImpl, starting from the window's defaults, plus the small
 * input files the tests write.
 */
public class TestArgs implements PoolQArgs {
	/**
	 * reads, reference and conditions are set by the constructor, and scores and quality get
	 * paths; the other three outputs stay null until a test assigns them.
	 */
	public String reads, reference, conditions, scores, quality, logNormalized, barcodeScores, unexpected;
	public int unexpectedThreshold = PoolQConstants.DEFAULT_UNEXPECTED_SEQUENCE_REPORT_THRESHOLD;
	public boolean exactMatch, nonPf, ambiguous, skipShortReads;
	public ReadsFileType readsFileType = ReadsFileType.AUTO;
	public int sampleStart = PoolQConstants.DEFAULT_SAMPLE_BARCODE_START_INDEX;
	public int constructStart = PoolQConstants.DEFAULT_CONSTRUCT_BARCODE_START_INDEX;
	public int matchLength = 21;

	/** Reads file as named, reference and conditions of the shared example, outputs in dir. */
	public TestArgs(Path dir, String readsName, String... reads) throws IOException {
		// A name containing ".fastq" gets four-line FASTQ records from fastq; any other name gets
		// one line per given read.
		this.reads = write(dir.resolve(readsName), readsName.contains(".fastq") ? fastq(reads) : reads);
		// Two ids share one construct (c3a, c3b), and c4 and c5 differ only in their last two
		// bases; the conditions below map two barcodes to condA.
		reference = write(dir.resolve("reference.csv"), "AAAAACCCCCGGGGGTTTTT,c1", "ACGTACGTACGTACGTACGT,c2",
				"CATGCATGCATGCATGCATG,c3a", "CATGCATGCATGCATGCATG,c3b", "GGGGGGGGGGAAAAAAAAAA,c4", "GGGGGGGGGGAAAAAAAACC,c5");
		conditions = write(dir.resolve("conditions.csv"), "ACGT,condA", "TGCA,condB", "GGCC,condA");
		// Only paths in dir are named for the scores and quality outputs; no file is written to
		// them here.
		scores = dir.resolve("scores.txt").toString();
		quality = dir.resolve("quality.txt").toString();
	}

	public static String write(Path file, String... lines) throws IOException {
		// Creates or truncates the file and ends every line, the last one too, with the platform
		// line separator.
		Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
		return file.toString();
	}

	public static String[] fastq(String... reads) {
		// Four lines per read: for two reads the array has 8 entries, and read 1 fills indexes 4
		// to 7.
		String[] lines = new String[reads.length * 4];
		for (int i = 0; i < reads.length; i++) {
			lines[4 * i] = "@read" + i;
			lines[4 * i + 1] = reads[i];
			lines[4 * i + 2] = "+";
			// The regex "." matches each character, so the quality line has one 'I' per base and
			// always the sequence's length.
			lines[4 * i + 3] = reads[i].replaceAll(".", "I");
		}
		return lines;
	}

	public static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new java.io.File(file).toPath()), StandardCharsets.UTF_8);
	}

	public List<String> getReadsFilenames() { return Collections.singletonList(reads); }
	public String getReferenceFilename() { return reference; }
	public String getConditionsFilename() { return conditions; }
	public String getScoresFilename() { return scores; }
	public String getQualityFilename() { return quality; }
	public String getLogNormalizedScoresFilename() { return logNormalized; }
	public String getBarcodeScoresFilename() { return barcodeScores; }
	public String getCorrelationFilename() { return null; }
	public String getPlatformReferenceFilename() { return null; }
	public String getUnexpectedSequenceFilename() { return unexpected; }
	public int getUnexpectedSequenceThreshold() { return unexpectedThreshold; }
	public boolean requireExactMatch() { return exactMatch; }
	public boolean includeNonPfReads() { return nonPf; }
	public boolean includeAmbiguous() { return ambiguous; }
	public boolean skipShortReads() { return skipShortReads; }
	public ReadsFileType getReadsFileType() { return readsFileType; }
	public int getSampleBarcodeStartIndex() { return sampleStart; }
	public int getConstructBarcodeStartIndex() { return constructStart; }
	public Integer getConstructBarcodeMatchLength() { return matchLength; }
	/**
	 * No construct prefix search is configured: the prefix and both search indexes are null.
	 */
	public String getConstructBarcodeSearchPrefix() { return null; }
	public Integer getConstructBarcodeSearchStartIndex() { return null; }
	public Integer getConstructBarcodeSearchEndIndex() { return null; }
}
