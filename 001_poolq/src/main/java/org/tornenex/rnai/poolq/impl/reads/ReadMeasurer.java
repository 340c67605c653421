package org.tornenex.rnai.poolq.impl.reads;

import java.util.Iterator;

import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.impl.fileparser.ReadsFileIteratorFactory;

/**
 * utility class to measure the length of the first read in a reads file
 */
public class ReadMeasurer {

    private ReadMeasurer() {}

    public static int readLength(String fileName, ReadsFileType type, Boolean includeNonPfReads) throws PoolQException {
        Iterator<String> readIterator = ReadsFileIteratorFactory.readsFileIteratorFor(fileName, type, includeNonPfReads);
        // An empty file raises PoolQException rather than NoSuchElementException from next().
        if (!readIterator.hasNext()) {
            throw new PoolQException("Empty input file: " + fileName);
        }
        // Only the first read is measured.
        return readIterator.next().length();
    }

}
