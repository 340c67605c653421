package org.tornenex.rnai.poolq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.SequenceUtil;

/**
 * A small data set whose report numbers were worked out by hand. Reads are a 4-base barcode, 12
 * filler bases, a 20-base hairpin and 4 more bases (40 in all), so the window's defaults (barcode
 * at 0, hairpin at 16, minimum length 20) fit them.
 */
public final class PoolQTestData {
    public static final String H1 = "AAAAAAAAAACCCCCCCCCC";
    public static final String H2 = "GGGGGGGGGGTTTTTTTTTT";
    public static final String H3 = "ACGTACGTACGTACGTACGT";
    public static final String H4 = "TTGTACGTACGTACGTACGT";
    /** One base from H2 (last base). */
    public static final String H2_MISMATCH = "GGGGGGGGGGTTTTTTTTTA";
    /** One base from both H3 (first base) and H4 (second base). */
    public static final String AMBIGUOUS = "TCGTACGTACGTACGTACGT";
    /** Far from every hairpin; listed in the platform reference. */
    public static final String UNKNOWN = "CATGCATGCATGCATGCATG";

    private PoolQTestData() {}

    public static String read(String barcode, String hairpin) {
        return barcode + "TTTTTTTTTTTT" + hairpin + "ACGT";
    }

    /**
     * 14 reads: 13 counted (the N barcode is dropped), 9 matching with 1 single-base mismatch; the
     * ambiguous read and the unknown hairpins are unexpected; TTTT has no condition.
     */
    public static List<String> reads() {
        List<String> reads = new ArrayList<String>();
        reads.addAll(Collections.nCopies(3, read("AAAA", H1)));
        reads.add(read("CCCC", H1));
        reads.addAll(Collections.nCopies(2, read("GGGG", H2)));
        reads.add(read("GGGG", H2_MISMATCH));
        reads.add(read("AAAA", AMBIGUOUS));
        reads.addAll(Collections.nCopies(2, read("TTTT", H1)));
        reads.add(read("NAAA", H1));
        reads.addAll(Collections.nCopies(2, read("AAAA", UNKNOWN)));
        reads.add(read("TTTT", UNKNOWN));
        return reads;
    }

    /**
     * Writes the inputs under the window's default file names, reads as reads.fastq.
     */
    public static void writeInputs(File dir) throws IOException {
        write(new File(dir, "reference.csv"), H1 + ",h1a\n" + H1 + ",h1b\n" + H2 + ",h2\n" + H3 + ",h3\n" + H4 + ",h4\n");
        write(new File(dir, "platform-reference.csv"), UNKNOWN + ",plat-u\n");
        write(new File(dir, "conditions.csv"), "AAAA,cond1\nCCCC,cond1\nGGGG,cond2\n");
        writeFastq(new File(dir, "reads.fastq"), reads());
    }

    /**
     * FASTQ records, gzipped when the name ends in .gz.
     */
    public static File writeFastq(File file, List<String> reads) throws IOException {
        PrintWriter writer = open(file);
        for (int i = 0; i < reads.size(); i++) {
            writer.append("@r").append(String.valueOf(i)).append('\n').append(reads.get(i)).append("\n+\n");
            writer.append(reads.get(i).replaceAll(".", "I")).append('\n');
        }
        writer.close();
        return file;
    }

    /**
     * One read per line, gzipped when the name ends in .gz.
     */
    public static File writeRaw(File file, Iterable<String> reads) throws IOException {
        PrintWriter writer = open(file);
        for (String read : reads)
            writer.append(read).append('\n');
        writer.close();
        return file;
    }

    private static PrintWriter open(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        if (file.getName().endsWith(".gz"))
            out = new GZIPOutputStream(out, 1 << 16);
        return new PrintWriter(out);
    }

    /**
     * CCCC reads are stored reverse-complemented on the negative strand, and a copy of the first
     * read is added that fails the vendor quality check.
     */
    public static File writeBam(File file, List<String> reads) {
        SAMFileHeader header = new SAMFileHeader();
        SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(header, false, file);
        for (int i = 0; i < reads.size(); i++) {
            String read = reads.get(i);
            boolean negative = read.startsWith("CCCC");
            writer.addAlignment(record(header, "r" + i, negative ? SequenceUtil.reverseComplement(read) : read, negative, false));
        }
        writer.addAlignment(record(header, "nonpf", reads.get(0), false, true));
        writer.close();
        return file;
    }

    private static SAMRecord record(SAMFileHeader header, String name, String bases, boolean negative, boolean failsQc) {
        SAMRecord record = new SAMRecord(header);
        record.setReadName(name);
        record.setReadUnmappedFlag(true);
        record.setReadNegativeStrandFlag(negative);
        record.setReadFailsVendorQualityCheckFlag(failsQc);
        record.setReadString(bases);
        record.setBaseQualityString(bases.replaceAll(".", "I"));
        return record;
    }

    public static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String contents(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
