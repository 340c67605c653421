/*
 * Runs one PoolQ job from file names. It opens and parses the reference, optional platform
 * reference, conditions and reads files into a PoolQDataInputs, hands them to PoolQDataImpl for
 * the counting pass, and then writes each report to its named file. Parsing happens before the
 * processing object exists, so a failure there becomes a PoolQException and leaves nothing to
 * close. Once processing starts, a finally block closes the data object whether report writing
 * succeeds or fails. The scores and quality reports are written on every run; the log-normalized,
 * barcode and unexpected-sequence reports only when their file name is non-null.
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
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.PoolQ;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.api.PoolQDataOutputs;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQFilenameInputs;
import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.api.QualityReportData;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.api.ReadsIterable;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.data.PoolQDataImpl;
import org.tornenex.rnai.poolq.impl.fileparser.ConditionsFileParser;
import org.tornenex.rnai.poolq.impl.fileparser.ConditionsFileParserException;
import org.tornenex.rnai.poolq.impl.fileparser.ReadsFileParserException;
import org.tornenex.rnai.poolq.impl.fileparser.ReadsIterableFactory;
import org.tornenex.rnai.poolq.impl.fileparser.ReferenceFileParser;
import org.tornenex.rnai.poolq.impl.fileparser.ReferenceFileParserException;
import org.tornenex.rnai.poolq.impl.filewriter.BarcodeScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.LogNormalizedScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.QualityReportFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.ScoresFileWriter;
import org.tornenex.rnai.poolq.impl.filewriter.ScoresFileWriterFactory;
import org.tornenex.rnai.poolq.impl.filewriter.UnexpectedSequenceFileWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state apart from the shared static logger, so every call builds its own inputs and data
 * object.
 */
public class PoolQImpl implements PoolQ {
    private final static Logger logger = LoggerFactory.getLogger(PoolQImpl.class);

    @Override
    public void runPoolQ(PoolQFilenameInputs poolQFilenameInputs) throws PoolQException {
        // Built outside the try so that an open or parse failure is reported before any
        // PoolQDataImpl exists, which leaves the finally block with nothing to close.
        PoolQDataInputs poolQDataInputs = buildPoolQDataInputsWrapIOException(poolQFilenameInputs);
        PoolQDataImpl poolQData = new PoolQDataImpl(poolQDataInputs);

        try {
            logger.info("Beginning PoolQ");
            // Every report below is written from the returned outputs, so no report file is
            // produced if this step throws.
            PoolQDataOutputs poolQDataOutputs = poolQData.runPoolQ();
            logger.info("Reads processing complete, writing reports");
            PoolQScores poolQScores = poolQDataOutputs.getPoolQScores();
            // The scores writer is picked by ScoresFileWriterFactory from the file name, while the
            // other reports use fixed writer classes.
            writeScoresFile(poolQScores, poolQFilenameInputs.getScoresFilename());
            String logNormalizedScoresFilename = poolQFilenameInputs.getLogNormalizedScoresFilename();
            if (logNormalizedScoresFilename != null) {
                writeLogNormalizedScoresFile(poolQScores, logNormalizedScoresFilename);
            }
            String barcodeScoresFilename = poolQFilenameInputs.getBarcodeScoresFilename();
            if (barcodeScoresFilename != null) {
                writeBarcodeScoresFile(poolQScores, barcodeScoresFilename);
            }

            QualityReportData qualityReportData = poolQDataOutputs.getQualityReportData();
            // Unlike the optional reports, the quality report has no null check, so a quality file
            // name is always expected.
            writeQualityFile(qualityReportData, poolQFilenameInputs.getQualityFilename());

            String unexpectedSequenceFilename = poolQFilenameInputs.getUnexpectedSequenceFilename();
            if (unexpectedSequenceFilename != null) {
                // The threshold is not applied here; it goes to the writer together with the full
                // unexpected-sequence data.
                writeUnexpectedSequenceFile(poolQDataOutputs.getUnexpectedSequenceReportData(),
                                            poolQFilenameInputs.getUnexpectedSequenceThreshold(),
                                            unexpectedSequenceFilename);
            }
            logger.info("PoolQ completed, closing data");
        } catch (RuntimeException e) {
            logger.error("Caught unexpected error while running PoolQ", e);
            throw e;
        } finally {
            // Runs on success and on any exception thrown after construction, including failures
            // from the report writers.
            poolQData.close();
        }
    }

    /**
     * Wraps any IOException in PoolQException, keeping it as the cause and prefixing its message,
     * so callers deal with a single exception type.
     */
    private PoolQDataInputs buildPoolQDataInputsWrapIOException(PoolQFilenameInputs poolQFilenameInputs) throws PoolQException {
        try {
            return buildPoolQDataInputs(poolQFilenameInputs);
        } catch(IOException e) {
            throw new PoolQException("Problem opening file: " + e.getMessage(), e);
        }
    }

    private PoolQDataInputs buildPoolQDataInputs(PoolQFilenameInputs poolQFilenameInputs) throws IOException {
        String referenceFilename = poolQFilenameInputs.getReferenceFilename();
        // The same minimum hairpin length is passed for both the main reference map and the
        // platform reference map.
        final Map<String,List<String>> hairpinToHairpinIdsMap = getHairpinToHairpinIdsMap(referenceFilename, poolQFilenameInputs.getMinHairpinLength());
        String platformReferenceFilename = poolQFilenameInputs.getPlatformReferenceFilename();
        final Map<String,List<String>> platformHairpinToHairpinIdsMap;
        // Without a platform reference file an empty immutable map is used, so
        // getPlatformHairpinToHairpinIdsMap never returns null.
        if (platformReferenceFilename == null) {
            platformHairpinToHairpinIdsMap = Collections.emptyMap();
        } else {
            platformHairpinToHairpinIdsMap = getHairpinToHairpinIdsMap(platformReferenceFilename,  poolQFilenameInputs.getMinHairpinLength());
        }

        String conditionsFilename = poolQFilenameInputs.getConditionsFilename();
        final Map<String,String> barcodeToConditionsMap = getBarcodeToConditionMap(conditionsFilename);

        String readsFilename = poolQFilenameInputs.getReadsFilename();
        final ReadsIterable readsIterable = getReadsIterable(readsFilename, poolQFilenameInputs.getReadsFileType(), poolQFilenameInputs.includeNonPfReads());

        // Anonymous view over the parsed values: the map and reads getters return the captured
        // objects, the two length getters derive from map keys, and the index and flag getters
        // forward to poolQFilenameInputs on each call.
        return new PoolQDataInputs() {
            @Override
            public Map<String, List<String>> getHairpinToHairpinIdsMap() {
                return hairpinToHairpinIdsMap;
            }

            @Override
            public Map<String, List<String>> getPlatformHairpinToHairpinIdsMap() {
                return platformHairpinToHairpinIdsMap;
            }

            @Override
            public Map<String, String> getBarcodeToConditionMap() {
                return barcodeToConditionsMap;
            }

            @Override
            public ReadsIterable getReadsIterable() {
                return readsIterable;
            }

            @Override
            public int getBarcodeStartIndex() {
                return poolQFilenameInputs.getBarcodeStartIndex();
            }

            @Override
            public int getBarcodeLength() {
                // Taken from the first key the iterator returns, so every barcode in the
                // conditions map is assumed to have the same length; for example, a key ACGTAC
                // gives 6. An empty map makes next() throw NoSuchElementException.
                return barcodeToConditionsMap.keySet().iterator().next().length();
            }

            @Override
            public int getHairpinStartIndex() {
                return poolQFilenameInputs.getHairpinStartIndex();
            }

            @Override
            public int getHairpinLength() {
                // Follows the same rule for hairpins: the first key's length stands for all of
                // them, and an empty reference map makes next() throw NoSuchElementException.
                return hairpinToHairpinIdsMap.keySet().iterator().next().length();
            }

            @Override
            public int getMinHairpinLength() {
                return poolQFilenameInputs.getMinHairpinLength();
            }

            @Override
            public boolean requireExactMatch() {
                return poolQFilenameInputs.requireExactMatch();
            }

            @Override
            public boolean scoreAmbiguousMatches() {
                // The input named includeAmbiguous is what drives scoreAmbiguousMatches.
                return poolQFilenameInputs.includeAmbiguous();
            }

            @Override
            public boolean skipShortReads() {
                return poolQFilenameInputs.skipShortReads();
            }
        };
    }

    /**
     * The minimum hairpin length is not passed to the parser; it applies when reads are matched.
     */
    private Map<String,List<String>> getHairpinToHairpinIdsMap(String referenceFilename, int minHairpinLength) throws IOException, ReferenceFileParserException {
        ReferenceFileParser referenceFileParser = new ReferenceFileParser();

        // A missing file surfaces as FileNotFoundException, an IOException, which
        // buildPoolQDataInputsWrapIOException turns into a PoolQException.
        InputStream inputStream = getInputStreamForFilename(referenceFilename);

        return referenceFileParser.parseMapFromStream(inputStream);
    }

    private Map<String,String> getBarcodeToConditionMap(String conditionsFilename) throws IOException, ConditionsFileParserException {
        ConditionsFileParser conditionsFileParser = new ConditionsFileParser();

        InputStream inputStream = getInputStreamForFilename(conditionsFilename);

        return conditionsFileParser.parseBarcodeToConditionMapFromInputStream(inputStream);
    }

    private ReadsIterable getReadsIterable(String readsFilename, ReadsFileType readsFileType, Boolean includeNonPfReads) throws ReadsFileParserException, IOException {
        return new ReadsIterableFactory().readsIterableFor(readsFilename, readsFileType, includeNonPfReads);
    }

    private InputStream getInputStreamForFilename(String filename) throws FileNotFoundException {
        File file = new File(filename);
        return new FileInputStream(file);
    }

    private void writeScoresFile(PoolQScores poolQScores, String scoresFilename) throws PoolQException {
        // The output stream is opened before the writer is created, so a path that cannot be
        // opened fails with PoolQException before any scores are formatted.
        OutputStream outputStream = getOutputStreamForFilename(scoresFilename);
        ScoresFileWriter scoresFileWriter = new ScoresFileWriterFactory().createScoresFileWriter(scoresFilename);
        scoresFileWriter.writeScoresFile(poolQScores, outputStream);
    }

    private void writeLogNormalizedScoresFile(PoolQScores poolQScores, String logNormalizedScoresFilename) {
        OutputStream outputStream = getOutputStreamForFilename(logNormalizedScoresFilename);
        new LogNormalizedScoresFileWriter().writeScoresFile(poolQScores, outputStream);
    }

    private void writeBarcodeScoresFile(PoolQScores poolQScores, String barcodeScoresFilename) {
        OutputStream outputStream = getOutputStreamForFilename(barcodeScoresFilename);
        new BarcodeScoresFileWriter().writeScoresFile(poolQScores, outputStream);
    }

    private void writeQualityFile(QualityReportData qualityReportData, String qualityFilename) throws PoolQException {
        OutputStream outputStream = getOutputStreamForFilename(qualityFilename);
        new QualityReportFileWriter().writeQualityReportFile(qualityReportData, outputStream);
    }

    private void writeUnexpectedSequenceFile(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                             int unexpectedSequenceThreshold,
                                             String unexpectedSequenceFilename) throws PoolQException {
        OutputStream outputStream = getOutputStreamForFilename(unexpectedSequenceFilename);
        new UnexpectedSequenceFileWriter().writeUnexpectedSequenceFile(unexpectedSequenceReportData, unexpectedSequenceThreshold, outputStream);
    }

    private OutputStream getOutputStreamForFilename(String filename) throws PoolQException {
        File file = new File(filename);

        try {
            // FileOutputStream creates the file or truncates an existing one. A path that is a
            // directory or cannot be created throws FileNotFoundException, which is wrapped here
            // with the original exception as the cause.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new PoolQException("Problem opening file for writing: " + e.getMessage(), e);
        }
    }
}
