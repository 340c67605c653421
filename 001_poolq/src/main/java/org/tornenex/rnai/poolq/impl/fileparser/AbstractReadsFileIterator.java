package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;
import org.tornenex.rnai.poolq.impl.SeqUtils;

/**
 * Parent class for reads file parsers
 *
 *
 */
abstract class AbstractReadsFileIterator extends ReadOnlyIterator<String> implements Closeable {

  /**
   * To allow the hasNext() method to work properly with the look-ahead algorithm, we need to ensure that we don't
   * parse the next read twice if hasNext() is called twice before next() is called.
   */
  private boolean alreadyParsedNextRead = false;

  /** The next valid read */
  private String nextRead = null;

  /**
   * Reaching the end closes the underlying source, so a caller that drains the iterator through
   * hasNext() needs no explicit close(); close() runs again on every later hasNext().
   */
  @Override
  public boolean hasNext() {
    // Parse only if the previous look-ahead was consumed, so repeated hasNext() calls keep
    // returning the same pending read.
    if (!alreadyParsedNextRead) {
      parseNextRead();
    }
    final boolean hasRead = nextRead != null;
    if (!hasRead) {
      try {
        close();
      } catch (final IOException e) {
        throw new ReadsFileParserException.ReadsFileIOException(e);
      }
    }
    return hasRead;
  }

  @Override
  public String next() {
    if (!alreadyParsedNextRead) {
      parseNextRead();
    }
    if (nextRead == null) {
      throw new NoSuchElementException();
    }
    // prepare for the next call to hasNext()
    alreadyParsedNextRead = false;
    // Validation happens on consumption, not on look-ahead, so hasNext() can return true for a
    // read that next() then rejects as empty or non-DNA.
    if (!isValidRead(nextRead)) {
      throw new ReadsFileParserException.NonACGTNReadException(nextRead);
    }
    return nextRead;
  }

  /**
   * Called prior to advancing through the iterator
   * @throws IOException if an IO error occurs
   */
  protected abstract String getNextRead() throws IOException;

  /**
   * Parse the next read and save the result -- but only if we haven't called this method before
   * parsing next().
   */
  private void parseNextRead() {
    // Keeps the look-ahead rule: each parsed read must be consumed by next() before another is
    // parsed.
    if (alreadyParsedNextRead) {
      throw new RuntimeException();
    }
    alreadyParsedNextRead = true;
    try {
      // A null from getNextRead() marks the end of input.
      nextRead = getNextRead();
    } catch (final IOException e) {
      throw new ReadsFileParserException.ReadsFileIOException(e);
    }
  }

  /**
   * A read is valid if it is non-empty and is a DNA sequence.
   */
  private boolean isValidRead(final String readSeq) {
    return !readSeq.isEmpty() && SeqUtils.isDna(readSeq);
  }

  /**
   * The reader decodes with the platform default charset.
   */
  protected BufferedReader getBufferedReaderForInputStream(final InputStream inputStream) {
    final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    return new BufferedReader(inputStreamReader);
  }
}
