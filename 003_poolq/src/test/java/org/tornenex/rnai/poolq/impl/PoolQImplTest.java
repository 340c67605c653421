/*
 * Runs PoolQImpl end to end against the hand-worked data set in a temporary directory and compares
 * the report files it writes. Settings live in the mutable fields of the inner Inputs class. Each
 * test changes a field, reruns, checks the output and then restores the default before the next
 * change. Because every run overwrites the same report files, each check reads the files right
 * after its own run.
 */
package org.tornenex.rnai.poolq.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tornenex.rnai.poolq.PoolQTestData.contents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.rnai.poolq.PoolQTestData;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQFilenameInputs;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.impl.data.ReadTooShortException;
import org.tornenex.rnai.poolq.impl.fileparser.ConditionsFileParserException;
import org.tornenex.rnai.poolq.impl.fileparser.ReferenceFileParserException;

/**
 * Runs PoolQImpl as the window does, from file names and settings.
 */
class PoolQImplTest {

    @TempDir
    File dir;

    private Inputs inputs;

    @BeforeEach
    void setUp() throws Exception {
        // Each test gets fresh input files and a fresh Inputs object with the default settings.
        PoolQTestData.writeInputs(dir);
        inputs = new Inputs();
    }

    @Test
    void fastqRunWritesEveryReport() throws Exception {
        new PoolQImpl().runPoolQ(inputs);

        // The template has one row per reference hairpin, with one cell per condition; H1's two
        // IDs are joined as h1a,h1b.
        String rows = PoolQTestData.H1 + "\th1a,h1b\t%s\t%s\n" + PoolQTestData.H2 + "\th2\t%s\t%s\n"
                + PoolQTestData.H3 + "\th3\t%s\t%s\n" + PoolQTestData.H4 + "\th4\t%s\t%s\n";
        // H1 is 4 in cond1 (AAAA 3 + CCCC 1). H2 is 3 in cond2, from GGGG's 2 exact reads plus the
        // 1 read with a single-base mismatch.
        assertEquals("Hairpin Sequence\tHairpin IDs\tcond1\tcond2\n" + String.format(rows, 4, 0, 0, 3, 0, 0, 0, 0),
                contents(file("scores.txt")));
        // Every condition's matching reads fall on a single hairpin: cond1 has 4 of 4 on H1 and
        // cond2 has 3 of 3 on H2. That gives a million counts per million, which is log2(1e6 + 1).
        double full = Math.log(1e6 + 1) / Math.log(2);
        assertEquals("Hairpin Sequence\tHairpin IDs\tcond1\tcond2\n" + String.format(rows, full, 0.0, 0.0, full, 0.0, 0.0, 0.0, 0.0),
                contents(file("lognorm.txt")));
        // The barcode columns run AAAA and CCCC (cond1, sorted), then GGGG (cond2).
        assertEquals("Hairpin Sequence\tHairpin IDs\tAAAA\tCCCC\tGGGG\n"
                        + PoolQTestData.H1 + "\th1a,h1b\t3\t1\t0\n" + PoolQTestData.H2 + "\th2\t0\t0\t3\n"
                        + PoolQTestData.H3 + "\th3\t0\t0\t0\n" + PoolQTestData.H4 + "\th4\t0\t0\t0\n",
                contents(file("barcode-scores.txt")));
        String nl = System.lineSeparator();
        // Lines are written with "|" and swapped for the platform separator. Total is 14 reads
        // minus the N-barcode read, which gives 13. Matching is H1 3+1+2 plus H2 2+1, which gives
        // 9. Overall match is 3+1+3=7 of 13, or 53.85%. AAAA has 6 reads with that barcode (3 H1,
        // 1 ambiguous, 2 unknown), 3 of which matched, which gives 50%.
        assertEquals(("Total reads:\t\t\t13|Matching reads:\t\t\t9|1-Base mismatch reads:\t\t\t1||"
                        + "Overall Match: (HP+BC)/total reads:\t\t\t53.85%|"
                        + "Avg. counts for non-sample barcodes:\t\t\t0.012|"
                        + "Normalized avg. non-sample barcodes:\t\t\t9.835||"
                        + "Read counts for barcodes with associated conditions:|"
                        + "Barcode\tCondition\tMatched (HP+BC)\tMatched BC\t%Match\tNormalized Match|"
                        + "AAAA\tcond1\t3\t6\t50.00%\t17.816|CCCC\tcond1\t1\t1\t100.00%\t16.231|GGGG\tcond2\t3\t3\t100.00%\t17.816||"
                        + "Read counts for barcodes without associated conditions:|TTTT\t3||"
                        + "Hairpins matching multiple hairpins (either due to duplication in the reference file, or to hairpin truncation in the reads):|"
                        + PoolQTestData.H1 + ":\th1a\th1b|").replace("|", nl),
                contents(file("quality.txt")));
        // UNKNOWN's 2 AAAA reads carry its platform ID, and the ambiguous read has none. A blank
        // line comes before the section for barcodes without a condition, where TTTT's single
        // UNKNOWN read is listed.
        assertEquals("Sequence\tTotal\tAAAA\tCCCC\tGGGG\tHairpin IDs\n"
                        + PoolQTestData.UNKNOWN + "\t2\t2\t0\t0\tplat-u\n" + PoolQTestData.AMBIGUOUS + "\t1\t1\t0\t0\t\n"
                        + "\nUnexpected Barcode\tUnexpected Sequence Count\nTTTT\t1\n",
                contents(file("unexpected-sequence.txt")));
    }

    @Test
    void bamRawAndGzippedReadsCountLikeFastq() throws Exception {
        List<String> reads = PoolQTestData.reads();
        // The FASTQ run is the baseline that every other format must reproduce exactly.
        String fastqScores = scoresFor("reads.fastq");

        inputs.reads = PoolQTestData.writeBam(file("reads.bam"), reads).getPath();
        // The negative-strand CCCC reads are reverse-complemented back, and the extra read that
        // fails the vendor quality check is skipped, so the scores equal FASTQ's.
        assertEquals(fastqScores, scoresFor("reads.bam"));
        inputs.nonPf = true;
        // With non-PF reads included, the extra copy of the first read (AAAA, H1) raises cond1's
        // H1 count from 4 to 5.
        assertTrue(scoresFor("reads.bam").contains("h1a,h1b\t5\t0"));
        inputs.nonPf = false;

        PoolQTestData.writeRaw(file("reads.raw"), reads);
        assertEquals(fastqScores, scoresFor("reads.raw"));
        PoolQTestData.writeFastq(file("reads.fastq.gz"), reads);
        // The .gz ending alone makes the file be read through gzip.
        assertEquals(fastqScores, scoresFor("reads.fastq.gz"));
        // A one-read-per-line file under a FASTQ name is read as RAW once RAW is chosen.
        PoolQTestData.writeRaw(file("lines.txt"), reads);
        // An explicit RAW type replaces the type that would be taken from the file name.
        inputs.type = ReadsFileType.RAW;
        assertEquals(fastqScores, scoresFor("lines.txt"));
    }

    @Test
    void eachOptionChangesTheRun() throws Exception {
        // totals gives the total, matching and single-base mismatch counts from the quality
        // report.
        assertEquals("13 9 1", totals());
        inputs.exact = true;
        // With exact matching, the H2 mismatch read no longer counts: 9 becomes 8, and there are
        // no mismatch reads.
        assertEquals("13 8 0", totals());
        inputs.exact = false;
        inputs.ambiguous = true;
        // With ambiguous reads included, the ambiguous read is counted and credited to H3, which
        // raises matching to 10.
        assertEquals("13 10 3", totals());
        assertTrue(contents(file("scores.txt")).contains(PoolQTestData.H3 + "\th3\t1\t0"));
        inputs.ambiguous = false;
        // The N barcode read now has barcode AAAT and counts.
        inputs.barcodeStart = 1;
        // Shifting the barcode gives every read a 4-base barcode from bases 1 to 4, so all 14
        // reads are counted.
        assertEquals("14 10 1", totals());
        inputs.barcodeStart = 0;
        inputs.hairpinStart = 15;
        // Starting the hairpin one base early takes in a filler base, so no read matches any
        // hairpin.
        assertEquals("13 0 0", totals());
        inputs.hairpinStart = 16;

        inputs.threshold = 1000000;
        // This run is only for the unexpected-sequence file it writes; the totals are not checked.
        totals();
        // At this threshold only the UNKNOWN row is left before the blank line.
        assertEquals("Sequence\tTotal\tAAAA\tCCCC\tGGGG\tHairpin IDs\n" + PoolQTestData.UNKNOWN + "\t2\t2\t0\t0\tplat-u\n",
                contents(file("unexpected-sequence.txt")).split("\n\n")[0] + "\n");
        inputs.threshold = 5000;

        List<String> reads = new ArrayList<String>(PoolQTestData.reads());
        // A 22-base read cannot hold a 20-base hairpin starting at 16, which would need 36 bases.
        reads.add("AAAATTTTTTTTTTTTACGTAC");
        inputs.reads = PoolQTestData.writeFastq(file("short.fastq"), reads).getPath();
        assertThrows(ReadTooShortException.class, this::totals);
        inputs.skipShort = true;
        // With short reads skipped, the extra read is dropped and the totals match the base run.
        assertEquals("13 9 1", totals());

        // 30-base reads leave 14 hairpin bases, enough once the minimum is 14; the mismatch in the
        // last base of H2 is then cut off.
        List<String> shortened = new ArrayList<String>();
        for (String read : PoolQTestData.reads())
            shortened.add(read.substring(0, 30));
        // Cut to 30 bases, the hairpin window at 16 holds only 14 bases, fewer than the default
        // minimum of 20.
        inputs.reads = PoolQTestData.writeRaw(file("reads30.raw"), shortened).getPath();
        inputs.skipShort = false;
        assertThrows(ReadTooShortException.class, this::totals);
        inputs.minLength = 14;
        // Nine reads still match, but all are now exact, because H2's mismatched last base has
        // been cut off.
        assertEquals("13 9 0", totals());
    }

    @Test
    void badInputsFailWithPoolQException() throws Exception {
        inputs.reference = PoolQTestData.write(file("bad-reference.csv"), PoolQTestData.H1 + ",h1\nNOTDNA,x\n").getPath();
        PoolQException e = assertThrows(ReferenceFileParserException.class, () -> new PoolQImpl().runPoolQ(inputs));
        // The message gives the 1-based line of the bad entry and the rejected sequence.
        assertEquals("Error parsing reference file (line 2): Construct 'NOTDNA' is not a valid DNA sequence", e.getMessage());
        inputs.reference = file("reference.csv").getPath();

        inputs.conditions = PoolQTestData.write(file("bad-conditions.csv"), "AAAA,c1\nAAAA,c2\n").getPath();
        // The same barcode given to two conditions is rejected.
        assertThrows(ConditionsFileParserException.DuplicateBarcodeException.class, () -> new PoolQImpl().runPoolQ(inputs));

        inputs.conditions = file("missing.csv").getPath();
        e = assertThrows(PoolQException.class, () -> new PoolQImpl().runPoolQ(inputs));
        assertTrue(e.getMessage().startsWith("Problem opening file: "));
        // The run fails before any report is written, so no scores file exists.
        assertFalse(file("scores.txt").exists());
    }

    private String scoresFor(String readsName) throws Exception {
        inputs.reads = file(readsName).getPath();
        new PoolQImpl().runPoolQ(inputs);
        return contents(file("scores.txt"));
    }

    private String totals() throws Exception {
        new PoolQImpl().runPoolQ(inputs);
        // Splitting on \R copes with the platform line separator the report is written with.
        String[] lines = contents(file("quality.txt")).split("\\R");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++)
            sb.append(i == 0 ? "" : " ").append(lines[i].substring(lines[i].lastIndexOf('\t') + 1));
        return sb.toString();
    }

    private File file(String name) {
        return new File(dir, name);
    }

    /**
     * The defaults match the data set's layout: barcode at 0, hairpin at 16, 20-base minimum.
     * Output names are fixed in the temporary directory; only the inputs and settings are meant to
     * be changed by tests.
     */
    private class Inputs implements PoolQFilenameInputs {
        String reads = file("reads.fastq").getPath();
        String reference = file("reference.csv").getPath();
        String conditions = file("conditions.csv").getPath();
        ReadsFileType type = ReadsFileType.AUTO;
        int barcodeStart = 0;
        int hairpinStart = 16;
        int minLength = 20;
        int threshold = 5000;
        /**
         * These flags start false, as Java fields do, so each option is off until a test turns it
         * on.
         */
        boolean exact, nonPf, ambiguous, skipShort;

        public String getReadsFilename() { return reads; }
        public String getReferenceFilename() { return reference; }
        public String getConditionsFilename() { return conditions; }
        public String getScoresFilename() { return file("scores.txt").getPath(); }
        public String getQualityFilename() { return file("quality.txt").getPath(); }
        public String getLogNormalizedScoresFilename() { return file("lognorm.txt").getPath(); }
        public String getBarcodeScoresFilename() { return file("barcode-scores.txt").getPath(); }
        public String getPlatformReferenceFilename() { return file("platform-reference.csv").getPath(); }
        public String getUnexpectedSequenceFilename() { return file("unexpected-sequence.txt").getPath(); }
        public int getUnexpectedSequenceThreshold() { return threshold; }
        public boolean requireExactMatch() { return exact; }
        public boolean includeNonPfReads() { return nonPf; }
        public int getBarcodeStartIndex() { return barcodeStart; }
        public int getHairpinStartIndex() { return hairpinStart; }
        public int getMinHairpinLength() { return minLength; }
        public boolean includeAmbiguous() { return ambiguous; }
        public boolean skipShortReads() { return skipShort; }
        public ReadsFileType getReadsFileType() { return type; }
    }
}
