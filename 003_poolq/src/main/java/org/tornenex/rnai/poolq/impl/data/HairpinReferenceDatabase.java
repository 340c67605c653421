/*
 * Contract for mapping a hairpin variant back to the original hairpins it may stand for, built
 * once and then queried.
 */
package org.tornenex.rnai.poolq.impl.data;

import java.util.List;
import java.util.Set;

public interface HairpinReferenceDatabase {

    void buildHairpinVariantDatabase(Set<String> originalHairpins, boolean isErrorCorrect);

    List<String> getHairpinsForHairpinVariant(String hairpinVariant);

}
