package org.tornenex.rnai.poolq.impl.fileparser;

import java.util.Iterator;

/**
 * Iterates the reads of a reads file and can tell the length of the next read without consuming
 * it.
 */
public interface ReadsIterator extends Iterator<String> {
    public int getReadLength();
}
