/*
 * Carries the post-processing settings of a captured or picked picture between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor move the same fields in the same
 * order, and CREATOR rebuilds an instance through that constructor. Each boolean travels as an
 * int, 1 for true and 0 for false. The isExternalCall flag comes from BaseIntentExtra and is
 * written last.
 */
package com.renvozo.app.meitucamera.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.meitupic.camera.BaseIntentExtra;
import com.renvozo.meitupic.camera.CameraIntentExtra;

public class PostProcessIntentExtra extends BaseIntentExtra implements Parcelable {

    public int mode = 0;
    public int state = 2;
    public float zoom = 1.0f;
    public int rotation = 90;
    public boolean mirrored = false;
    public String filePath;
    public CameraIntentExtra cameraExtra = CameraIntentExtra.create();
    public boolean autoSave = false;
    public boolean hasWatermark = false;
    public boolean needPreview = false;
    public int position = 0;
    public boolean enableFilter = false;
    /** Set for a picture picked in the camera's album: not from the camera, how the caller takes it back. */
    public boolean fromCamera = true, returnToCaller, singlePictureMode;
    public int callerType;

    /**
     * Reads exactly the sequence writeToParcel writes. Adding, removing or reordering a field on
     * one side only shifts every later value and corrupts the copy.
     */
    protected PostProcessIntentExtra(Parcel in) {
        mode = in.readInt();
        state = in.readInt();
        zoom = in.readFloat();
        rotation = in.readInt();
        // Any stored int other than 1 reads back as false.
        mirrored = in.readInt() == 1;
        // Replaces the default made by CameraIntentExtra.create() with whatever was written,
        // including null.
        cameraExtra = in.readParcelable(CameraIntentExtra.class.getClassLoader());
        autoSave = in.readInt() == 1;
        hasWatermark = in.readInt() == 1;
        enableFilter = in.readInt() == 1;
        filePath = in.readString();
        needPreview = in.readInt() == 1;
        position = in.readInt();
        fromCamera = in.readInt() == 1;
        returnToCaller = in.readInt() == 1;
        singlePictureMode = in.readInt() == 1;
        callerType = in.readInt();
        // A field of the base class, read last because it is written last.
        isExternalCall = in.readInt() == 1;
    }

    public PostProcessIntentExtra() {
    }

    /**
     * Returns an instance holding the field defaults, such as zoom 1.0, rotation 90 and fromCamera
     * true.
     */
    public static PostProcessIntentExtra create() {
        return new PostProcessIntentExtra();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mode);
        dest.writeInt(state);
        dest.writeFloat(zoom);
        dest.writeInt(rotation);
        dest.writeInt(mirrored ? 1 : 0);
        dest.writeParcelable(cameraExtra, 0);
        dest.writeInt(autoSave ? 1 : 0);
        dest.writeInt(hasWatermark ? 1 : 0);
        dest.writeInt(enableFilter ? 1 : 0);
        dest.writeString(filePath);
        dest.writeInt(needPreview ? 1 : 0);
        dest.writeInt(position);
        dest.writeInt(fromCamera ? 1 : 0);
        dest.writeInt(returnToCaller ? 1 : 0);
        dest.writeInt(singlePictureMode ? 1 : 0);
        dest.writeInt(callerType);
        dest.writeInt(isExternalCall ? 1 : 0);
    }

    public static final Parcelable.Creator<PostProcessIntentExtra> CREATOR = new Parcelable.Creator<PostProcessIntentExtra>() {
        @Override
        public PostProcessIntentExtra createFromParcel(Parcel in) {
            return new PostProcessIntentExtra(in);
        }

        @Override
        public PostProcessIntentExtra[] newArray(int size) {
            return new PostProcessIntentExtra[size];
        }
    };
}
