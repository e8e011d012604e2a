/*
 * Tests the camera settings screen the way a user reaches it, from the home screen's settings
 * button. open() taps that button, resolves the started intent through the package manager to
 * exactly one activity, and builds that activity with the same intent, so the manifest's intent
 * filter is exercised too. The first test seeds CameraSettings, taps rows and checks both the
 * prompt text and the stored values, then closes the screen with back. It reopens the screen to
 * see that the switches come back from the stored settings. The second test fakes a large-memory,
 * wide-screen device so the preview quality row appears, then checks that its label is refreshed
 * when its screen returns.
 */
package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtxx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Camera settings, opened from the home screen's button by the action the camera's top menu uses. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCameraSettingTest {

    /**
     * Taps the home button, takes the started intent and asks the package manager which activities
     * answer it. It then builds whatever class answers, which fails here if that class is not
     * ActivityCameraSetting.
     */
    private static ActivityCameraSetting open() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ActivityCameraTest.tap(home.findViewById(com.renvozo.mtxx.R.id.home_camera_setting));
        Intent intent = shadowOf(home).getNextStartedActivity();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // Exactly one match is required, so an intent that several activities answer (or none)
        // fails here instead of picking one arbitrarily.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return (ActivityCameraSetting) Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void rowsChangeAndKeepTheSettings() throws Exception {
        // Both settings are set on before the screen opens, so the switches start checked and each
        // tap below turns them off.
        CameraSettings.removeAcne.setValue(true);
        CameraSettings.shutterSound.setValue(true);
        // Installs the cameras MTCameraTest provides before the screen is built.
        com.renvozo.library.camera.MTCameraTest.installCameras();
        ActivityCameraSetting activity = open();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.togbtn_qudou)).isChecked());

        TextView prompt = activity.findViewById(R.id.state_prompt);
        // The acne row's switch was on, so one tap turns it off and the prompt says so.
        ActivityCameraTest.tap(activity.findViewById(R.id.rl_qudou));
        assertEquals("Acne removal off", prompt.getText().toString());
        // each tip tells what its switch now does (each switched there and back)
        SwitchCompat mirror = activity.findViewById(R.id.togbtn_front_flip_auto);
        // Each row is tapped twice, once in each direction, so both the on and off tips are
        // checked and the two settings end where they began. The expected text is chosen from the
        // state the tap left: the mirror switch's checked state and saveOriginalPicture's stored
        // value are read after the tap.
        for (int i = 0; i < 2; i++) {
            ActivityCameraTest.tap(activity.findViewById(R.id.rlayout_front_flip_auto));
            assertEquals(activity.getString(mirror.isChecked() ? R.string.meitu_camera__setting_camera_front_mirror_tips_on
                    : R.string.meitu_camera__setting_camera_front_mirror_tips_off), prompt.getText().toString());
            ActivityCameraTest.tap(activity.findViewById(R.id.rl_auto_save_to_album));
            assertEquals(activity.getString(CameraSettings.saveOriginalPicture.getBooleanValue() ? R.string.meitu_camera__setting_save_original_photo_tips_on
                    : R.string.meitu_camera__setting_save_original_photo_tips_off), prompt.getText().toString());
        }
        ActivityCameraTest.tap(activity.findViewById(R.id.rl_sound));
        // The acne setting tapped off earlier stays off in CameraSettings, not only in the switch.
        assertFalse(CameraSettings.removeAcne.getBooleanValue());
        // the switch reads "mute": checked turns the shutter sound off
        assertFalse(CameraSettings.shutterSound.getBooleanValue());
        // The tip reflects the sound now being off.
        assertEquals(activity.getString(R.string.meitu_camera__setting_camera_shutter_tips_off), prompt.getText().toString());

        ActivityCameraTest.tap(activity.findViewById(R.id.btn_back));
        // Back finishes the screen; the settings must already be stored for the reopen below to
        // show them.
        assertTrue(activity.isFinishing());

        // The freshly built screen reads its switches from the stored settings: acne removal off,
        // and the mute switch checked because the shutter sound is off.
        activity = open();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.togbtn_qudou)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.setting_sound)).isChecked());
    }

    /**
     * w411dp at xxhdpi (3 px per dp) gives 411 × 3 = 1233 px of width, above the 1080 px the row
     * needs.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void previewQualityRowOpensItsScreenAndShowsTheResult() throws Exception {
        // the row is shown on a high-end device: 4 GB of memory and a screen 1080 px wide or more
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes, 4 GiB, set as the total memory the activity manager
        // reports.
        memory.totalMem = 4L << 30;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Value 0 shows the normal label; value 1 below shows the higher one.
        CameraSettings.previewQuality.setValue(0);
        ActivityCameraSetting activity = open();
        TextView label = activity.findViewById(R.id.tv_preview_quality);
        assertEquals(activity.getString(R.string.setting_quality_normal), label.getText().toString());

        ActivityCameraTest.tap(activity.findViewById(R.id.rl_preview_quality));
        // The row starts PreviewQualitySettingActivity for a result, and the result is fed back
        // below.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewQualitySettingActivity.class.getName(), started.getComponent().getClassName());

        // The setting is changed directly, as the quality screen would change it. The result is
        // then delivered as cancelled to show that the label is re-read from the setting on any
        // result, whatever its code.
        CameraSettings.previewQuality.setValue(1);
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.setting_quality_higher), label.getText().toString());
    }
}
