/*
 * Signals that a run stopped because its thread was interrupted; the message is fixed.
 */
package org.tornenex.rnai.poolq.impl;

import org.tornenex.rnai.poolq.api.PoolQException;

public class PoolQInterruptedException extends PoolQException {
  public PoolQInterruptedException() {
    super("PoolQ was interrupted by another thread.");
  }
}
