/*
 * Maps each truncated original hairpin, and with error correction each single-base substitution of
 * it, to the list of original hairpins it may have come from, stored in a primary index obtained
 * from TempDatabase. Building adds originals first, then variants, appending to the list under
 * each key. Lookups return every hairpin for a key, but prefer those whose own truncation equals
 * the key. ReadProcessor.truncateHairpin is applied both when building and when filtering lookups,
 * so keys and comparisons use the same truncated form. Failures on either path are rethrown as
 * TempDatabaseException.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.persist.PrimaryIndex;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HairpinTempDatabase extends TempDatabase implements HairpinReferenceDatabase {

    private static final Logger logger = LoggerFactory.getLogger(HairpinTempDatabase.class);

    /**
     * Substitution alphabet: each position gets every base here except the one already there, so
     * "AC" yields CC, GC, TC, NC, AA, AG, AT, AN; a character outside this set gets all five.
     */
    private static final char[] N_BASES = new char[]{'A', 'C', 'G', 'T', 'N'};

    private final ReadProcessor readProcessor;
    private PrimaryIndex<String, HairpinVariantToHairpins> hairpinVariantIndex;

    public HairpinTempDatabase(ReadProcessor readProcessor) {
        this.readProcessor = readProcessor;
        // Index keyed by variant string, fetched once and shared by the build and lookup paths.
        this.hairpinVariantIndex = getPrimaryIndex(String.class, HairpinVariantToHairpins.class);
    }

    public void buildHairpinVariantDatabase(Set<String> originalHairpins, boolean isErrorCorrect) {
        logger.info("Building hairpin variant database");

        try {
            // Note: This order makes sure that if a hairpin variant is also an original hairpin,
            // it will be treated as an original hairpin
            populateHairpinVariantDatabaseWithOriginalHairpins(originalHairpins);
            // Without error correction only exact truncated keys exist, so any read that differs
            // from them finds nothing.
            if (isErrorCorrect) {
                populateHairpinVariantDatabaseWithVariants(originalHairpins);
            }
        } catch (Exception e) {
            // Catches every exception, runtime ones included, and rethrows it wrapped.
            throw new TempDatabaseException(e);
        }
    }

    public List<String> getHairpinsForHairpinVariant(String hairpinVariant) {
        try {
            HairpinVariantToHairpins hairpinVariantToHairpins = hairpinVariantIndex.get(hairpinVariant);
            // An unknown variant yields an empty list, never null.
            if (hairpinVariantToHairpins == null)
                return Collections.emptyList();

            // Watch for the special case that the hairpin variant we've been given
            // is also a truncated original hairpin. In this case, the hairpin is a real hairpin
            // and does not need error correction.
            List<String> hairpins = hairpinVariantToHairpins.getHairpins();
            List<String> exactHairpins = new ArrayList<String>();
            // Example: key ACGT holds H1 (truncates to ACGT) and H2 (truncates to ACGA, one
            // substitution away); only H1 is returned. If no hairpin truncates to the key, the
            // ambiguous full list is returned.
            for (String hairpin : hairpins)
                if (readProcessor.truncateHairpin(hairpin).equals(hairpinVariant))
                    exactHairpins.add(hairpin);
            if (exactHairpins.isEmpty())
                return hairpins;
            else
                return exactHairpins;

        } catch (DatabaseException e) {
            throw new TempDatabaseException(e);
        }
    }

    private void populateHairpinVariantDatabaseWithOriginalHairpins(Set<String> originalHairpins) throws DatabaseException {
        for (String hairpin : originalHairpins) {
            String truncatedHairpin = readProcessor.truncateHairpin(hairpin);
            // Two originals with the same truncation share one key and both land in its list.
            addHairpinForVariant(truncatedHairpin, hairpin);
        }
    }

    private void populateHairpinVariantDatabaseWithVariants(Set<String> originalHairpins) throws DatabaseException {
        for (String hairpin : originalHairpins) {
            String truncatedHairpin = readProcessor.truncateHairpin(hairpin);
            // The set never contains the hairpin's own truncation, since a substituted base must
            // differ, but a variant may equal another hairpin's truncation and so share its key.
            Set<String> hairpinVariants = buildHairpinVariants(truncatedHairpin);
            for (String hairpinVariant : hairpinVariants) {
                addHairpinForVariant(hairpinVariant, hairpin);
            }
        }
    }

    private void addHairpinForVariant(String hairpinVariant, String hairpin) {
        HairpinVariantToHairpins hairpinVariantToHairpins;
        List<String> hairpins;
        // Read-modify-write: fetch the entity for this key or create it with an empty list,
        // append, then store it.
        hairpinVariantToHairpins = hairpinVariantIndex.get(hairpinVariant);
        if (hairpinVariantToHairpins == null) {
            hairpins = new ArrayList<String>();
            hairpinVariantToHairpins = new HairpinVariantToHairpins(hairpinVariant, hairpins);
        } else {
            hairpins = hairpinVariantToHairpins.getHairpins();
        }

        hairpins.add(hairpin);

        // Writes the whole entity back, replacing the stored record for this key with the extended
        // list.
        hairpinVariantIndex.putNoReturn(hairpinVariantToHairpins);
    }

    private Set<String> buildHairpinVariants(String hairpin) {
        Set<String> hairpinVariants = new THashSet<String>();

        for (int i = 0; i < hairpin.length(); i++) {
            for (char base : N_BASES) {
                // A fresh copy each time keeps every variant exactly one position away from the
                // input.
                char[] hairpinAsCharArray = hairpin.toCharArray();
                if (base != hairpinAsCharArray[i]) {
                    hairpinAsCharArray[i] = base;
                    String hairpinVariant = new String(hairpinAsCharArray);
                    hairpinVariants.add(hairpinVariant);
                }
            }
        }

        return hairpinVariants;
    }

}
