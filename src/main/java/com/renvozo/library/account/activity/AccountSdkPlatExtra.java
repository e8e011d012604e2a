/*
 * Holds an index URL and an opaque extra data string as a Parcelable. The no-argument constructor
 * points indexUrl at the absolute MTAccountWebUI index.html path. The Parcel constructor reads
 * back indexUrl first and then extraData, matching the order writeToParcel writes them.
 */
package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.webview.utils.MTCommandWebH5Utils;

public class AccountSdkPlatExtra implements Parcelable {

    public static final Creator<AccountSdkPlatExtra> CREATOR = new Creator<AccountSdkPlatExtra>() {
        @Override
        public AccountSdkPlatExtra createFromParcel(Parcel in) {
            return new AccountSdkPlatExtra(in);
        }

        @Override
        public AccountSdkPlatExtra[] newArray(int size) {
            return new AccountSdkPlatExtra[size];
        }
    };
    public String indexUrl;
    public String extraData;

    public AccountSdkPlatExtra() {
        indexUrl = MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", "index.html");
    }

    protected AccountSdkPlatExtra(Parcel in) {
        indexUrl = in.readString();
        extraData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexUrl);
        dest.writeString(extraData);
    }
}
