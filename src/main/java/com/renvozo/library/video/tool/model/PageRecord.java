/*
 * Holds paging figures for a key: an index, a total and a limit, each set and read independently
 * with no checks between them; unset values read 0.
 */
package com.renvozo.library.video.tool.model;

public class PageRecord {

    private String key;
    private int index;
    private int total;
    private int limit;

    public PageRecord(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
