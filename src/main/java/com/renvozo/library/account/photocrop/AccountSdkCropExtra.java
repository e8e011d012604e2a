/*
 * Carries clip box settings (padding, corner radius, width-to-height ratio, border width) through
 * an Intent into the crop activity, which copies them onto the crop view before layout. The
 * defaults give a square, unpadded, square-cornered box with a 2-pixel border. writeToParcel and
 * the Parcel constructor must handle the four values in the same order (int, float, float, int),
 * or each value lands in the wrong field.
 */
package com.renvozo.library.account.photocrop;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountSdkCropExtra implements Parcelable {
    public int clipBoxPadding;
    public float clipBoxRadius;
    public float clipBoxRatio;
    public int clipBoxWidth;

    public AccountSdkCropExtra() {
        this.clipBoxPadding = 0;
        this.clipBoxRadius = 0.0f;
        this.clipBoxRatio = 1.0f;
        this.clipBoxWidth = 2;
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    protected AccountSdkCropExtra(Parcel in) {
        this.clipBoxPadding = 0;
        this.clipBoxRadius = 0.0f;
        this.clipBoxRatio = 1.0f;
        this.clipBoxWidth = 2;
        this.clipBoxPadding = in.readInt();
        this.clipBoxRadius = in.readFloat();
        this.clipBoxRatio = in.readFloat();
        this.clipBoxWidth = in.readInt();
    }

    public static final Creator<AccountSdkCropExtra> CREATOR = new Creator<AccountSdkCropExtra>() {
        @Override
        public AccountSdkCropExtra createFromParcel(Parcel in) {
            return new AccountSdkCropExtra(in);
        }

        @Override
        public AccountSdkCropExtra[] newArray(int size) {
            return new AccountSdkCropExtra[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.clipBoxPadding);
        dest.writeFloat(this.clipBoxRadius);
        dest.writeFloat(this.clipBoxRatio);
        dest.writeInt(this.clipBoxWidth);
    }

}
