/*
 * Checks that the preview-quality screen stores the chosen quality in the static CameraSettings
 * values and closes. Picking higher sets quality 1, clears the warning flag and keeps the screen
 * open until 2000 ms of main-looper time have passed. Picking normal sets 0 and closes at once.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.meitupic.camera.settings.CameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Preview quality: each row stores its quality and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewQualitySettingActivityTest {

    @Test
    public void higherIsKeptAndClosesAfterTheWarning() {
        // The settings are static values, so the starting state is set here: normal quality with
        // the warning flag on.
        CameraSettings.previewQuality.setValue(0);
        CameraSettings.highPreviewQualityWarning.setValue(true);
        PreviewQualitySettingActivity activity = Robolectric.setupActivity(PreviewQualitySettingActivity.class);

        ActivityCameraTest.tap(activity.findViewById(R.id.mb_higher));
        assertEquals(1, CameraSettings.previewQuality.getIntValue().intValue());
        assertFalse(CameraSettings.highPreviewQualityWarning.getBooleanValue());
        assertFalse(activity.isFinishing());
        // Advancing the main looper by 2000 ms lets the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());

        // A second screen; the warning flag is already off, and picking normal must close it at
        // once.
        activity = Robolectric.setupActivity(PreviewQualitySettingActivity.class);
        ActivityCameraTest.tap(activity.findViewById(R.id.mb_normal));
        assertEquals(0, CameraSettings.previewQuality.getIntValue().intValue());
        assertTrue(activity.isFinishing());
    }
}
