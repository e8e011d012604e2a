/*
 * Immutable track description: mime type and duration in microseconds, which is -1 when the
 * extractor gives none.
 */
package com.renvozo.media.tools.editor;

/**
 * Mime type and duration of one track of the input.
 */
public final class TrackInfo {
    public final String mimeType;
    public final long durationUs;

    public TrackInfo(String mimeType, long durationUs) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }
}
