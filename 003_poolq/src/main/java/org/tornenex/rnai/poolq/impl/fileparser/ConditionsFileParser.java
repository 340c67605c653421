package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConditionsFileParser {

    /**
     * Barcodes must be non-empty and uppercase ACGT only. They are checked after trimming.
     */
    private Pattern barcodePattern = Pattern.compile("^[ACGT]+$");
    /**
     * Set by the first accepted barcode, and all later barcodes must match it. It lives on the
     * instance, so a parser reused for another file keeps the earlier length.
     */
    private Integer barcodeLength = null;

    /**
     * Parses barcodes and their associated condition names from a conditions file.
     * A conditions file is a two-column file with columns separated by either comma or tab.
     * Column 1: barcode, composed of characters A, C, G, and T, plus possibly leading or
     *           trailing whitespace
     * Column 2: condition name, possibly with leading or trailing whitespace
     * @param inputStream The input stream from which to parse the file.
     * @return A map of barcodes to conditions, with keyset iterating in file order
     * @throws IOException If an exception occurs while reading from the input stream.
     * @throws ConditionsFileParserException If there is an error parsing the conditions file.
     */
    public Map<String, String> parseBarcodeToConditionMapFromInputStream(InputStream inputStream)
            throws IOException, ConditionsFileParserException {
        Map<String, String> barcodeToConditionMap = new LinkedHashMap<String, String>();
        // Counts rows returned by the CSV reader, starting at 1, for error messages.
        int lineNumber = 0;
        for (String[] cells : new ColumnFileParser(inputStream)) {
            lineNumber++;
            if (cells.length == 0)
                continue; // just ignore empty lines
            if (cells.length != 2)
                throw new ConditionsFileParserException.IncorrectNumberOfColumnsException("Line does not contain two columns", lineNumber, cells);
            String barcode = cells[0].trim();
            // Validation runs before put, so the duplicate check sees only earlier rows, never the
            // current one.
            checkBarcodeIsValid(barcode, barcodeToConditionMap, lineNumber, cells);
            String condition = cells[1].trim();
            barcodeToConditionMap.put(barcode, condition);
        }
        // A file with no accepted rows is an error. lineNumber is then the number of rows read.
        if (barcodeToConditionMap.isEmpty())
            throw new ConditionsFileParserException.EmptyConditionsFileException("Conditions file is empty", lineNumber);
        return barcodeToConditionMap;
    }

    /**
     * Checks run in order: pattern, then duplicate, then length. A malformed barcode is therefore
     * reported as bad even when its length also differs.
     */
    private void checkBarcodeIsValid(String barcode, Map<String, String> barcodeToConditionMap, int lineNumber, String[] cells) {
        if (!barcodeMatchesBarcodePattern(barcode))
            throw new ConditionsFileParserException.BadBarcodeException("Barcode '" + barcode + "' is not a valid barcode", lineNumber, cells);
        if (barcodeToConditionMap.containsKey(barcode))
            throw new ConditionsFileParserException.DuplicateBarcodeException("Duplicate barcode '" + barcode + "'", lineNumber, cells);
        if (barcodeLength == null)
            barcodeLength = barcode.length();
        else if (!barcodeLength.equals(barcode.length()))
            throw new ConditionsFileParserException.VariableBarcodeLengthException("Barcode '" + barcode + "' does not have the same length as the other barcodes.", lineNumber, cells);
    }

    private boolean barcodeMatchesBarcodePattern(String barcode) {
        Matcher matcher = barcodePattern.matcher(barcode);
        return matcher.matches();
    }

}
