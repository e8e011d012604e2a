/*
 * An item inside a sort category, with an id, a name, and selection and default flags; it is
 * passed as a Parcelable inside the typed list of SortCategory.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchItem implements android.os.Parcelable {
    public long id;
    public String name;
    /**
     * These initial values are overwritten by the public constructor, and the Parcel constructor
     * sets both flags from the stream.
     */
    public boolean isSelected = true;
    public boolean isDefault = false;

    public TouchItem(long id, String name, boolean isSelected, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, name, isSelected, isDefault must match the Parcel constructor, and each
     * boolean is written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    protected TouchItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TouchItem> CREATOR = new Parcelable.Creator<TouchItem>() {
        @Override
        public TouchItem createFromParcel(Parcel source) {
            return new TouchItem(source);
        }

        @Override
        public TouchItem[] newArray(int size) {
            return new TouchItem[size];
        }
    };
}
