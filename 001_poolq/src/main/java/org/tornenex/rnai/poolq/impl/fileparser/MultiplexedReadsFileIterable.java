package org.tornenex.rnai.poolq.impl.fileparser;

import java.util.Iterator;

import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.tornenex.rnai.poolq.impl.reads.ReadImpl;
import org.tornenex.rnai.poolq.impl.reads.ReadInput;
import org.tornenex.rnai.poolq.impl.reads.ReadProcessor;

/**
 * Iterates over two reads files side by side: the n-th read of the first file holds the sample
 * barcode and the n-th read of the second file the construct barcode.
 */
public class MultiplexedReadsFileIterable implements Iterable<Read> {

  private final ReadProcessor readProcessor;
  private final String sampleBarcodeReadsFilename;
  private final String constructBarcodeReadsFilename;

  public MultiplexedReadsFileIterable(final ReadProcessor readProcessor, final String sampleBarcodeReadsFilename,
                                      final String constructBarcodeReadsFilename) {
    this.readProcessor = readProcessor;
    this.sampleBarcodeReadsFilename = sampleBarcodeReadsFilename;
    this.constructBarcodeReadsFilename = constructBarcodeReadsFilename;
  }

  @Override
  public Iterator<Read> iterator() {
    // Each call reopens both files; types come from the file names and non-PF reads are kept.
    final Iterator<String> sampleReads = ReadsFileIteratorFactory.readsFileIteratorFor(sampleBarcodeReadsFilename, ReadsFileType.AUTO, true);
    final Iterator<String> constructReads = ReadsFileIteratorFactory.readsFileIteratorFor(constructBarcodeReadsFilename, ReadsFileType.AUTO, true);
    return new ReadOnlyIterator<Read>() {
      @Override
      public boolean hasNext() {
        final boolean hasSampleRead = sampleReads.hasNext();
        if (hasSampleRead != constructReads.hasNext()) {
          throw new ReadsFileParserException.InvalidReadsFileException();
        }
        return hasSampleRead;
      }

      @Override
      public Read next() {
        final String sampleRead = sampleReads.next();
        final String constructRead = constructReads.next();
        return new ReadImpl(readProcessor, new ReadInput() {
          @Override
          public String getConstructBarcodeRead() {
            return constructRead;
          }

          @Override
          public String getSampleBarcodeRead() {
            return sampleRead;
          }
        });
      }
    };
  }
}
