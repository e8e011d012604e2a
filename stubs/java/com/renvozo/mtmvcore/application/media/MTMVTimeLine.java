package com.renvozo.mtmvcore.application.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MV engine's timeline (native, absent): it wraps the native timeline handle
 * the app made and keeps the settings given to it; nothing is rendered from them. Its source is
 * the file the transition library's handle stands for.
 */
public class MTMVTimeLine {
    private long nativeTimeLine;
    private MTMVTrack bgm;
    private final List<MTSubtitle> subtitles = new ArrayList<>();

    public MTMVTimeLine(long nativeTimeLine) {
        this.nativeTimeLine = nativeTimeLine;
    }

    public long getNativeTimeLine() {
        return nativeTimeLine;
    }

    /**
     * The video file this timeline plays, as the transition library's stand-in recorded it.
     */
    public String getSourcePath() {
        return nativeTimeLine == 0 ? null : nSourcePath(nativeTimeLine);
    }

    private static native String nSourcePath(long nativeTimeLine);

    public void setBgm(MTMVTrack bgm) {
        this.bgm = bgm;
    }

    public void addSubtitle(MTSubtitle subtitle) {
        subtitles.add(subtitle);
    }

    public void setVolume(float volume, int track) {
    }

    public void setShaderID(int shaderId, int track) {
    }

    public void setAudioFadeIn(long durationMs) {
    }

    public void setAudioFadeOut(long durationMs) {
    }

    public void delete() {
        nativeTimeLine = 0;
        subtitles.clear();
    }
}
