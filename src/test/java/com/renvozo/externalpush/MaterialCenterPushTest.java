/*
 * Starts the material server from MaterialCenterDataManagerTest, then hands ExternalPushReceiver a
 * PushKit clicked intent carrying a PushInfo and follows the activity it starts. The intent must
 * name ActivityMaterialCategory. Building it with setup lets it load and show its dialog. The
 * server is stopped in finally so a failed assertion does not leave it running for later tests.
 */
package com.renvozo.externalpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;
import com.renvozo.mtxx.R;
import com.renvozo.pushkit.PushKit;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A push to the material center, once tapped, opens it with the push's message as a dialog. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCenterPushTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aTappedPushToTheMaterialCenterShowsItsMessageThere() throws Exception {
        MaterialServer server = MaterialCenterDataManagerTest.startServer(tmp.newFolder("materials"));
        try {
            PushInfo push = new PushInfo();
            push.id = "9";
            push.title = "New stickers";
            push.desc = "Fifty new stickers";
            // uri chooses the screen that opens, and desc is what the dialog must show. title, id
            // and url are not asserted.
            push.uri = "meituxiuxiu://materialcenter";
            push.url = "https://example.org/stickers";
            Application app = RuntimeEnvironment.getApplication();
            new ExternalPushReceiver().onReceive(app, new Intent(PushKit.ACTION_CLICKED).putExtra(PushKit.EXTRA_PUSH_INFO, push));

            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityMaterialCategory.class.getName(), open.getComponent().getClassName());
            Robolectric.buildActivity(ActivityMaterialCategory.class, open).setup();
            // The dialog appears after asynchronous work. The loop sleeps 10 ms and idles the main
            // looper up to 500 times, about 5 seconds.
            for (int i = 0; i < 500 && message() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Fifty new stickers", message());
        } finally {
            server.stop();
        }
    }

    /** The message of the dialog now showing, if it has one. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, the latest one is not showing, or it lacks
        // tv_dialog_message, so the polling loop keeps waiting instead of throwing.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_dialog_message);
        return message == null ? null : message.getText().toString();
    }
}
