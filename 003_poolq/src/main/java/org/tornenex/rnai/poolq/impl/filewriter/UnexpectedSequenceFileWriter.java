/*
 * Writes the unexpected-sequence report as two tab-separated sections with a blank line between
 * them. The first lists each unexpected hairpin whose read total, summed over condition-mapped
 * barcodes, reaches the threshold measured per ten million reads; its row holds one column per
 * mapped barcode and the hairpin's platform IDs. The second lists every unexpected barcode with
 * its unexpected-hairpin read count, highest count first. Header and rows both iterate
 * getBarcodesMappedToConditions, so that collection must keep one order for the columns to line
 * up. The writer and the caller's stream are closed at the end.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.HairpinScore;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnexpectedSequenceFileWriter {

    /**
     * This scale factor makes the threshold a count of reads per ten million total reads.
     */
    private static final double TEN_MILLION_POINT_OH = 10000000.0;

    /**
     * Pairs a barcode with its count and orders by count ascending, then by barcode text; the
     * caller sorts in reverse, so the largest counts come first.
     */
    static final class BarcodeCount implements Comparable<BarcodeCount> {
        private final String barcode;
        private final int count;

        public BarcodeCount(String barcode, int count) {
            this.barcode = barcode;
            this.count = count;
        }

        public String getBarcode() {
            return barcode;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int compareTo(BarcodeCount that) {
            // Equal counts fall back to string order, so two distinct barcodes never compare
            // equal; for example, (AAA,5) sorts before (CCC,5).
            int countCmp = this.count - that.count;
            if (countCmp == 0) {
                return this.barcode.compareTo(that.barcode);
            } else {
                return countCmp;
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(UnexpectedSequenceFileWriter.class);


    public void writeUnexpectedSequenceFile(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                            final int unexpectedSequenceThreshold,
                                            final OutputStream outputStream) {
        PrintWriter printWriter = new PrintWriter(outputStream);

        writeUnexpectedSequenceHeader(unexpectedSequenceReportData, unexpectedSequenceThreshold, printWriter);
        writeUnexpectedSequences(unexpectedSequenceReportData, unexpectedSequenceThreshold, printWriter);

        printWriter.append('\n');   // Blank line between UnexpectedSequences and UnexpectedBarcodeCounts

        writeUnexpectedBarcodeCountHeader(unexpectedSequenceReportData, unexpectedSequenceThreshold, printWriter);
        writeUnexpectedBarcodeCounts(unexpectedSequenceReportData, unexpectedSequenceThreshold, printWriter);

        printWriter.close();
    }

    protected void writeUnexpectedSequenceHeader(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                                 int unexpectedSequenceThreshold,
                                                 PrintWriter printWriter) {
        // The header is "Sequence", "Total", then each mapped barcode followed by a tab, then
        // "Hairpin IDs", matching the cell order of each row.
        printWriter.append("Sequence\tTotal\t");
        for (String barcode : unexpectedSequenceReportData.getBarcodesMappedToConditions()) {
            printWriter.append(barcode);
            printWriter.append('\t');
        }
        printWriter.append("Hairpin IDs");
        printWriter.append('\n');
    }

    protected void writeUnexpectedSequences(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                            int unexpectedSequenceThreshold,
                                            PrintWriter printWriter) {

        // The counter drives progress logging every 10000 hairpins and identifies the failing
        // hairpin in the error log.
        int unexpectedHairpinsProcessed = 0;
        StringBuilder sb;

        try {

            for (HairpinScore hairpinScore : unexpectedSequenceReportData.getUnexpectedHairpins()) {
                int totalScoreForHairpin = 0;
                // Barcode cells are buffered per hairpin because the row may be written only after
                // the total is known and has passed the threshold.
                sb = new StringBuilder();

                Map<String, Integer> readsByBarcode = hairpinScore.getReadCountsByBarcode();
                // Only barcodes mapped to conditions are reported; a missing count is written as zero
                for (String barcode : unexpectedSequenceReportData.getBarcodesMappedToConditions()) {
                    Integer score = readsByBarcode.get(barcode);

                    if (score == null) {
                        score = 0;
                    }
                    sb.append(score);
                    sb.append('\t');
                    totalScoreForHairpin += score;
                }

                // For example, 30 reads with 5,000,000 total gives 30 * 1e7 / 5e6 = 60, which is
                // included at a threshold of 50.
                if (includeScore(totalScoreForHairpin, unexpectedSequenceReportData.getNumberOfReads(), unexpectedSequenceThreshold)) {
                    printWriter.append(hairpinScore.getHairpin());
                    printWriter.append('\t');
                    printWriter.append(String.valueOf(totalScoreForHairpin));
                    printWriter.append('\t');
                    printWriter.append(sb.toString());
                    printWriter.append(TextUtils.join(unexpectedSequenceReportData.getPlatformHairpinIdsForHairpin(hairpinScore.getHairpin()), ','));
                    printWriter.append('\n');
                }
                // The counter also includes hairpins filtered out by the threshold, so progress
                // reflects all hairpins examined.
                unexpectedHairpinsProcessed++;
                if (unexpectedHairpinsProcessed % 10000 == 0) {
                    logger.info("Processed {} unexpected hairpins", unexpectedHairpinsProcessed);
                }
            }
        } catch (Exception e) {
            logger.error("Caught unexpected exception processing unexpected hairpin # {}", unexpectedHairpinsProcessed);
            logger.error("Exception was", e);
            // The try body throws no checked exceptions, so this precise rethrow compiles without
            // a throws clause, and callers get the original exception after it is logged.
            throw e;
        }

    }

    private void writeUnexpectedBarcodeCountHeader(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                                   int unexpectedSequenceThreshold,
                                                   PrintWriter printWriter) {
        printWriter.append("Unexpected Barcode\tUnexpected Sequence Count\n");
    }

    private void writeUnexpectedBarcodeCounts(UnexpectedSequenceReportData unexpectedSequenceReportData,
                                              int unexpectedSequenceThreshold,
                                              PrintWriter printWriter) {
        List<BarcodeCount> unexpectedBarcodeCounts = getUnexpectedBarcodeCounts(unexpectedSequenceReportData);
        // Reversed natural order sorts by descending count, and equal counts come in reverse
        // barcode order; for example, (AAA,5), (CCC,5), (GGG,9) prints as GGG, CCC, AAA.
        Collections.sort(unexpectedBarcodeCounts, Collections.<BarcodeCount>reverseOrder());

        for (BarcodeCount barcodeCount : unexpectedBarcodeCounts) {
            printWriter.append(barcodeCount.getBarcode());
            printWriter.append('\t');
            printWriter.append(String.valueOf(barcodeCount.getCount()));
            printWriter.append('\n');
        }
    }

    private List<BarcodeCount> getUnexpectedBarcodeCounts(UnexpectedSequenceReportData unexpectedSequenceReportData) {
        Collection<String> barcodes = unexpectedSequenceReportData.getUnexpectedBarcodes();
        List<BarcodeCount> counts = new ArrayList<BarcodeCount>(barcodes.size());
        for (String barcode : barcodes) {
            // The count comes from the unexpected-hairpin read count for the barcode, not from its
            // total read count.
            counts.add(new BarcodeCount(barcode, unexpectedSequenceReportData.getUnexpectedHairpinReadCountForBarcode(barcode)));
        }
        return counts;
    }

    boolean includeScore(int observedCount, long totalReads, int unexpectedSequenceThreshold) {
        // The double factor keeps the product from overflowing int; with zero total reads a
        // positive count gives Infinity and is included, while a zero count gives NaN and fails
        // the comparison.
        double ratio = observedCount * TEN_MILLION_POINT_OH / totalReads;
        return ratio >= unexpectedSequenceThreshold;
    }
}
