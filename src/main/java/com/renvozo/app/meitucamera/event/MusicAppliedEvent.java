/*
 * Holds an applied music track's name and duration as a Parcelable, so it can be passed between
 * Android components and rebuilt on the other side.
 */
package com.renvozo.app.meitucamera.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已应用的音乐类
 */

public class MusicAppliedEvent implements Parcelable {

    private String name;
    private long duration;

    /**
     * Reads the name and then the duration, the same order writeToParcel writes them; changing one
     * order without the other would mix up the fields.
     */
    protected MusicAppliedEvent(Parcel in) {
        name = in.readString();
        duration = in.readLong();
    }

    public MusicAppliedEvent(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    /**
     * Copies both fields from another instance, which must not be null.
     */
    public MusicAppliedEvent(MusicAppliedEvent musicAppliedEvent) {
        this.name = musicAppliedEvent.getName();
        this.duration = musicAppliedEvent.getDuration();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(duration);
    }

    /**
     * The Parcelable contract requires this; Android calls it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<MusicAppliedEvent> CREATOR = new Creator<MusicAppliedEvent>() {
        @Override
        public MusicAppliedEvent createFromParcel(Parcel in) {
            return new MusicAppliedEvent(in);
        }

        @Override
        public MusicAppliedEvent[] newArray(int size) {
            return new MusicAppliedEvent[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }
}
