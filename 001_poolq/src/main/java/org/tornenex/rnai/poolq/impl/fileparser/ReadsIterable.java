/*
 * Turns a reads file into Read objects. Each call to iterator() opens the file anew through
 * ReadsFileIteratorFactory, which uses the given type, or the type taken from the file name when
 * the type is AUTO, together with the PF setting. Each sequence is then wrapped, with the shared
 * ReadProcessor, in a ReadImpl over a SingleReadInput.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.util.Iterator;

import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.tornenex.rnai.poolq.impl.reads.ReadImpl;
import org.tornenex.rnai.poolq.impl.reads.ReadProcessor;
import org.tornenex.rnai.poolq.impl.reads.SingleReadInput;

/**
 * Iterates over the reads of a reads file, wrapping each read sequence in a {@link Read}.
 *
 */
public class ReadsIterable implements Iterable<Read> {

  private final String readsFileName;
  private final ReadsFileType readsFileType;
  private final Boolean includeNonPfReads;
  private final ReadProcessor readProcessor;

  public ReadsIterable(final String readsFileName, final ReadsFileType readsFileType, final Boolean includeNonPfReads, final ReadProcessor readProcessor) {
    this.readsFileName = readsFileName;
    this.readsFileType = readsFileType;
    this.includeNonPfReads = includeNonPfReads;
    this.readProcessor = readProcessor;
  }

  @Override
  public Iterator<Read> iterator() {
    // The file is opened here, not in the constructor, so a bad name or an unsupported extension
    // shows up as a ReadsFileParserException from iterator(), and iterating twice reads the file
    // twice.
    final Iterator<String> readsFileIterator = ReadsFileIteratorFactory.readsFileIteratorFor(readsFileName, readsFileType, includeNonPfReads);
    return new ReadOnlyIterator<Read>() {
      @Override
      public boolean hasNext() {
        return readsFileIterator.hasNext();
      }

      @Override
      public Read next() {
        // A read that is empty or not DNA makes the underlying next() throw, and that exception
        // passes straight through here.
        return new ReadImpl(readProcessor, new SingleReadInput(readsFileIterator.next()));
      }
    };
  }
}
