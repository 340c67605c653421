/*
 * Iterates over the rows of a comma- or tab-separated stream with opencsv, choosing the separator
 * from a sample at the start of the stream. guessSeparatorChar marks the buffered stream, reads up
 * to FILE_SAMPLE_LENGTH characters and resets, so the reader built afterwards still starts at the
 * first row.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

public class ColumnFileParser implements Iterable<String[]> {
    static final int FILE_SAMPLE_LENGTH = 1024;

    private final BufferedInputStream inputStream;

    public ColumnFileParser(InputStream inputStream) {
        this.inputStream = new BufferedInputStream(inputStream);
    }

    public Iterator<String[]> iterator() {
        return new Iterator<String[]>() {
            // The separator is guessed once, when the iterator is created, before the CSV reader
            // starts consuming the stream.
            final char separator = guessSeparatorChar();
            final CSVReader reader = new CSVReader(new InputStreamReader(inputStream), separator);
            String[] next = null;

            public boolean hasNext() {
                // Each call reads a new row, so hasNext must be called exactly once before each
                // next, as a for-each loop does. A second call would skip a row.
                try {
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

    public char guessSeparatorChar() {
        inputStream.mark(FILE_SAMPLE_LENGTH);
        char separator = guessSeparator(inputStream, FILE_SAMPLE_LENGTH);
        try {
            inputStream.reset();
        } catch (IOException e) {
            throw new RuntimeException("Error resetting input stream", e);
        }
        return separator;
    }

    /**
     * Returns a tab only if one occurs before the first newline that follows some text; otherwise
     * it returns a comma. Leading blank lines are skipped, so for "\n\na\tb\nc,d" the scan passes
     * two newlines, counts a, hits the tab and returns it. For "a,b\nc\td" it stops at the first
     * newline and gives a comma.
     */
    char guessSeparator(InputStream istream, int maxChars) {
        Reader reader = new InputStreamReader(istream);
            try {
            char[] buffer = new char[maxChars];
            int read =  reader.read(buffer, 0, maxChars);
            if (read > 0) {
                int nonNewlineCharsRead = 0;
                for (char c : buffer)
                    if (c != '\n' && c != '\r')
                        if (c == '\t')
                            return'\t';
                        else
                            nonNewlineCharsRead++;
                    else if (nonNewlineCharsRead > 0) // only stop scanning at a newline if there was some real text beforehand
                        break;
            }
            return ','; // either didn't find a tab or didn't find any text
        } catch (IOException e) {
            throw new RuntimeException("Error reading from input stream", e);
        }
    }
}
