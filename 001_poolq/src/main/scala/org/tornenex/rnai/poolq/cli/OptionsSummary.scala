/*
 * Builds a human-readable report of a PoolQArgs in four sections: input files, matching options,
 * read structure and output files. Every value comes from the PoolQArgs getters, and optional
 * entries appear only when their getter returns non-null. The text is returned as one string and
 * nothing is printed here.
 */
package org.tornenex.rnai.poolq.cli

import org.tornenex.rnai.poolq.api.PoolQArgs

object OptionsSummary {
  def summarize(inputs: PoolQArgs): String = {
    import scala.collection.JavaConverters._
    val builder = new StringBuilder
    // Converts the Java list to Scala so it can be joined with ", ", for example "a.fq, b.fq".
    val readsFiles = inputs.getReadsFilenames.asScala
    builder.append("PoolQ runtime configuration summary\n")
    builder.append("Input files:\n")
    builder.append(s"\tConditions file:         ${inputs.getConditionsFilename}\n")
    builder.append(s"\tReference file:          ${inputs.getReferenceFilename}\n")
    builder.append(s"\tReads files:             ${readsFiles.mkString(", ")}\n")
    // This calls getReadsFileType, so an unrecognised type name throws here too.
    builder.append(s"\tReads file type:         ${inputs.getReadsFileType}\n")

    val platformReference = inputs.getPlatformReferenceFilename
    if (platformReference != null) builder.append(s"\tPlatform Reference file: $platformReference\n")

    builder.append('\n')
    builder.append("Options:\n")

    if (inputs.requireExactMatch) builder.append("\tExact matching for construct barcodes\n")
    else builder.append("\tAllow 1-base mismatches for construct barcodes\n")

    if (inputs.includeAmbiguous) builder.append("\tCount reads for all 1-base mismatches\n")
    else builder.append("\tDiscard reads with ambiguous 1-base mismatches\n")

    if (inputs.includeNonPfReads) builder.append("\tInclude reads failing purity filter\n")
    else builder.append("\tDiscard reads failing purity filter\n")

    builder.append('\n')
    builder.append("Read structure:\n")

    // Null means no match length was given, so the line is left out.
    if (inputs.getConstructBarcodeMatchLength != null) builder.append(s"\tConstruct match length: ${inputs.getConstructBarcodeMatchLength}\n")
    builder.append(s"\tSample barcode start index: ${inputs.getSampleBarcodeStartIndex}\n")

    // A search prefix switches the report to search mode: the fixed construct start index is
    // printed only when no prefix is set, and the search start and optional end offsets are
    // printed only when one is.
    if (inputs.getConstructBarcodeSearchPrefix == null)
      builder.append(s"\tConstruct barcode start index: ${inputs.getConstructBarcodeStartIndex}\n")
    else {
      builder.append(s"\tConstruct barcode search prefix: ${inputs.getConstructBarcodeSearchPrefix}\n")
      builder.append(s"\tConstruct barcode search start offset: ${inputs.getConstructBarcodeSearchStartIndex}\n")
      if (inputs.getConstructBarcodeSearchEndIndex != null) builder.append(s"\tConstruct barcode search end offset: ${inputs.getConstructBarcodeSearchEndIndex}\n")
    }

    builder.append('\n')
    builder.append("Output files:\n")

    // Each output line is written only for a non-null name, so a barcode-scores file that was
    // never requested does not appear.
    if (inputs.getQualityFilename != null) builder.append(s"\tQuality file:               ${inputs.getQualityFilename}\n")
    if (inputs.getScoresFilename != null) builder.append(s"\tScores file:                ${inputs.getScoresFilename}\n")

    val logNormalizedFile = inputs.getLogNormalizedScoresFilename
    if (logNormalizedFile != null) builder.append("\tLog-Normalized Scores file: ").append(logNormalizedFile).append('\n')

    val barcodeScoresFile = inputs.getBarcodeScoresFilename
    if (barcodeScoresFile != null) builder.append("\tBarcode scores file:        ").append(barcodeScoresFile).append('\n')

    val unexpectedSequenceFile = inputs.getUnexpectedSequenceFilename
    if (unexpectedSequenceFile != null) {
      builder.append("\tUnexpected sequence file:   ").append(unexpectedSequenceFile).append('\n')
      // The threshold is shown only together with an unexpected-sequence file, since without that
      // file the threshold has nothing to limit.
      builder.append(s"\tIncluding the top ${inputs.getUnexpectedSequenceThreshold} unexpected sequences.\n")
    }
    builder.toString
  }
}
