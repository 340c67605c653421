/*
 * Holds, for one barcode stored as the persistent primary key, how many reads were seen with each
 * other barcode. Counts live in MutableInt holders so incrementCount can raise them in place.
 * getReadCountsByBarcode hands out an Integer snapshot that callers may change without touching
 * the stored counts.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.rnai.poolq.api.BarcodeScore;

@Entity
public class BarcodeToReadCounts implements BarcodeScore, Serializable {
    @PrimaryKey
    private String barcode;
    private Map<String, MutableInt> readCounts = new HashMap<String, MutableInt>();

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Map<String, Integer> getReadCountsByBarcode() {
        Map<String, Integer> copy = new HashMap<String, Integer>();

        for (Map.Entry<String, MutableInt> entry : readCounts.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().toInteger());
        }
        return copy;
    }

    /**
     * A barcode seen for the first time starts at 1; later calls add one to its existing holder.
     */
    public void incrementCount(String barcode) {
        MutableInt current = readCounts.get(barcode);
        if (current == null) {
            readCounts.put(barcode, new MutableInt(1));
        } else {
            current.increment();
        }
    }

    /**
     * Replaces any existing count instead of adding to it.
     */
    public void setCount(String barcode, int count) {
        readCounts.put(barcode, new MutableInt(count));
    }
}
