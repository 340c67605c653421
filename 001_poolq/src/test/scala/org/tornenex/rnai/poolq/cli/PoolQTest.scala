/*
 * Runs the command-line program end to end on small generated inputs in a temporary folder and
 * checks the report files it writes. The companion object builds a reference, a conditions file
 * and read sequences, each read being a 4-base sample barcode, 12 T's, then a 20-base construct
 * barcode. Each test writes its inputs, calls run, which puts the parser's shared Args back to its
 * first values before parsing, and then reads the outputs back to compare them with expected text.
 * Tests that expect a failure call parse or run inside assertThrows.
 */
package org.tornenex.rnai.poolq.cli

import java.io.File
import java.lang.reflect.Modifier
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}
import java.util.zip.GZIPOutputStream

import com.beust.jcommander.ParameterException
import net.sf.samtools.{SAMFileHeader, SAMFileWriterFactory, SAMRecord}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.tornenex.rnai.poolq.api.{PoolQArgs, PoolQException}
import org.tornenex.rnai.poolq.impl.PoolQImpl
import org.tornenex.rnai.poolq.impl.fileparser.ReadsFileParserException

object PoolQTest {
  // Args keeps the values of earlier parses, so each run starts from the values it had at first.
  private val defaults = CommandLineParser.Args.getClass.getDeclaredFields
    .filterNot(f => Modifier.isStatic(f.getModifiers) || Modifier.isFinal(f.getModifiers))
    .map { f => f.setAccessible(true); f -> f.get(CommandLineParser.Args) }

  val Reference = "AAAAAAAAAAAAAAAAAAAA,GENE1_1\nCCCCCCCCCCCCCCCCCCCC,GENE1_2\nGGGGGGGGGGGGGGGGGGGG,GENE2_1\n"
  /**
   * ACGT alone is Control, while TGCA and GATC are both Treated, so each Treated count adds up
   * reads from two sample barcodes.
   */
  val Conditions = "ACGT,Control\nTGCA,Treated\nGATC,Treated\n"
  // (sample barcode, construct barcode, copies): sample barcode at 0, construct barcode at 16
  val Reads: Seq[(String, String, Int)] = Seq(("ACGT", "A" * 20, 3), ("ACGT", "C" * 20, 2), ("TGCA", "A" * 20, 1),
    ("GATC", "G" * 20, 4), ("TGCA", "A" * 19 + "C", 1), ("TTTT", "A" * 20, 2), ("ACGT", "T" * 20, 5))
  /**
   * Gives 3+2+1+4+1+2+5 = 18 reads of 36 bases each, with the construct barcode starting at 16.
   */
  val Sequences: Seq[String] = Reads.flatMap { case (s, c, n) => Seq.fill(n)(s + "T" * 12 + c) }
  /**
   * Control is ACGT alone; Treated for GENE1_1 is 2 because the TGCA read ending in C is one base
   * off A×20; TTTT has no condition and T×20 is in no reference, so neither is counted.
   */
  val Scores = "Construct Barcode\tConstruct IDs\tControl\tTreated\n" +
    "AAAAAAAAAAAAAAAAAAAA\tGENE1_1\t3\t2\nCCCCCCCCCCCCCCCCCCCC\tGENE1_2\t2\t0\nGGGGGGGGGGGGGGGGGGGG\tGENE2_1\t0\t4\n"

  def fastq(seqs: Seq[String]): String =
    seqs.zipWithIndex.map { case (s, i) => s"@r$i\n$s\n+\n${"I" * s.length}\n" }.mkString
}

class PoolQTest {
  import PoolQTest._

  /**
   * JUnit makes a new instance for each test method by default, so each test gets its own folder.
   */
  private val dir: Path = Files.createTempDirectory("poolq")

  private def write(name: String, text: String): String = {
    val file = dir.resolve(name)
    Files.write(file, text.getBytes(UTF_8))
    file.toString
  }

  private def read(name: String): String = new String(Files.readAllBytes(dir.resolve(name)), UTF_8)

  private def parse(options: String*): PoolQArgs = {
    // The value saved for readsFiles is the same collection object that every parse fills, so
    // putting the reference back leaves earlier files in it; the clear on the next line empties
    // it.
    defaults.foreach { case (f, v) => f.set(CommandLineParser.Args, v) }
    CommandLineParser.Args.readsFiles.clear()
    CommandLineParser.parse(options.toArray)
  }

  /** Parses and runs as the program does, with every report in the test's folder. */
  private def run(options: String*): PoolQArgs = {
    val reports = Seq("--reference" -> "ref.csv", "--conditions" -> "cond.csv", "--scores" -> "scores.txt",
      "--quality" -> "quality.txt", "--norm-scores" -> "lognorm.txt", "--correlation" -> "correlation.txt")
    // A default report option is dropped when the caller passes that option, so a test's own
    // --scores replaces the default path instead of adding a second one.
    val args = parse(reports.filterNot(r => options.contains(r._1)).flatMap(r => Seq(r._1, path(r._2))) ++ options: _*)
    // Called as main does, with its text discarded, so a test goes through the same steps as the
    // program.
    OptionsSummary.summarize(args)
    new PoolQImpl().runPoolQ(args)
    args
  }

  private def path(name: String): String = dir.resolve(name).toString

  private def inputs(reference: String = Reference): Unit = {
    write("ref.csv", reference)
    write("cond.csv", Conditions)
  }

  @Test
  def countsReadsByConstructAndCondition(): Unit = {
    inputs()
    val args = run("--reads", write("r.fastq", fastq(Sequences)))
    // The summary puts each path after a label padded to a fixed column.
    assertTrue(OptionsSummary.summarize(args).contains("Reads files:             " + path("r.fastq")))
    assertEquals(Scores, read("scores.txt"))
    val quality = read("quality.txt")
    // Matching reads are those whose construct matched: 18 minus the 5 T×20 reads gives 13, and
    // the TTTT reads count even though their sample barcode has no condition.
    assertTrue(quality.startsWith("Total reads:\t\t\t18\nMatching reads:\t\t\t13\n1-Base mismatch reads:\t\t\t1\n"), quality)
    // ACGT has 3+2+5 = 10 reads, 5 of them matched, giving 50.00 percent.
    assertTrue(quality.contains("ACGT\tControl\t5\t10\t50.00\t"), quality)
    assertTrue(quality.contains("TTTT\t2"), quality)
    // log2(3 / 5 * 1e6 + 1)
    assertTrue(read("lognorm.txt").contains("GENE1_1\t19.1946053796477\t"), read("lognorm.txt"))
    assertEquals("\tControl\tTreated\nControl\t1.00\t-0.52\nTreated\t-0.52\t1.00\n", read("correlation.txt"))
  }

  @Test
  def blankLinesInTheReferenceAndConditionsFilesAreSkipped(): Unit = {
    write("ref.csv", "\n" + Reference)
    write("cond.csv", "\n" + Conditions.replace("\nTGCA", "\n\nTGCA"))
    // A raw file holds one sequence per line, here with no newline after the last.
    run("--reads", write("r.raw", Sequences.mkString("\n")))
    assertEquals(Scores, read("scores.txt"))
  }

  @Test
  def writesGctScores(): Unit = {
    inputs()
    run("--reads", write("r.fastq", fastq(Sequences)), "--scores", path("s.gct"))
    // GCT adds a version line and a count of 3 construct rows by 2 condition columns, and renames
    // the first two headings.
    assertEquals("#1.2\n3\t2\n" + Scores.replace("Construct Barcode\tConstruct IDs", "NAME\tDescription"), read("s.gct"))
  }

  @Test
  def writesBarcodeScoresWithOneColumnPerSampleBarcode(): Unit = {
    inputs()
    run("--reads", write("r.fastq", fastq(Sequences)), "--barcode-scores", path("b.gct"))
    // Here the columns are sample barcodes in sorted order, not conditions, and TTTT still gets no
    // column.
    assertEquals("#1.2\n3\t3\nNAME\tDescription\tACGT\tGATC\tTGCA\n" +
      "AAAAAAAAAAAAAAAAAAAA\tGENE1_1\t3\t0\t2\nCCCCCCCCCCCCCCCCCCCC\tGENE1_2\t2\t0\t0\n" +
      "GGGGGGGGGGGGGGGGGGGG\tGENE2_1\t0\t4\t0\n", read("b.gct"))
  }

  @Test
  def reportsUnexpectedSequencesWithPlatformIds(): Unit = {
    inputs()
    run("--reads", write("r.fastq", fastq(Sequences)), "--unexpected-sequences", path("u.txt"),
      "--unexpected-sequence-threshold", "1", "--platform-reference", write("plat.csv", "T" * 20 + ",PLATFORM_T\n"))
    // T×20 is seen 5 times, all under ACGT, and takes its ID from the platform reference; the
    // columns follow the order of the conditions file.
    assertEquals("Sequence\tTotal\tACGT\tTGCA\tGATC\tConstruct IDs\n" + "T" * 20 + "\t5\t5\t0\t0\tPLATFORM_T\n\n" +
      "Unexpected Barcode\tUnexpected Sequence Count\n", read("u.txt"))
  }

  @Test
  def readsSamBamRawAndGzippedFiles(): Unit = {
    inputs()
    // The first read fails the vendor check and is counted with --include-non-pf; the second is stored reverse-complemented.
    val header = new SAMFileHeader
    val records = Sequences.zipWithIndex.map { case (s, i) =>
      val record = new SAMRecord(header)
      record.setReadName("r" + i)
      record.setReadUnmappedFlag(true)
      record.setReadFailsVendorQualityCheckFlag(i == 0)
      record.setReadNegativeStrandFlag(i == 1)
      record.setReadString(if (i == 1) net.sf.samtools.util.SequenceUtil.reverseComplement(s) else s)
      record.setBaseQualityString("I" * s.length)
      record
    }
    val bam = new SAMFileWriterFactory().makeBAMWriter(header, false, new File(path("r.bam")))
    records.foreach(bam.addAlignment)
    bam.close()
    // The SAM text gets a one-line @HD header, then each record's own text line.
    write("r.sam", "@HD\tVN:1.0\tSO:unsorted\n" + records.map(_.getSAMString).mkString)
    val gz = new GZIPOutputStream(Files.newOutputStream(dir.resolve("r.fastq.gz")))
    gz.write(fastq(Sequences).getBytes(UTF_8))
    gz.close()
    write("r.raw", Sequences.mkString("\n"))
    // This name has no .raw ending, so its type is given with --reads-file-type.
    write("raw.txt", Sequences.mkString("\n"))
    for (reads <- Seq(Seq(path("r.sam"), "--include-non-pf"), Seq(path("r.bam"), "--include-non-pf"), Seq(path("r.fastq.gz")), Seq(path("r.raw")),
                      Seq(path("raw.txt"), "--reads-file-type", "RAW"))) {
      // Removing the old report means a run that writes no scores cannot pass on the previous
      // file.
      Files.deleteIfExists(dir.resolve("scores.txt"))
      run("--reads" +: reads: _*)
      // The first path is the failure message, naming the format that went wrong.
      assertEquals(Scores, read("scores.txt"), reads.head)
    }
  }

  @Test
  def takesSampleAndConstructBarcodesFromTwoFiles(): Unit = {
    inputs()
    // The file with the shorter reads holds the sample barcodes, whatever the order given.
    run("--reads", write("constructs.fastq", fastq(Sequences.map("GGCACCG" + _.substring(16)))),
      write("samples.fastq", fastq(Sequences.map(_.substring(0, 6)))), "--construct-start", "7")
    assertEquals(Scores, read("scores.txt"))
  }

  @Test
  def findsConstructBarcodesAfterTheSearchPrefix(): Unit = {
    inputs()
    // CACCG stands at 2 in every read but one, where it stands at 4.
    val reads = Sequences.zipWithIndex.map { case (s, i) => s.substring(0, 4) + (if (i == 3) "GGGG" else "GG") + "CACCG" + s.substring(16) + "TTTTT" }
    write("r.fastq", fastq(reads))
    run("--reads", path("r.fastq"), "--construct-barcode-search-prefix", "CACCG", "--construct-barcode-search-start", "0")
    assertEquals(Scores, read("scores.txt"))
    // The average (17·11 + 13) / 18 is about 11.1 and is reported as 11.
    assertTrue(read("quality.txt").contains("Reads with no construct barcode:\t\t\t0\nMax construct barcode index:\t\t\t13\n" +
      "Min construct barcode index:\t\t\t11\nAvg construct barcode index:\t\t\t11\n"), read("quality.txt"))
    // A prefix found past the search end is not taken.
    run("--reads", path("r.fastq"), "--construct-barcode-search-prefix", "CACCG", "--construct-barcode-search-start", "0",
      "--construct-barcode-search-end", "7")
    // Read 3 is an ACGT read of C×20; its prefix starts at 8, past the end 7, so GENE1_2 Control
    // drops from 2 to 1.
    assertTrue(read("scores.txt").contains("GENE1_2\t1\t0\n"), read("scores.txt"))
    // The average is taken over the reads whose barcode was found.
    assertTrue(read("quality.txt").contains("Max construct barcode index:\t\t\t11\n" +
      "Min construct barcode index:\t\t\t11\nAvg construct barcode index:\t\t\t11\n"), read("quality.txt"))
  }

  @Test
  def optionsChangeTheCount(): Unit = {
    inputs()
    write("r.raw", Sequences.mkString("\n"))
    // With exact matching the TGCA read one base off A×20 is dropped, so GENE1_1 Treated falls
    // from 2 to 1.
    run("--reads", path("r.raw"), "--exact-match")
    assertTrue(read("scores.txt").contains("GENE1_1\t3\t1\n"), read("scores.txt"))

    write("shifted.raw", Sequences.map("GG" + _).mkString("\n"))
    // Two leading G's move the sample barcode to 2 and the construct barcode to 18.
    run("--reads", path("shifted.raw"), "--barcode-start", "2", "--construct-start", "18")
    assertEquals(Scores, read("scores.txt"))

    // One base off both references: discarded, unless ambiguous matches are counted for each.
    write("ref.csv", "AAAAAAAAAAAAAAAAAAAA,G1\nAAAAAAAAAAAAAAAAAAAC,G2\n")
    write("amb.raw", "ACGT" + "T" * 12 + "A" * 19 + "G")
    run("--reads", path("amb.raw"))
    assertTrue(read("scores.txt").endsWith("G1\t0\t0\nAAAAAAAAAAAAAAAAAAAC\tG2\t0\t0\n"), read("scores.txt"))
    run("--reads", path("amb.raw"), "--include-ambiguous")
    assertTrue(read("scores.txt").endsWith("G1\t1\t0\nAAAAAAAAAAAAAAAAAAAC\tG2\t1\t0\n"), read("scores.txt"))

    // Matched on 10 bases, a read equal to one construct's first 10 counts for it alone.
    write("ref.csv", "ACGTACGTAC" + "A" * 10 + ",G1\nACGTACGTAA" + "A" * 10 + ",G2\n")
    write("ten.raw", Seq("ACGTACGTAC", "ACGTACGTAG").map("ACGT" + "T" * 12 + _).mkString("\n"))
    // ACGTACGTAC equals G1's first 10 bases; ACGTACGTAG is one base off both G1 and G2, so as an
    // ambiguous match it counts for both, giving G1 2 and G2 1.
    run("--reads", path("ten.raw"), "--construct-barcode-match-length", "10", "--include-ambiguous")
    assertTrue(read("scores.txt").endsWith("G1\t2\t0\nACGTACGTAA" + "A" * 10 + "\tG2\t1\t0\n"), read("scores.txt"))
  }

  @Test
  def shortReadsStopTheRunUnlessSkippedOrMatchedShorter(): Unit = {
    inputs()
    // The first read is the one measured up front: 32 bases leave 16 for a 20-base barcode.
    write("short.raw", Seq(32, 36, 26).map(n => ("ACGT" + "T" * 12 + "A" * 20).substring(0, n)).mkString("\n"))
    val e = assertThrows(classOf[PoolQException], () => run("--reads", path("short.raw")))
    assertTrue(e.getMessage.contains("--construct-barcode-match-length 16"), e.getMessage)
    // Only the 36-base read leaves the full 20 bases, so one read is counted and the total is 1.
    run("--reads", path("short.raw"), "--skip-short-reads")
    assertTrue(read("scores.txt").contains("GENE1_1\t1\t0\n"), read("scores.txt"))
    assertTrue(read("quality.txt").contains("Total reads:\t\t\t1\n"), read("quality.txt"))
    // With 10 bases needed, all three reads are long enough, so GENE1_1 Control gets 3.
    run("--reads", path("short.raw"), "--construct-barcode-match-length", "10")
    assertTrue(read("scores.txt").contains("GENE1_1\t3\t0\n"), read("scores.txt"))
  }

  @Test
  def mistakesGiveTheirMessages(): Unit = {
    inputs()
    write("r.raw", Sequences.mkString("\n"))
    assertEquals(1, assertThrows(classOf[UsageMessageDisplayedException],
      () => parse("--reads", path("r.raw"), "--conditions", path("cond.csv"))).exitStatus)
    for (help <- Seq("--help", "-help"))
      // Both spellings of help give exit status 0.
      assertEquals(0, assertThrows(classOf[UsageMessageDisplayedException], () => parse(help)).exitStatus)
    val wrongType = assertThrows(classOf[ParameterException], () => run("--reads", path("r.raw"), "--reads-file-type", "bam"))
    assertEquals("Unrecognized file type: bam", wrongType.getMessage)
    // The added fourth line holds an X, and the error names that line.
    inputs(Reference + "AAAAXAAAAAAAAAAAAAAA,BAD\n")
    val badReference = assertThrows(classOf[PoolQException], () => run("--reads", path("r.raw")))
    assertTrue(badReference.getMessage.contains("(line 4)"), badReference.getMessage)
  }

  @Test
  def twoReadsFilesMustEndTogether(): Unit = {
    inputs()
    write("constructs.raw", Sequences.map(_.substring(16)).mkString("\n"))
    // The samples file lacks the first read, so it ends one read before the constructs file.
    write("samples.raw", Sequences.tail.map(_.substring(0, 4)).mkString("\n"))
    assertThrows(classOf[ReadsFileParserException.InvalidReadsFileException],
      () => run("--reads", path("constructs.raw"), path("samples.raw"), "--construct-start", "0"))
  }

  @Test
  def aFastqRecordCutShortIsInvalid(): Unit = {
    inputs()
    // Dropping the last line leaves the final record without its quality line.
    write("cut.fastq", fastq(Sequences).split("\n").dropRight(1).mkString("\n"))
    assertThrows(classOf[ReadsFileParserException.InvalidReadsFileException], () => run("--reads", path("cut.fastq")))
  }
}
