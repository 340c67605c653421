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

    public static int readLength(String fileName, ReadsFileType type, Boolean isPaired) throws PoolQException {
        Iterator<?> readIterator = ReadsFileIteratorFactory.readsFileIteratorFor(fileName, type, isPaired);
        // An empty file raises PoolQException rather than NoSuchElementException from next().
        if (!readIterator.hasNext()) {
            throw new PoolQException("Empty input file: " + fileName);
        }
        // Only the first read is measured. A non-String element throws ClassCastException.
        return String.class.cast(readIterator.next()).length();
    }

}
