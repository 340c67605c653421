/*
 * Runs one PoolQ job from start to finish. It parses the reference file, the optional platform
 * reference file and the conditions file, then picks a fixed-position or prefix-search read
 * processor and builds a reads iterable over one or two reads files. These are wrapped in a
 * PoolQDataInputs and handed to PoolQDataImpl, whose outputs feed the report writers. The scores
 * and quality files are always written, while the log-normalized, barcode, unexpected-sequence and
 * correlation files are written only when a filename is supplied. One EventTracker instance is
 * shared by the prefix-search read processor and PoolQDataImpl.
 */
package org.tornenex.rnai.poolq.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.tornenex.rnai.poolq.api.PoolQ;
import org.tornenex.rnai.poolq.api.PoolQArgs;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.api.PoolQDataOutputs;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.api.QualityReportData;
import org.tornenex.rnai.poolq.api.ReadTooShortException;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.data.InMemoryEventTracker;
import org.tornenex.rnai.poolq.impl.data.PoolQDataImpl;
import org.tornenex.rnai.poolq.impl.fileparser.ConditionsFileParser;
import org.tornenex.rnai.poolq.impl.fileparser.MultiplexedReadsFileIterable;
import org.tornenex.rnai.poolq.impl.fileparser.ReadsIterable;
import org.tornenex.rnai.poolq.impl.fileparser.ReferenceFileParser;
import org.tornenex.rnai.poolq.impl.filewriter.BarcodeScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.CorrelationFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.LogNormalizedScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.QualityReportFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.ScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.UnexpectedSequenceFileWriter;
import org.tornenex.rnai.poolq.impl.reads.FixedReadProcessor;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.tornenex.rnai.poolq.impl.reads.ReadMeasurer;
import org.tornenex.rnai.poolq.impl.reads.ReadProcessor;
import org.tornenex.rnai.poolq.impl.reads.VariableReadProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the logger, so each runPoolQ call builds and discards its own tracker,
 * inputs and data object.
 */
public class PoolQImpl implements PoolQ {
	
	private static final Logger logger = LoggerFactory.getLogger(PoolQImpl.class);

	@Override
	public void runPoolQ(PoolQArgs poolQArgs) throws PoolQException {
		// This tracker instance goes both to the prefix-search processor (through
		// buildPoolQDataInputs) and to PoolQDataImpl, so both record into the same object.
		EventTracker eventTracker = new InMemoryEventTracker();
		// Input building sits outside the try block, so failures while parsing files or checking
		// read lengths are not caught or logged by the handler below.
		PoolQDataInputs poolQInputs = buildPoolQDataInputs(poolQArgs, eventTracker);
		// Try-with-resources closes poolQData after every report is written, and also when a
		// writer throws.
		try (PoolQDataImpl poolQData = new PoolQDataImpl(poolQInputs, eventTracker)) {
			logger.info("Beginning PoolQ");
			PoolQDataOutputs outputs = poolQData.runPoolQ();
			logger.info("Reads processing complete, writing reports");
			
			PoolQScores poolQScores = outputs.getPoolQScores();
			// The scores file is required; the optional reports below are skipped when their
			// filename is null.
			writeScoresFile(poolQScores, poolQArgs.getScoresFilename());

			String logNormalizedScoresFilename = poolQArgs.getLogNormalizedScoresFilename();
			if (logNormalizedScoresFilename != null) {
				writeLogNormalizedScoresFile(poolQScores, logNormalizedScoresFilename);
			}
			String barcodeScoresFilename = poolQArgs.getBarcodeScoresFilename();
			if (barcodeScoresFilename != null) {
				writeBarcodeScoresFile(poolQScores, barcodeScoresFilename);
			}
			
			writeQualityFile(outputs.getQualityReportData(), poolQArgs.getQualityFilename());
			
			String unexpectedSequenceFilename = poolQArgs.getUnexpectedSequenceFilename();
			if (unexpectedSequenceFilename != null) {
				// The threshold comes from the args and is passed through unchanged to the writer,
				// which decides how to apply it.
				writeUnexpectedSequenceFile(outputs.getUnexpectedSequenceReportData(), poolQArgs.getUnexpectedSequenceThreshold(), unexpectedSequenceFilename);
			}

			String correlationFilename = poolQArgs.getCorrelationFilename();
			if (correlationFilename != null) {
				writeCorrelationScoresFile(poolQScores, correlationFilename);
			}
			
			logger.info("PoolQ completed, closing data");
		} catch (RuntimeException e) {
			// Logging and rethrowing keeps the original exception type for callers; PoolQException
			// from the report writers also passes through here, because it is thrown undeclared
			// from private methods and is therefore unchecked.
			logger.error("Caught unexpected error while running PoolQ", e);
			throw e;
		}
	}
	
	/**
	 * Order matters: the reference map must be parsed first because its key length fixes the
	 * construct barcode length, and the conditions map must exist before the read processor
	 * because its key length gives the sample barcode length.
	 */
	private PoolQDataInputs buildPoolQDataInputs(PoolQArgs poolQArgs, final EventTracker eventTracker) {
		final Map<String, List<String>> constructToConstructIdsMap = getConstructToConstructIdsMap(poolQArgs.getReferenceFilename());
		final String platformReferenceFilename = poolQArgs.getPlatformReferenceFilename();
		final Map<String, List<String>> platformConstructToConstructIdMap;
		// A missing platform reference becomes an empty map rather than null, so consumers can
		// iterate it without a check.
		if (platformReferenceFilename == null) {
			platformConstructToConstructIdMap = Collections.emptyMap();
		} else {
			platformConstructToConstructIdMap = getConstructToConstructIdsMap(platformReferenceFilename);
		}

		final Map<String, String> barcodeToConditionsMap = getBarcodeToConditionMap(poolQArgs.getConditionsFilename());
		// Example: reference keys of length 20 with match length 17 give 17, while match length 25
		// still gives 20.
		final int constructBarcodeLength = getConstructBarcodeLength(poolQArgs, constructToConstructIdsMap);
		final ReadProcessor readProcessor = getReadProcessor(poolQArgs, eventTracker, constructBarcodeLength, barcodeToConditionsMap);
		
		final Iterable<Read> reads;
		if (poolQArgs.getReadsFilenames().size() == 1) {
			final String readsFilename = poolQArgs.getReadsFilenames().get(0);
			// Example: 50-base reads with construct start index 35 leave 15 bases; a 20-base
			// construct barcode then fails unless short reads are skipped, and the message
			// suggests a match length of 15.
			final int availableLength = ReadMeasurer.readLength(readsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads()) - poolQArgs.getConstructBarcodeStartIndex();
			// With skipShortReads set, the length check is bypassed and short reads are left to
			// later processing.
			if (availableLength < constructBarcodeLength && !poolQArgs.skipShortReads()) {
				throw new ReadTooShortException(
					"Reads contained in " + readsFilename + " are too short to contain "
						+ "a construct barcode of length " + constructBarcodeLength + " starting at position " + poolQArgs.getConstructBarcodeStartIndex() + ". "
						+ "To skip short reads, re-run PoolQ with the --skip-short-reads flag. "
						+ "To match against the available construct barcode prefix, re-run PoolQ with the argument --construct-barcode-match-length " + availableLength + "."
				);
			}
			reads = new ReadsIterable(readsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads(), readProcessor);
		} else if (poolQArgs.getReadsFilenames().size() == 2) {
			final String firstReadsFilename = poolQArgs.getReadsFilenames().get(0);
			final String secondReadsFilename = poolQArgs.getReadsFilenames().get(1);
			final String shorterReadsFilename;
			final String longerReadsFilename;
			// Each file is measured separately; on equal lengths the second file is treated as the
			// shorter one. Example: lengths 36 and 76 make the first file the shorter, while 76
			// and 76 make the second file the shorter.
			if (ReadMeasurer.readLength(firstReadsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads()) <
				ReadMeasurer.readLength(secondReadsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads())
			) {
				shorterReadsFilename = firstReadsFilename;
				longerReadsFilename = secondReadsFilename;
			} else {
				shorterReadsFilename = secondReadsFilename;
				longerReadsFilename = firstReadsFilename;
			}
			// The two-file path performs no available-length check against the construct start
			// index.
			reads = new MultiplexedReadsFileIterable(readProcessor, shorterReadsFilename, longerReadsFilename);
		} else {
			// Zero files or three or more files end the run here, before any reads are opened.
			throw new PoolQException("Must provide exactly 1 or 2 reads files. Got " + poolQArgs.getReadsFilenames().size());
		}

		// The anonymous class captures the values computed above once, but the flag methods call
		// poolQArgs again on every call.
		return new PoolQDataInputs() {
			@Override
			public Map<String, List<String>> getConstructBarcodeToConstructIdsMap() {
				return constructToConstructIdsMap;
			}

			@Override
			public Map<String, List<String>> getPlatformConstructBarcodeToConstructIdsMap() {
				return platformConstructToConstructIdMap;
			}
				
			@Override
			public Map<String, String> getSampleBarcodeToConditionMap() {
				return barcodeToConditionsMap;
			}
				
			@Override
			public int getSampleBarcodeLength() {
				// Uses the first conditions key as the length of every sample barcode; the map
				// cannot be empty here because getKeyLength already threw on an empty conditions
				// map while the read processor was built.
				return barcodeToConditionsMap.keySet().iterator().next().length();
			}
				
			@Override
			public boolean requireExactMatch() {
				return poolQArgs.requireExactMatch();
			}

			@Override
			public boolean scoreAmbiguousMatches() {
				return poolQArgs.includeAmbiguous();
			}

			@Override
			public boolean skipShortReads() {
				return poolQArgs.skipShortReads();
			}

			@Override
			public BarcodeProcessor getBarcodeProcessor() {
				return readProcessor;
			}

			@Override
			public Iterable<Read> getReadsIterable() {
				return reads;
			}

			@Override
			public boolean findConstructBarcodesByPrefix() {
				// True exactly when a search prefix was given, which matches the processor choice
				// in getReadProcessor.
				return poolQArgs.getConstructBarcodeSearchPrefix() != null;
			}
		};
	}

	/**
	 * A non-null search prefix selects prefix-search mode; otherwise the construct barcode is read
	 * at a fixed start index.
	 */
	private ReadProcessor getReadProcessor(PoolQArgs poolQArgs, final EventTracker eventTracker, final int constructBarcodeLength, final Map<String, String> barcodeToConditionsMap) {
		final ReadProcessor barcodeProcessor;
		if (poolQArgs.getConstructBarcodeSearchPrefix() != null ) {
			// Only this processor receives the search window indices and the event tracker; the
			// fixed processor gets only start positions and lengths.
			barcodeProcessor = VariableReadProcessor.apply(
				poolQArgs.getConstructBarcodeSearchPrefix(),
				poolQArgs.getConstructBarcodeSearchStartIndex(),
				poolQArgs.getConstructBarcodeSearchEndIndex(),
				poolQArgs.getSampleBarcodeStartIndex(),
				getKeyLength(barcodeToConditionsMap),
				constructBarcodeLength,
				eventTracker
			);
		} else {
			barcodeProcessor = new FixedReadProcessor(
				poolQArgs.getSampleBarcodeStartIndex(),
				getKeyLength(barcodeToConditionsMap),
				poolQArgs.getConstructBarcodeStartIndex(),
				constructBarcodeLength
			);
		}
		return barcodeProcessor;
	}

	/**
	 * A user-supplied match length can shorten the compared construct barcode but never lengthen
	 * it past the reference key length.
	 */
	private int getConstructBarcodeLength(PoolQArgs poolQArgs, Map<String, ?> constructToConstructIdsMap) {
		if (poolQArgs.getConstructBarcodeMatchLength() == null) {
			return getKeyLength(constructToConstructIdsMap);
		} else {
			return Math.min(poolQArgs.getConstructBarcodeMatchLength(), getKeyLength(constructToConstructIdsMap));
		}
	}

	/**
	 * Takes the length of the first key as the length of all keys, so mixed-length keys are not
	 * detected here. An empty map throws IllegalStateException.
	 */
	private int getKeyLength(Map<String, ?> fileMap) {
		Iterator<String> iter = fileMap.keySet().iterator();
		if (iter.hasNext()) {
			return iter.next().length();
		} else {
			throw new IllegalStateException("Empty reference or conditions map");
		}
	}

	/**
	 * The stream is closed by try-with-resources even when parsing fails; an IOException,
	 * including a missing file, is rethrown as PoolQException naming the file.
	 */
	private Map<String, List<String>> getConstructToConstructIdsMap(String referenceFilename) {
		ReferenceFileParser referenceFileParser = new ReferenceFileParser();
		try (InputStream referenceInputStream = getInputStreamForFilename(referenceFilename)) {
			return referenceFileParser.parseMapFromStream(referenceInputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to read reference file " + referenceFilename, e);
		}
	}

	private Map<String, String> getBarcodeToConditionMap(String conditionsFilename) {
		ConditionsFileParser conditionsFileParser = new ConditionsFileParser();
		try (InputStream conditionsInputStream = getInputStreamForFilename(conditionsFilename)) {
			return conditionsFileParser.parseBarcodeToConditionMapFromInputStream(conditionsInputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to read conditions file " + conditionsFilename, e);
		}
	}

	/**
	 * FileNotFoundException propagates to the callers, which catch it as an IOException.
	 */
	private InputStream getInputStreamForFilename(String filename) throws FileNotFoundException {
		File input = new File(filename);
		return new FileInputStream(input);
	}
	
	private void writeScoresFile(PoolQScores poolQScores, String scoresFilename) throws PoolQException {
		try (OutputStream scoresOutputStream = getOutputStreamForFilename(scoresFilename)) {
			// The output format is chosen from the scores filename and passed to the writer's
			// constructor.
			boolean isGctFile = ScoresFileWriter.isGctFile(scoresFilename);
			new ScoresFileWriter(isGctFile).writeFile(poolQScores, scoresOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write scores file", e);
		}
	}
	
	private void writeLogNormalizedScoresFile(PoolQScores poolQScores, String scoresFilename) {
		// Uses the same GCT filename test as the plain scores file, but a different writer.
		try (OutputStream scoresOutputStream = getOutputStreamForFilename(scoresFilename)) {
			boolean isGctFile = ScoresFileWriter.isGctFile(scoresFilename);
			new LogNormalizedScoresFileWriter(isGctFile).writeFile(poolQScores, scoresOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write log-normalized scores file", e);
		}
	}
	
	private void writeBarcodeScoresFile(PoolQScores poolQScores, String scoresFilename) {
		try (OutputStream scoresOutputStream = getOutputStreamForFilename(scoresFilename)) {
			boolean isGctFile = ScoresFileWriter.isGctFile(scoresFilename);
			new BarcodeScoresFileWriter(isGctFile).writeFile(poolQScores, scoresOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write barcode scores file", e);
		}
	}
	
	/**
	 * No format choice is made for the correlation file; the writer always gets the plain stream.
	 */
	private void writeCorrelationScoresFile(PoolQScores poolQScores, String correlationFilename) {
		try (OutputStream correlationOutputStream = getOutputStreamForFilename(correlationFilename)) {
			new CorrelationFileWriter().writeFile(poolQScores, correlationOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write correlation file", e);
		}
	}

	private void writeQualityFile(QualityReportData qualityReportData, String qualityFilename) throws PoolQException {
		// Opening errors arrive as PoolQException from getOutputStreamForFilename; only write and
		// close failures reach the IOException handler.
		try (OutputStream qualityOutputStream = getOutputStreamForFilename(qualityFilename)) {
			new QualityReportFileWriter().writeQualityReportFile(qualityReportData, qualityOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write quality file", e);
		}
	}

	private void writeUnexpectedSequenceFile(UnexpectedSequenceReportData unexpectedReadsReportData, int unexpectedSequenceReportThreshold, String unexpectedSequenceFilename) throws PoolQException {
		try (OutputStream unexpectedSequenceOutputStream = getOutputStreamForFilename(unexpectedSequenceFilename)) {
			new UnexpectedSequenceFileWriter().writeUnexpectedSequenceFile(unexpectedReadsReportData, unexpectedSequenceReportThreshold, unexpectedSequenceOutputStream);
		} catch (IOException e) {
			throw new PoolQException("Unable to write unexpected sequence file", e);
		}
	}
	
	
	/**
	 * FileOutputStream creates the file or truncates an existing one. Converting
	 * FileNotFoundException here means the callers' catch blocks handle only errors from writing
	 * or closing.
	 */
	private OutputStream getOutputStreamForFilename(String filename) throws PoolQException {
		File output = new File(filename);
		try {
			return new FileOutputStream(output);
		} catch (FileNotFoundException e) {
			throw new PoolQException("Problem opening file for writing: " + e.getMessage(), e);
		}
	
	}

}
