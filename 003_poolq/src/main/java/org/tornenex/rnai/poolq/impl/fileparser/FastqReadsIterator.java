/*
 * Reads FASTQ records as blocks of four lines and yields the second line of each as the read.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

class FastqReadsIterator extends AbstractReadsIterator {

    private final BufferedReader bufferedReader;

    FastqReadsIterator(InputStream inputStream) {
        bufferedReader = getBufferedReaderForInputStream(inputStream);
    }

    protected String getNextRead() throws IOException {
        String fourLineBlockLineOne = bufferedReader.readLine();
        // End of input at a block's first line ends iteration. If the stream ends right after that
        // line, the null second line ends iteration too.
        if (fourLineBlockLineOne == null)
            return null;
        String read = bufferedReader.readLine();
        bufferedReader.readLine(); // ignore line three
        bufferedReader.readLine(); // ignore line four
        return read;
    }

}
