package org.tornenex.rnai.poolq.cli;

import org.tornenex.rnai.poolq.api.PoolQException;

/**
 * The specific subclass of {@link PoolQException} that is thrown when unexpected options are supplied on the command
 * line.
 *
 */
public class UnsupportedOptionException extends PoolQException {
    /**
     * Used when the unsupported option is reported with only a message and there is no underlying
     * cause.
     */
    public UnsupportedOptionException(String message) {
        super(message);
    }

    /**
     * Carries the throwable that led to the rejected option along with the message.
     */
    public UnsupportedOptionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
