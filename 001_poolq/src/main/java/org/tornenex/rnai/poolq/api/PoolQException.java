package org.tornenex.rnai.poolq.api;

/**
 * Unchecked, so it can be thrown from iterators.
 */
public class PoolQException extends RuntimeException {
  public PoolQException(String message) {
    super(message);
  }

  public PoolQException(String message, Throwable cause) {
    super(message, cause);
  }
}
