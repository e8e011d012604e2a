/*
 * Adapts the MTMVPlayerManager.PlayerCallback events to named hooks. Each engine event override
 * forwards to one hook and passes its arguments on unchanged, and subclasses override only the
 * hooks they need. Load start, progress, thumbnail, capture, completion, save start and end,
 * playback start and pause, render start and error each map to one hook. Seek, prepared and
 * buffering events end here with no hook.
 */
package com.renvozo.app.video.compose;

import android.graphics.Bitmap;

import com.renvozo.mtmvcore.application.MTMVPlayer;

/**
 * The video screens' player callback: turns MTMVPlayerManager's events into the screen's steps
 * (prepare, cover, frame capture, playback, saving). Each step does nothing unless overridden.
 */
public abstract class PlayerCallback implements MTMVPlayerManager.PlayerCallback {

    public void onVideoPrepareStart() {
    }

    public void onCoverBitmap(Bitmap bitmap) {
    }

    /**
     * Receives onCaptured's arguments in order: saveCover becomes confirmed, playNow becomes
     * success and filename becomes message.
     */
    public void onGetCurrentFrameBitmap(Bitmap bitmap, boolean confirmed, boolean success, String message) {
    }

    /**
     * The player has played to its end and can start again.
     */
    public void onPlayerReady(MTMVPlayer player) {
    }

    public void onVideoSaveStart() {
    }

    public void onVideoPlayStart() {
    }

    public void onVideoPlayPause() {
    }

    public void onVideoSaveComplete() {
    }

    public void onVideoRenderingStart() {
    }

    /**
     * Feeds isPlayable; the base returns false.
     */
    public boolean isSaving() {
        return false;
    }

    public void onVideoSaveFailed() {
    }

    public void onPlayProgressUpdate() {
    }

    @Override
    public void onLoadStart() {
        onVideoPrepareStart();
    }

    @Override
    public void onProgress(long currentPosition, long duration) {
        // Position and duration are dropped; the hook takes no arguments.
        onPlayProgressUpdate();
    }

    @Override
    public void onThumbnail(Bitmap bitmap) {
        onCoverBitmap(bitmap);
    }

    @Override
    public void onCaptured(Bitmap bitmap, boolean saveCover, boolean playNow, String filename) {
        // The argument names differ between the two methods; the values pass through by position.
        onGetCurrentFrameBitmap(bitmap, saveCover, playNow, filename);
    }

    @Override
    public void onPlayCompleted(MTMVPlayer mediaPlayer) {
        onPlayerReady(mediaPlayer);
    }

    @Override
    public void onSaveStart() {
        onVideoSaveStart();
    }

    @Override
    public void onPlaybackStarted() {
        onVideoPlayStart();
    }

    @Override
    public void onPlaybackPaused() {
        onVideoPlayPause();
    }

    @Override
    public void onSaveEnd() {
        onVideoSaveComplete();
    }

    @Override
    public void onRenderStart() {
        onVideoRenderingStart();
    }

    /**
     * Playback may start by itself only while nothing is being saved.
     */
    @Override
    public boolean isPlayable() {
        return isSaving();
    }

    /**
     * The player's errors are reported while saving (MTMVPlayerManager handles them in save mode).
     */
    @Override
    public void onPlayerError() {
        // Every player error goes to the save-failed hook, with no details passed on.
        onVideoSaveFailed();
    }

    @Override
    public void onSeekCompleted() {
    }

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public void onBuffering() {
    }
}
