/*
 * Writes a tab-separated quality report from a QualityReportData to an output stream. It covers
 * raw read counts, derived match percentages and averages, a table of barcodes mapped to
 * conditions, and a list of detected barcodes that have no condition. A last section, for
 * truncated hairpins that match several hairpin IDs, is written only when there are any.
 * writeQualityReportFile runs the sections in a fixed order and puts a blank line between them.
 * Percentages go through percentOf with two decimals and other derived values through decimalOf
 * with three, and the normalized figures come from one LogNormalizer kept for the writer's
 * lifetime.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.tornenex.rnai.poolq.api.QualityReportData;

public class QualityReportFileWriter {

    public static final String TOTAL_NUMBER_OF_READS_PREFIX = "Total reads:\t\t\t";
    public static final String TOTAL_NUMBER_OF_MATCHING_READS_PREFIX = "Matching reads:\t\t\t";
    public static final String TOTAL_NUMBER_OF_SINGLE_BASE_MISMATCH_READS_PREFIX = "1-Base mismatch reads:\t\t\t";
    public static final String PERCENTAGE_MATCHING_READS_WITH_BARCODES_PREFIX = "Overall Match: (HP+BC)/total reads:\t\t\t";
    public static final String AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX = "Avg. counts for non-sample barcodes:\t\t\t";
    public static final String NORMALIZED_AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX = "Normalized avg. non-sample barcodes:\t\t\t";
    public static final String BARCODES_WITH_ASSOCIATED_CONDITIONS_HEADER = "Read counts for barcodes with associated conditions:";
    public static final String BARCODES_WITH_ASSOCIATED_CONDITIONS_COLS =
            "Barcode\tCondition\tMatched (HP+BC)\tMatched BC\t%Match\tNormalized Match";
    public static final String BARCODES_WITHOUT_ASSOCIATED_CONDITIONS_HEADER = "Read counts for barcodes without associated conditions:";
    public static final String HAIRPINS_MATCHING_MULTIPLE_HAIRPIN_IDS_HEADER =
            "Hairpins matching multiple hairpins (either due to duplication in the reference file, or to hairpin truncation in the reads):";
    public static final String PCT_FORMAT = "%1$.2f";

    private final LogNormalizer normalizer;

    public QualityReportFileWriter() {
        this.normalizer = new LogNormalizer();
    }

    /**
     * Closing the PrintWriter at the end also closes the caller's stream, so the stream cannot be
     * written again after this returns; each println between sections produces exactly one blank
     * line.
     */
    public void writeQualityReportFile(QualityReportData qualityReportData, OutputStream outputStream) {
        PrintWriter printWriter = new PrintWriter(outputStream);

        writeReadCounts(qualityReportData, printWriter);
        printWriter.println();
        writeDerivedMatchStatistics(qualityReportData, printWriter);
        printWriter.println();
        writeCountsForBarcodesWithConditions(qualityReportData, printWriter);
        printWriter.println();
        writeCountsForBarcodesWithoutConditions(qualityReportData, printWriter);

        // The collision section and its preceding blank line appear only when the map is
        // non-empty, so a report without collisions ends with the list of unmapped barcodes.
        if (!qualityReportData.getTruncatedHairpinToCollidingHairpinIdsMap().isEmpty()) {
            printWriter.println();
            writeHairpinsMatchingMultipleHairpinIds(qualityReportData, printWriter);
        }

        printWriter.close();
    }

    /**
     * Each prefix ends in three tabs, so the label and the number land in separate tab-separated
     * columns.
     */
    private void writeReadCounts(QualityReportData qualityReportData, PrintWriter printWriter) {
        printWriter.print(TOTAL_NUMBER_OF_READS_PREFIX);
        printWriter.println(qualityReportData.getNumberOfReads());
        printWriter.print(TOTAL_NUMBER_OF_MATCHING_READS_PREFIX);
        printWriter.println(qualityReportData.getNumberOfMatchingReads());
        printWriter.print(TOTAL_NUMBER_OF_SINGLE_BASE_MISMATCH_READS_PREFIX);
        printWriter.println(qualityReportData.getNumberOfSingleBaseMismatchReads());
    }

    private void writeDerivedMatchStatistics(QualityReportData qualityReportData, PrintWriter printWriter) {
        // Percentage matching reads with barcodes == sum(matching-hairpin reads for barcodes matched to a condition)/total reads

        printWriter.print(PERCENTAGE_MATCHING_READS_WITH_BARCODES_PREFIX);

        long totalReads = qualityReportData.getNumberOfReads();
        double matchRatio;
        // With zero total reads the ratio is forced to 0 (shown as 0.00%), because 0/0 in double
        // arithmetic would print NaN.
        if(totalReads == 0) {
            matchRatio = 0.0;
        } else {
            long knownConditionMatchingHairpinReads = 0;
            for (Map.Entry<String, String> entry : qualityReportData.getBarcodeToConditionMap().entrySet()) {
                String barcode = entry.getKey();
                knownConditionMatchingHairpinReads += qualityReportData.getMatchingHairpinReadCountForBarcode(barcode);
            }
            // Only reads for barcodes in the condition map count toward the numerator; for
            // example, 800 such reads out of 1000 total gives 0.8, printed as "80.00%".
            matchRatio = (double) knownConditionMatchingHairpinReads / totalReads;
        }
        printWriter.println(percentOf(matchRatio));

        // sum(non-condition barcodes)/(total number of distinct barcode sequences - condition-mapped barcodes)
        printWriter.print(AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX);
        // The denominator is every possible barcode of this length (4^L) minus the mapped ones;
        // for example, L=4 with 10 mapped barcodes gives 256 - 10 = 246.
        long nonMappedBarcodes = (long) Math.pow(4, qualityReportData.getBarcodeLength()) - qualityReportData.getBarcodeToConditionMap().keySet().size();
        long readsForNonMappedBarcodes = 0;
        // Only barcodes that were seen add reads, and unseen barcodes contribute zero, so the sum
        // still covers the whole space; for example, 492 reads over 246 barcodes gives an average
        // of 2.000.
        for (String barcode : qualityReportData.getBarcodesWithNonZeroReadCounts()) {
            if(!(barcodeIsMappedToCondition(qualityReportData, barcode))) {
                readsForNonMappedBarcodes += qualityReportData.getReadCountForBarcode(barcode);
            }
        }
        // This guards the case where every possible barcode is mapped, so the average is not a
        // division by zero.
        double avg = (nonMappedBarcodes == 0) ? 0 : (double) readsForNonMappedBarcodes / nonMappedBarcodes;
        printWriter.println(decimalOf(avg));

        //  normalized avg. non-sample barcodes is (log normalized)
        printWriter.print(NORMALIZED_AVERAGE_NON_SAMPLE_BARCODE_COUNTS_PREFIX);
        printWriter.println(decimalOf(normalizer.normalize(avg, qualityReportData.getNumberOfReads())));
    }

    private void writeCountsForBarcodesWithConditions(QualityReportData qualityReportData, PrintWriter printWriter) {
        printWriter.println(BARCODES_WITH_ASSOCIATED_CONDITIONS_HEADER);
        printWriter.println(BARCODES_WITH_ASSOCIATED_CONDITIONS_COLS);

        Map<String, String> barcodeToConditionMap = qualityReportData.getBarcodeToConditionMap();

        // There is one row for each mapped barcode, even one with zero reads, in the map's key
        // iteration order.
        for (String barcode : barcodeToConditionMap.keySet()) {
            Integer readCount = qualityReportData.getReadCountForBarcode(barcode);
            // The count is expected to be non-null for every mapped barcode, but this is checked
            // only when the JVM runs with assertions enabled (-ea).
            assert (readCount != null);

            Integer matchingHairpinCount = qualityReportData.getMatchingHairpinReadCountForBarcode(barcode);

            // The int count is compared with 0.0 after unboxing, and zero reads gives 0.00%
            // instead of NaN; for example, 150 matched of 200 reads gives 0.75, printed as
            // "75.00%".
            double matchingRatio = (readCount == 0.0) ? 0.0 : ((double) matchingHairpinCount / readCount);

            printWriter.append(barcode);
            printWriter.append('\t');
            printWriter.append(barcodeToConditionMap.get(barcode));
            printWriter.append('\t');
            printWriter.append(matchingHairpinCount.toString());
            printWriter.append('\t');
            printWriter.append(readCount.toString());
            printWriter.append('\t');
            printWriter.append(percentOf(matchingRatio));
            printWriter.append('\t');
            // The normalized column uses the barcode's matching-hairpin count against total reads,
            // not the barcode's own read count.
            printWriter.append(decimalOf(normalizer.normalize(matchingHairpinCount, qualityReportData.getNumberOfReads())));
            printWriter.println();
        }
    }

    private void writeCountsForBarcodesWithoutConditions(QualityReportData qualityReportData, PrintWriter printWriter) {
        printWriter.println(BARCODES_WITHOUT_ASSOCIATED_CONDITIONS_HEADER);
        // Copying into a TreeSet sorts the barcodes alphabetically and lets removeAll drop the
        // mapped ones without touching the report data's own set.
        Set<String> detectedBarcodes = new TreeSet<String>(qualityReportData.getBarcodesWithNonZeroReadCounts());
        detectedBarcodes.removeAll(qualityReportData.getBarcodeToConditionMap().keySet());

        for (String barcode : detectedBarcodes) {
            Integer readCount = qualityReportData.getReadCountForBarcode(barcode);
            printWriter.append(barcode);
            printWriter.append('\t');
            printWriter.append(readCount.toString());
            printWriter.println();
        }
    }

    private boolean barcodeIsMappedToCondition(QualityReportData qualityReportData, String barcode) {
        return qualityReportData.getBarcodeToConditionMap().containsKey(barcode);
    }

    /**
     * Each line holds a truncated hairpin, a colon, then each colliding ID after its own tab; line
     * and ID order follow the map and set iteration order.
     */
    private void writeHairpinsMatchingMultipleHairpinIds(QualityReportData qualityReportData, PrintWriter printWriter) {
        printWriter.println(HAIRPINS_MATCHING_MULTIPLE_HAIRPIN_IDS_HEADER);

        Map<String, Set<String>> truncatedHairpinToCollidingHairpinIdsMap = qualityReportData.getTruncatedHairpinToCollidingHairpinIdsMap();

        for (String truncatedHairpin : truncatedHairpinToCollidingHairpinIdsMap.keySet()) {
            printWriter.append(truncatedHairpin);
            printWriter.append(":");
            for (String hairpinId : truncatedHairpinToCollidingHairpinIdsMap.get(truncatedHairpin)) {
                printWriter.append("\t");
                printWriter.append(hairpinId);
            }
            printWriter.println();
        }
    }

    /**
     * Always prints three decimals with at least one integer digit (2.0 becomes "2.000", 0.5
     * becomes "0.500"), using the default locale's decimal separator.
     */
    String decimalOf(double value) {
        return new DecimalFormat("0.000").format(value);
    }

    /**
     * The % pattern multiplies by 100 before formatting, so 0.8 becomes "80.00%" and 0.12345
     * becomes "12.35%".
     */
    String percentOf(double ratio) {
        NumberFormat nf = new DecimalFormat("0.00%");
        return nf.format(ratio);
    }
}
