package com.renvozo.app.meitucamera;

import android.widget.SeekBar;

import com.renvozo.meitupic.camera.settings.CameraSettings;

/**
 * Forwards seek bar events to the host's callback and stores the user's intensity setting.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ArFaceLiftFragment host;

    SeekBarListener(ArFaceLiftFragment host) {
        this.host = host;
    }

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter to
     * distinguish user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max was set by
     *            {@link ProgressBar#setMax(int)}. (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code are ignored, so setting progress from code neither echoes to the
        // callback nor writes the setting.
        if (!fromUser) {
            return;
        }
        // Callback is read through the host on every call, so it may be null or replaced at any
        // time.
        if (ArFaceLiftFragment.getCallback(host) != null) {
            // Second argument marks the event: 0 while dragging, 2 at touch start, 1 at touch end.
            ArFaceLiftFragment.getCallback(host).onSeekChanged(progress, 0);
        }
        // Setting is stored after the callback and holds the raw progress, from 0 up to the bar's
        // max.
        CameraSettings.arFaceLiftIntensity.setValue(progress);
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this to disable
     * advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (ArFaceLiftFragment.getCallback(host) != null) {
            ArFaceLiftFragment.getCallback(host).onSeekChanged(seekBar.getProgress(), 2);
        }
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable
     * advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (ArFaceLiftFragment.getCallback(host) != null) {
            ArFaceLiftFragment.getCallback(host).onSeekChanged(seekBar.getProgress(), 1);
        }
    }
}
