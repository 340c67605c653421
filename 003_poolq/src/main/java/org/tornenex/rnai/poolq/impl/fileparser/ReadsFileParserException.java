/*
 * Reads-file errors: the one-argument constructor prefixes the message with a fixed label, while
 * the two-argument one uses the message unchanged.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;

import org.tornenex.rnai.poolq.api.PoolQException;

public class ReadsFileParserException extends PoolQException {
    public ReadsFileParserException(String message) {
        super("Error parsing reads file: " + message);
    }

    public ReadsFileParserException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * This is built through the two-argument constructor, so its message lacks the label that
     * NonACGTNReadException gets.
     */
    public static class ReadsFileIOException extends ReadsFileParserException {
        public ReadsFileIOException(IOException e) {
            super("Unexpected I/O exception: " + e.getMessage(), e);
        }
    }

    public static class NonACGTNReadException extends ReadsFileParserException {
        public NonACGTNReadException(String read) {
            super("Read has non-ATCGN characters in it: " + read);
        }
    }
}
