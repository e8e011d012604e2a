/*
 * Event categories whose toString gives "1" to "4". A parcel carries the ordinal and reads it back
 * as an index into values(), so the declaration order is part of the parcel format. That order
 * also fixes how EventBroadcastReceiver's integer types 1 to 4 map onto constants.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public enum EventType implements Parcelable {
    ACTION("1"), DEBUG("2"), AUTO("3"), IMAGE("4");

    private String value;

    EventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<EventType> CREATOR = new Creator<EventType>() {
        @Override
        public EventType createFromParcel(Parcel in) {
            return EventType.values()[in.readInt()];
        }

        @Override
        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };
}
