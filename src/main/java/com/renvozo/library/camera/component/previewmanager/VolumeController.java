/*
 * Turns the notification stream's volume down to zero and later restores the level it had before
 * the first mute, keeping that level in one field between calls.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.media.AudioManager;

import com.renvozo.library.application.BaseApplication;

/**
 * Silences the notification stream, which plays the shutter sound, and puts its volume back.
 * The int arguments are the AudioManager volume flags.
 */
class VolumeController {

    private final AudioManager audioManager =
            (AudioManager) BaseApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
    /**
     * -1 means no volume is saved; any value of 0 or more is the level to restore.
     */
    private int savedVolume = -1;

    void mute(int flags) {
        // Only the first mute in a row saves the level, so a second mute does not overwrite it
        // with the 0 the first one set.
        if (savedVolume < 0) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, flags);
    }

    void reset(int flags) {
        if (savedVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume, flags);
            // Clearing the saved level makes a second reset do nothing, and the next mute saves a
            // fresh level.
            savedVolume = -1;
        }
    }

    void release() {
        reset(0);
    }
}
