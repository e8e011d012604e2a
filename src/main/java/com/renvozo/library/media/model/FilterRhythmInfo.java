/*
 * Serializable record of a filter ID with a duration, a start position, a pointer and a percent,
 * and the creation time stamped by its constructor.
 */
package com.renvozo.library.media.model;

import java.io.Serializable;

public class FilterRhythmInfo implements Serializable {

    private int mFilterId;
    private long mDuration;
    /**
     * Starts at -1, not 0, so a value that was never set can be told apart from a real 0.
     */
    private float mPercent = -1;
    private long mStartPos;
    private long mPointer;
    /**
     * Holds wall-clock milliseconds; there is no setter, so it keeps the construction time.
     */
    private long mCreateTime;

    /**
     * Each new instance records the current time, so two records can be ordered by when they were
     * made.
     */
    public FilterRhythmInfo() {
        mCreateTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public float getPercent() {
        return mPercent;
    }

    public long getPointer() {
        return mPointer;
    }

    public long getStartPos() {
        return mStartPos;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    public void setPointer(long pointer) {
        mPointer = pointer;
    }

    public void setStartPos(long pos) {
        mStartPos = pos;
    }
}
