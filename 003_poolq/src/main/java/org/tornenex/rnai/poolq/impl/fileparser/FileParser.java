/*
 * Gives subclasses a buffered line reader over a byte stream, decoded with the platform's default
 * charset.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileParser {

    protected BufferedReader getBufferedReaderForInputStream(InputStream inputStream) {
        Reader reader = new InputStreamReader(inputStream);
        return new BufferedReader(reader);
    }

}
