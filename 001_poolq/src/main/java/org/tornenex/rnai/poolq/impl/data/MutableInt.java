/*
 * Holds an int that can change in place, letting count maps update a value without replacing its
 * holder, and is marked persistent so it can be stored inside entities. equals and hashCode use
 * only the current value, so a holder's hash changes whenever its value does.
 */
package org.tornenex.rnai.poolq.impl.data;

import com.sleepycat.persist.model.Persistent;

import java.io.Serializable;

@Persistent
class MutableInt implements Comparable<Integer>, Serializable {
    private int value;

    public MutableInt(int value) {
        this.value = value;
    }

    public MutableInt() {
        this.value = 0;
    }

    public int increment() {
        return ++this.value;
    }

    public int decrement() {
        return --this.value;
    }

    public Integer toInteger() {
        return Integer.valueOf(this.value);
    }

    public int set(int value) {
        this.value = value;
        return this.value;
    }

    public int get() {
        return this.value;
    }

    public int intValue() {
        return this.value;
    }

    /**
     * With value 3 and argument 5, Integer.compareTo gives 1 and the negation -1, so the smaller
     * value sorts first; a null argument throws NullPointerException.
     */
    public int compareTo(Integer integer) {
        // the comparison is negated, so the ordering is reversed
        return -integer.compareTo(this.value);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutableInt)) return false;

        MutableInt that = (MutableInt) o;

        if (value != that.value) return false;

        return true;
    }

    public int hashCode() {
        return value;
    }
}
