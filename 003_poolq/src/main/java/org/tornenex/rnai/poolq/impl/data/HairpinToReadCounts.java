/*
 * Persisted entity holding a count per barcode for one hairpin key. Counts are kept as MutableInt
 * so increments change them in place, and they are converted to plain Integers in a new map when
 * read.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

import org.tornenex.rnai.poolq.api.HairpinScore;

@Entity
public class HairpinToReadCounts implements HairpinScore {

    @PrimaryKey
    private String hairpin;
    private Map<String, MutableInt> readCounts;

    public HairpinToReadCounts() {
        this.readCounts = new HashMap<String, MutableInt>();
    }

    public String getHairpin() {
        return hairpin;
    }

    public void setHairpin(String hairpin) {
        this.hairpin = hairpin;
    }

    /**
     * Builds a new map, so changes to it do not reach the stored counts.
     */
    public Map<String, Integer> getReadCountsByBarcode() {
        Map<String, Integer> readCountsByBarcode = new HashMap<String, Integer>();

        for (Map.Entry<String,MutableInt> entry : readCounts.entrySet()) {
            readCountsByBarcode.put(entry.getKey(), entry.getValue().toInteger());
        }

        return readCountsByBarcode;
    }

    public void incrementCount(String barcode) {
        MutableInt n = readCounts.get(barcode);
        // First sighting of a barcode starts its count at 1.
        if (n == null) {
            readCounts.put(barcode, new MutableInt(1));
        } else {
            n.increment();
        }
    }

    public void setCount(String barcode, int count) {
        // Replaces any existing count instead of adding to it.
        readCounts.put(barcode, new MutableInt(count));
    }

}
