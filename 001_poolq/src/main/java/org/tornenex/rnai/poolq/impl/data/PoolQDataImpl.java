/*
 * Counts sequencing reads by sample barcode and by construct barcode, then exposes the totals
 * through report views. The constructor fixes the condition list and creates the count stores; the
 * store for unexpected sequences exists only when that counting is enabled. runPoolQ builds a
 * lookup of construct barcodes, walks every read, drops short reads and sample barcodes containing
 * N, and sends each remaining read either to matched-construct counting or to unexpected-sequence
 * counting. The returned views read the shared maps and stores when they are called rather than
 * holding copies, and close shuts only the unexpected-sequence store, which one of those views
 * returns directly.
 */
package org.tornenex.rnai.poolq.impl.data;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.io.Closeable;
import java.io.IOException;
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

import org.tornenex.rnai.poolq.api.BarcodeProcessor;
import org.tornenex.rnai.poolq.api.BarcodeScore;
import org.tornenex.rnai.poolq.api.PoolQDataInputs;
import org.tornenex.rnai.poolq.api.PoolQDataOutputs;
import org.tornenex.rnai.poolq.api.PoolQException;
import org.tornenex.rnai.poolq.api.PoolQScores;
import org.tornenex.rnai.poolq.api.QualityReportData;
import org.tornenex.rnai.poolq.api.ReadTooShortException;
import org.tornenex.rnai.poolq.api.UnexpectedSequenceReportData;
import org.tornenex.rnai.poolq.impl.EventTracker;
import org.tornenex.rnai.poolq.impl.QualityReportDataImpl;
import org.tornenex.rnai.poolq.impl.SeqUtils;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A default PoolQData implementation that saves scores in an in-memory map and saves unexpected sequences in a Berkeley
 * DB database.
 */
public class PoolQDataImpl implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(PoolQDataImpl.class);

    /**
     * Progress is logged each time the processed-read count reaches a multiple of this, e.g. at
     * 1,000,000 and at 2,000,000 reads.
     */
    private final static int NUM_READS_PER_PROGRESS_REPORT = 1000000;

    /**
     * Threshold passed to SeqUtils.hasFewerThanKNs when deciding whether an unexpected construct
     * barcode is recorded at all.
     */
    private static final int TOO_MANY_NS = 2;

    private final BarcodeProcessor barcodeProcessor;

    private final PoolQDataInputs poolQDataInputs;

    private final EventTracker eventTracker;

    /**
     * Distinct condition names in the order the sample map yields its values; the LinkedHashSet
     * drops repeats while keeping that order.
     */
    private List<String> conditions;

    /**
     * Counts reads per pair of matched reference construct barcode and sample barcode; only
     * samples that map to a condition are added.
     */
    private final CoocurrenceDatabase readCountDatabase;

    /**
     * Null unless countUnexpectedSequences was true at construction; writes to it happen only
     * under that same flag.
     */
    private final CoocurrenceDatabase unexpectedReadCountDatabase;

    /**
     * Reads per sample barcode that passed the N filter and carried a construct barcode, whether
     * or not the construct matched; stays empty in unexpected-only mode.
     */
    private final TObjectIntMap<String> barcodeToReadCountMap;

    /**
     * Unexpected-construct reads per sample barcode that has no condition mapping; the construct
     * itself is not kept here.
     */
    private final TObjectIntMap<String> unexpectedConstructUnknownBarcodeReadCount;

    /**
     * Matched-construct reads per sample barcode with a condition; a read scored against several
     * constructs adds one for each of them.
     */
    private final TObjectIntMap<String> barcodeToMatchingConstructReadCountMap;

    /**
     * The condition list and the sample list of readCountDatabase are fixed here, while later
     * lookups read the maps of poolQDataInputs directly each time.
     */
    public PoolQDataImpl(PoolQDataInputs poolQDataInputs, EventTracker eventTracker) {
        this.poolQDataInputs = poolQDataInputs;
        this.eventTracker = eventTracker;
        barcodeProcessor = poolQDataInputs.getBarcodeProcessor();
        conditions = new ArrayList<String>(new LinkedHashSet<String>(poolQDataInputs.getSampleBarcodeToConditionMap().values()));
        // The count store is seeded with every configured sample barcode, in the key order of the
        // input map.
        readCountDatabase = new InMemoryCoocurrenceDatabase(new ArrayList<String>(poolQDataInputs.getSampleBarcodeToConditionMap().keySet()));
        if (poolQDataInputs.countUnexpectedSequences()) {
            unexpectedReadCountDatabase = new CoocurrenceTempDatabase();
        }
        else {
            unexpectedReadCountDatabase = null;
        }

        barcodeToReadCountMap = new TObjectIntHashMap<String>();
        barcodeToMatchingConstructReadCountMap = new TObjectIntHashMap<String>();
        unexpectedConstructUnknownBarcodeReadCount = new TObjectIntHashMap<String>();
    }

    /**
     * Builds the construct lookup, streams every read through it, and returns views over the
     * resulting counts; try-with-resources closes the lookup whether the loop finishes or throws.
     */
    public PoolQDataOutputs runPoolQ() throws PoolQException {
        try (ConstructReferenceDatabase constructReferenceDatabase = new InMemoryConstructReferenceDatabase(barcodeProcessor)) {
            // The second argument turns on variant matching exactly when requireExactMatch is
            // false.
            constructReferenceDatabase.buildConstructVariantDatabase(poolQDataInputs.getConstructBarcodeToConstructIdsMap().keySet(), !poolQDataInputs.requireExactMatch());

            long scoringStartTime = System.currentTimeMillis();
            long lastPrintMessageTime = scoringStartTime;
            for(Read read : poolQDataInputs.getReadsIterable()) {
                String sampleBarcode;
                String constructBarcode;
                // Both barcodes are read inside the try, so a too-short read is either counted as
                // skipped and passed over, or rethrown to stop the whole run.
                try {
                    sampleBarcode = read.getSampleBarcode();
                    constructBarcode = read.getConstructBarcode();
                }
                catch (ReadTooShortException e) {
                    if (poolQDataInputs.skipShortReads()) {
                        eventTracker.skippedShortRead();
                        continue;
                    }
                    else {
                        throw e;
                    }
                }

                // Skip reads with sample barcodes with 1 or more N
                if (sampleBarcode.contains("N")) {
                    eventTracker.sampleBarcodeHasN();
                    continue;
                }

                // Only reads that pass both filters are counted as processed, so the progress
                // count and getNumberOfReads leave out short and N-containing reads.
                eventTracker.processedRead();
                // Right after the count moves, so each multiple is reported once.
                lastPrintMessageTime = logProgressUpdate(scoringStartTime, lastPrintMessageTime);

                // A read without a construct barcode still counts as processed but adds to no
                // sample or construct tally.
                if (constructBarcode == null) {
                    continue;
                }

                // Increment read count for sample
                incrementCountForSampleBarcode(barcodeToReadCountMap, sampleBarcode);

                // Match construct barcodes and add read counts to database
                incrementScoreForConstructVariant(constructReferenceDatabase, sampleBarcode, constructBarcode);
            }
            logger.debug("Finished processing reads");
            return getPoolQDataOutputs();
        } catch (IOException e) {
            logger.error("Caught unexpected IO exception while running PoolQ", e);
            throw new PoolQException("Error running PoolQ", e);
        }
    }

    /**
     * Logs two rates at each multiple: the instant rate over the last interval and the average
     * since scoring began. E.g. 2,000,000 reads, 4,000 ms since the start and 1,500 ms since the
     * last report give about 666.67 reads/ms instant and 500 average. A zero elapsed time gives a
     * rate of 0 instead of a division by zero. The caller must store the returned report time,
     * which is unchanged when nothing is logged.
     */
    private long logProgressUpdate(long scoringStartTime, long lastPrintMessageTime) {
        long readsProcessed = eventTracker.readsProcessed();
        if(readsProcessed > 0 && readsProcessed % NUM_READS_PER_PROGRESS_REPORT == 0) {
            long now = System.currentTimeMillis();
            long millisSinceLastReportTime = now - lastPrintMessageTime;
            long millisSinceScoringStartTime = now - scoringStartTime;
            double instantaneousRateReadsPerMs = millisSinceLastReportTime > 0 ?
                    (double) NUM_READS_PER_PROGRESS_REPORT / millisSinceLastReportTime :
                    0;
            double averageRateReadsPerMs = millisSinceScoringStartTime > 0 ?
                    (double) readsProcessed / millisSinceScoringStartTime :
                    0;
            logger.info("Processed {} reads -- rate [reads/ms]: {} (inst) {} (avg)",
                    readsProcessed,
                    instantaneousRateReadsPerMs,
                    averageRateReadsPerMs);
            // Taken after logging, so time spent logging is left out of the next interval.
            lastPrintMessageTime = System.currentTimeMillis();
        }
        return lastPrintMessageTime;
    }

    /**
     * Only the unexpected-sequence store is closed here; an IOException from it becomes the
     * unchecked PoolQException.
     */
    @Override
    public void close() {
        try {
            if(unexpectedReadCountDatabase != null) {
                unexpectedReadCountDatabase.close();
            }
        } catch (IOException e) {
            throw new PoolQException("Error closing PoolQ data", e);
        }
    }

    /**
     * A read is scored when its construct barcode resolves to exactly one reference barcode, or to
     * several when ambiguous matches are allowed; no match or a disallowed ambiguity goes to
     * unexpected-sequence handling. E.g. with two matches and scoring allowed, the matched event
     * is recorded once, but each construct gets one count and the sample's matched total grows by
     * two.
     */
    private void incrementScoreForConstructVariant(ConstructReferenceDatabase constructReferenceDatabase, String sampleBarcode, String constructBarcode) {
        // Null for a sample barcode outside the input map; such reads still record matched events
        // but add nothing to the stores.
        String condition = poolQDataInputs.getSampleBarcodeToConditionMap().get(sampleBarcode);
        List<String> constructBarcodesMatchingConstructOrVariant = constructReferenceDatabase.getConstructBarcodesForVariant(constructBarcode);
        // && binds tighter than ||, so the ambiguity flag applies only to the case of more than
        // one match.
        if(constructBarcodesMatchingConstructOrVariant.size() == 1 ||
                constructBarcodesMatchingConstructOrVariant.size() > 1 && poolQDataInputs.scoreAmbiguousMatches()) {
            if (!poolQDataInputs.onlyReportUnexpectedSequences()) {
                eventTracker.readMatchedConstructBarcode();
                for (String matchedConstructBarcode : constructBarcodesMatchingConstructOrVariant) {
                    // Each reference barcode is truncated before the comparison, so a read equal
                    // to the truncated reference counts as exact; each differing match records one
                    // mismatch event.
                    String truncatedBarcode = barcodeProcessor.truncateConstructBarcode(matchedConstructBarcode);
                    if(!truncatedBarcode.equals(constructBarcode)) {
                        eventTracker.readMatchedConstructBarcodeWithMismatch();
                    }

                    if(condition != null) {
                        barcodeToMatchingConstructReadCountMap.adjustOrPutValue(sampleBarcode, 1 , 1);
                        readCountDatabase.increment(matchedConstructBarcode, sampleBarcode);
                    }
                }
            }
        } else {
            // Handle unexpected construct sequences when configured
            if(poolQDataInputs.countUnexpectedSequences() && SeqUtils.hasFewerThanKNs(constructBarcode, TOO_MANY_NS))  {
                handleUnexpectedConstructBarcode(constructBarcode, sampleBarcode, condition);
            }
        }
    }

    /**
     * Samples with a condition go to the pair store with their construct; unknown samples only
     * raise a per-barcode total.
     */
    private void handleUnexpectedConstructBarcode(String constructBarcode, String sampleBarcode, String condition) {
        if(condition != null) {
            countUnexpectedConstructAndBarcode(constructBarcode, sampleBarcode);
        } else {
            // Count total number of unexpected construct barcodes associated with unknown sample barcodes
            unexpectedConstructUnknownBarcodeReadCount.adjustOrPutValue(sampleBarcode, 1, 1);
        }
    }

    /**
     * Does nothing in unexpected-only mode, so the per-sample totals given to the quality report
     * stay empty then.
     */
    private void incrementCountForSampleBarcode(TObjectIntMap<String> barcodeToCountMap, String sampleBarcode) {
        if(!poolQDataInputs.onlyReportUnexpectedSequences()) {
            barcodeToCountMap.adjustOrPutValue(sampleBarcode, 1, 1);
        }
    }

    /**
     * Groups construct IDs by truncated barcode, concatenating lists when two full barcodes
     * truncate to the same string; e.g. if AAAC maps to [x] and AAAG to [y] and both truncate to
     * AAA, the result is AAA mapped to [x, y]. Repeated IDs are kept.
     */
    private Map<String, List<String>> buildTruncatedConstructBarcodeToConstructIdsMap(Map<String, List<String>> constructBarcodeToConstructIdsMapSource) {
        Map<String, List<String>> truncatedBarcodeToConstructIdsMap = new HashMap<String, List<String>>();
        for(Map.Entry<String,List<String>> entry : constructBarcodeToConstructIdsMapSource.entrySet()) {
            String constructBarcode = entry.getKey();
            String truncatedConstructBarcode = barcodeProcessor.truncateConstructBarcode(constructBarcode);
            List<String> constructIds = entry.getValue();
            List<String> constructIdsForTruncatedBarcode = truncatedBarcodeToConstructIdsMap.get(truncatedConstructBarcode);
            if(null == constructIdsForTruncatedBarcode) {
                constructIdsForTruncatedBarcode = new ArrayList<String>();
                truncatedBarcodeToConstructIdsMap.put(truncatedConstructBarcode, constructIdsForTruncatedBarcode);
            }
            constructIdsForTruncatedBarcode.addAll(constructIds);
        }
        return truncatedBarcodeToConstructIdsMap;
    }

    /**
     * Reached only through the unexpected-sequence branch, which runs only when that counting is
     * on, so the store exists by then.
     */
    private void countUnexpectedConstructAndBarcode(final String unexpectedConstruct, final String sampleBarcode) {
        unexpectedReadCountDatabase.increment(unexpectedConstruct, sampleBarcode);
    }

    /**
     * The condition-to-barcodes map and the per-condition matched totals are computed once here.
     * Every other value is read when a view method is called, and the two report methods rebuild
     * their truncated maps on each call.
     */
    private PoolQDataOutputs getPoolQDataOutputs() {
        // Each condition's sample barcodes are kept sorted by the TreeSet from the factory.
        final Map<String, SortedSet<String>> conditionToBarcodeMap = invertMap(poolQDataInputs.getSampleBarcodeToConditionMap(),
                                                                               new HashMap<String, SortedSet<String>>(),
                                                                               new CollectionFactory<String, SortedSet<String>>() {
                                                                                   public SortedSet<String> newCollection() {
                                                                                       return new TreeSet<String>();
                                                                                   }
                                                                               });

        final TObjectIntMap<String> conditionToMatchingConstructReadCountMap = buildConditionToMatchingConstructReadCountMap();

        PoolQDataOutputs poolQDataOutputs = new PoolQDataOutputs() {
            public PoolQScores getPoolQScores() {
                return new PoolQScores() {
                    @Override
                    public Collection<String> getConstructBarcodes() {
                        return poolQDataInputs.getConstructBarcodeToConstructIdsMap().keySet();
                    }

                    @Override
                    public Collection<String> getIdsForConstructBarcode(String constructBarcode) {
                        return poolQDataInputs.getConstructBarcodeToConstructIdsMap().get(constructBarcode);
                    }

                    @Override
                    public Map<String, SortedSet<String>> getConditionToBarcodeMap() {
                        return conditionToBarcodeMap;
                    }

                    @Override
                    public List<String> getConditions() {
                        return conditions;
                    }

                    @Override
                    public Map<String, Integer> getScoresBySampleForConstruct(String constructBarcode) {
                        return readCountDatabase.getScoresBySampleForConstruct(constructBarcode);
                    }

                    @Override
                    public Integer getMatchingConstructReadCountForCondition(String condition) {
                        // A condition with no matched reads gets the Trove map's no-entry value,
                        // which is 0 by default.
                        return conditionToMatchingConstructReadCountMap.get(condition);
                    }
                };
            }

            public QualityReportData getQualityReportData() {
                // Truncated barcodes shared by more than one construct are passed to the quality
                // report as collisions.
                Map<String, List<String>> truncatedBarcodeToConstructIdsMap = buildTruncatedConstructBarcodeToConstructIdsMap(poolQDataInputs.getConstructBarcodeToConstructIdsMap());

                return new QualityReportDataImpl(
                        poolQDataInputs.getSampleBarcodeLength(),
                        poolQDataInputs.getSampleBarcodeToConditionMap(),
                        barcodeToReadCountMap, barcodeToMatchingConstructReadCountMap,
                        getTruncatedConstructToCollidingConstructIdsMap(truncatedBarcodeToConstructIdsMap),
                        eventTracker.readsProcessed(),
                        eventTracker.readsWithMatchingConstructBarcode(),
                        eventTracker.readsWithMatchingConstructBarcodeWithMismatch(),
                        eventTracker.skippedShortReads(),
                        poolQDataInputs.findConstructBarcodesByPrefix(),
                        eventTracker.readsWithNoBarcodeSearchPrefix(),
                        eventTracker.maxConstructBarcodeIndex(),
                        eventTracker.minConstructBarcodeIndex(),
                        eventTracker.meanConstructBarcodeIndex());
            }

            public UnexpectedSequenceReportData getUnexpectedSequenceReportData() {
                // Built from the platform map, not the construct map, so lookups below use the
                // platform's truncated barcodes.
                final Map<String, List<String>> truncatedPlatformBarcodeToConstructIdsMap = buildTruncatedConstructBarcodeToConstructIdsMap(poolQDataInputs.getPlatformConstructBarcodeToConstructIdsMap());
                return new UnexpectedSequenceReportData() {
                    @Override
                    public long getNumberOfReads() {
                        return eventTracker.readsProcessed();
                    }

                    @Override
                    public Iterable<String> getBarcodesMappedToConditions() {
                        return poolQDataInputs.getSampleBarcodeToConditionMap().keySet();
                    }

                    @Override
                    public Iterable<BarcodeScore> getUnexpectedConstructBarcodes() {
                        // The store itself serves as the iterable, and is null when unexpected
                        // counting was off.
                        return unexpectedReadCountDatabase;
                    }

                    @Override
                    public Collection<String> getPlatformConstructIdsForConstructBarcode(String constructBarcode) {
                        Collection<String> platformConstructIds = truncatedPlatformBarcodeToConstructIdsMap.get(constructBarcode);
                        if (platformConstructIds == null) {
                            return Collections.emptyList();
                        } else {
                            return platformConstructIds;
                        }
                    }

                    @Override
                    public Collection<String> getUnexpectedSampleBarcodes() {
                        // Holds only sample barcodes without a condition that had at least one
                        // recorded unexpected read.
                        return unexpectedConstructUnknownBarcodeReadCount.keySet();
                    }

                    @Override
                    public Integer getUnexpectedSequenceReadCountForBarcode(String sampleBarcode) {
                        // Null marks a barcode that has a condition, as distinct from 0 for an
                        // unknown barcode with no unexpected reads.
                        if(poolQDataInputs.getSampleBarcodeToConditionMap().containsKey(sampleBarcode)) {
                            return null;
                        }
                        Integer count = unexpectedConstructUnknownBarcodeReadCount.get(sampleBarcode);
                        if(count == null) {
                            count = 0;
                        }
                        return count;
                    }
                };
            }

        };
        return poolQDataOutputs;
    }

    /**
     * Sums per-sample matched totals into per-condition totals, e.g. samples A=3 and B=4 under
     * condition X give X=7. Every sample here has a condition, since matched totals are recorded
     * only for such samples.
     */
    private TObjectIntMap<String> buildConditionToMatchingConstructReadCountMap() {
        final TObjectIntHashMap<String> conditionToMatchingConstructReadCountMap = new TObjectIntHashMap<String>();
        barcodeToMatchingConstructReadCountMap.forEachEntry(new TObjectIntProcedure<String>() {
            @Override
            public boolean execute(String sampleBarcode, int readCount) {
                String condition = poolQDataInputs.getSampleBarcodeToConditionMap().get(sampleBarcode);
                conditionToMatchingConstructReadCountMap.adjustOrPutValue(condition, readCount, readCount);
                // Returning true makes Trove continue to the next entry until all are visited.
                return true;
            }
        });
        return conditionToMatchingConstructReadCountMap;
    }

    /**
     * Keeps only truncated barcodes with more than one construct ID, in the source map's iteration
     * order; the set drops repeated IDs, so a list [x, x] is still reported but shows only x.
     */
    private Map<String, Set<String>> getTruncatedConstructToCollidingConstructIdsMap(Map<String, List<String>> truncatedConstructBarcodeToConstructIdsMap) {
        Map<String, Set<String>> barcodeToCollidingConstructIdsMap = new LinkedHashMap<String, Set<String>>();
        for(String constructBarcode : truncatedConstructBarcodeToConstructIdsMap.keySet()) {
            List<String> constructIds = truncatedConstructBarcodeToConstructIdsMap.get(constructBarcode);
            if (constructIds.size() > 1) {
                barcodeToCollidingConstructIdsMap.put(constructBarcode, new LinkedHashSet<String>(constructIds));
            }
        }
        return barcodeToCollidingConstructIdsMap;
    }

    /**
     * Supplies the empty collection that invertMap creates for each newly seen value.
     */
    interface CollectionFactory<E, C extends Collection<E>> {
        C newCollection();
    }

    /**
     * Turns a key-to-value map into value-to-keys, e.g. {s1:X, s2:X, s3:Y} gives {X:[s1, s2],
     * Y:[s3]}. It writes into the given output map and returns it, so entries already present
     * there are added to rather than replaced.
     */
    static <K, V, C extends Collection<K>> Map<V, C> invertMap(Map<K, V> source, Map<V, C> output, CollectionFactory<K, C> collectionFactory) {
        for(Map.Entry<K, V> entry : source.entrySet()) {
            V value = entry.getValue();
            C c = output.get(value);
            if(c == null) {
                c = collectionFactory.newCollection();
                output.put(value, c);
            }
            c.add(entry.getKey());
        }
        return output;
    }
}
