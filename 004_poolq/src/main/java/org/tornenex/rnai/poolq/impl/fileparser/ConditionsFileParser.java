/*
 * Reads a column file of barcode-to-condition pairs into a map that keeps file order, checking
 * each row's shape and barcode as it goes. The parse loop takes the column count from the first
 * non-empty row. checkBarcodeIsValid then rejects barcodes that are not ACGT, that repeat, or
 * whose length differs from the others. The barcode length it records lives in a field, so it
 * carries over into later calls on the same instance.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ConditionsFileParser {

    /**
     * Anchored and requiring at least one base, so an empty string, lowercase letters or N all
     * fail.
     */
    private static final Pattern NON_EMPTY_DNA_RE = Pattern.compile("^[ACGT]+$");

    /**
     * Stays null until the first valid barcode fixes it; every later barcode is compared against
     * that value.
     */
    private Integer barcodeLength = null;

    /**
     * Parse a map from barcode to conditions from the input stream.
     * @param in input stream to read from
     * @return a map from barcode to condition
     * @throws IOException
     * @throws ConditionsFileParserException
     */
    public Map<String, String> parseBarcodeToConditionMapFromInputStream(InputStream in)
            throws IOException, ConditionsFileParserException {
        // LinkedHashMap keeps barcodes in the order the file lists them.
        Map<String, String> barcodeMap = new LinkedHashMap<>();
        int lineNumber = 0;
        int numColumns = -1;
        for (String[] line : new ColumnFileParser(in)) {
            // The first non-empty line fixes the expected column count, and every later non-empty
            // line must have exactly that many.
            if (numColumns < 0 && line.length > 0) {
                numColumns = line.length;
            }
            // Incremented before blank rows are skipped, so blank rows still count toward the line
            // number reported in errors.
            lineNumber++;
            if (line.length == 0) {
                continue;
            }
            if (line.length != numColumns) {
                throw new ConditionsFileParserException.IncorrectNumberOfColumnsException(
                        "Line does not contain the correct number of columns", lineNumber, line);
            }

            // only the barcode (column 0) and the condition (column 1) are used
            if (line.length < 2) {
                throw new ConditionsFileParserException.IncorrectNumberOfColumnsException(
                        "Line does not contain at least two columns", lineNumber, line);
            }
            // Trimmed before validation, so " ACGT " is stored as ACGT; any columns after the
            // second are ignored.
            String barcode = line[0].trim();
            checkBarcodeIsValid(barcode, barcodeMap, lineNumber, line);
            String condition = line[1].trim();
            // Duplicates were already rejected, so this put never overwrites an entry.
            barcodeMap.put(barcode, condition);
        }
        // Reached when every row was blank, with lineNumber giving how many rows were read.
        if (barcodeMap.isEmpty()) {
            throw new ConditionsFileParserException.EmptyConditionsFileException("Conditions file is empty", lineNumber);
        }
        return barcodeMap;
    }

    private void checkBarcodeIsValid(String barcode, Map<String, String> barcodeMap, int lineNumber, String[] line) {
        if (!barcodeMatchesBarcodePattern(barcode)) {
            throw new ConditionsFileParserException.BadBarcodeException("Barcode '" + barcode + "' is not a valid barcode", lineNumber, line);
        }
        if (barcodeMap.containsKey(barcode)) {
            throw new ConditionsFileParserException.DuplicateBarcodeException("Duplicate barcode '" + barcode + "'", lineNumber, line);
        }
        // For example, a first barcode ACGT fixes the length at 4, and a later ACG then throws.
        if (barcodeLength == null) {
            barcodeLength = barcode.length();
        } else if (!barcodeLength.equals(barcode.length())) {
            throw new ConditionsFileParserException.VariableBarcodeLengthException("Barcode '" + barcode + "' does not have"
                    + " the same length as the other barcodes.", lineNumber, line);
        }

    }

    private boolean barcodeMatchesBarcodePattern(String barcode) {
        return NON_EMPTY_DNA_RE.matcher(barcode).matches();
    }

}
