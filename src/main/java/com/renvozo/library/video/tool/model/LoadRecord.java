/*
 * Holds a key together with a start and end time, each set separately; nothing is computed from
 * them, and both times read 0 until set.
 */
package com.renvozo.library.video.tool.model;

public class LoadRecord {

    private String key;
    private long startTime;
    private long endTime;

    public LoadRecord(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
