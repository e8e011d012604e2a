/*
 * Checks which push channels PushKit reports as on once the manifest's Application has started:
 * two must be on, and the other two named must be off.
 */
package com.renvozo.pushkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.pushkit.sdk.info.PushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushKitTest {

    @Test
    public void appStartTurnsOnTheChannelsPickedForTheBuildChannel() {
        // The "google" build picks FCM, Xiaomi and the in-house service; FCM has no service here.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PushKit.isChannelOn(app, PushChannel.XIAO_MI.getPushChannelId()));
        assertTrue(PushKit.isChannelOn(app, PushChannel.MT_PUSH.getPushChannelId()));
        // GE_TUI is off because this build does not pick it; FCM is off although it is picked.
        assertFalse(PushKit.isChannelOn(app, PushChannel.GE_TUI.getPushChannelId()));
        assertFalse(PushKit.isChannelOn(app, PushChannel.FCM.getPushChannelId()));
    }
}
