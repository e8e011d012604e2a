/*
 * Parcelable camera options whose defaults describe a plain launch. The Parcel constructor must
 * read the fields in the order writeToParcel writes them, because Parcel data is read back by
 * position.
 */
package com.renvozo.meitupic.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options a caller passes to the camera under the "CameraIntentExtra" key.
 */
public class CameraIntentExtra implements Parcelable {
    /** 指定的摄像头，-1 由相机决定 */
    public int cameraId = -1;
    /** 拍摄模式，见 {@link CameraModeUtils} */
    public int cameraMode = CameraModeUtils.MODE_PHOTO;
    public boolean flag = true;
    /** 最多可选的照片数 */
    public int maxSelectedCount = 1;
    /** 打开的素材分类 */
    public long categoryId;

    public static CameraIntentExtra create() {
        return new CameraIntentExtra();
    }

    public CameraIntentExtra() {
    }

    /**
     * Reads int, int, byte, int, long, matching writeToParcel exactly, so a new field must be
     * added at the same place in both.
     */
    protected CameraIntentExtra(Parcel in) {
        cameraId = in.readInt();
        cameraMode = in.readInt();
        // Stored as one byte, and any non-zero byte reads back as true.
        flag = in.readByte() != 0;
        maxSelectedCount = in.readInt();
        categoryId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(cameraMode);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeInt(maxSelectedCount);
        dest.writeLong(categoryId);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The framework looks up this static field to rebuild instances from a Parcel.
     */
    public static final Creator<CameraIntentExtra> CREATOR = new Creator<CameraIntentExtra>() {
        @Override
        public CameraIntentExtra createFromParcel(Parcel in) {
            return new CameraIntentExtra(in);
        }

        @Override
        public CameraIntentExtra[] newArray(int size) {
            return new CameraIntentExtra[size];
        }
    };
}
