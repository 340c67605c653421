/*
 * Turns the command-line arguments into a PoolQArgs. JCommander fills the fields of the singleton
 * Args from the flags, and parse then either prints usage and throws, or returns poolQArgs.
 * poolQArgs is an adapter whose getters read Args each time they are called, so parse must run
 * before any getter is used. Parsed values stay in Args after parse returns, and the adapter also
 * does small conversions such as sentinel-to-null and string-to-enum.
 */
package org.tornenex.rnai.poolq.cli

import com.beust.jcommander.{JCommander, Parameter, ParameterException, Parameters}
import org.tornenex.rnai.poolq.api.{PoolQArgs, ReadsFileType}
import org.tornenex.rnai.poolq.{BuildInfo, PoolQConstants}

import java.util

object CommandLineParser {
  def parse(args: Array[String]): PoolQArgs = {
    val commander = new JCommander

    commander.setProgramName(BuildInfo.name)
    // JCommander writes the parsed values straight into the annotated fields of the Args object,
    // which is why poolQArgs can read them from there after parsing.
    commander.addObject(Args)

    try {
      // Throws ParameterException if a required option (reads, reference or conditions) is missing
      // or a value can't be converted, for example a non-integer given to --barcode-start.
      commander.parse(args: _*)
      // Help was asked for, so only the version and the usage are printed.
      if (Args.help) {
        // Because help is declared with help = true, JCommander skips the required-option check,
        // so "--help" on its own reaches this branch.
        println("Version: " + BuildInfo.version)
        commander.usage()
        // Throwing instead of returning means callers never get a PoolQArgs after usage was shown;
        // the value 0 here separates a help request from the failure path below, which uses 1.
        throw new UsageMessageDisplayedException(0)
      }
      poolQArgs
    } catch {
      // Only parse-time errors land here; the error message is printed before the version and
      // usage so it is seen first.
      case e: ParameterException =>
        println(e.getMessage)
        println("Version: " + BuildInfo.version)
        commander.usage()
        throw new UsageMessageDisplayedException(1)
    }
  }

  /**
   * A new anonymous object on each call, but nothing is copied, since every getter reads the
   * current value in Args.
   */
  def poolQArgs: PoolQArgs = new PoolQArgs {
    override def getConstructBarcodeSearchPrefix: String = Args.constructBarcodeSearchPrefix

    override def getConstructBarcodeSearchStartIndex: Integer = Args.constructBarcodeSearchStartIndex

    override def getConstructBarcodeSearchEndIndex: Integer = Args.constructBarcodeSearchEndIndex

    // A value of -1 stands for "flag not given" and becomes null; for example, no flag gives -1
    // and then null, while --construct-barcode-match-length=20 gives 20.
    override def getConstructBarcodeMatchLength: Integer = if (Args.constructBarcodeMatchLength < 0) null else Args.constructBarcodeMatchLength

    override def getReadsFilenames: util.List[String] = Args.readsFiles

    override def getReferenceFilename: String = Args.referenceFile

    override def getConditionsFilename: String = Args.conditionsFile

    override def getQualityFilename: String = Args.qualityFile

    override def getScoresFilename: String = Args.scoresFile

    override def getLogNormalizedScoresFilename: String = Args.normScoresFile

    override def getBarcodeScoresFilename: String = Args.barcodeScoresFile

    // optional
    override def getPlatformReferenceFilename: String = Args.platformReference

    override def getCorrelationFilename: String = Args.correlationFile

    override def getUnexpectedSequenceFilename: String = Args.unexpectedSequencesFile

    override def getUnexpectedSequenceThreshold: Int = Args.unexpectedSequenceThreshold

    override def requireExactMatch: Boolean = Args.useExactMatch

    override def includeNonPfReads: Boolean = Args.includeNonPf

    override def getSampleBarcodeStartIndex: Int = Args.barcodeStart

    override def getConstructBarcodeStartIndex: Int = Args.constructBarcodeStartIndex

    override def includeAmbiguous: Boolean = Args.includeAmbiguous

    override def skipShortReads: Boolean = Args.skipShortReads

    // Null (flag absent) maps to AUTO; otherwise the name must equal an enum constant exactly, so
    // "BAM" is accepted but "bam" throws. This ParameterException is raised each time the getter
    // is called, not while parse runs.
    override def getReadsFileType: ReadsFileType = if (Args.readsFileType == null) ReadsFileType.AUTO
    else {
      try ReadsFileType.valueOf(Args.readsFileType)
      catch {
        case _: IllegalArgumentException => throw new ParameterException("Unrecognized file type: " + Args.readsFileType)
      }
    }
  }

  /**
   * The "=" separator lets values be written as name=value, for example --reads-file-type=FASTQ.
   */
  @Parameters(separators = "=")
  private[cli] object Args {
    @Parameter(names = Array("-help", "--help"), help = true, description = "Output this message.")
    var help: Boolean = false

    @Parameter(
      names = Array("-reads", "--reads"),
      required = true,
      variableArity = true,
      description = "The file containing the sequencing reads in either FASTQ or BAM format. The file may be gzipped or not; if the file is gzipped, it should end with the .gz suffix."
    )
    /**
     * A val, because JCommander adds values to this list instead of replacing it; with
     * variableArity, "--reads a.fq b.fq --reference r.txt" adds two entries and stops at the next
     * option.
     */
    val readsFiles: util.List[String] = new util.ArrayList[String]

    @Parameter(names = Array("-reference", "--reference"), required = true, description = "An input file with two columns: the construct barcode that are contained in the reads, and the construct IDs.")
    var referenceFile: String = null

    @Parameter(names = Array("-conditions", "--conditions"), required = true, description = "An input file with two columns: the barcode, and the condition.")
    var conditionsFile: String = null

    @Parameter(names = Array("-platform-reference", "--platform-reference"), description = "An optional input file with two columns: a construct barcode that is known to exist, and the associated construct ID.")
    var platformReference: String = null

    @Parameter(names = Array("-include-non-pf", "--include-non-pf"), description = "Include non-PF reads [SAM or BAM files only]")
    var includeNonPf: Boolean = false

    @Parameter(names = Array("-exact-match", "--exact-match"), description = "Use exact matches for construct barcodes in the reference file")
    var useExactMatch: Boolean = false

    @Parameter(names = Array("-barcode-start", "--barcode-start"), description = "The index of the start of a sample barcode within a read. Defaults to 0.")
    var barcodeStart: Int = PoolQConstants.DEFAULT_SAMPLE_BARCODE_START_INDEX

    @Parameter(names = Array("-construct-start", "--construct-start", "-hairpin-start", "--hairpin-start"), description = "The index of the start of a construct barcode within a read. Defaults to 16.")
    var constructBarcodeStartIndex: Int = PoolQConstants.DEFAULT_CONSTRUCT_BARCODE_START_INDEX

    @Parameter(names = Array("-include-ambiguous", "--include-ambiguous"), description = "Score reads that match ambiguously to all matching constructs. Defaults to false, in which case ambiguous matches are discarded.")
    var includeAmbiguous: Boolean = false

    @Parameter(
      names = Array("-skip-short-reads", "--skip-short-reads"),
      description = "Skip reads too short to contain both a barcode and construct. Defaults to false."
    )
    var skipShortReads: Boolean = false

    /**
     * Kept as a plain string; it is checked only when getReadsFileType turns it into the enum.
     */
    @Parameter(names = Array("-reads-file-type", "--reads-file-type"), description = "Override the reads file type. One of [BAM, FASTQ, RAW].")
    var readsFileType: String = null

    /**
     * Scores, quality, log-normalized and correlation outputs have default names, so they are
     * non-null unless changed, while the barcode-scores and unexpected-sequences files stay null
     * when not given.
     */
    @Parameter(names = Array("-scores", "--scores"), description = "An output CSV file with the conditions as columns, the construct barcodes as rows, and the read counts as the scores.")
    var scoresFile: String = "scores.txt"

    @Parameter(names = Array("-quality", "--quality"), description = "An output text file containing a basic report of the quality control information gathered while processing the reads.")
    var qualityFile: String = "quality.txt"

    @Parameter(names = Array("-norm-scores", "--norm-scores"), description = "An optional output CSV file with the conditions as columns, the construct barcodes as rows, and the read counts as the log normalized scores.")
    var normScoresFile: String = "lognorm.txt"

    @Parameter(names = Array("-barcode-scores", "--barcode-scores"), description = "An optional output CSV file with the sample barcodes as columns, the construct barcodes as rows, and the read counts as scores.")
    var barcodeScoresFile: String = null

    @Parameter(names = Array("-correlation", "--correlation"), description = "An optional output file with the correlation matrix of the log normalized scores by condition.")
    var correlationFile: String = "correlation.txt"

    @Parameter(
      names = Array("-unexpected-sequences", "--unexpected-sequences"),
      description = "An optional output text file containing a report of sequences found in the reads but not mapped to construct IDs by the reference file. " +
          "If a platform reference file is provided, any constructs contained there will be identified by IDs in this file."
    )
    var unexpectedSequencesFile: String = null

    @Parameter(names = Array("-unexpected-sequence-threshold", "--unexpected-sequence-threshold"), description = "The maximum number of unexpected sequences to report")
    var unexpectedSequenceThreshold: Int = PoolQConstants.DEFAULT_UNEXPECTED_SEQUENCE_REPORT_THRESHOLD

    @Parameter(names = Array("-construct-barcode-search-prefix", "--construct-barcode-search-prefix"), description = "The DNA prefix that precedes the construct barcode in the reads file and is used to locate the construct barcode.")
    var constructBarcodeSearchPrefix: String = null

    @Parameter(names = Array("-construct-barcode-search-start", "--construct-barcode-search-start"), description = "The first base (counting from 0) where PoolQ should search for construct barcodes.")
    var constructBarcodeSearchStartIndex: Int = PoolQConstants.DEFAULT_CONSTRUCT_BARCODE_SEARCH_START

    @Parameter(names = Array("-construct-barcode-search-end", "--construct-barcode-search-end"), description = "The last base (counting from 0) where PoolQ should search for construct barcodes.")
    var constructBarcodeSearchEndIndex: Integer = PoolQConstants.DEFAULT_CONSTRUCT_BARCODE_SEARCH_END

    @Parameter(names = Array("-construct-barcode-match-length", "--construct-barcode-match-length"), description = "The length of construct barcodes that should be used in matching.")
    var constructBarcodeMatchLength: Int = -1
  }
}
