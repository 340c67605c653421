/*
 * Counts reads against a reference end to end: it parses the reference and conditions files into
 * maps, works out the construct barcode length, picks a read processor and a reads source, and
 * hands these to PoolQDataImpl. It then writes each report whose output filename was given.
 * runPoolQ drives the flow, and buildPoolQDataInputs must finish before the data object is built,
 * since the maps, processor and iterable it captures are what PoolQDataImpl consumes. One
 * InMemoryEventTracker is shared by the read processor and PoolQDataImpl. Each report writer opens
 * a FileOutputStream and turns an IOException into a PoolQException.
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

public class PoolQImpl implements PoolQ {
  private static final Logger logger = LoggerFactory.getLogger(PoolQImpl.class);

  @Override
  public void runPoolQ(final PoolQArgs args) throws PoolQException {
    // The same tracker goes to the read processor (through buildPoolQDataInputs) and to
    // PoolQDataImpl, so events recorded while reads are parsed reach the run's data.
    final InMemoryEventTracker eventTracker = new InMemoryEventTracker();
    PoolQDataInputs inputData = buildPoolQDataInputs(args, eventTracker);
    // The reports are written inside this try-with-resources block, so dataImpl is closed only
    // after the last report is written, or as soon as one of them throws.
    try (PoolQDataImpl dataImpl = new PoolQDataImpl(inputData, eventTracker)) {
      logger.info("Beginning PoolQ");
      final PoolQDataOutputs out = dataImpl.runPoolQ();
      logger.info("Reads processing complete, writing reports");
      final PoolQScores poolQScores = out.getPoolQScores();
      if (args.getScoresFilename() != null) {
        writeScoresFile(poolQScores, args.getScoresFilename());
      }
      final String logNormalizedScoresFileName = args.getLogNormalizedScoresFilename();
      if (logNormalizedScoresFileName != null) {
        writeLogNormalizedScoresFile(poolQScores, logNormalizedScoresFileName);
      }
      final String barcodeScoresFilename = args.getBarcodeScoresFilename();
      if (barcodeScoresFilename != null) {
        writeBarcodeScoresFile(poolQScores, barcodeScoresFilename);
      }
      if (args.getQualityFilename() != null) {
        writeQualityFile(out.getQualityReportData(), args.getQualityFilename());
      }
      final String unexpectedSequenceFilename = args.getUnexpectedSequenceFilename();
      if (unexpectedSequenceFilename != null) {
        // The threshold is passed on so the writer can filter sequences; see the note in
        // writeUnexpectedSequenceFile.
        writeUnexpectedSequenceFile(out.getUnexpectedSequenceReportData(), args.getUnexpectedSequenceThreshold(),
                                    unexpectedSequenceFilename);
      }
      String correlationFilename = args.getCorrelationFilename();
      if (correlationFilename != null) {
        writeCorrelationScoresFile(poolQScores, correlationFilename);
      }
      logger.info("PoolQ completed, closing data");
    } catch (final RuntimeException re) {
      logger.error("Caught unexpected error while running PoolQ", re);
      throw re;
    }
  }

  private PoolQDataInputs buildPoolQDataInputs(final PoolQArgs poolQArgs, final EventTracker eventTracker) {
    // parse reference file
    final Map<String, List<String>> constructToConstructIdsMap = getConstructToConstructIdsMap(poolQArgs.getReferenceFilename());
    final String platformReferenceFilename = poolQArgs.getPlatformReferenceFilename();
    final Map<String, List<String>> platformConstructToConstructIdMap;
    // The platform reference is optional; an empty map stands in when no file was given, so
    // consumers never receive null.
    if (platformReferenceFilename == null) {
      platformConstructToConstructIdMap = Collections.emptyMap();
    } else {
      platformConstructToConstructIdMap = getConstructToConstructIdsMap(platformReferenceFilename);
    }

    // parse conditions file
    final Map<String, String> barcodeToConditionsMap = getBarcodeToConditionMap(poolQArgs.getConditionsFilename());

    // For example, if the reference keys are 20 long, a match length of 18 gives 18, while a match
    // length of 24 is capped to 20.
    final int constructBarcodeLength = getConstructBarcodeLength(poolQArgs, constructToConstructIdsMap);

    final ReadProcessor readProcessor = getReadProcessor(poolQArgs, eventTracker, constructBarcodeLength, barcodeToConditionsMap);

    final Iterable<Read> reads;
    // Only the single-file case checks read length up front; the two-file case defers any length
    // handling to MultiplexedReadsFileIterable.
    if (poolQArgs.getReadsFilenames().size() == 1) {
      String readsFilename = poolQArgs.getReadsFilenames().get(0);
      final int readLen = ReadMeasurer.readLength(readsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads());
      // For example, reads of length 50 with the barcode starting at 35 leave 15 bases. With a
      // 20-base barcode this throws unless short reads are skipped, and the message suggests a
      // match length of 15.
      int availableLength = readLen - poolQArgs.getConstructBarcodeStartIndex();
      if (availableLength < constructBarcodeLength && !poolQArgs.skipShortReads()) {
        throw new ReadTooShortException("Reads contained in " + readsFilename + " are too short to contain " +
            "a construct barcode of length " + constructBarcodeLength + " starting at position " +
            poolQArgs.getConstructBarcodeStartIndex() + ". To skip short reads, re-run PoolQ with the " +
            "--skip-short-reads flag. To match against the available construct barcode prefix, re-run PoolQ " +
            "with the argument --construct-barcode-match-length " + availableLength + ".");
      }

      reads = new ReadsIterable(readsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads(),
          readProcessor);
    } else if (poolQArgs.getReadsFilenames().size() == 2) {
      final String firstReadsFilename = poolQArgs.getReadsFilenames().get(0);
      final String secondReadsFilename = poolQArgs.getReadsFilenames().get(1);
      final String sampleBarcodeReadsFilename;
      final String constructBarcodeReadsFilename;
      // The shorter file is taken to hold the sample barcodes. With lengths 8 and 50, the first
      // file is the sample file; when the lengths are equal, the second file is.
      if (ReadMeasurer.readLength(firstReadsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads()) <
          ReadMeasurer.readLength(secondReadsFilename, poolQArgs.getReadsFileType(), poolQArgs.includeNonPfReads())) {
        sampleBarcodeReadsFilename = firstReadsFilename;
        constructBarcodeReadsFilename = secondReadsFilename;
      } else {
        sampleBarcodeReadsFilename = secondReadsFilename;
        constructBarcodeReadsFilename = firstReadsFilename;
      }
      reads = new MultiplexedReadsFileIterable(readProcessor, sampleBarcodeReadsFilename, constructBarcodeReadsFilename);
    } else {
      // Zero files or three or more files end the run here.
      throw new PoolQException("Must provide exactly 1 or 2 reads files. Got " + poolQArgs.getReadsFilenames().size());
    }

    // The anonymous class captures the locals above. Its fields are computed once, when it is
    // built, from the parsed maps and args.
    return new PoolQDataInputs() {
      // Uses the first key the conditions map yields. An empty map never gets this far, because
      // getReadProcessor already called getKeyLength on it, and that throws IllegalStateException.
      private final int sampleBarcodeLength = barcodeToConditionsMap.keySet().iterator().next().length();
      private final boolean findConstructBarcodesByPrefix = poolQArgs.getConstructBarcodeSearchPrefix() != null;
      // True only when none of the five count-based reports was requested, that is, when the
      // unexpected-sequence report is the only possible output.
      private final boolean onlyReportUnexpectedSequences =
            poolQArgs.getScoresFilename() == null && poolQArgs.getQualityFilename() == null
            && poolQArgs.getBarcodeScoresFilename() == null && poolQArgs.getLogNormalizedScoresFilename() == null
            && poolQArgs.getCorrelationFilename() == null;
      private final boolean countUnexpectedSequences = poolQArgs.getUnexpectedSequenceFilename() != null;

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
        return sampleBarcodeLength;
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
        // The read processor doubles as the barcode processor, so barcode extraction for reads and
        // for scoring follow the same rules.
        return readProcessor;
      }

      @Override
      public Iterable<Read> getReadsIterable() {
        return reads;
      }

      @Override
      public boolean findConstructBarcodesByPrefix() {
        return findConstructBarcodesByPrefix;
      }

      @Override
      public boolean onlyReportUnexpectedSequences() {
        return onlyReportUnexpectedSequences;
      }

      @Override
      public boolean countUnexpectedSequences() {
        return countUnexpectedSequences;
      }
    };
  }

  /**
   * If a search prefix is set, VariableReadProcessor looks for the construct barcode between the
   * search start and end indexes. Otherwise FixedReadProcessor takes both barcodes at fixed start
   * positions. The sample barcode length comes from the conditions map keys.
   */
  private ReadProcessor getReadProcessor(PoolQArgs args, EventTracker eventTracker,
                                         int constructBarcodeLength,
                                         Map<String, String> sampleBarcodeToConditionMap) {
    final ReadProcessor readProcessor;
    if (args.getConstructBarcodeSearchPrefix() != null) {
        readProcessor = VariableReadProcessor.apply(args.getConstructBarcodeSearchPrefix(),
            args.getConstructBarcodeSearchStartIndex(), args.getConstructBarcodeSearchEndIndex(),
            args.getSampleBarcodeStartIndex(), getKeyLength(sampleBarcodeToConditionMap),
            constructBarcodeLength, eventTracker);
    } else {
        readProcessor = new FixedReadProcessor(args.getSampleBarcodeStartIndex(),
            getKeyLength(sampleBarcodeToConditionMap), args.getConstructBarcodeStartIndex(), constructBarcodeLength);
    }
    return readProcessor;
  }

  /**
   * Returns the reference key length, optionally lowered by the match length from args, but never
   * raised above the key length.
   */
  private int getConstructBarcodeLength(PoolQArgs args, Map<String, ?> map) {
    if (args.getConstructBarcodeMatchLength() == null) {
      return getKeyLength(map);
    } else {
      return Math.min(args.getConstructBarcodeMatchLength(), getKeyLength(map));
    }
  }

  /**
   * Returns the length of whichever key the map yields first. If keys differed in length, the
   * result would depend on iteration order.
   */
  private int getKeyLength(Map<String, ?> map) {
    final Iterator<String> iterator = map.keySet().iterator();
    if (iterator.hasNext()) {
      return iterator.next().length();
    } else {
      throw new IllegalStateException("Empty reference or conditions map");
    }
  }

  /**
   * try-with-resources closes the stream. A missing file surfaces as FileNotFoundException, which
   * is an IOException, and is wrapped with the filename.
   */
  private Map<String, List<String>> getConstructToConstructIdsMap(String filename) {
    ReferenceFileParser parser = new ReferenceFileParser();
    try (InputStream is = getInputStreamForFilename(filename)) {
      return parser.parseMapFromStream(is);
    } catch (IOException e) {
      throw new PoolQException("Unable to read reference file " + filename, e);
    }
  }

  private Map<String, String> getBarcodeToConditionMap(String filename) {
    ConditionsFileParser parser = new ConditionsFileParser();
    try (InputStream is = getInputStreamForFilename(filename)) {
      return parser.parseBarcodeToConditionMapFromInputStream(is);
    } catch (IOException e) {
      throw new PoolQException("Unable to read conditions file " + filename, e);
    }
  }

  /**
   * The FileNotFoundException thrown here is caught by the callers' IOException handlers.
   */
  private InputStream getInputStreamForFilename(String filename) throws FileNotFoundException {
    return new FileInputStream(new File(filename));
  }

  private void writeScoresFile(PoolQScores poolQScores, String outputFilename) throws PoolQException {
    try (OutputStream os = getOutputStreamForFilename(outputFilename)) {
      // isGctFile decides the output format from the filename alone.
      final boolean gctFile = ScoresFileWriter.isGctFile(outputFilename);
      new ScoresFileWriter(gctFile).writeFile(poolQScores, os);
    } catch (IOException e) {
      throw new PoolQException("Unable to write scores file", e);
    }
  }

  private void writeLogNormalizedScoresFile(final PoolQScores poolQScores,
                                            final String logNormalizedScoresFileName) {
    try (final OutputStream os = getOutputStreamForFilename(logNormalizedScoresFileName)) {
      final boolean gctFile = ScoresFileWriter.isGctFile(logNormalizedScoresFileName);
      new LogNormalizedScoresFileWriter(gctFile).writeFile(poolQScores, os);
    } catch (final IOException ex) {
      throw new PoolQException("Unable to write log-normalized scores file", ex);
    }
  }

  private void writeBarcodeScoresFile(PoolQScores poolQScores, String barcodeScoresFilename) {
    try (OutputStream os = getOutputStreamForFilename(barcodeScoresFilename)) {
      final boolean gctFile = ScoresFileWriter.isGctFile(barcodeScoresFilename);
      new BarcodeScoresFileWriter(gctFile).writeFile(poolQScores, os);
    } catch (IOException e) {
      throw new PoolQException("Unable to write barcode scores file", e);
    }
  }

  private void writeCorrelationScoresFile(final PoolQScores poolQScores, final String correlationFilename) {
    try (OutputStream os = getOutputStreamForFilename(correlationFilename)) {
      new CorrelationFileWriter().writeFile(poolQScores, os);
    } catch (IOException e) {
      throw new PoolQException("Unable to write correlation file", e);
    }
  }

  private void writeQualityFile(QualityReportData qualityReportData, String outputFilename) throws PoolQException {
    try (OutputStream os = getOutputStreamForFilename(outputFilename)) {
      new QualityReportFileWriter().writeQualityReportFile(qualityReportData, os);
    } catch (IOException e) {
      throw new PoolQException("Unable to write quality file", e);
    }
  }

  private void writeUnexpectedSequenceFile(final UnexpectedSequenceReportData reportData, final int unexpectedSequenceThreshold,
                                           final String outputFilename) throws PoolQException {
    try (OutputStream os = getOutputStreamForFilename(outputFilename)) {
      // Only sequences seen at least unexpectedSequenceThreshold times per ten million reads are reported.
      new UnexpectedSequenceFileWriter().writeUnexpectedSequenceFile(reportData, unexpectedSequenceThreshold, os);
    } catch (IOException e) {
      throw new PoolQException("Unable to write unexpected sequence file", e);
    }
  }

  /**
   * FileOutputStream creates the file or truncates an existing one. Open failures are wrapped
   * here, so the callers' IOException catch sees only write and close errors.
   */
  private OutputStream getOutputStreamForFilename(String outputFilename) throws PoolQException {
    File outputFile = new File(outputFilename);
    try {
      return new FileOutputStream(outputFile);
    } catch (FileNotFoundException e) {
      throw new PoolQException("Problem opening file for writing: " + e.getMessage(), e);
    }
  }
}
