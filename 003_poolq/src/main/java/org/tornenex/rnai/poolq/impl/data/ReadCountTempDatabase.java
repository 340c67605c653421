/*
 * Stores hairpin-to-barcode read counts in a Berkeley DB Java Edition entity store set up by
 * TempDatabase, with one HairpinToReadCounts entity per hairpin, keyed by sequence. Counting is a
 * read-modify-write: fetch or create the entity, increment the barcode, and put it back. Iteration
 * walks all entities through a cursor that stays open until prepareForRemoval closes it, so
 * iteration must finish before removal.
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

import org.tornenex.rnai.poolq.api.HairpinScore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadCountTempDatabase extends TempDatabase implements ReadCountDatabase
{

    private static final Logger logger = LoggerFactory.getLogger( ReadCountTempDatabase.class );

    private final PrimaryIndex<String, HairpinToReadCounts> hairpinToReadCountsIndex;
    /**
     * Every cursor opened by iterator, kept so prepareForRemoval can close them before the store
     * is removed.
     */
    private final List<EntityCursor<HairpinToReadCounts>> openCursors = new ArrayList<EntityCursor<HairpinToReadCounts>>() ;

    public ReadCountTempDatabase()
    {
        this.hairpinToReadCountsIndex = getPrimaryIndex( String.class, HairpinToReadCounts.class );
    }

    @Override
    public Iterator<HairpinScore> iterator()
    {
        try
        {
            // Sets the cache percentage before a full scan; EVICT_LN then evicts each record's
            // leaf node from cache after it is read, so the scan does not fill the cache.
            setCachePercent( 30 );

            final EntityCursor<HairpinToReadCounts> cursor = hairpinToReadCountsIndex.entities();
            cursor.setCacheMode( CacheMode.EVICT_LN );
            openCursors.add( cursor );
            return new ReadOnlyIterator<HairpinScore>()
            {
                private final Iterator<HairpinToReadCounts> iterator = cursor.iterator();

                @Override
                public boolean hasNext()
                {
                    return iterator.hasNext();
                }

                @Override
                public HairpinScore next()
                {
                    // The stored entity itself is returned as the HairpinScore.
                    return iterator.next();
                }
            };
        }
        catch ( DatabaseException e )
        {
            throw new TempDatabaseException( e );
        }
    }

    @Override
    public void prepareForRemoval()
    {
        // Cursors are closed first, so none remains open when the superclass removes the store.
        for ( EntityCursor<HairpinToReadCounts> cursor : openCursors )
        {
            cursor.close();
        }
        super.prepareForRemoval();
    }

    @Override
    public void countHairpinAndBarcode( String hairpin, String barcode )
    {
        try
        {
            // The increment changes only the fetched copy until this put writes the whole entity
            // back, which also inserts it for a new hairpin.
            final HairpinToReadCounts hairpinToReadCounts = findOrCreateHairpinToReadCounts( hairpin );
            incrementReadCountForBarcode( hairpinToReadCounts, barcode );
            hairpinToReadCountsIndex.put( hairpinToReadCounts );
        }
        catch ( DatabaseException e )
        {
            logger.error( "Caught database exception while counting hairpin {} and barcode {}", hairpin, barcode );
            logger.error( "Exception was", e );
            throw new TempDatabaseException( e );
        }
    }

    @Override
    public Integer getScoreForHairpinAndBarcode( String hairpin, String barcode )
    {
        // For an unseen hairpin this uses a fresh entity that is never saved, so the lookup stores
        // nothing.
        final HairpinToReadCounts readCounts = findOrCreateHairpinToReadCounts( hairpin );
        return readCounts.getReadCountsByBarcode().get( barcode );

    }

    @Override
    public Map<String, Integer> getScoresByBarcodeForHairpin( String hairpin )
    {
        final HairpinToReadCounts readCounts = findOrCreateHairpinToReadCounts( hairpin );
        return Collections.unmodifiableMap( readCounts.getReadCountsByBarcode() );
    }

    /**
     * Returns the stored entity, or a new one carrying only the hairpin key; the new one is not
     * saved, so callers that change it must put it themselves.
     */
    private HairpinToReadCounts findOrCreateHairpinToReadCounts( String hairpin )
            throws DatabaseException
    {
        HairpinToReadCounts hairpinToReadCounts = hairpinToReadCountsIndex.get( hairpin );
        if ( hairpinToReadCounts == null )
        {
            hairpinToReadCounts = new HairpinToReadCounts();
            hairpinToReadCounts.setHairpin( hairpin );
        }
        return hairpinToReadCounts;
    }

    private void incrementReadCountForBarcode( HairpinToReadCounts hairpinToReadCounts, String barcode )
    {
        hairpinToReadCounts.incrementCount( barcode );
    }

}
