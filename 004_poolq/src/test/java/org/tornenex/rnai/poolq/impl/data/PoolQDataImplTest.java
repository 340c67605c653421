/*
 * Runs PoolQDataImpl on a generated stream of identical reads and interrupts the thread partway
 * through. It checks that the run ends with PoolQInterruptedException at the next checkpoint and
 * leaves the interrupt flag cleared.
 */
package org.tornenex.rnai.poolq.impl.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.impl.PoolQInterruptedException;
import org.tornenex.rnai.poolq.impl.reads.FixedReadProcessor;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.tornenex.rnai.poolq.impl.reads.ReadImpl;
import org.tornenex.rnai.poolq.impl.reads.SingleReadInput;

class PoolQDataImplTest {

	/** The window's Cancel interrupts the run's thread; the run stops at the next 10,000th read. */
	@Test
	void interruptEndsTheRunAtTheNextCheckpoint() {
		final FixedReadProcessor processor = new FixedReadProcessor(0, 4, 4, 20);
		// A one-element array lets the anonymous iterator count the reads taken, since captured
		// locals must be effectively final.
		final int[] readsTaken = {0};
		final Iterable<Read> reads = () -> new Iterator<Read>() {
			public boolean hasNext() {
				return readsTaken[0] < 30000;
			}
			public Read next() {
				// The interrupt comes on the 15,000th read, so the checkpoint at 20,000 is the
				// first to see it.
				if (++readsTaken[0] == 15000) {
					Thread.currentThread().interrupt();
				}
				// The first four bases equal the only sample barcode and the next twenty equal the
				// only reference construct.
				return new ReadImpl(processor, new SingleReadInput("ACGTAAAAACCCCCGGGGGTTTTT"));
			}
		};
		PoolQDataInputs inputs = new PoolQDataInputs() {
			public Map<String, List<String>> getConstructBarcodeToConstructIdsMap() { return Collections.singletonMap("AAAAACCCCCGGGGGTTTTT", Collections.singletonList("c1")); }
			public Map<String, List<String>> getPlatformConstructBarcodeToConstructIdsMap() { return Collections.emptyMap(); }
			public Map<String, String> getSampleBarcodeToConditionMap() { return Collections.singletonMap("ACGT", "condA"); }
			public BarcodeProcessor getBarcodeProcessor() { return processor; }
			public Iterable<Read> getReadsIterable() { return reads; }
			public int getSampleBarcodeLength() { return 4; }
			public boolean requireExactMatch() { return false; }
			public boolean scoreAmbiguousMatches() { return false; }
			public boolean skipShortReads() { return false; }
			public boolean findConstructBarcodesByPrefix() { return false; }
		};
		try (PoolQDataImpl data = new PoolQDataImpl(inputs, new InMemoryEventTracker())) {
			assertThrows(PoolQInterruptedException.class, data::runPoolQ);
		}
		// 20,000 rather than 15,000 shows the check is not made on each read; 20,000 rather than
		// 30,000 shows the run stopped.
		assertEquals(20000, readsTaken[0]);
		// The flag must not stay set, or it would remain on this thread after the test.
		assertFalse(Thread.currentThread().isInterrupted());
	}
}
