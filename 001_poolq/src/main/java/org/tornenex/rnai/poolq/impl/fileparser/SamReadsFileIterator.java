/*
 * Gives back the sequence of each SAM or BAM record, one read per call, through the look-ahead in
 * AbstractReadsFileIterator. Records that fail the vendor quality check are dropped unless non-PF
 * reads are included. A null result marks the end, and the base class then closes the reader.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.util.SequenceUtil;

/**
 * A thin wrapper around a SAMFileReader. Reads on the negative strand are returned reverse-complemented.
 *
 */
class SamReadsFileIterator extends AbstractReadsFileIterator {

  private final SAMFileReader samFileReader;
  private final Iterator<SAMRecord> iterator;
  private final boolean includeNonPf;

  SamReadsFileIterator(final InputStream inputStream, final boolean includeNonPf) {
    samFileReader = new SAMFileReader(inputStream);
    iterator = samFileReader.iterator();
    this.includeNonPf = includeNonPf;
  }

  SamReadsFileIterator(final InputStream inputStream) {
    // This constructor keeps non-PF reads by default.
    this(inputStream, true);
  }

  @Override
  protected String getNextRead() {
    while (iterator.hasNext()) {
      final SAMRecord next = iterator.next();
      // The loop can pass over many failing records in one call before it returns a read.
      if (next.getReadFailsVendorQualityCheckFlag() && !includeNonPf) {
        continue;
      }
      if (next.getReadNegativeStrandFlag()) {
        // SAM stores negative-strand reads reverse-complemented, so this turns them back to the
        // sequenced orientation.
        return SequenceUtil.reverseComplement(next.getReadString());
      } else {
        return next.getReadString();
      }
    }
    return null;
  }

  @Override
  public void close() throws IOException {
    samFileReader.close();
  }
}
