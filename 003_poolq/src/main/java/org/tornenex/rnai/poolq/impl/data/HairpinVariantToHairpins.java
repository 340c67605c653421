/*
 * Persisted record keyed by a hairpin variant string, listing the original hairpins that map to
 * it.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.util.List;

@Entity
public class HairpinVariantToHairpins {

    @PrimaryKey
    private String hairpinVariant;
    private List<String> hairpins;

    /**
     * No-argument constructor required by the persistence framework to rebuild entities.
     */
    public HairpinVariantToHairpins() {
    }

    public HairpinVariantToHairpins(String hairpinVariant, List<String> hairpins) {
        this.hairpinVariant = hairpinVariant;
        this.hairpins = hairpins;
    }

    public String getHairpinVariant() {
        return hairpinVariant;
    }

    public void setHairpinVariant(String hairpinVariant) {
        this.hairpinVariant = hairpinVariant;
    }

    public List<String> getHairpins() {
        // Returns the held list itself; callers append to it before writing the entity back.
        return hairpins;
    }

    public void setHairpins(List<String> hairpins) {
        this.hairpins = hairpins;
    }

}
