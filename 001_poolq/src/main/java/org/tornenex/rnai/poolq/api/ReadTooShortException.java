package org.tornenex.rnai.poolq.api;

/**
 * A read ends before the barcode it should hold.
 */
public class ReadTooShortException extends PoolQException {
  public ReadTooShortException(String message) {
    super(message);
  }
}
