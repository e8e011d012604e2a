/*
 * Holds a count starting at zero and a fixed limit; setCount replaces the count without checking
 * it against the limit.
 */
package com.renvozo.common;

public class Counter {
    private int count = 0;
    private int limit;

    public Counter(int limit) {
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }
}
