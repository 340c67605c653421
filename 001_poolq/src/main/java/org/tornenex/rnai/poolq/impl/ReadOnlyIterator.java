/*
 * Base for iterators that forbid removal; subclasses supply hasNext and next.
 */
package org.tornenex.rnai.poolq.impl;

import java.util.Iterator;

public abstract class ReadOnlyIterator<T> implements Iterator<T> {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException("remove() is not supported by this iterator");
  }
}
