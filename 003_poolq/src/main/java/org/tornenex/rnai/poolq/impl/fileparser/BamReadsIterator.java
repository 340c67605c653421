package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.InputStream;
import java.util.Iterator;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.SequenceUtil;

/**
 * Returns the read sequence of each BAM record. Reads on the negative strand are returned
 * reverse-complemented.
 */
class BamReadsIterator extends AbstractReadsIterator {

    private final Iterator<SAMRecord> iterator;
    private final boolean includeNonPfReads;

    BamReadsIterator(InputStream inputStream, boolean includeNonPfReads) {
        iterator = new SAMFileReader(inputStream).iterator();
        this.includeNonPfReads = includeNonPfReads;
    }

    protected String getNextRead() {
        while (iterator.hasNext()) {
            SAMRecord record = iterator.next();
            // Reads failing the vendor quality check are skipped unless non-PF reads are included.
            if (record.getReadFailsVendorQualityCheckFlag() && !includeNonPfReads)
                continue;
            if (record.getReadNegativeStrandFlag())
                return SequenceUtil.reverseComplement(record.getReadString());
            else
                return record.getReadString();
        }
        return null;
    }

}
