/*
 * Unchecked wrapper for temporary-database failures whose message repeats the cause's message.
 */
package org.tornenex.rnai.poolq.impl.data;

public class TempDatabaseException extends RuntimeException {
    public TempDatabaseException(Throwable throwable) {
        super("Unexpected error with temporary database: " + throwable.getMessage(), throwable);
    }
}
