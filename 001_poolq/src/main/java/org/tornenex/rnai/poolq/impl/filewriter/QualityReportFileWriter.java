/*
 * Writes a plain-text quality report from a QualityReportData as sections separated by blank
 * lines. The sections are raw read counts, match rates and unknown-barcode averages, construct
 * barcode index statistics, a table for sample barcodes that have a condition, and read counts for
 * barcodes that have none. A last section lists construct barcodes that collide on several
 * construct IDs, but only when any exist. Each label ends in three tabs and table columns are
 * separated by tabs. Rates print as percentages with two decimals, and averages and normalized
 * values print with three.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.tornenex.rnai.poolq.api.QualityReportData;

public class QualityReportFileWriter {

    /**
     * FORMAT_THOUSANDTHS serves decimalOf for averages and normalized values, and
     * FORMAT_HUNDREDTHS serves percentOf for rates already multiplied by 100.
     */
    private static final DecimalFormat FORMAT_THOUSANDTHS = new DecimalFormat("0.000");
    private static final DecimalFormat FORMAT_HUNDREDTHS = new DecimalFormat("0.00");

    public static final String TOTAL_NUMBER_OF_READS_PREFIX = "Total reads:\t\t\t";
    public static final String TOTAL_NUMBER_OF_MATCHING_READS_PREFIX = "Matching reads:\t\t\t";
    public static final String TOTAL_NUMBER_OF_SINGLE_BASE_MISMATCH_READS_PREFIX = "1-Base mismatch reads:\t\t\t";
    public static final String READS_WITH_NO_CONSTRUCT_BARCODE_PREFIX = "Reads with no construct barcode:\t\t\t";
    public static final String MAX_CONSTRUCT_BARCODE_INDEX_PREFIX = "Max construct barcode index:\t\t\t";
    public static final String MIN_CONSTRUCT_BARCODE_INDEX_PREFIX = "Min construct barcode index:\t\t\t";
    public static final String AVERAGE_CONSTRUCT_BARCODE_INDEX_PREFIX = "Avg construct barcode index:\t\t\t";

    public static final String PERCENTAGE_MATCHING_READS_WITH_BARCODES_PREFIX = "Overall % Match: (Construct+Sample Barcode)/total reads:\t\t\t";
    public static final String AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX = "Avg. counts for unknown sample barcodes:\t\t\t";
    public static final String NORMALIZED_AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX = "Normalized avg. " + "unknown sample barcodes:" + "\t\t\t";

    public static final String BARCODES_WITH_ASSOCIATED_CONDITIONS_HEADER = "Read counts for sample barcodes with associated conditions:";
    public static final String BARCODES_WITH_ASSOCIATED_CONDITIONS_COLS = "Barcode\tCondition\tMatched (Construct+Sample Barcode)\tMatched Sample Barcode\t%Match\tNormalized Match";
    public static final String BARCODES_WITHOUT_ASSOCIATED_CONDITIONS_HEADER = "Read counts for sample barcodes without associated conditions:";
    public static final String CONSTRUCTS_MATCHING_MULTIPLE_IDS_HEADER = "Construct barcodes matching multiple construct IDs:";

    public static final String NOT_APPLICABLE = "N/A";

    private final LogNormalizer normalizer = new LogNormalizer();

    /**
     * The sections are written in a fixed order with a println after each as a blank separator.
     * Closing the writer also closes out.
     */
    public void writeQualityReportFile(QualityReportData qualityReportData, OutputStream out) {
        final PrintWriter writer = new PrintWriter(out);

        writeReadCounts(qualityReportData, writer);
        writer.println();

        writeDerivedMatchStatistics(qualityReportData, writer);
        writer.println();

        writeConstructBarcodeStatistics(qualityReportData, writer);
        writer.println();

        writeCountsForBarcodesWithConditions(qualityReportData, writer);
        writer.println();

        writeCountsForBarcodesWithoutConditions(qualityReportData, writer);

        // The collision section and its blank line appear only when the map is non-empty, so a
        // report with no collisions ends right after the unknown-barcode list.
        if (!qualityReportData.getTruncatedConstructBarcodeToCollidingConstructIdsMap().isEmpty()) {
            writer.println();
            writeConstructsMatchingMultipleConstructIds(qualityReportData, writer);
        }

        writer.close();
    }

    private void writeReadCounts(QualityReportData qualityReportData, PrintWriter writer) {
        writer.print(TOTAL_NUMBER_OF_READS_PREFIX);
        writer.println(qualityReportData.getNumberOfReads());

        writer.print(TOTAL_NUMBER_OF_MATCHING_READS_PREFIX);
        writer.println(qualityReportData.getNumberOfMatchingReads());

        writer.print(TOTAL_NUMBER_OF_SINGLE_BASE_MISMATCH_READS_PREFIX);
        writer.println(qualityReportData.getNumberOfSingleBaseMismatchReads());
    }

    private void writeConstructBarcodeStatistics(QualityReportData qualityReportData, PrintWriter writer) {
        // When findConstructBarcodesByPrefix is false, the same four labels are written with N/A,
        // so the report has the same lines either way.
        if (qualityReportData.findConstructBarcodesByPrefix()) {
            writer.print(READS_WITH_NO_CONSTRUCT_BARCODE_PREFIX);
            writer.println(qualityReportData.getNumberOfReadsWithNoConstructBarcode());

            writer.print(MAX_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(qualityReportData.maxConstructBarcodeIndex());

            writer.print(MIN_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(qualityReportData.minConstructBarcodeIndex());

            writer.print(AVERAGE_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(qualityReportData.meanConstructBarcodeIndex());

        } else {
            writer.print(READS_WITH_NO_CONSTRUCT_BARCODE_PREFIX);
            writer.println(NOT_APPLICABLE);
            writer.print(MAX_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(NOT_APPLICABLE);
            writer.print(MIN_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(NOT_APPLICABLE);
            writer.print(AVERAGE_CONSTRUCT_BARCODE_INDEX_PREFIX);
            writer.println(NOT_APPLICABLE);
        }
    }

    private void writeDerivedMatchStatistics(QualityReportData qualityReportData, PrintWriter writer) {
        writer.print(PERCENTAGE_MATCHING_READS_WITH_BARCODES_PREFIX);
        final long totalReads = qualityReportData.getNumberOfReads();
        double overallPercentageMatchingReadsWithBarcodes;
        // A run with no reads reports 0.00 instead of dividing by zero.
        if (totalReads == 0) {
            overallPercentageMatchingReadsWithBarcodes = 0d;
        } else {
            long matchingReads = 0;
            // The numerator counts only construct-matching reads of barcodes that have a
            // condition. For example, 800 such reads out of 1,000 total gives 0.8, printed as
            // 80.00.
            for (Map.Entry<String, String> barcodeToCondition : qualityReportData.getBarcodeToConditionMap().entrySet()) {
                matchingReads += qualityReportData.getMatchingConstructReadCountForBarcode(barcodeToCondition.getKey());
            }
            overallPercentageMatchingReadsWithBarcodes = (double) matchingReads / totalReads;
        }
        writer.println(percentOf(overallPercentageMatchingReadsWithBarcodes));

        writer.print(AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX);
        // The unknown barcodes are every possible sequence of the barcode length over four
        // letters, minus those mapped to a condition. A length of 6 gives 4^6 = 4096, which
        // becomes 4000 with 96 mapped barcodes. From a length of 32, 4^32 exceeds the long range
        // and the cast clamps to Long.MAX_VALUE.
        long numberUnknownBarcodes = (long) Math.pow(4, qualityReportData.getBarcodeLength()) - qualityReportData.getBarcodeToConditionMap().keySet().size();
        long readsMatchingUnknownBarcodes = 0;
        // Only barcodes that were actually seen add reads, yet the average below divides by every
        // possible unknown barcode, including those with no reads.
        for (String barcode : qualityReportData.getBarcodesWithNonZeroReadCounts()) {
            if (!barcodeIsMappedToCondition(qualityReportData, barcode)) {
                readsMatchingUnknownBarcodes += qualityReportData.getReadCountForBarcode(barcode);
            }
        }
        // The divisor is zero when every possible barcode is mapped, and the average is then
        // reported as 0.
        double avgCountUnknownBarcodes = (numberUnknownBarcodes == 0) ? 0 : (double) readsMatchingUnknownBarcodes / numberUnknownBarcodes;
        writer.println(decimalOf(avgCountUnknownBarcodes));

        writer.print(NORMALIZED_AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX);
        // The average is normalized against the run's total reads. For example, an average of 2.5
        // over 1,000,000 reads is 2.5 per million, which gives log2(3.5) ≈ 1.807.
        Double normalizedAverageCountUnknownBarcodes = normalizer.normalize(avgCountUnknownBarcodes, qualityReportData.getNumberOfReads());
        writer.println(decimalOf(normalizedAverageCountUnknownBarcodes));
    }

    private void writeCountsForBarcodesWithConditions(QualityReportData qualityReportData, PrintWriter writer) {
        writer.println(BARCODES_WITH_ASSOCIATED_CONDITIONS_HEADER);
        writer.println(BARCODES_WITH_ASSOCIATED_CONDITIONS_COLS);
        Map<String, String> barcodeToCondition = qualityReportData.getBarcodeToConditionMap();
        for (String barcode : barcodeToCondition.keySet()) {
            final Integer readCount = qualityReportData.getReadCountForBarcode(barcode);
            // The assert runs only when assertions are enabled. Otherwise a null count fails at
            // the readCount == 0 unboxing below.
            assert readCount != null;
            Integer matchCount = qualityReportData.getMatchingConstructReadCountForBarcode(barcode);
            // %Match divides the construct-matched reads by all reads for this sample barcode. For
            // example, 450 of 500 prints 90.00, and a barcode with no reads shows 0.00.
            double matchRate = (readCount == 0) ? 0d : (double)matchCount / readCount;

            writer.append(barcode).append('\t').
                    append(barcodeToCondition.get(barcode)).append('\t').
                    append(matchCount.toString()).append('\t').
                    append(readCount.toString()).append('\t').
                    append(percentOf(matchRate)).append('\t').
                    append(decimalOf(normalizer.normalize(matchCount, qualityReportData.getNumberOfReads())));

            writer.println();
        }
    }

    private void writeCountsForBarcodesWithoutConditions(QualityReportData qualityReportData, PrintWriter writer) {
        writer.println(BARCODES_WITHOUT_ASSOCIATED_CONDITIONS_HEADER);
        // A TreeSet copy sorts the barcodes, and removeAll drops the mapped ones without altering
        // the collection returned by getBarcodesWithNonZeroReadCounts.
        Set<String> barcodesWithoutConditions = new TreeSet<>(qualityReportData.getBarcodesWithNonZeroReadCounts());
        barcodesWithoutConditions.removeAll(qualityReportData.getBarcodeToConditionMap().keySet());
        for (String barcode : barcodesWithoutConditions) {
            Integer readCount = qualityReportData.getReadCountForBarcode(barcode);
            writer.append(barcode).append('\t').append(readCount.toString());
            writer.println();
        }
    }

    private boolean barcodeIsMappedToCondition(QualityReportData qualityReportData, String barcode) {
        return qualityReportData.getBarcodeToConditionMap().containsKey(barcode);
    }

    private void writeConstructsMatchingMultipleConstructIds(QualityReportData qualityReportData, PrintWriter writer) {
        writer.println(CONSTRUCTS_MATCHING_MULTIPLE_IDS_HEADER);
        final Map<String, Set<String>> truncatedConstructBarcodeToCollidingConstructIdsMap = qualityReportData.getTruncatedConstructBarcodeToCollidingConstructIdsMap();
        // Each line holds the truncated barcode and a colon, followed by each colliding construct
        // ID after a tab.
        for (String truncatedConstructBarcode : truncatedConstructBarcodeToCollidingConstructIdsMap.keySet()) {
            writer.append(truncatedConstructBarcode);
            writer.append(":");
            for (String constructId : truncatedConstructBarcodeToCollidingConstructIdsMap.get(truncatedConstructBarcode)) {
                writer.append("\t");
                writer.append(constructId);
            }
            writer.println();
        }
    }

    String decimalOf(double value) {
        return FORMAT_THOUSANDTHS.format(value);
    }

    /**
     * The fraction is multiplied by 100 before formatting, so 0.1234 prints as 12.34.
     */
    String percentOf(double value) {
        return FORMAT_HUNDREDTHS.format(value * 100);
    }
}
