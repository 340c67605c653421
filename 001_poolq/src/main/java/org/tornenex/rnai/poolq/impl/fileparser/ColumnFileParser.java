package org.tornenex.rnai.poolq.impl.fileparser;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

/**
 * A reader for a file with fields that separated by either commas or tabs (separator auto-detected). Accepts in input
 * any input stream; to read from a file, pass a FileInputStream.
 */
public class ColumnFileParser implements Iterable<String[]> {

  /**
   * Upper bound on the characters inspected when guessing the separator; it is also the mark read
   * limit for rewinding the stream.
   */
  final static int FILE_SAMPLE_LENGTH = 1024;

  private final BufferedInputStream inputStream;

  /**
   * @param inputStream input file stream with column-separated fields
   */
  public ColumnFileParser(final InputStream inputStream) {
    // Buffering provides the mark/reset support that separator guessing needs to rewind the
    // stream.
    this.inputStream = new BufferedInputStream(inputStream);
  }

  /**
   * Return an iterator that gives rows as String[]'s containing the fields in each row.
   */
  public Iterator<String[]> iterator() {
    return new Iterator<String[]>() {

      // Field initializers run in order, so the separator is guessed and the stream rewound before
      // the CSV reader consumes any input.
      final char separator = guessSeparatorChar();
      final CSVReader reader = new CSVReader(new InputStreamReader(inputStream), separator);
      String[] next = null;

      public boolean hasNext() {
        try {
          // Each call reads a new row, and next() returns the row fetched by the latest hasNext(),
          // so call hasNext() exactly once before each next().
          next = reader.readNext();
        } catch (IOException e) {
          throw new RuntimeException("Error reading from input stream", e);
        }
        return next != null;
      }

      public String[] next() {
        // A blank line gives no fields, so callers can skip it.
        return next.length == 1 && next[0].isEmpty() ? new String[0] : next;
      }

      public void remove() {
        throw new UnsupportedOperationException("remove() not supported by this iterator");
      }
    };
  }

  /**
   * Attempts to guess separator character ("comma" or "tab") from the input stream. Considers a newline to be the end
   * of the current line. If a tab is seen in the first line, returns tab; otherwise returns comma as default.
   *
   * @return guess for separator char based on first row of input stream
   */
  public char guessSeparatorChar() {
    inputStream.mark(FILE_SAMPLE_LENGTH);
    final char separator = guessSeparator(inputStream, FILE_SAMPLE_LENGTH);
    try {
      inputStream.reset();
    } catch (IOException e) {
      throw new RuntimeException("Error resetting input stream", e);
    }
    return separator;
  }

  /**
   * Returns tab if a tab occurs in the first non-empty line within the first charsToCheck
   * characters, otherwise comma; e.g. "\n\nA\tB" gives tab, while "A,B\nC\tD" gives comma.
   */
  char guessSeparator(final InputStream inputStream, final int charsToCheck) {
    final Reader reader = new InputStreamReader(inputStream);

    try {
      final char[] data = new char[charsToCheck];
      final int numRead = reader.read(data, 0, charsToCheck);

      // leading line breaks are skipped; the first non-empty line decides
      int charsInLine = 0;
      // An empty stream (numRead of -1 or 0) falls through to the comma default.
      if (numRead > 0) {
        for (final char c : data) {
          // check for end of line
          if (c == '\n' || c == '\r') {
            if (charsInLine > 0) {
              return ',';
            }
          } else {
            charsInLine++;
            // check for separator
            if (c == '\t') {
              return '\t';
            }
          }
        }
      }
    } catch (IOException e) {
      throw new RuntimeException("Error reading from input stream", e);
    }

    return ',';
  }
}
