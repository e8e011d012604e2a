/*
 * Listens for ringer mode broadcasts and sets both the camera's sound setting and the top menu's
 * sound toggle to match the device: sound off for silent or vibrate, on for normal. The owner's
 * top menu must exist before anything is read or changed.
 */
package com.renvozo.app.meitucamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Keeps the sound toggle in step with the device ringer mode whenever the registered broadcast
 * arrives; does nothing while no top menu exists.
 */
class RingerModeReceiver extends BroadcastReceiver {
    final CameraSettings owner;

    RingerModeReceiver(CameraSettings owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        if (CameraSettings.getTopMenu(this.owner) != null) {
            // The mode is read from AudioManager each time rather than taken from the intent, so
            // the current system state is what counts.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Modes 0 and 1 disable shutter sound, mode 2 enables it, and any other value
                // leaves both settings untouched.
                switch (am.getRingerMode()) {
                    // Silent or vibrate
                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        // The setting and the menu toggle are always changed together so they stay
                        // in agreement; getSoundSetting is assumed to be non-null whenever a top
                        // menu exists.
                        CameraSettings.getSoundSetting(this.owner).setEnabled(false);
                        CameraSettings.getTopMenu(this.owner).setSoundEnabled(false);
                        return;
                    case AudioManager.RINGER_MODE_NORMAL:
                        CameraSettings.getSoundSetting(this.owner).setEnabled(true);
                        CameraSettings.getTopMenu(this.owner).setSoundEnabled(true);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
