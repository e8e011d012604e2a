/*
 * Holds per-type face-lift strengths, keyed by the ordinal of MakeupRealTimeRenderer.FaceLiftType.
 * It passes them between components as a Parcelable by writing and reading that one sparse array.
 */
package com.renvozo.library.camera.component.ar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

final class FaceLiftParams implements Parcelable {
    SparseArray<Float> levels;

    public FaceLiftParams() {
    }

    protected FaceLiftParams(Parcel in) {
        levels = in.readSparseArray(MakeupRealTimeRenderer.FaceLiftType.class.getClassLoader());
    }

    public void setLevel(MakeupRealTimeRenderer.FaceLiftType type, float level) {
        if (levels == null) {
            // Created on the first setLevel, so levels stays null until a level is set; isEmpty
            // treats null and empty alike.
            levels = new SparseArray<>(9);
        }
        // Keyed by ordinal, so setting the same type twice keeps only the last level.
        levels.put(type.ordinal(), level);
    }

    public boolean isEmpty() {
        return levels == null || levels.size() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(levels);
    }

    public static final Creator<FaceLiftParams> CREATOR = new Creator<FaceLiftParams>() {
        @Override
        public FaceLiftParams createFromParcel(Parcel in) {
            return new FaceLiftParams(in);
        }

        @Override
        public FaceLiftParams[] newArray(int size) {
            return new FaceLiftParams[size];
        }
    };
}
