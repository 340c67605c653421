/*
 * Tests ReadsIterableFactory on raw files written to a temporary directory. The read length comes
 * from the first read without removing that read from iteration. A file name with an unsupported
 * extension fails. A read with characters outside ACGTN fails only when iteration reaches it.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tornenex.rnai.poolq.PoolQTestData;
import org.tornenex.rnai.poolq.api.ReadsFileType;
import org.tornenex.rnai.poolq.api.ReadsIterable;

class ReadsIterableFactoryTest {

    /**
     * The last read is shorter, so the reported length must come from the first read alone.
     */
    private static final List<String> READS = Arrays.asList("AAAACCGT", "CCCCAAGT", "GGGTT");

    @TempDir
    File dir;

    @Test
    void readLengthPeeksAtTheFirstReadWithoutConsumingIt() throws Exception {
        ReadsIterable reads = new ReadsIterableFactory().readsIterableFor(
                PoolQTestData.writeRaw(new File(dir, "r.raw"), READS).getPath(), ReadsFileType.AUTO, false);
        assertEquals(8, reads.getReadLength());
        // The iterator still starts with the read that was used for the length.
        assertEquals("AAAACCGT", reads.iterator().next());
    }

    @Test
    void badNamesAndBadReadsFail() throws Exception {
        ReadsIterableFactory factory = new ReadsIterableFactory();
        // The file is never written. With AUTO the type is taken from the extension before .gz,
        // and the type error is raised without the file being needed.
        ReadsFileParserException e = assertThrows(ReadsFileParserException.class,
                () -> factory.readsIterableFor(new File(dir, "reads.tar.gz").getPath(), ReadsFileType.AUTO, false));
        assertEquals("Error parsing reads file: Unsupported reads file type tar", e.getMessage());
        String bad = PoolQTestData.writeRaw(new File(dir, "bad.raw"), Arrays.asList("ACGT", "acgt")).getPath();
        Iterator<String> reads = factory.readsIterableFor(bad, ReadsFileType.AUTO, false).iterator();
        assertEquals("ACGT", reads.next());
        // Lower-case bases fail the check, but the first read is returned before the bad one is
        // reached.
        assertThrows(ReadsFileParserException.NonACGTNReadException.class, reads::next);
    }
}
