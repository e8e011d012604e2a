/*
 * Carries the settings for an account web page as a Parcelable: a URL, display flags, a page name
 * and an archive path. The String constructor stores the URL and puts the absolute index path into
 * title. The Parcel constructor and writeToParcel move the same ten fields in one fixed order, so
 * any field added to one must be added to the other in the same position.
 */
package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.webview.utils.MTCommandWebH5Utils;

public class AccountSdkExtra implements Parcelable {
    public static final Creator<AccountSdkExtra> CREATOR = new Creator<AccountSdkExtra>() {
        @Override
        public AccountSdkExtra createFromParcel(Parcel in) {
            return new AccountSdkExtra(in);
        }

        @Override
        public AccountSdkExtra[] newArray(int size) {
            return new AccountSdkExtra[size];
        }
    };
    /**
     * Defaults for an instance built from a URL: caching on, type -1, not full screen, and closing
     * on back.
     */
    public boolean cacheEnabled = true;
    public String url;
    public int type = -1;
    public String title;
    public String subtitle;
    public boolean showNavBar;
    public String pageName;
    public String zipPath;
    public boolean fullScreen = false;
    public boolean closeOnBack = true;

    public AccountSdkExtra(String url) {
        this.url = url;
        this.title = getDefaultIndexPath();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Booleans come back from a
     * byte, where any non-zero value means true.
     */
    protected AccountSdkExtra(Parcel in) {
        type = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        showNavBar = in.readByte() != 0;
        pageName = in.readString();
        zipPath = in.readString();
        cacheEnabled = in.readByte() != 0;
        url = in.readString();
        fullScreen = in.readByte() != 0;
        closeOnBack = in.readByte() != 0;
    }

    /**
     * Asks MTCommandWebH5Utils for the absolute path of index.html under the MTAccountWebUI
     * directory.
     */
    public static String getDefaultIndexPath() {
        return MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", "index.html");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (showNavBar ? 1 : 0));
        dest.writeString(pageName);
        dest.writeString(zipPath);
        dest.writeByte((byte) (cacheEnabled ? 1 : 0));
        dest.writeString(url);
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (closeOnBack ? 1 : 0));
    }
}
