/*
 * Describes a failed conditions-file parse by its line number and the offending row's fields,
 * which are rejoined with commas so callers can show the row. Each nested subclass only forwards
 * to the base constructor and marks the kind of failure: wrong column count, bad barcode,
 * duplicate barcode, mixed barcode lengths, or no barcodes at all.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.impl.TextUtils;

public class ConditionsFileParserException extends PoolQException {

  final private int lineNumber;
  final private String line;

  public ConditionsFileParserException(final String message, final int lineNumber, final String[] fields) {
    super("Error parsing conditions file (line " + lineNumber + "): " + message);
    this.lineNumber = lineNumber;
    // Fields are joined with commas even when the file was tab-separated.
    this.line = TextUtils.join(fields, ',');
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getLine() {
    return line;
  }

  public static class IncorrectNumberOfColumnsException extends ConditionsFileParserException {
    public IncorrectNumberOfColumnsException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class BadBarcodeException extends ConditionsFileParserException {
    public BadBarcodeException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class DuplicateBarcodeException extends ConditionsFileParserException {
    public DuplicateBarcodeException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  public static class VariableBarcodeLengthException extends ConditionsFileParserException {
    public VariableBarcodeLengthException(final String message, final int lineNumber, final String[] fields) {
      super(message, lineNumber, fields);
    }
  }

  // when the conditions file contains no barcodes
  public static class EmptyConditionsFileException extends ConditionsFileParserException {
    /**
     * Here the line number is the count of rows read before the file ran out, and the line is
     * built from no fields.
     */
    public EmptyConditionsFileException(final String message, final int lineNumber) {
      super(message, lineNumber, new String[]{});
    }
  }
}
