/*
 * Writes a tab-separated report of two tables to a stream. The first lists unexpected construct
 * sequences with their total and per-barcode read counts and their construct IDs, keeping only
 * rows whose total passes a reads-per-ten-million filter. After a blank line, the second lists
 * unexpected sample barcodes with their unexpected-sequence counts, highest count first.
 * writeUnexpectedSequenceFile calls the header and row writers in a fixed order and then closes
 * the writer.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeScore;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnexpectedSequenceFileWriter {

    /**
     * The filter threshold is expressed per this many reads.
     */
    private static final double TEN_MILLION = 1.0e7;

    private static final Logger logger = LoggerFactory.getLogger(UnexpectedSequenceFileWriter.class);

    /**
     * Pairs a barcode with its count so the second table can be sorted by count.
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
        public int compareTo(BarcodeCount o) {
            // Ascending by count, with ties broken by barcode text, so reversing the order gives
            // the highest counts first.
            int diff = count - o.count;
            if (diff == 0) {
                return barcode.compareTo(o.barcode);
            } else {
                return diff;
            }
        }

    }

    /**
     * Writes the unexpected sequence file for a pipeline run.
     * @param reportData report data to use to write the unexpected sequence file
     * @param filterThresholdPerTenMillion filter threshold, in reads per ten million reads
     * @param out output stream to write to
     */
    public void writeUnexpectedSequenceFile(UnexpectedSequenceReportData reportData, int filterThresholdPerTenMillion,
            OutputStream out) {
        // Closing this writer at the end also closes the caller's stream.
        PrintWriter writer = new PrintWriter(out);
        writeUnexpectedSequenceHeader(reportData, filterThresholdPerTenMillion, writer);
        writeUnexpectedSequences(reportData, filterThresholdPerTenMillion, writer);
        writer.append('\n');
        writeUnexpectedBarcodeCountHeader(reportData, filterThresholdPerTenMillion, writer);
        writeUnexpectedBarcodeCounts(reportData, filterThresholdPerTenMillion, writer);
        writer.close();
    }

    protected void writeUnexpectedSequenceHeader(UnexpectedSequenceReportData reportData, int filterThresholdPerTenMillion,
            PrintWriter writer) {
        // The barcode columns follow the same collection that the row writer loops over, so each
        // count falls under its own barcode heading.
        writer.append("Sequence\tTotal\t");
        for (String barcode : reportData.getBarcodesMappedToConditions()) {
            writer.append(barcode);
            writer.append('\t');
        }
        writer.append("Construct IDs");
        writer.append('\n');
    }

    protected void writeUnexpectedSequences(UnexpectedSequenceReportData reportData, int filterThresholdPerTenMillion,
            PrintWriter writer) {
        int i = 0;
        try {
            for (BarcodeScore score : reportData.getUnexpectedConstructBarcodes()) {
                // Each row's total covers only the barcodes mapped to conditions, because those
                // are the only ones summed.
                int totalReadCount = 0;
                StringBuilder readCountStr = new StringBuilder();
                Map<String, Integer> readCountMap = score.getReadCountsByBarcode();
                for (String barcode : reportData.getBarcodesMappedToConditions()) {
                    Integer readCount = readCountMap.get(barcode);
                    // A barcode with no reads for this sequence is written as 0, so every row has
                    // the same number of columns.
                    if (readCount == null) {
                        readCount = 0;
                    }
                    readCountStr.append(readCount);
                    readCountStr.append('\t');
                    totalReadCount += readCount;
                }
                // The filter is applied to the summed total; rows that fail it are left out
                // entirely, yet they still count toward the progress log.
                if (includeScore(totalReadCount, reportData.getNumberOfReads(), filterThresholdPerTenMillion)) {
                    writer.append(score.getBarcode());
                    writer.append('\t');
                    writer.append(String.valueOf(totalReadCount));
                    writer.append('\t');
                    writer.append(readCountStr.toString());
                    // Construct IDs are joined with commas so they stay within one tab-separated
                    // column.
                    writer.append(TextUtils.join(reportData.getPlatformConstructIdsForConstructBarcode(score.getBarcode()), ','));
                    writer.append('\n');
                }
                // 10e3 is 10000.0, so progress is logged on every ten-thousandth sequence.
                if (++i % 10e3 == 0) {
                    logger.info("Processed {} unexpected sequence", i);
                }
            }
        } catch( Exception e) {
            // Logs the index of the failing sequence, then rethrows the exception.
            logger.error("Caught unexpected exception processing unexpected sequence # {}", i);
            logger.error("Exception was", e);
            throw e;
        }
    }

    private void writeUnexpectedBarcodeCountHeader(UnexpectedSequenceReportData reportData,
            int filterThresholdPerTenMillion, PrintWriter writer) {
        writer.append("Unexpected Barcode\tUnexpected Sequence Count\n");
    }

    private void writeUnexpectedBarcodeCounts(UnexpectedSequenceReportData reportData, int filterThresholdPerTenMillion,
            PrintWriter writer) {
        List<BarcodeCount> barcodeCounts = getUnexpectedBarcodeCounts(reportData);
        // For example, (AAA,5), (CCC,5), (GGG,9) are written in the order GGG 9, CCC 5, AAA 5.
        Collections.sort(barcodeCounts, Collections.reverseOrder());
        for (BarcodeCount barcodeCount : barcodeCounts) {
            writer.append(barcodeCount.getBarcode());
            writer.append('\t');
            writer.append(String.valueOf(barcodeCount.getCount()));
            writer.append('\n');
        }
    }

    private List<BarcodeCount> getUnexpectedBarcodeCounts(UnexpectedSequenceReportData reportData) {
        // The list is built at its final size up front.
        Collection<String> unexpectedSampleBarcodes = reportData.getUnexpectedSampleBarcodes();
        List<BarcodeCount> barcodeCounts = new ArrayList<>(unexpectedSampleBarcodes.size());
        for (String barcode : unexpectedSampleBarcodes) {
            barcodeCounts.add(new BarcodeCount(barcode,
                    reportData.getUnexpectedSequenceReadCountForBarcode(barcode)));
        }
        return barcodeCounts;
    }

    boolean includeScore(int readCount, long numberOfReads, int filterThresholdPerTenMillion) {
        // For example, 30 reads out of 2,000,000 gives 30 × 1e7 / 2e6 = 150, which passes a
        // threshold of 100. The arithmetic is done in double, so a zero numberOfReads gives
        // Infinity for a nonzero count (passes) and NaN for zero (fails).
        double readsPerTenMillion = readCount * TEN_MILLION / numberOfReads;
        return readsPerTenMillion >= filterThresholdPerTenMillion;
    }



}
