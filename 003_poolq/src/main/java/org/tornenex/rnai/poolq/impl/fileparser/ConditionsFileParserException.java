/*
 * Reports conditions-file errors with the offending line number and the line's cells passed
 * through TextUtils.join with a comma, and puts the line number in every message. The nested
 * subclasses add no state. They let callers tell apart a wrong column count, a barcode outside A,
 * C, G and T, a duplicate barcode, a barcode length differing from the first barcode's, and a file
 * with no barcodes.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.impl.TextUtils;

public class ConditionsFileParserException extends PoolQException {

    private final int lineNumber;
    private final String line;

    public ConditionsFileParserException(String message, int lineNumber, String[] cells) {
        super("Error parsing conditions file (line " + lineNumber + "): " + message);
        this.lineNumber = lineNumber;
        this.line = TextUtils.join(cells, ',');
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getLine() {
        return line;
    }

    public static class IncorrectNumberOfColumnsException extends ConditionsFileParserException {
        public IncorrectNumberOfColumnsException(String message, int lineNumber, String[] cells) {
            super(message, lineNumber, cells);
        }
    }

    public static class BadBarcodeException extends ConditionsFileParserException {
        public BadBarcodeException(String message, int lineNumber, String[] cells) {
            super(message, lineNumber, cells);
        }
    }

    public static class DuplicateBarcodeException extends ConditionsFileParserException {
        public DuplicateBarcodeException(String message, int lineNumber, String[] cells) {
            super(message, lineNumber, cells);
        }
    }

    public static class VariableBarcodeLengthException extends ConditionsFileParserException {
        public VariableBarcodeLengthException(String message, int lineNumber, String[] cells) {
            super(message, lineNumber, cells);
        }
    }

    /**
     * An empty file has no offending row, so an empty cell array is passed and the line number is
     * the count of lines read.
     */
    public static class EmptyConditionsFileException extends ConditionsFileParserException {
        public EmptyConditionsFileException(String message, int lineNumber) {
            super(message, lineNumber, new String[0]);
        }
    }

}
