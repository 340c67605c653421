package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.api.ReadsIterable;

/**
 * Opens a reads file as FASTQ, BAM or one read per line, gzipped or not.
 */
public class ReadsIterableFactory {

    /**
     * The name is always parsed, so a missing or unsupported extension fails even when a type is
     * given; the type from the name is used when none is given or the given one is AUTO. Gzip
     * always follows the name. The file is opened here, and the iterable hands out that one
     * iterator, so getReadLength peeks at the first read that iteration then returns.
     */
    public ReadsIterable readsIterableFor(String readsFilename, ReadsFileType readsFileType, Boolean includeNonPfReads) throws IOException {
        ReadsFileInfo readsFileInfo = ReadsFileInfo.forName(readsFilename);
        if (readsFileType == null || readsFileType == ReadsFileType.AUTO)
            readsFileType = readsFileInfo.getReadsFileType();

        InputStream inputStream = new FileInputStream(readsFilename);
        if (readsFileInfo.isGzFile()) {
            try {
                inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
            } catch (IOException e) {
                // A bad gzip header leaves the opened file to close here.
                inputStream.close();
                throw e;
            }
        }

        final ReadsIterator readsIterator;
        switch (readsFileType) {
            case FASTQ:
                readsIterator = new FastqReadsIterator(inputStream);
                break;
            case BAM:
                readsIterator = new BamReadsIterator(inputStream, includeNonPfReads);
                break;
            case RAW:
                readsIterator = new RawReadsIterator(inputStream);
                break;
            default:
                throw new ReadsFileParserException("Unable to recognize file type for " + readsFilename);
        }

        return new ReadsIterable() {
            @Override
            public int getReadLength() {
                return readsIterator.getReadLength();
            }

            @Override
            public Iterator<String> iterator() {
                return readsIterator;
            }
        };
    }

}
