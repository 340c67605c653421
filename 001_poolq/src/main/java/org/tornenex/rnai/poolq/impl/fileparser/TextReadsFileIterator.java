package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a plain text file with one read per line.
 */
class TextReadsFileIterator extends AbstractReadsFileIterator {

  private final BufferedReader reader;

  TextReadsFileIterator(final InputStream inputStream) {
    reader = getBufferedReaderForInputStream(inputStream);
  }

  @Override
  protected String getNextRead() throws IOException {
    // null at the end of the file signals end of input to the parent iterator.
    return reader.readLine();
  }

  @Override
  public void close() throws IOException {
    reader.close();
  }
}
