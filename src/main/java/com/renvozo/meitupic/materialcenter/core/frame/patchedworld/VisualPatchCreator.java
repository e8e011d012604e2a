/*
 * Parcelable creator for VisualPatch: a parcel is read back through the VisualPatch parcel
 * constructor, and newArray returns an array of nulls of the given size.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.os.Parcel;
import android.os.Parcelable;

final class VisualPatchCreator implements Parcelable.Creator<VisualPatch> {
    @Override
    public VisualPatch createFromParcel(Parcel source) {
        return new VisualPatch(source);
    }

    @Override
    public VisualPatch[] newArray(int size) {
        return new VisualPatch[size];
    }


}
