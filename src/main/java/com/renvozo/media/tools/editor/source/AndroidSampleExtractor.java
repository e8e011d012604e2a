/*
 * Wraps MediaExtractor for one path with optional headers, exposing the track count, per-track
 * info and formats, track selection, seeking and sample reads. prepare must run first because it
 * sets the data source. Reads then follow the extractor's interleaved order across the selected
 * tracks, and each readSample advances to the next sample. release frees the extractor.
 */
package com.renvozo.media.tools.editor.source;

import android.media.MediaExtractor;

import com.renvozo.media.tools.editor.MediaFormat;
import com.renvozo.media.tools.editor.SampleHolder;
import com.renvozo.media.tools.editor.TrackInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the tracks of a media file through the framework's MediaExtractor.
 */
public final class AndroidSampleExtractor {
    private final String mPath;
    private final Map<String, String> mHeaders;
    private final MediaExtractor mExtractor = new MediaExtractor();

    public AndroidSampleExtractor(String path, Map<String, String> headers) {
        mPath = path;
        mHeaders = headers;
    }

    boolean prepare() throws IOException {
        mExtractor.setDataSource(mPath, mHeaders);
        return true;
    }

    int getTrackCount() {
        return mExtractor.getTrackCount();
    }

    TrackInfo getTrackInfo(int track) {
        android.media.MediaFormat format = mExtractor.getTrackFormat(track);
        // A track without a KEY_DURATION entry reports -1.
        long durationUs = format.containsKey(android.media.MediaFormat.KEY_DURATION)
                ? format.getLong(android.media.MediaFormat.KEY_DURATION) : -1;
        return new TrackInfo(format.getString(android.media.MediaFormat.KEY_MIME), durationUs);
    }

    MediaFormat getFormat(int track) {
        return new MediaFormat(mExtractor.getTrackFormat(track));
    }

    void selectTrack(int track) {
        mExtractor.selectTrack(track);
    }

    void seekTo(long positionUs) {
        // Lands on the key frame at or before the position so decoding can start there, which
        // means the first samples may lie before positionUs.
        mExtractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    int getSampleTrackIndex() {
        return mExtractor.getSampleTrackIndex();
    }

    /**
     * Copies the current sample into the holder (growing its buffer when needed) and moves on.
     * The buffer's position is left at the end of the sample.
     */
    void readSample(SampleHolder holder) {
        // getSampleSize is -1 when no sample is left, and clamping to 0 keeps the capacity check
        // from seeing a negative size.
        int needed = (int) Math.max(mExtractor.getSampleSize(), 0);
        // The sample goes after the current position, so room is measured from there. For example,
        // capacity 100, position 40 and a 70-byte sample call replaceBuffer.
        if (holder.data == null || holder.data.capacity() - holder.data.position() < needed) {
            holder.replaceBuffer(needed);
        }
        int offset = holder.data.position();
        // readSampleData returns -1 at the end; size is then stored as 0 and the position stays at
        // offset.
        int size = mExtractor.readSampleData(holder.data, offset);
        holder.size = Math.max(size, 0);
        holder.data.position(offset + holder.size);
        // Time and flags are read before advance, which moves the extractor on to the next sample.
        holder.timeUs = mExtractor.getSampleTime();
        holder.flags = mExtractor.getSampleFlags();
        mExtractor.advance();
    }

    void release() {
        mExtractor.release();
    }
}
