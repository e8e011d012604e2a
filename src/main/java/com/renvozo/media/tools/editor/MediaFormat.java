/*
 * Reads the MIME type once in the constructor, so a null framework format throws there. toString
 * delegates to the wrapped format.
 */
package com.renvozo.media.tools.editor;

/**
 * The format of one track, as read from the input; wraps the framework's format.
 */
public class MediaFormat {
    public final String mimeType;
    private final android.media.MediaFormat frameworkFormat;

    public MediaFormat(android.media.MediaFormat frameworkFormat) {
        this.frameworkFormat = frameworkFormat;
        this.mimeType = frameworkFormat.getString(android.media.MediaFormat.KEY_MIME);
    }

    public android.media.MediaFormat getFrameworkMediaFormatV16() {
        return frameworkFormat;
    }

    @Override
    public String toString() {
        return String.valueOf(frameworkFormat);
    }
}
