/*
 * Turns a subclass's getNextRead source into an iterator with a one-read lookahead. hasNext, next
 * and getReadLength each fetch the next read only if none is pending, so repeated hasNext calls
 * read nothing extra. next consumes the pending read and rejects empty reads or any character
 * outside A, C, G, N and T. I/O errors become ReadsFileIOException.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.util.NoSuchElementException;

abstract class AbstractReadsIterator extends FileParser implements ReadsIterator {

    private boolean alreadyParsedNextRead = false;
    private String nextRead = null;

    public boolean hasNext() {
        if (!alreadyParsedNextRead)
            parseNextRead();
        return nextRead != null;
    }

    public String next() {
        if (!alreadyParsedNextRead)
            parseNextRead();
        if (nextRead == null)
            throw new NoSuchElementException();
        // The flag is cleared before validation, so a read rejected below is still consumed and
        // the following call moves past it.
        alreadyParsedNextRead = false;
        if (!isValidRead(nextRead))
            throw new ReadsFileParserException.NonACGTNReadException(nextRead);
        return nextRead;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Peeks at the pending read without consuming it, so the length is that of the read next will
     * return.
     */
    public int getReadLength() {
        if (!alreadyParsedNextRead)
            parseNextRead();
        if (nextRead == null)
            throw new NoSuchElementException();
        return nextRead.length();
    }

    protected abstract String getNextRead() throws IOException;

    private void parseNextRead() {
        // Guards against fetching a second read while one is still pending, which would silently
        // drop it.
        assertFalse(alreadyParsedNextRead);
        alreadyParsedNextRead = true;
        try {
            nextRead = getNextRead();
        } catch (IOException e) {
            throw new ReadsFileParserException.ReadsFileIOException(e);
        }
    }

    private boolean isValidRead(String read) {
        if (read.isEmpty())
            return false;
        for (char base : read.toCharArray()) {
            switch (base) {
                case 'A':
                case 'C':
                case 'G':
                case 'N':
                case 'T':
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    private void assertFalse(boolean assertion) {
        if (assertion)
            throw new RuntimeException();
    }

}
