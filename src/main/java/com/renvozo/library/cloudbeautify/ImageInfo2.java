/*
 * Caller-side extra data for a beautify request: camera side flag, position, an ExifInterface and
 * extra JSON that RequestJsonBuilder copies into the request.
 */
package com.renvozo.library.cloudbeautify;

import android.support.media.ExifInterface;

import org.json.JSONObject;

public class ImageInfo2 {

    private int frontOrBack = 3;
    /**
     * No method here changes these, so they stay 0, which the request builder treats as no
     * override.
     */
    private double longitude;
    private double latitude;
    private ExifInterface exif;

    private JSONObject extraInfo;

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public void setFrontOrBack(int frontOrBack) {
        this.frontOrBack = frontOrBack;
    }


    public void setExif(ExifInterface exif) {
        this.exif = exif;
    }

    public int getFrontOrBack() {
        return frontOrBack;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public ExifInterface getExif() {
        return exif;
    }
}
