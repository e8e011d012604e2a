/*
 * A category used for sorting, with selection and default flags and its touch items, passed
 * between Android components as a Parcelable.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SortCategory implements Parcelable {
    public long categoryId;
    public String categoryName;
    public boolean isSelected;
    public boolean isDefault;

    public SortCategory(long id, String name) {
        this.categoryId = id;
        this.categoryName = name;
    }

    public final ArrayList<TouchItem> touchItems = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order, and the Parcel constructor reads them back in that same
     * order; changing the order on one side without the other corrupts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.categoryId);
        dest.writeString(this.categoryName);
        // Each boolean is written as one byte, 1 or 0, and is read back as true for any non-zero
        // byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.touchItems);
    }

    protected SortCategory(Parcel in) {
        this.categoryId = in.readLong();
        this.categoryName = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.touchItems.addAll(in.createTypedArrayList(TouchItem.CREATOR));
    }

    public static final Parcelable.Creator<SortCategory> CREATOR = new Parcelable.Creator<SortCategory>() {
        @Override
        public SortCategory createFromParcel(Parcel source) {
            return new SortCategory(source);
        }

        @Override
        public SortCategory[] newArray(int size) {
            return new SortCategory[size];
        }
    };
}
