/*
 * Unchecked wrapper whose message adds a fixed prefix to the cause's message.
 */
package org.tornenex.rnai.poolq.impl.data;

public class TempDatabaseException extends RuntimeException {
    public TempDatabaseException(Throwable cause) {
        super("Unexpected error with temporary database: " + cause.getMessage(), cause);
    }
}
