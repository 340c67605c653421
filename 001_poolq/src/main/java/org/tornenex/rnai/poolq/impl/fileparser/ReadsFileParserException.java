/*
 * Base exception for reads-file failures. The message-only constructor adds the prefix "Error
 * parsing reads file: ". The message-and-cause constructor passes its message through unchanged.
 * ReadsFileIOException uses the second form and keeps the IOException as its cause.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;

import org.tornenex.rnai.poolq.api.PoolQException;

public class ReadsFileParserException extends PoolQException {

  public ReadsFileParserException(final String message) {
    super("Error parsing reads file: " + message);
  }

  public ReadsFileParserException(String message, Throwable cause) {
    super(message, cause);
  }

  public static class ReadsFileIOException extends ReadsFileParserException {
    public ReadsFileIOException(final IOException e) {
      super("Unexpected I/O exception: " + e.getMessage(), e);
    }
  }

  public static class InvalidReadsFileException extends ReadsFileParserException {
    public InvalidReadsFileException() {
      super("Invalid reads file");
    }
  }

  // thrown when a read is empty or is not a DNA sequence
  public static class NonACGTNReadException extends ReadsFileParserException {
    public NonACGTNReadException(final String readSeq) {
      // The whole read is put in the message, so an empty read gives a message that ends right
      // after the colon.
      super("Read has non-ATCGN characters in it: " + readSeq);
    }
  }
}
