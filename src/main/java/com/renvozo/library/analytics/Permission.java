/*
 * Permissions the SDK can switch, each with an index equal to its ordinal. Parceling writes the
 * ordinal rather than getIndex and reads it back as an index into values(). Reordering the
 * constants therefore changes both the parcel meaning and the match between index and ordinal.
 */
package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public enum Permission implements Parcelable {
    NETWORK(0), LOCATION(1), WIFI(2), APP_LIST(3);

    private int mIndex;

    Permission(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return Permission.values()[in.readInt()];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
