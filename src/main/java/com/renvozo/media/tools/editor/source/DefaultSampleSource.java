/*
 * Shares one AndroidSampleExtractor among several renderers and hands each renderer the samples of
 * its own track. prepare must run before enable and readData because it sizes the per-track flags.
 * Samples come out interleaved, so readData only reads when the next sample belongs to the asked
 * track, and callers poll each track in turn. The extractor is freed once release has been called
 * rendererCount times.
 */
package com.renvozo.media.tools.editor.source;

import com.renvozo.media.tools.editor.MediaFormatHolder;
import com.renvozo.media.tools.editor.SampleHolder;
import com.renvozo.media.tools.editor.TrackInfo;

import java.io.IOException;

/**
 * Track-by-track reads over one extractor, shared by rendererCount readers; released once per
 * reader. readData answers FORMAT_READ once per enabled track (when a holder is given), then
 * SAMPLE_READ for each of its samples, NOTHING_READ while another track's sample is next, and
 * END_OF_STREAM at the end.
 */
public final class DefaultSampleSource {
    public static final int END_OF_STREAM = -1;
    public static final int NOTHING_READ = -2;
    public static final int SAMPLE_READ = -3;
    public static final int FORMAT_READ = -4;

    private final AndroidSampleExtractor mExtractor;
    /**
     * Starts at rendererCount, and the extractor is released when it reaches 0.
     */
    private int mRemainingReleaseCount;
    private boolean[] mFormatSent;
    private boolean[] mEnabled;

    public DefaultSampleSource(AndroidSampleExtractor extractor, int rendererCount) {
        mExtractor = extractor;
        mRemainingReleaseCount = rendererCount;
    }

    public boolean prepare() throws IOException {
        if (!mExtractor.prepare()) {
            return false;
        }
        mFormatSent = new boolean[getTrackCount()];
        mEnabled = new boolean[getTrackCount()];
        return true;
    }

    public int getTrackCount() {
        return mExtractor.getTrackCount();
    }

    public TrackInfo getTrackInfo(int track) {
        return mExtractor.getTrackInfo(track);
    }

    /**
     * The seek moves the extractor as a whole, so enabling a second track also repositions reads
     * for the first.
     */
    public void enable(int track, long positionUs) {
        mEnabled[track] = true;
        mExtractor.selectTrack(track);
        mExtractor.seekTo(positionUs);
    }

    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder,
                        boolean onlyReadDiscontinuity) {
        // onlyReadDiscontinuity always gives NOTHING_READ, as does a track that is out of range or
        // was never enabled.
        if (track < 0 || track >= mEnabled.length || !mEnabled[track] || onlyReadDiscontinuity) {
            return NOTHING_READ;
        }
        // The format comes before any sample. With a null formatHolder this step is skipped and
        // the flag stays unset for a later call.
        if (!mFormatSent[track] && formatHolder != null) {
            formatHolder.format = mExtractor.getFormat(track);
            mFormatSent[track] = true;
            return FORMAT_READ;
        }
        int sampleTrack = mExtractor.getSampleTrackIndex();
        // A negative index means no sample is left on any selected track.
        if (sampleTrack < 0) {
            return END_OF_STREAM;
        }
        // The next sample belongs to another track and stays unread until that track's reader asks
        // for it.
        if (sampleTrack != track) {
            return NOTHING_READ;
        }
        mExtractor.readSample(sampleHolder);
        return SAMPLE_READ;
    }

    public void release() {
        // Counts down only while positive, so extra calls after the release do nothing. With 2
        // renderers, the second call frees the extractor.
        if (mRemainingReleaseCount > 0 && --mRemainingReleaseCount == 0) {
            mExtractor.release();
        }
    }
}
