/*
 * Reads a fixed set of EXIF tags, GPS position and image size from an ExifInterface or a file, and
 * can write those tags and the position into another image file. A given ExifInterface is read as
 * is, while a file is opened and, when EXIF lacks a size, its bounds are decoded. Getters turn
 * missing string tags into the text "null", which is what writeAttributes stores and what
 * RequestJsonBuilder sends.
 */
package com.renvozo.library.cloudbeautify;

import android.graphics.BitmapFactory;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.log.CloudLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 照片的相关数据
 */
public class ExifData {

    private ExifInterface exif;
    private Date date;
    private double latitude;
    private double longitude;
    private String dateTimeOriginal;
    private String isoSpeed;
    private String fNumber;
    private String exposureTime;
    private String colorSpace;
    private String focalLength;
    private String meteringMode;
    private String exposureBias;
    private String apertureValue;
    private String flash;
    private int width;
    private int height;

    public ExifData(ExifInterface exif, Date date) {
        this.exif = exif;
        // No file is passed, so width and height come only from the EXIF tags and stay 0 when
        // those are missing.
        readAttributes(null);
        setDate(date);
    }

    public ExifData(File file, Date date) {
        loadFromFile(file);
        setDate(date);
    }

    /**
     * A supplied ExifInterface wins; the file is used only when exif is null.
     */
    public static ExifData create(File imageFile, ExifInterface exif, Date date) {
        if (exif != null) {
            return new ExifData(exif, date);
        } else {
            return new ExifData(imageFile, date);
        }
    }

    /**
     * Null and empty values both become the four-letter string "null", never Java null.
     */
    private String valueOrNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        } else {
            return value;
        }
    }

    public Date getDate() {
        return date;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * A null file leaves every field at its default. If opening fails, the error is only logged
     * and readAttributes returns at once while exif is still null.
     */
    public void loadFromFile(File file) {
        if (file == null) {
            return;
        }
        try {
            exif = new ExifInterface(file.getPath());
        } catch (IOException e) {
            CloudLogger.logWarning("", e);
        }
        readAttributes(file);

    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void readAttributes(File file) {
        if (exif == null) {
            return;
        }
        dateTimeOriginal = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        isoSpeed = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
        fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
        exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
        colorSpace = exif.getAttribute(ExifInterface.TAG_COLOR_SPACE);
        focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
        meteringMode = exif.getAttribute(ExifInterface.TAG_METERING_MODE);
        exposureBias = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        apertureValue = exif.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
        flash = exif.getAttribute(ExifInterface.TAG_FLASH);
        // Without GPS data both coordinates become 0.
        double[] latLong = exif.getLatLong();
        if (latLong != null) {
            latitude = latLong[0];
            longitude = latLong[1];
        } else {
            latitude = 0d;
            longitude = 0d;
        }
        int exifWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int exifHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        if (file != null) {
            // Bounds-only decoding reads the size without allocating pixels; if decoding fails,
            // BitmapFactory leaves -1 in outWidth and outHeight. For example, tags giving 4000 by
            // 0 trigger the decode, and both values are replaced.
            if (exifWidth <= 0 || exifHeight <= 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                exifWidth = options.outWidth;
                exifHeight = options.outHeight;
            }
        }
        setWidth(exifWidth);
        setHeight(exifHeight);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Replaces this object's exif with the output file's, then copies the stored position and
     * string tags into it; width, height and date are not written. Open and save failures are
     * printed and otherwise ignored.
     */
    public void writeAttributes(File outputFile) {
        if (outputFile == null) {
            return;
        }
        try {
            exif = new ExifInterface(outputFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif == null) {
            return;
        }
        try {
            // setLatLong throws IllegalArgumentException for out-of-range coordinates, which falls
            // back to 0, 0.
            exif.setLatLong(latitude, longitude);
        } catch (IllegalArgumentException e) {
            exif.setLatLong(0, 0);
        }

        // Missing tags are written as the text "null" through the getters rather than being left
        // out.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, getDateTimeOriginal());
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, getIsoSpeed());
        exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, getApertureValue());
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, getExposureTime());
        exif.setAttribute(ExifInterface.TAG_COLOR_SPACE, getColorSpace());
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, getFocalLength());
        exif.setAttribute(ExifInterface.TAG_METERING_MODE, getMeteringMode());
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, getExposureBias());
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, getFNumber());
        exif.setAttribute(ExifInterface.TAG_FLASH, getFlash());
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDateTimeOriginal() {
        return valueOrNull(dateTimeOriginal);
    }

    public String getIsoSpeed() {
        return valueOrNull(isoSpeed);
    }

    public String getFNumber() {
        return valueOrNull(fNumber);
    }

    public String getExposureTime() {
        return valueOrNull(exposureTime);
    }

    public String getColorSpace() {
        return valueOrNull(colorSpace);
    }

    public String getFocalLength() {
        return valueOrNull(focalLength);
    }

    public String getMeteringMode() {
        return valueOrNull(meteringMode);
    }

    public String getExposureBias() {
        return valueOrNull(exposureBias);
    }

    public String getApertureValue() {
        return valueOrNull(apertureValue);
    }

    public String getFlash() {
        return valueOrNull(flash) + "";
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
