/*
 * Extends a visual patch with a border width, height and position, and carries them through Parcel
 * round trips and a fluent builder. The Parcel constructor and writeToParcel must keep the same
 * order: the parent's data first, then width, height and the position's integer code.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatchBuilder;

/**
 * 简单相框中的边框 patch，额外记录边框位置与边框宽、高。
 */
public class BorderPatch
        extends VisualPatch {

    private int borderWidth;
    private int borderHeight;
    /**
     * Must stay non-null, because toString and writeToParcel call methods on it.
     */
    public BorderPosition borderPosition = BorderPosition.NOT_SPECIFIED;

    protected BorderPatch(Parcel p) {
        super(p);

        borderWidth = p.readInt();
        borderHeight = p.readInt();
        // An unknown integer code reads back as NOT_SPECIFIED rather than throwing.
        borderPosition = BorderPosition.enumOf(p.readInt());
    }

    public BorderPatch(Builder builder) {
        super(builder);

        borderWidth = builder.borderWidth;
        borderHeight = builder.borderHeight;
        this.borderPosition = builder.position;
    }

    /**
     * Required by Parcelable so that a BorderPatch can be rebuilt from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<BorderPatch> CREATOR =
            new Parcelable.Creator<BorderPatch>() {
                @Override
                public BorderPatch createFromParcel(Parcel source) {
                    return new BorderPatch(source);
                }

                @Override
                public BorderPatch[] newArray(int size) {
                    return new BorderPatch[size];
                }
            };

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderHeight() {
        return borderHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + ", border: "+this.borderPosition.name();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(borderWidth);
        dest.writeInt(borderHeight);
        // The position is written as its integer code, which enumOf(int) maps back on read.
        dest.writeInt(borderPosition.getPositionInt());
    }

    //=== BUILDER ===

    public static class Builder
            extends VisualPatchBuilder {
        int borderWidth;
        int borderHeight;
        /**
         * Width and height default to 0 and the position to NOT_SPECIFIED when their setters are
         * not called.
         */
        BorderPosition position = BorderPosition.NOT_SPECIFIED;

        public Builder() {}

        public Builder(int intrinsicWidth, int intrinsicHeight) {
            super(intrinsicWidth, intrinsicHeight);
        }

        public Builder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder setBorderHeight(int borderHeight) {
            this.borderHeight = borderHeight;
            return this;
        }

        public Builder setPosition(BorderPosition position){
            this.position = position;
            return this;
        }

        public BorderPatch create() {
            return new BorderPatch(this);
        }

        /**
         * Returns the same BorderPatch as create(), so callers that only know the generic builder
         * still get the border data.
         */
        @Override
        public VisualPatch build() {
            return create();
        }
    }

}
