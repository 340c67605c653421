/*
 * Maps hairpin sequences, possibly with one mismatch, back to reference hairpins.
 * buildHairpinVariantDatabase fills an in-memory map from each truncated reference hairpin to the
 * full hairpins that share it. When variants are requested, it also fills a disk index from every
 * one-position N-masked signature of the truncated hairpin to the hairpins producing it.
 * getHairpinsForHairpinVariant first tries the in-memory map and otherwise unions the index
 * entries for the query's own signatures. Two sequences differing at one position therefore meet
 * under the signature that masks that position.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoPhaseHairpinReferenceDatabase extends TempDatabase implements HairpinReferenceDatabase {

    private static final Logger logger = LoggerFactory.getLogger(TwoPhaseHairpinReferenceDatabase.class);

    /**
     * Persistent record keyed by a masked signature. The persistence layer uses the no-argument
     * constructor to rebuild instances when reading them back.
     */
    @Entity
    private static class HairpinEntity {
        @PrimaryKey
        private String signature;
        private List<String> hairpins;

        public HairpinEntity(String signature, List<String> hairpins) {
            this.signature = signature;
            this.hairpins = hairpins;
        }

        public HairpinEntity() {
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public List<String> getHairpins() {
            return hairpins;
        }

        public void setHairpins(List<String> hairpins) {
            this.hairpins = hairpins;
        }
    }

    private final Map<String, List<String>> hairpins = new THashMap<String, List<String>>();
    /**
     * This is initialized after the TempDatabase constructor has run, so the entity store exists
     * when the index is requested.
     */
    private final PrimaryIndex<String, HairpinEntity> index = getPrimaryIndex(String.class, HairpinEntity.class);
    private final ReadProcessor readProcessor;

    public TwoPhaseHairpinReferenceDatabase(ReadProcessor readProcessor) {
        this.readProcessor = readProcessor;
    }

    @Override
    public void buildHairpinVariantDatabase(Set<String> referenceHairpins, boolean includeVariants) {
        logger.info("Building hairpin variant database");
        for (String hairpin : referenceHairpins) {
            String truncatedHairpin = readProcessor.truncateHairpin(hairpin);
            List<String> hairpins = this.hairpins.get(truncatedHairpin);
            if (hairpins == null) {
                hairpins = new ArrayList<String>();
                this.hairpins.put(truncatedHairpin, hairpins);
            }
            hairpins.add(hairpin);
            if (includeVariants) {
                for (String signature : signaturesOf(truncatedHairpin)) {
                    // The entity returned is a deserialized copy, so an added hairpin is stored
                    // only by putting the entity back.
                    HairpinEntity entity = index.get(signature);
                    if (entity == null)
                        index.putNoReturn(new HairpinEntity(signature, arrayListOf(hairpin)));
                    else {
                        entity.getHairpins().add(hairpin);
                        index.putNoReturn(entity);
                    }
                }
            }
        }
    }

    @Override
    public List<String> getHairpinsForHairpinVariant(String hairpinVariant) {
        // The in-memory shortcut is taken only when the readProcessor check passes and the query
        // is itself a truncated reference hairpin. Any other query goes through the signature
        // index.
        if (readProcessor.hasFewerThanKNs(hairpinVariant, 2) && hairpins.containsKey(hairpinVariant))
            return hairpins.get(hairpinVariant);
        try {
            // A LinkedHashSet drops hairpins reached through several signatures while keeping the
            // order in which they were first found.
            LinkedHashSet<String> results = new LinkedHashSet<String>();
            for (String signature : signaturesOf(hairpinVariant)) {
                HairpinEntity entity = index.get(signature);
                if (entity != null)
                    results.addAll(entity.getHairpins());
            }
            return new ArrayList<String>(results);
        } catch (DatabaseException e) {
            throw new TempDatabaseException(e);
        }
    }

    static <E> ArrayList<E> arrayListOf(E element) {
        ArrayList<E> list = new ArrayList<E>();
        list.add(element);
        return list;
    }

    /**
     * For ACG this yields NCG, ANG and ACN: one string per position, each with that position set
     * to N. ACG and ATG both yield ANG.
     */
    Iterable<String> signaturesOf(String hairpin) {
        List<String> variants = new ArrayList<String>(hairpin.length());
        char[] hairpinChars = hairpin.toCharArray();
        for (int i = 0; i < hairpin.length(); i++) {
            char original = hairpinChars[i];
            hairpinChars[i] = 'N';
            variants.add(new String(hairpinChars));
            hairpinChars[i] = original;
        }
        return variants;
    }
}
