package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.Validate;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;

/**
 *
 * A factory for providing iterators for files used as PoolQ input. Files can be plain text (fastq, or one-read per-line)
 * or in SAM or BAM format, optionally gzipped.
 *
 */
public class ReadsFileIteratorFactory {

  private ReadsFileIteratorFactory() {}

  /**
   * The name is parsed even when an explicit type is given, so a missing or unsupported extension
   * fails here first; gzip handling always follows the name.
   */
  public static Iterator<String> readsFileIteratorFor(final String readsFileName, final ReadsFileType readsFileTypeSpec, final Boolean includeNonPfReads) {
    final ReadsFileInfo readsFileInfo = ReadsFileInfo.forName(Validate.notNull(readsFileName, "reads file name may not be null"));
    final InputStream stream = inputStreamFor(readsFileName, readsFileInfo);
    // use the type contained in the spec if it is not AUTO; otherwise, use the inferred type
    final ReadsFileType readsFileType;
    if (readsFileTypeSpec == ReadsFileType.AUTO) {
      readsFileType = readsFileInfo.getReadsFileType();
    } else {
      readsFileType = readsFileTypeSpec;
    }
    switch(readsFileType) {
      case FASTQ:
        return fastqIteratorFor(stream);
      case BAM:
      case SAM:
        // BAM and SAM share one iterator. includeNonPfReads is unboxed to boolean there, so it
        // must be non-null for these types.
        return samIteratorFor(stream, includeNonPfReads);
      case RAW:
        return rawIteratorFor(stream);
      default:
        throw new ReadsFileParserException("Unable to recognize file type for " + readsFileName);
    }
  }

  public static InputStream inputStreamFor(final String readsFileName, final ReadsFileInfo readsFileInfo) {
    try {
      final InputStream readsFileStream = new FileInputStream(readsFileName);
      if (!readsFileInfo.isGzFile()) {
        return readsFileStream;
      }
      else {
        // Only the raw file stream is buffered, beneath the decompressor.
        try {
          return new GZIPInputStream(new BufferedInputStream(readsFileStream));
        } catch (IOException e) {
          // A bad gzip header leaves the opened file to close here.
          readsFileStream.close();
          throw e;
        }
      }
    } catch (IOException e) {
      // Covers both a file that cannot be opened and a bad gzip header, which GZIPInputStream
      // reads when constructed.
      throw new ReadsFileParserException.ReadsFileIOException(e);
    }
  }

  /**
   * An iterator that returns the read sequence from a SAM or BAM file inputstream.
   *
   * @param inputStream the reads file stream
   * @return an iterator that returns the read sequence portion of the record
   */
  public static Iterator<String> samIteratorFor(final InputStream inputStream, final Boolean includeNonPfReads) {
    return new SamReadsFileIterator(Validate.notNull(inputStream, "input stream may not be null"), includeNonPfReads);
  }

  public static Iterator<String> fastqIteratorFor(final InputStream inputStream) {
    return new ReadOnlyIterator<String>() {

      final FastQIterator iter = new FastQIterator(Validate.notNull(inputStream, "input stream may not be null"));

      @Override
      public boolean hasNext() {
        return iter.hasNext();
      }

      @Override
      public String next() {
        // Only the sequence of each FASTQ record is returned.
        return iter.next().seq();
      }
    };
  }

  public static Iterator<String> rawIteratorFor(final InputStream inputStream) {
    return new TextReadsFileIterator(Validate.notNull(inputStream, "input stream may not be null"));
  }
}
