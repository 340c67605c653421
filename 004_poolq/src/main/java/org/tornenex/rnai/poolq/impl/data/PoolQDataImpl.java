/*
 * Runs one counting pass over the reads. It builds a construct variant lookup, classifies each
 * read by its sample and construct barcodes, accumulates counts in two co-occurrence databases and
 * three per-sample counters, and records events in the EventTracker. A read whose construct
 * barcode resolves to reference constructs is counted under each candidate when its sample maps to
 * a condition; an unresolved one with few Ns goes to the unexpected counts. runPoolQ returns
 * outputs whose anonymous views read these same mutable fields. close releases the temporary
 * unexpected-count database, which those views also iterate.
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
import org.tornenex.rnai.poolq.impl.PoolQInterruptedException;
import org.tornenex.rnai.poolq.impl.QualityReportDataImpl;
import org.tornenex.rnai.poolq.impl.SeqUtils;
import org.tornenex.rnai.poolq.impl.reads.Read;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolQDataImpl implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(PoolQDataImpl.class);

    /**
     * Progress is logged when the processed-read count reaches a multiple of this.
     */
    private static final int NUM_READS_PER_PROGRESS_REPORT = 1000000;
    /**
     * Thread interruption is polled when the processed-read count reaches a multiple of this.
     */
    private static final int NUM_READS_PER_INTERRUPTION_CHECKPOINT = 10000;
    /**
     * Limit passed to SeqUtils.hasFewerThanKNs when deciding whether an unresolved construct
     * barcode is counted as unexpected.
     */
    private static final int TOO_MANY_NS = 2;

    private final BarcodeProcessor barcodeProcessor;
    private final PoolQDataInputs poolQDataInputs;
    private final EventTracker eventTracker;

    private List<String> conditions;

    /**
     * Counts of reads that map to reference (i.e. expected) construct barcodes, per sample barcode
     */
    private final CoocurrenceDatabase readCountDatabase;

    /**
     * Counts of reads with construct barcodes that don't map to any reference barcodes
     */
    private final CoocurrenceDatabase unexpectedReadCountDatabase;

    /**
     * Counts of reads with a construct barcode found, per sample barcode
     */
    private final TObjectIntMap<String> barcodeToReadCountMap;

    /**
     * Counts of reads with unexpected construct barcodes, per sample barcode not in the reference set
     */
    private final TObjectIntMap<String> unexpectedConstructUnknownBarcodeReadCount;

    /**
     * Counts of reads matching any construct barcode with the given sample barcode
     */
    private final TObjectIntMap<String> barcodeToMatchingConstructReadCountMap;

    public PoolQDataImpl(final PoolQDataInputs poolQDataInputs, final EventTracker eventTracker) {
        this.poolQDataInputs = poolQDataInputs;
        this.eventTracker = eventTracker;
        this.barcodeProcessor = poolQDataInputs.getBarcodeProcessor();
        // The LinkedHashSet drops repeated condition names but keeps first-seen order of the map's
        // values; for example, values ctrl, drug, ctrl give [ctrl, drug].
        this.conditions = new ArrayList<>(new LinkedHashSet<>(poolQDataInputs.getSampleBarcodeToConditionMap().values()));
        // Per-sample queries on the matched counts therefore cover exactly the sample barcodes
        // that map to a condition.
        this.readCountDatabase = new InMemoryCoocurrenceDatabase(new ArrayList<>(poolQDataInputs.getSampleBarcodeToConditionMap().keySet()));
        // The unexpected counts live in a temporary database, which close() releases.
        unexpectedReadCountDatabase = new CoocurrenceTempDatabase();
        this.barcodeToReadCountMap = new TObjectIntHashMap<>();
        this.barcodeToMatchingConstructReadCountMap = new TObjectIntHashMap<>();
        this.unexpectedConstructUnknownBarcodeReadCount = new TObjectIntHashMap<>();
    }

    /**
     * Runs PoolQ analysis on reads, sample barcodes, and construct barcodes.
     *
     * @return A PoolQDataOutputs containing the resulting scores plus some metadata that can be used in reporting (such as counts of
     *         reads that were processed or mapped to certain barcodes)
     *
     * @throws PoolQException if PoolQ runs into a problem
     */
    public PoolQDataOutputs runPoolQ() throws PoolQException {
        try {
            // The construct lookup is closed once the outputs are built; none of the returned
            // views refer to it.
            try (
                    final ConstructReferenceDatabase constructReferenceDatabase = new ConstructTempDatabase(barcodeProcessor)
            ) {
                // Substitution variants are added unless the inputs require an exact match.
                constructReferenceDatabase.buildConstructVariantDatabase(poolQDataInputs.getConstructBarcodeToConstructIdsMap().keySet(),
                    !poolQDataInputs.requireExactMatch());

                final long startTimeMillis = System.currentTimeMillis();
                long lastProgressUpdateMillis = startTimeMillis;

                for (final Read read : poolQDataInputs.getReadsIterable()) {
                    final String sampleBarcode;
                    final String constructBarcode;
                    try {
                        sampleBarcode = read.getSampleBarcode();
                        constructBarcode = read.getConstructBarcode();
                    } catch (ReadTooShortException e) {
                        // Too-short reads are either counted as skipped or abort the whole run,
                        // depending on the inputs.
                        if (poolQDataInputs.skipShortReads()) {
                            eventTracker.skippedShortRead();
                            continue;
                        } else {
                            throw e;
                        }
                    }
                    // Reads with an N in the sample barcode are dropped before processedRead, so
                    // they do not count toward readsProcessed.
                    if (sampleBarcode.contains("N")) {
                        eventTracker.sampleBarcodeHasN();
                        continue;
                    }
                    // Counted as processed before the construct check, so reads without a
                    // construct barcode still raise readsProcessed.
                    eventTracker.processedRead();
                    if (constructBarcode == null) {
                        // Can't find a construct barcode
                        continue;
                    }
                    // Counts every read with a construct barcode, whether or not its sample is
                    // mapped or its construct resolves.
                    incrementCountForSampleBarcode(barcodeToReadCountMap, sampleBarcode);
                    incrementScoreForConstructVariant(constructReferenceDatabase, sampleBarcode, constructBarcode);

                    // Only reads that reach this point trigger reporting and polling. If a
                    // multiple of either interval lands on a read with no construct barcode, that
                    // report or check does not happen.
                    lastProgressUpdateMillis = logProgressUpdate(startTimeMillis, lastProgressUpdateMillis);
                    checkForInterrupt();
                }
                logger.debug("Finished processing reads");
                return getPoolQDataOutputs();
            }
        } catch (IOException e) {
            logger.error("Caught unexpected IO exception while running PoolQ", e);
            throw new PoolQException("Error running PoolQ", e);
        }
    }

    private void checkForInterrupt() {
        // Thread.interrupted also clears the flag when it reports an interrupt.
        if (eventTracker.readsProcessed() % NUM_READS_PER_INTERRUPTION_CHECKPOINT == 0) {
            if (Thread.interrupted()) {
                throw new PoolQInterruptedException();
            }
        }
    }

    private long logProgressUpdate(final long startTimeMillis, final long lastProgressUpdateMillis) {
        final long numReadsProcessed = eventTracker.readsProcessed();
        // For example, reaching 2,000,000 reads after 4,000 ms in total and 1,500 ms since the
        // last report gives an average of 500 and an instantaneous rate of about 666.7 reads/ms.
        if (numReadsProcessed > 0 && numReadsProcessed % NUM_READS_PER_PROGRESS_REPORT == 0) {
            final long currentTimeMillis = System.currentTimeMillis();
            final long progressUpdateTimeDeltaMillis = currentTimeMillis - lastProgressUpdateMillis;
            final long runTimeMillis = currentTimeMillis - startTimeMillis;
            // A zero elapsed time reports a rate of 0 instead of dividing by zero.
            final double avgRate = runTimeMillis > 0.0 ? (double) numReadsProcessed / runTimeMillis : 0.0;
            final double instRate = progressUpdateTimeDeltaMillis > 0.0 ? (double) NUM_READS_PER_PROGRESS_REPORT / progressUpdateTimeDeltaMillis : 0.0;
            logger.info("Processed {} reads -- rate [reads/ms]: {} (inst) {} (avg)", numReadsProcessed, instRate, avgRate);
            // The returned time becomes the caller's lastProgressUpdateMillis; without a report
            // the old value is kept.
            return System.currentTimeMillis();
        }
        return lastProgressUpdateMillis;
    }

    @Override
    public void close() {
        try {
            unexpectedReadCountDatabase.close();
        } catch (IOException e) {
            throw new PoolQException("Error closing PoolQ data", e);
        }
    }

    private void incrementScoreForConstructVariant(final ConstructReferenceDatabase constructDatabase, final String sampleBarcode, final String constructBarcode) {
        // Null when the sample barcode is not mapped to any condition.
        final String condition = poolQDataInputs.getSampleBarcodeToConditionMap().get(sampleBarcode);
        final List<String> possibleConstructBarcodes = constructDatabase.getConstructBarcodesForVariant(constructBarcode);
        // A single candidate is always scored. Several candidates are scored only when ambiguous
        // scoring is on. No candidates, or ambiguity without that setting, fall through to the
        // unexpected-sequence path.
        if (possibleConstructBarcodes.size() == 1 || (possibleConstructBarcodes.size() > 1 && poolQDataInputs.scoreAmbiguousMatches())) {
            eventTracker.readMatchedConstructBarcode();
            // Under ambiguous scoring, a read adds 1 to each candidate's count and to its sample's
            // matching count once per candidate. Two candidates therefore add 2 to the sample's
            // matching count, while the matched-read event is raised once.
            for (final String possibleConstructBarcode : possibleConstructBarcodes) {
                final String truncatedConstructBarcode = barcodeProcessor.truncateConstructBarcode(possibleConstructBarcode);
                // The mismatch event is raised for each candidate whose truncation differs from
                // the read's barcode, that is, one reached by substitution.
                if (!truncatedConstructBarcode.equals(constructBarcode)) {
                    eventTracker.readMatchedConstructBarcodeWithMismatch();
                }
                // Matched reads from unmapped samples change only the event counts.
                if (condition != null) {
                    barcodeToMatchingConstructReadCountMap.adjustOrPutValue(sampleBarcode, 1, 1);
                    readCountDatabase.increment(possibleConstructBarcode, sampleBarcode);
                }
            }
        } else if (SeqUtils.hasFewerThanKNs(constructBarcode, TOO_MANY_NS)) {
            handleUnexpectedConstructBarcode(constructBarcode, sampleBarcode, condition);
        }
    }

    private void handleUnexpectedConstructBarcode(final String constructBarcode, final String sampleBarcode, final String condition) {
        // Mapped samples are counted per construct-and-sample pair; unmapped samples are counted
        // per sample only.
        if (condition != null) {
            countUnexpectedConstructAndBarcode(constructBarcode, sampleBarcode);
        } else {
            unexpectedConstructUnknownBarcodeReadCount.adjustOrPutValue(sampleBarcode, 1, 1);
        }
    }

    private void incrementCountForSampleBarcode(final TObjectIntMap<String> map, final String sampleBarcode) {
        map.adjustOrPutValue(sampleBarcode, 1, 1);
    }

    /**
     * Groups construct IDs by truncated barcode, concatenating the lists of full barcodes that
     * truncate alike. For example, two barcodes truncating to K with IDs [a] and [b] give K mapped
     * to [a, b]; repeated IDs are kept.
     */
    private Map<String, List<String>> buildTruncatedConstructBarcodeToConstructIdsMap(final Map<String, List<String>> fullConstructBarcodeToConstructIdsMap) {
        final Map<String, List<String>> truncatedConstructBarcodeToConstructIds = new HashMap<>();
        for (final Map.Entry<String, List<String>> entry : fullConstructBarcodeToConstructIdsMap.entrySet()) {
            final String constructBarcode = entry.getKey();
            final List<String> constructIds = entry.getValue();
            final String truncatedBarcode = barcodeProcessor.truncateConstructBarcode(constructBarcode);
            List<String> constructIdList = truncatedConstructBarcodeToConstructIds.get(truncatedBarcode);
            if (constructIdList == null) {
                constructIdList = new ArrayList<>();
                truncatedConstructBarcodeToConstructIds.put(truncatedBarcode, constructIdList);
            }
            constructIdList.addAll(constructIds);
        }
        return truncatedConstructBarcodeToConstructIds;
    }

    private void countUnexpectedConstructAndBarcode(final String constructBarcode, final String sampleBarcode) {
        unexpectedReadCountDatabase.increment(constructBarcode, sampleBarcode);
    }

    private PoolQDataOutputs getPoolQDataOutputs() {
        // Groups sample barcodes by condition, each group sorted by the TreeSet.
        final Map<String, SortedSet<String>> conditionToBarcodeMap = invertMap(poolQDataInputs.getSampleBarcodeToConditionMap(), new HashMap<String, SortedSet<String>>(), new CollectionFactory<String, SortedSet<String>>() {
            @Override
            public SortedSet<String> newCollection() {
                return new TreeSet<String>();
            }
        });

        // Computed once here, so later changes to the per-sample matching counts do not reach the
        // condition totals.
        final TObjectIntMap<String> conditionToMatchingConstructReadCountMap = buildConditionToMatchingConstructReadCountMap();

        // These views read the live fields and inputs instead of copies, so they reflect the state
        // after the read loop.
        return new PoolQDataOutputs() {
            @Override
            public PoolQScores getPoolQScores() {
                return new PoolQScores() {
                    @Override
                    public Collection<String> getConstructBarcodes() {
                        return poolQDataInputs.getConstructBarcodeToConstructIdsMap().keySet();
                    }

                    @Override
                    public Collection<String> getIdsForConstructBarcode(final String constructBarcode) {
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
                    public Map<String, Integer> getScoresBySampleForConstruct(final String constructBarcode) {
                        return readCountDatabase.getScoresBySampleForConstruct(constructBarcode);
                    }

                    @Override
                    public Integer getMatchingConstructReadCountForCondition(final String condition) {
                        // A condition with no matched reads yields the map's no-entry value, not
                        // null.
                        return conditionToMatchingConstructReadCountMap.get(condition);
                    }
                };
            }

            @Override
            public QualityReportData getQualityReportData() {
                // Rebuilt on every call from the current construct map.
                final Map<String, List<String>> truncatedConstructToConstructIds = buildTruncatedConstructBarcodeToConstructIdsMap(poolQDataInputs.getConstructBarcodeToConstructIdsMap());
                return new QualityReportDataImpl(poolQDataInputs.getSampleBarcodeLength(), poolQDataInputs.getSampleBarcodeToConditionMap(), barcodeToReadCountMap, barcodeToMatchingConstructReadCountMap, getTruncatedConstructToCollidingConstructIdsMap(truncatedConstructToConstructIds), eventTracker.readsProcessed(), eventTracker.readsWithMatchingConstructBarcode(), eventTracker.readsWithMatchingConstructBarcodeWithMismatch(), eventTracker.skippedShortReads(), poolQDataInputs.findConstructBarcodesByPrefix(), eventTracker.readsWithNoBarcodeSearchPrefix(), eventTracker.maxConstructBarcodeIndex(), eventTracker.minConstructBarcodeIndex(), eventTracker.meanConstructBarcodeIndex());
            }

            @Override
            public UnexpectedSequenceReportData getUnexpectedSequenceReportData() {
                // Keyed by truncated platform barcode, so lookups work with barcodes in the
                // truncated form seen in reads.
                final Map<String, List<String>> platformTruncatedConstructToPlatformConstructIds = buildTruncatedConstructBarcodeToConstructIdsMap(poolQDataInputs.getPlatformConstructBarcodeToConstructIdsMap());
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
                        // Hands out the database itself, so it must be iterated before close()
                        // releases it.
                        return unexpectedReadCountDatabase;
                    }

                    @Override
                    public Collection<String> getPlatformConstructIdsForConstructBarcode(String constructBarcode) {
                        final Collection<String> result = platformTruncatedConstructToPlatformConstructIds.get(constructBarcode);
                        if (result == null) {
                            return Collections.emptyList();
                        } else {
                            return result;
                        }
                    }

                    @Override
                    public Collection<String> getUnexpectedSampleBarcodes() {
                        // Only unmapped samples that had at least one unexpected construct read.
                        return unexpectedConstructUnknownBarcodeReadCount.keySet();
                    }

                    @Override
                    public Integer getUnexpectedSequenceReadCountForBarcode(final String sampleBarcode) {
                        // Mapped samples return null; an unmapped sample with no unexpected reads
                        // yields the map's no-entry value.
                        if (poolQDataInputs.getSampleBarcodeToConditionMap().containsKey(sampleBarcode)) {
                            // Mapped sample barcodes are not counted here
                            return null;
                        }
                        final Integer result = unexpectedConstructUnknownBarcodeReadCount.get(sampleBarcode);
                        if (result == null) {
                            return 0;
                        } else {
                            return result;
                        }
                    }
                };
            }
        };
    }

    /**
     * Sums matching counts by condition. For example, samples s1 with 5 and s2 with 3, both in
     * ctrl, give ctrl 8. Only mapped samples are ever incremented, so the condition lookup finds a
     * value.
     */
    private TObjectIntMap<String> buildConditionToMatchingConstructReadCountMap() {
        final TObjectIntHashMap<String> conditionToMatchingConstructReadCountMap = new TObjectIntHashMap<>();
        barcodeToMatchingConstructReadCountMap.forEachEntry(new TObjectIntProcedure<String>() {
            @Override
            public boolean execute(final String sampleBarcode, final int matchingReadCount) {
                final String condition = poolQDataInputs.getSampleBarcodeToConditionMap().get(sampleBarcode);
                conditionToMatchingConstructReadCountMap.adjustOrPutValue(condition, matchingReadCount, matchingReadCount);
                return true;
            }
        });
        return conditionToMatchingConstructReadCountMap;
    }

    /**
     * Keeps only truncated barcodes with more than one ID, in the input map's iteration order. The
     * size test runs before the LinkedHashSet removes duplicates, so a list [a, a] is kept as {a}.
     */
    private Map<String, Set<String>> getTruncatedConstructToCollidingConstructIdsMap(final Map<String, List<String>> truncatedConstructToConstructIds) {
        final Map<String, Set<String>> result = new LinkedHashMap<>();
        for (final String truncatedConstructBarcode : truncatedConstructToConstructIds.keySet()) {
            final List<String> constructIds = truncatedConstructToConstructIds.get(truncatedConstructBarcode);
            if (constructIds.size() > 1) {
                result.put(truncatedConstructBarcode, new LinkedHashSet<>(constructIds));
            }
        }
        return result;
    }

    /**
     * Supplies a new collection for each distinct value met by invertMap.
     */
    static interface CollectionFactory<E, C extends Collection<E>> {
        C newCollection();
    }

    /**
     * Groups keys by their value, adding into the given output map and returning it; existing
     * entries there are extended. For example, s1 to A, s2 to B, s3 to A gives A to {s1, s3} and B
     * to {s2}.
     */
    static <K, V, C extends Collection<K>> Map<V, C> invertMap(final Map<K, V> input, final Map<V, C> output, final CollectionFactory<K, C> collectionFactory) {
        for (final Map.Entry<K, V> entry : input.entrySet()) {
            final V value = entry.getValue();
            C collection = output.get(value);
            if (collection == null) {
                collection = collectionFactory.newCollection();
                collection.add(entry.getKey());
                output.put(value, collection);
            } else {
                collection.add(entry.getKey());
            }
        }
        return output;
    }
}
