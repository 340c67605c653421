/*
 * Tallies reads by barcode and hairpin, then exposes the tallies as PoolQDataOutputs. The
 * constructor builds a ReadProcessor from the input layout and loads the expected hairpins into a
 * variant lookup. runPoolQ then streams every read and slices out its barcode and hairpin variant.
 * A variant that matches a known hairpin goes to the in-memory hairpin/barcode counts; any other
 * variant goes to a disk-backed table of unexpected sequences or a per-barcode tally. Scalar
 * counters and Trove maps accumulate across the loop, and the anonymous output objects read them
 * live, so runPoolQ must finish before outputs are used. close should follow only once the
 * unexpected-sequence data is no longer iterated.
 */
package org.tornenex.rnai.poolq.impl.data;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.tornenex.rnai.poolq.api.HairpinScore;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.api.PoolQDataOutputs;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.api.QualityReportData;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.PoolQInterruptedException;
import org.tornenex.rnai.poolq.impl.QualityReportDataImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolQDataImpl
{

    private static final Logger logger = LoggerFactory.getLogger( PoolQDataImpl.class );

    /**
     * Both intervals count only reads that reach scoring; reads dropped for length or for an N in
     * the barcode do not advance numberOfReads, so they trigger neither a progress report nor an
     * interruption check.
     */
    private static final int NUM_READS_PER_PROGRESS_REPORT = 1000000;
    private static final int NUM_READS_PER_INTERRUPTION_CHECKPOINT = 10000;
    /**
     * Threshold passed to hasFewerThanKNs: an unmatched hairpin variant is kept only when it has
     * fewer than two Ns, that is at most one.
     */
    private static final int TOO_MANY_NS = 2;

    private final ReadProcessor readProcessor;
    private final PoolQDataInputs poolQDataInputs;
    /**
     * Distinct condition names from the barcode-to-condition map, in that map's value iteration
     * order, with duplicates dropped by the LinkedHashSet.
     */
    private List<String> conditions;

    private final HairpinTempDatabase hairpinTempDatabase;

    /**
     * Per-hairpin, per-barcode counts of matched reads whose barcode has a condition, built from
     * the list of barcodes in the condition map.
     */
    private final InMemoryReadCountDatabase readCountDatabase;
    /**
     * Disk-backed counts of unmatched hairpin variants from barcodes that have a condition;
     * runPoolQ leaves it in place and only close removes it.
     */
    private final ReadCountTempDatabase unexpectedReadCountDatabase;

    /**
     * Reads per barcode for every read that reaches scoring, whether or not the barcode has a
     * condition.
     */
    private final TObjectIntMap<String> barcodeToReadCountMap;
    /**
     * Per-barcode counts of unmatched variants (fewer than two Ns) from barcodes that have no
     * condition.
     */
    private final TObjectIntMap<String> unexpectedHairpinUnknownBarcodeReadCount;

    /**
     * Hairpin matches per barcode, only for barcodes with a condition; an ambiguous read adds one
     * for each hairpin it is scored against.
     */
    private final TObjectIntMap<String> barcodeToMatchingHairpinReadCountMap;
    /**
     * Returns a new, empty Trove map from barcode to count; entries appear as counts are adjusted.
     */
    public static TObjectIntMap<String> buildNewBarcodeToReadCountMap( Collection<String> barcodes )
    {
        return new TObjectIntHashMap<String>() ;
    }

    /**
     * Reads dropped for being shorter than the processor's minimum; this only grows when
     * skipShortReads is on.
     */
    private long skippedShortReads = 0L;

    /**
     * Reads whose barcode has no N, that is every read that goes on to hairpin matching.
     */
    private long numberOfReads = 0L;
    /**
     * Reads scored against one or more hairpins; each such read adds exactly one, however many
     * hairpins it maps to.
     */
    private long numberOfMatchingReads = 0L;
    /**
     * Grows once per scored hairpin whose truncated sequence differs from the read's variant, so
     * one ambiguous read can add more than one.
     */
    private long numberOfSingleBaseMismatchReads = 0L;


    /**
     * Order matters: the ReadProcessor must exist before the hairpin database, which takes it as
     * input. The variant index is built here, with its second argument true whenever
     * requireExactMatch is false, so runPoolQ can look reads up from the first read on.
     */
    public PoolQDataImpl(PoolQDataInputs poolQDataInputs)
    {
        this.poolQDataInputs = poolQDataInputs;
        this.readProcessor = new ReadProcessor( poolQDataInputs.getReadsIterable().getReadLength(),
                                                poolQDataInputs.getBarcodeStartIndex(),
                                                poolQDataInputs.getBarcodeLength(),
                                                poolQDataInputs.getHairpinStartIndex(),
                                                poolQDataInputs.getHairpinLength(),
                                                poolQDataInputs.getMinHairpinLength()) ;
        this.hairpinTempDatabase = new HairpinTempDatabase( readProcessor );
        this.conditions = new ArrayList<String>(
                new LinkedHashSet( poolQDataInputs.getBarcodeToConditionMap().values() )
        );
        this.readCountDatabase = new InMemoryReadCountDatabase(
                new ArrayList<String>(poolQDataInputs.getBarcodeToConditionMap().keySet())
        );
        this.unexpectedReadCountDatabase = new ReadCountTempDatabase();
        this.hairpinTempDatabase.buildHairpinVariantDatabase(
                poolQDataInputs.getHairpinToHairpinIdsMap().keySet(),
                ! poolQDataInputs.requireExactMatch()
        );
        this.barcodeToReadCountMap = buildNewBarcodeToReadCountMap( poolQDataInputs.getBarcodeToConditionMap().keySet() );
        this.barcodeToMatchingHairpinReadCountMap = new TObjectIntHashMap<String>();
        this.unexpectedHairpinUnknownBarcodeReadCount = new TObjectIntHashMap<String>();
    }

    /**
     * Streams every read once into the counters and maps above and returns outputs that read those
     * structures live. The hairpin variant database is handed to prepareForRemoval in the finally
     * block on every exit path: normal completion, interruption or an exception.
     */
    public PoolQDataOutputs runPoolQ() throws PoolQException
    {
        long t0 = System.currentTimeMillis();
        try
        {
            for ( String read : poolQDataInputs.getReadsIterable() )
            {
                // With skipShortReads off, a short read raises ReadTooShortException and ends the
                // run, since the substrings below would go out of bounds on it.
                if ( poolQDataInputs.skipShortReads() )
                {
                    if ( ! readProcessor.isReadLongEnough( read ) )
                    {
                        skippedShortReads++ ;
                        continue ;
                    }
                }
                else
                {
                    readProcessor.assertReadIsLongEnough( read );
                }
                // Both slices rely on the read being at least minReadLength long, which the check
                // above ensures.
                final String barcode = readProcessor.getBarcodeFromRead( read );
                final String hairpinVariant = readProcessor.getHairpinFromRead( read );

                // Reads with any N in the barcode are dropped before counting, so they appear in
                // no counter or map.
                if ( barcode.contains( "N" ) )
                {
                    continue ;
                }

                incrementCountForBarcode( barcodeToReadCountMap, barcode );
                // condition is null for barcodes missing from the map; such reads are still
                // counted and scored, but their tallies go only to the read-level counters and
                // unknown-barcode structures.
                final String condition = poolQDataInputs.getBarcodeToConditionMap().get( barcode );

                numberOfReads++ ;
                incrementScoreForHairpinVariant( barcode, condition, hairpinVariant );
                // The 1. forces floating-point division, so if no millisecond has elapsed the rate
                // prints as Infinity instead of throwing.
                if ( numberOfReads % NUM_READS_PER_PROGRESS_REPORT == 0 )
                {
                    logger.info( "Processed {} reads ({} reads/ms)", numberOfReads,
                            1. * numberOfReads / (System.currentTimeMillis() - t0) );
                }

                if ( numberOfReads % NUM_READS_PER_INTERRUPTION_CHECKPOINT == 0 )
                {
                    // Thread.interrupted clears the flag while testing it; the exception still
                    // passes through the finally block below.
                    if ( Thread.interrupted() )
                    {
                        throw new PoolQInterruptedException() ;
                    }
                }
            }

            logger.debug( "Finished reads file, will clean up temp databases" );

            return getPoolQDataOutputs();
        }
        catch ( RuntimeException e )
        {
            // The exception is logged and rethrown unchanged, so the caller sees the original.
            logger.error( "Caught unexpected exception while running PoolQ", e );
            throw e;
        }
        finally
        {
            logger.debug( "Cleaning up hairpin temp database" );
            hairpinTempDatabase.prepareForRemoval();
            logger.debug( "Cleaning up temp databases complete" );
        }
    }

    /**
     * Removes the unexpected-sequence database; call it only after the iterable from
     * getUnexpectedHairpins is no longer used, because that iterable reads from this database.
     */
    public void close()
    {
        try
        {
            unexpectedReadCountDatabase.prepareForRemoval();
        }
        catch ( RuntimeException e )
        {
            logger.error( "Caught unexpected exception while closing PoolQ data", e );
            throw e;
        }
    }

    /**
     * Looks up the known hairpins this variant can stand for. Exactly one match is always scored;
     * several are scored only when scoreAmbiguousMatches is on, and then each hairpin gets a
     * count. No match, or an unscored ambiguous one, goes to the unexpected path. Example: a
     * variant matching H1 and H2, with ambiguity scoring on and a mapped barcode, raises
     * numberOfMatchingReads by 1 and that barcode's matching count by 2.
     */
    private void incrementScoreForHairpinVariant(final String barcode, final String condition, final String hairpinVariant)
    {
        final List<String> hairpins = hairpinTempDatabase.getHairpinsForHairpinVariant( hairpinVariant );
        if ( hairpins.size() == 1 ||
                ( hairpins.size() > 1 && poolQDataInputs.scoreAmbiguousMatches() ) )
        {
            numberOfMatchingReads++;
            for ( String hairpin : hairpins )
            {
                // The known hairpin is cut to the same length as the read's variant, so inequality
                // means the read reached it through a non-identical variant.
                final String truncatedHairpin = readProcessor.truncateHairpin( hairpin );
                if ( ! truncatedHairpin.equals( hairpinVariant ) )
                {
                    numberOfSingleBaseMismatchReads++;
                }

                // Matches from barcodes without a condition count toward the read-level totals
                // only, never toward per-barcode or per-hairpin scores.
                if ( condition != null )
                {
                    barcodeToMatchingHairpinReadCountMap.adjustOrPutValue( barcode, 1, 1 );
                    readCountDatabase.countHairpinAndBarcode( hairpin, barcode );
                }
            }
        }
        else
        {
            // Only collect hairpin variants with few Ns.
            if ( readProcessor.hasFewerThanKNs( hairpinVariant, TOO_MANY_NS) )
            {
                handleUnexpectedHairpin( hairpinVariant, barcode, condition );
            }
        }
    }

    /**
     * Splits unexpected variants by whether the barcode has a condition: mapped barcodes keep the
     * variant sequence per barcode on disk, and unmapped barcodes keep only a count per barcode.
     */
    private void handleUnexpectedHairpin( String hairpin, String barcode, String condition )
    {
        if ( condition != null )
        {
            countUnexpectedHairpinAndBarcode( hairpin, barcode );
        }
        else
        {
            // Barcodes without a condition are only tallied per barcode
            unexpectedHairpinUnknownBarcodeReadCount.adjustOrPutValue( barcode, 1, 1 );
        }
    }

    private void incrementCountForBarcode(TObjectIntMap<String> barcodeCounts, String barcode)
    {
        barcodeCounts.adjustOrPutValue( barcode, 1, 1 );
    }

    /**
     * Groups hairpin IDs by the hairpin cut to the truncation length, so hairpins that become
     * identical when cut share one entry. Example with truncation length 4: ACGTAA→[id1] and
     * ACGTCC→[id2] give ACGT→[id1, id2]. IDs are appended, so an ID listed under two such hairpins
     * appears twice.
     */
    private Map<String, List<String>> buildTruncatedHairpinToHairpinIdsMap( Map<String, List<String>> hairpinToHairpinIdsMap )
    {
        final Map<String, List<String>> truncatedHairpinToHairpinIdsMap = new HashMap<String, List<String>>();
        for ( Map.Entry<String, List<String>> entry : hairpinToHairpinIdsMap.entrySet() )
        {
            String hairpin = entry.getKey();
            List<String> hairpinIds = entry.getValue();

            final String truncatedHairpin = readProcessor.truncateHairpin( hairpin );
            List<String> hairpinIdsForHairpin = truncatedHairpinToHairpinIdsMap.get( truncatedHairpin );
            if ( hairpinIdsForHairpin == null )
            {
                hairpinIdsForHairpin = new ArrayList<String>();
                truncatedHairpinToHairpinIdsMap.put( truncatedHairpin, hairpinIdsForHairpin );
            }
            hairpinIdsForHairpin.addAll( hairpinIds );
        }

        return truncatedHairpinToHairpinIdsMap;
    }

    private void countUnexpectedHairpinAndBarcode(String hairpin, String barcode)
    {
        unexpectedReadCountDatabase.countHairpinAndBarcode( hairpin, barcode );
    }

    /**
     * Builds the condition summaries once, at the end of runPoolQ. The returned objects otherwise
     * hand out live fields, and the two report getters rebuild their truncated-hairpin maps on
     * every call.
     */
    private PoolQDataOutputs getPoolQDataOutputs()
    {
        // Example: barcodes AAA→c1, CCC→c1, GGG→c2 give c1→{AAA, CCC} and c2→{GGG}, with each set
        // sorted by its TreeSet.
        final Map<String,SortedSet<String>> conditionToBarcodeMap = invertMap(
                poolQDataInputs.getBarcodeToConditionMap(),
                new HashMap<String,SortedSet<String>>(),
                new CollectionFactory<String,SortedSet<String>>() {
                    @Override
                    public SortedSet<String> newCollection()
                    {
                        return new TreeSet<String>() ;
                    }
                }
        );
        final TObjectIntMap<String> conditionToMatchingHairpinReadCountMap = buildConditionToMatchingHairpinReadCountMap();
        return new PoolQDataOutputs()
        {
            @Override
            public PoolQScores getPoolQScores()
            {
                return new PoolQScores()
                {
                    @Override
                    public Collection<String> getHairpins()
                    {
                        return poolQDataInputs.getHairpinToHairpinIdsMap().keySet();
                    }

                    @Override
                    public Collection<String> getHairpinIdsForHairpin(String hairpin)
                    {
                        return poolQDataInputs.getHairpinToHairpinIdsMap().get( hairpin );
                    }

                    @Override
                    public Map<String, SortedSet<String>> getConditionToBarcodeMap()
                    {
                        return conditionToBarcodeMap;
                    }

                    @Override
                    public List<String> getConditions()
                    {
                        return conditions;
                    }

                    @Override
                    public Map<String, Integer> getScoresByBarcodeForHairpin(String hairpin)
                    {
                        return readCountDatabase.getScoresByBarcodeForHairpin( hairpin );
                    }

                    @Override
                    public Integer getMatchingHairpinReadCountForCondition(String condition)
                    {
                        // The Trove lookup returns an int that is boxed here; a condition with no
                        // matching reads gets the map's no-entry value, zero by default.
                        return conditionToMatchingHairpinReadCountMap.get( condition );
                    }
                } ;
            }

            @Override
            public QualityReportData getQualityReportData()
            {
                // Known hairpins are truncated exactly as read variants are, so the collisions
                // reported are hairpins that reads of this length cannot tell apart.
                Map<String, List<String>> truncatedHairpinToHairpinIdMap = buildTruncatedHairpinToHairpinIdsMap( poolQDataInputs.getHairpinToHairpinIdsMap() );

                return new QualityReportDataImpl(
                        poolQDataInputs.getBarcodeLength(),
                        poolQDataInputs.getBarcodeToConditionMap(),
                        barcodeToReadCountMap,
                        barcodeToMatchingHairpinReadCountMap,
                        getTruncatedHairpinToCollidingHairpinIdsMap( truncatedHairpinToHairpinIdMap ),
                        numberOfReads,
                        numberOfMatchingReads,
                        numberOfSingleBaseMismatchReads,
                        skippedShortReads
                );
            }

            @Override
            public UnexpectedSequenceReportData getUnexpectedSequenceReportData()
            {
                // Keyed by the truncated platform hairpin, which has the same length as the stored
                // unexpected variants, so looking up an unexpected hairpin finds the platform IDs
                // that share its prefix.
                final Map<String, List<String>> truncatedHairpinToPlatformHairpinIdsMap = buildTruncatedHairpinToHairpinIdsMap( poolQDataInputs.getPlatformHairpinToHairpinIdsMap() );

                return new UnexpectedSequenceReportData()
                {
                    @Override
                    public long getNumberOfReads()
                    {
                        return numberOfReads;
                    }

                    @Override
                    public Iterable<String> getBarcodesMappedToConditions()
                    {
                        return poolQDataInputs.getBarcodeToConditionMap().keySet() ;
                    }

                    @Override
                    public Iterable<HairpinScore> getUnexpectedHairpins()
                    {
                        // Hands out the disk-backed database itself; each iteration opens a cursor
                        // that stays open until close.
                        return unexpectedReadCountDatabase;
                    }

                    @Override
                    public Collection<String> getPlatformHairpinIdsForHairpin(String hairpin)
                    {
                        Collection<String> hairpinIds = truncatedHairpinToPlatformHairpinIdsMap.get( hairpin );
                        if ( hairpinIds == null )
                        {
                            return Collections.emptyList();
                        }
                        else
                        {
                            return hairpinIds;
                        }
                    }

                    @Override
                    public Collection<String> getUnexpectedBarcodes()
                    {
                        return unexpectedHairpinUnknownBarcodeReadCount.keySet();
                    }

                    @Override
                    public Integer getUnexpectedHairpinReadCountForBarcode(String barcode)
                    {
                        // Barcodes with a condition return null because their unexpected reads are
                        // counted per hairpin in the disk database, not in this per-barcode tally.
                        if ( poolQDataInputs.getBarcodeToConditionMap().containsKey( barcode ) )
                        {
                            return null;
                        }
                        Integer result = unexpectedHairpinUnknownBarcodeReadCount.get( barcode );
                        if ( result == null )
                        {
                            return 0;
                        }
                        else
                        {
                            return result;
                        }
                    }
                };
            }

        };
    }

    /**
     * Sums matching-hairpin read counts over the barcodes of each condition. Every key in
     * barcodeToMatchingHairpinReadCountMap was added with a non-null condition, so the lookup
     * below finds one. Example: AAA with 5 and CCC with 3, both in c1, give c1→8.
     */
    private TObjectIntMap<String> buildConditionToMatchingHairpinReadCountMap()
    {
        final TObjectIntMap<String> conditionToMatchingHairpinReadCountMap = new TObjectIntHashMap<String>() ;
        barcodeToMatchingHairpinReadCountMap.forEachEntry(new TObjectIntProcedure<String>()
        {
            @Override
            public boolean execute( String barcode, int bcReadCount )
            {
                String condition = poolQDataInputs.getBarcodeToConditionMap().get( barcode );
                conditionToMatchingHairpinReadCountMap.adjustOrPutValue( condition, bcReadCount, bcReadCount );
                return true ;
            }
        });
        return conditionToMatchingHairpinReadCountMap;
    }

    /**
     * Keeps only truncated hairpins that more than one ID maps to, with duplicate IDs dropped and
     * list order kept; the LinkedHashMap follows the input map's key iteration order.
     */
    private Map<String, Set<String>> getTruncatedHairpinToCollidingHairpinIdsMap( Map<String, List<String>> truncatedHairpinToHairpinIdsMap )
    {
        Map<String, Set<String>> truncatedHairpinToCollidingHairpinIdsMap = new LinkedHashMap<String, Set<String>>();
        for ( String truncatedHairpin : truncatedHairpinToHairpinIdsMap.keySet() )
        {
            List<String> hairpinIds = truncatedHairpinToHairpinIdsMap.get( truncatedHairpin );
            if ( hairpinIds.size() > 1 )
            {
                truncatedHairpinToCollidingHairpinIdsMap.put( truncatedHairpin, new LinkedHashSet<String>( hairpinIds ) );
            }
        }

        return truncatedHairpinToCollidingHairpinIdsMap;
    }

    interface CollectionFactory< E, C extends Collection<E> >
    {
        public C newCollection() ;
    }

    /**
     * Inverts a many-to-one map into value → collection of keys, creating each collection through
     * the factory the first time a value appears. It fills and returns the map passed in, so
     * entries already there are extended, not replaced.
     */
    static <K, V, C extends Collection<K>> Map<V, C> invertMap(Map<K, V> map, Map<V, C> invertedMap, CollectionFactory<K,C> factory)
    {
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            V value = entry.getValue() ;
            C collection = invertedMap.get( value );
            if ( collection == null )
            {
                collection = factory.newCollection();
                invertedMap.put( value, collection );
            }
            collection.add( entry.getKey() );
        }
        return invertedMap;
    }

}
