package org.tornenex.rnai.poolq.api;

/**
 * Unchecked, so parsers and iterators can throw it without declaring it.
 */
public class PoolQException extends RuntimeException {
    public PoolQException(String message) {
        super(message);
    }

    public PoolQException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
