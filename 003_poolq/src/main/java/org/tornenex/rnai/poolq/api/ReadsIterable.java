package org.tornenex.rnai.poolq.api;

/**
 * The reads of a reads file, with the length of its first read.
 */
public interface ReadsIterable extends Iterable<String> {
    public int getReadLength();
}
