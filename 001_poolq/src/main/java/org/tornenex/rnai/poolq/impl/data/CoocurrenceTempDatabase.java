/*
 * Counts how often each sample barcode is seen with each construct barcode, keeping one
 * BarcodeToReadCounts record per construct in an index inherited from TempDatabase. increment
 * reads or creates the record, raises the sample's count and writes the whole record back. The two
 * getters read the same records without writing. iterator streams every record through a cursor
 * that stays open, and close shuts those cursors before the database, so it must be called only
 * after all iteration ends.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.CacheMode;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.PrimaryIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeScore;
import org.tornenex.rnai.poolq.impl.ReadOnlyIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoocurrenceTempDatabase extends TempDatabase implements CoocurrenceDatabase {
    private static final Logger logger = LoggerFactory.getLogger(CoocurrenceTempDatabase.class);

    private final PrimaryIndex<String, BarcodeToReadCounts> constructBarcodeToReadCountsIndex;

    /**
     * Every cursor opened by iterator is kept here so close can release it; the list is never
     * emptied.
     */
    private final List<EntityCursor<BarcodeToReadCounts>> openCursors = new ArrayList<EntityCursor<BarcodeToReadCounts>>();

    public CoocurrenceTempDatabase() {
        this.constructBarcodeToReadCountsIndex = getPrimaryIndex(String.class, BarcodeToReadCounts.class);
    }

    /**
     * Allows for iterating over the contents of the temporary database. The iterator will be a read only iterator. Also,
     * no cursors opened by this method will be closed until the close() is called on this object explicitly.
     *
     * @return A read only iterator over the stored BarcodeToReadCounts instances
     */
    @Override
    public Iterator<BarcodeScore> iterator() {
        try {
            setCachePercent(30);

            final EntityCursor<BarcodeToReadCounts> cursor = constructBarcodeToReadCountsIndex.entities();
            // With EVICT_LN, record data read through this cursor is evicted from the cache after
            // use, so a full scan does not keep every record in memory.
            cursor.setCacheMode(CacheMode.EVICT_LN);
            openCursors.add(cursor);

            // The iterator only forwards to the cursor's iterator; reaching its end does not close
            // the cursor, which is left to close.
            return new ReadOnlyIterator<BarcodeScore>() {
                private final Iterator<BarcodeToReadCounts> iterator = cursor.iterator();

                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public BarcodeScore next() {
                    return iterator.next();
                }
            };
        } catch (DatabaseException e) {
            throw new TempDatabaseException(e);
        }
    }


    /**
     * Closes any cursors opened by this class, then closes the temp database.
     */
    public void close() {
        logger.debug("Closing cursors open on temp database");
        for (EntityCursor<BarcodeToReadCounts> openCursor : this.openCursors) {
            // Cursors are closed before super.close, since a store must not be closed while
            // cursors on it are open.
            openCursor.close();
        }
        logger.debug("Close the temp database.");
        super.close();
        logger.debug("Temp database closed.");
    }

    public void increment(String constructBarcode, String sampleBarcode) {
        try {
            BarcodeToReadCounts barcodeToReadCounts = findOrCreateBarcodeToReadCounts(constructBarcode);
            incrementReadCountForBarcode(barcodeToReadCounts, sampleBarcode);
            // A record created by findOrCreateBarcodeToReadCounts enters the index only through
            // this put, which also stores the raised count; an exception is logged with both
            // barcodes before being rethrown unchecked.
            constructBarcodeToReadCountsIndex.put(barcodeToReadCounts);
        } catch (DatabaseException e) {
            logger.error("Caught database exception while counting construct barcode {} and sample barcode {}", constructBarcode, sampleBarcode);
            logger.error("Exception was", e);
            throw new TempDatabaseException(e);
        }
    }

    @Override
    public Integer getScore(String constructBarcode, String sampleBarcode) {
        // Returns null when the pair was never counted; an unknown construct yields an empty
        // record that is not stored, so this never writes.
        return findOrCreateBarcodeToReadCounts(constructBarcode).getReadCountsByBarcode().get(sampleBarcode);
    }

    @Override
    public Map<String, Integer> getScoresBySampleForConstruct(String constructBarcode) {
        // Wraps a fresh copy read-only; an unknown construct gives an empty map.
        return Collections.unmodifiableMap(findOrCreateBarcodeToReadCounts(constructBarcode).getReadCountsByBarcode());
    }

    /**
     * Never returns null, and a newly created record is left unsaved here.
     */
    private BarcodeToReadCounts findOrCreateBarcodeToReadCounts(String constructBarcode) throws DatabaseException {
        BarcodeToReadCounts barcodeToReadCounts = constructBarcodeToReadCountsIndex.get(constructBarcode);
        if (barcodeToReadCounts == null) {
            barcodeToReadCounts = new BarcodeToReadCounts();
            barcodeToReadCounts.setBarcode(constructBarcode);
        }
        return barcodeToReadCounts;
    }

    private void incrementReadCountForBarcode(BarcodeToReadCounts barcodeToReadCounts, String sampleBarcode) {
        barcodeToReadCounts.incrementCount(sampleBarcode);
    }

}
