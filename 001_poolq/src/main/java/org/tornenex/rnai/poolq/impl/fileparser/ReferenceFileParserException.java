/*
 * Describes a failed reference-file parse by its line number and the offending row's fields, which
 * are rejoined with commas. ReferenceFileParser counts blank rows too, so the number matches the
 * row's position in the file. Each nested subclass only forwards to the base constructor and names
 * the kind of failure: column count, construct, ID, conflicting ID mapping, or an empty file.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.impl.TextUtils;

public class ReferenceFileParserException extends PoolQException {

  final private int lineNumber;
  final private String line;

  public ReferenceFileParserException(final String message, final int lineNumber, final String[] fields) {
    super("Error parsing reference file (line " + lineNumber + "): " + message);
    this.lineNumber = lineNumber;
    // Fields are joined with commas even when the file was tab-separated.
    line = TextUtils.join(fields, ',');
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getLine() {
    return line;
  }

  public static class IncorrectNumberOfColumnsException extends ReferenceFileParserException {
    public IncorrectNumberOfColumnsException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class BadConstructException extends ReferenceFileParserException {
    public BadConstructException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class BadConstructIdException extends ReferenceFileParserException {
    public BadConstructIdException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class DuplicateConstructIdMappingException extends ReferenceFileParserException {
    public DuplicateConstructIdMappingException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class EmptyReferenceFileException extends ReferenceFileParserException {
    public EmptyReferenceFileException(final String message, final int lineNumber) {
      // The line number here is the total number of rows read, and the line is built from an empty
      // field array.
      super(message, lineNumber, new String[]{});
    }
  }
}
