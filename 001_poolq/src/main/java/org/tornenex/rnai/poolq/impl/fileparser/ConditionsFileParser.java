package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses a conditions file into a barcode-to-condition map; barcodes must be unique, ACGT-only and
 * all of one length.
 */
public class ConditionsFileParser {

  /**
   * Uppercase A, C, G and T only, at least one base; N and lowercase bases are rejected.
   */
  private static final Pattern NON_EMPTY_DNA_RE = Pattern.compile("^[ACGT]+$");

  // track length to verify that the barcodes are all the same length
  private Integer barcodeLength = null;

  /**
   * Given an input stream of the contents of a conditions file, return a map from barcode to condition.
   *
   * The stream can be a FileInputStream if the data is in a file.
   *
   * Throws if any line of the conditions file does not have pairs of <barcode,condition> or if a barcode
   * has an invalid format (must be non-empty DNA sequence). Lines with an empty barcode are skipped. Additional
   * file cleanup -- removing extra columns or other manipulation -- is the responsibility of the caller.
   *
   * @param inputStream conditions file input stream
   */
  public Map<String,String> parseBarcodeToConditionMapFromInputStream(final InputStream inputStream) throws IOException, ConditionsFileParserException {
    // Insertion order keeps barcodes in file order.
    final Map<String,String> map = new LinkedHashMap<String,String>();
    int lineNumber = 0;
    int numFields = -1;
    for (final String[] fields : new ColumnFileParser(inputStream)) {
      // The first non-empty row fixes the column count expected of every later row.
      if (numFields < 0 && fields.length > 0) {
        numFields = fields.length;
      }
      // Line numbers are 1-based and also count rows skipped below.
      lineNumber++;
      if (fields.length == 0) {
        continue;
      }
      if (fields.length != numFields) {
        throw new ConditionsFileParserException.IncorrectNumberOfColumnsException("Line does not contain the correct number of columns", lineNumber, fields);
      }
      // Checked after the count match, so a one-column file fails here on its first row.
      if (fields.length < 2) {
        throw new ConditionsFileParserException.IncorrectNumberOfColumnsException("Line does not contain at least two columns", lineNumber, fields);
      }
      final String barcode = fields[0].trim();
      final String condition = fields[1].trim();
      // Rows with an empty barcode are skipped without looking at the condition; a repeated
      // barcode is an error rather than an overwrite.
      if (!barcode.isEmpty()) {
        checkBarcodeIsValid(barcode, map, lineNumber, fields);
        map.put(barcode,condition);
      }
    }
    // Input with only empty rows or empty barcodes is an error, not an empty map.
    if (map.isEmpty()) {
      throw new ConditionsFileParserException.EmptyConditionsFileException("Conditions file is empty", lineNumber);
    }
    return map;
  }

  private void checkBarcodeIsValid(final String barcode, final Map<String, String> map, final int lineNumber,final String[] fields) {
    if (!barcodeMatchesBarcodePattern(barcode)) {
      throw new ConditionsFileParserException.BadBarcodeException("Barcode '" + barcode + "' is not a valid barcode", lineNumber, fields);
    }
    if (map.containsKey(barcode)) {
      throw new ConditionsFileParserException.DuplicateBarcodeException("Duplicate barcode '" + barcode + "'", lineNumber, fields);
    }
    // The length is kept on the instance, so a second file parsed by the same parser must use the
    // same barcode length; e.g. after ACGT, a barcode ACG fails.
    if (barcodeLength == null) {
      barcodeLength = barcode.length();
    }
    else if (!barcodeLength.equals(barcode.length())) {
      throw new ConditionsFileParserException.VariableBarcodeLengthException("Barcode '" + barcode +
              "' does not have the same length as the other barcodes.", lineNumber, fields);
    }
  }

  private boolean barcodeMatchesBarcodePattern(final String barcode) {
    return NON_EMPTY_DNA_RE.matcher(barcode).matches();
  }
}
