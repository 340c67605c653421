/*
 * Reads a plain text stream as one read per line, with no per-record parsing.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain text with one read per line.
 */
class RawReadsIterator extends AbstractReadsIterator {

    private final BufferedReader bufferedReader;

    RawReadsIterator(InputStream inputStream) {
        bufferedReader = getBufferedReaderForInputStream(inputStream);
    }

    /**
     * readLine returns null at end of stream, the same end signal that BamReadsIterator's
     * getNextRead gives.
     */
    protected String getNextRead() throws IOException {
        return bufferedReader.readLine();
    }

}
