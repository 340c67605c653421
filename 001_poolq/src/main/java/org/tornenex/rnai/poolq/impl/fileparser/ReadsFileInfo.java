package org.tornenex.rnai.poolq.impl.fileparser;

import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.tornenex.rnai.poolq.api.ReadsFileType;

/**
 * Little helper class that returns information about a reads file or stream. If the file is
 * gzipped, we derive the type from the extension before the gz extension (if it is present).
 *
 */
class ReadsFileInfo {

  /**
   * Splits on every dot and only the last one or two parts are used, e.g. sample.1.fastq.gz gives
   * type fastq.
   */
  private static final Pattern FILENAME_SPLIT = Pattern.compile("\\.");

  private final ReadsFileType readsFileType;
  private final boolean isGzFile;

  public static ReadsFileInfo forName(final String readsFileName) {
    return new ReadsFileInfo(readsFileName);
  }

  ReadsFileInfo(final String readsFileName) {
    Validate.notNull(readsFileName, "File name may not be null");
    final String[] split = FILENAME_SPLIT.split(readsFileName);
    // Trailing empty parts are dropped by split, so "reads." also has no extension and fails here.
    if (split.length < 2) {
      throw new ReadsFileParserException("Unable to determine file type for reads file " + readsFileName);
    }
    // Case-insensitive, as is the type below, so READS.FASTQ.GZ is gzipped FASTQ.
    isGzFile = split[split.length-1].equalsIgnoreCase("gz");
    final String type;
    if (isGzFile) {
      if (split.length < 3) {
        // name must include non-empty extension 
        throw new ReadsFileParserException("Unable to determine file type for reads file " + readsFileName);
      }
      type = split[split.length-2].toLowerCase();
    } else {
      type = split[split.length-1].toLowerCase();
    }
    switch (type) {
      // Plain text files are read as FASTQ.
      case "txt":
      case "fastq":
        readsFileType = ReadsFileType.FASTQ;
        break;
      case "bam":
        readsFileType = ReadsFileType.BAM;
        break;
      case "sam":
        readsFileType = ReadsFileType.SAM;
        break;
      case "raw":
        readsFileType = ReadsFileType.RAW;
        break;
      default:
        throw new ReadsFileParserException("Unsupported reads file type " + type);
    }
  }

  public ReadsFileType getReadsFileType() {
    return readsFileType;
  }

  public boolean isGzFile() {
    return isGzFile;
  }
}
