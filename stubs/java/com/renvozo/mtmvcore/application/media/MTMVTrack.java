package com.renvozo.mtmvcore.application.media;

/**
 * Stand-in for the MV engine's track (native, absent): a music track's file and times.
 */
public class MTMVTrack {
    private final String path;
    private boolean repeat;

    private MTMVTrack(String path) {
        this.path = path;
    }

    public static MTMVTrack CreateMusicTrack(String path, long startPos, long duration, long fileStartTime) {
        return new MTMVTrack(path);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
