/*
 * Robolectric tests of the beauty hub screen. One starts the hub through BeautyEditors over a
 * temporary folder. It clicks every editor entry, checks that each click starts a resolvable
 * activity carrying a procedure id, then saves and follows the save intent's procedure id into
 * ImageProcessCache. The other launches the hub through BeautyLauncher with a path to a file that
 * was never created and checks that the hub finishes while it is being set up.
 */
package com.mt.mtxx.mtxx.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.meitupic.bridge.BeautyLauncher;
import com.renvozo.meitupic.modularbeautify.BeautyEditors;
import com.renvozo.meitupic.modularbeautify.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hub: started from the album, reaches every editor, saves the picture; the bridge reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyMainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hubReachesEveryEditorAndSaves() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        // The slim button's parent is taken as the container of every editor entry, so any entry
        // added to that container is also clicked, checked and counted.
        ViewGroup editors = (ViewGroup) hub.findViewById(R.id.beauty_main_slim).getParent();
        for (int i = 0; i < editors.getChildCount(); i++) {
            editors.getChildAt(i).performClick();
            // Taking the next for-result start removes it, so each pass of the loop reads only the
            // start caused by that pass's click.
            Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
            assertNotNull(hub.getPackageManager().resolveActivity(intent, 0));
            assertNotNull(intent.getStringExtra("extra_process_source_procedure_id"));
        }
        // The count is checked after the loop, so the assertion also proves that all thirteen
        // entries went through the resolve and procedure-id checks.
        assertEquals(13, editors.getChildCount());

        hub.findViewById(R.id.beauty_main_save).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(SaveAndShareActivity.class.getName(), save.getComponent().getClassName());
        String id = save.getStringExtra("extra_process_source_procedure_id");
        // The procedure id from the save intent must still map to a live cached procedure, and its
        // processed image must be 40 pixels wide.
        assertEquals(40, ImageProcessCache.procedureCache.get(id).get().getProcessedImage().getWidth());
    }

    @Test
    public void unreadablePictureClosesTheHub() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher reports success even though none.png does not exist, so the failure only
        // shows once the started hub is built.
        assertTrue(BeautyLauncher.startBeautyMain(home, folder.getRoot() + "/none.png", false));
        Intent start = shadowOf(home).getNextStartedActivity();
        // setup runs create, start and resume; the hub must already have called finish during
        // them.
        assertTrue(Robolectric.buildActivity(BeautyMainActivity.class, start).setup().get().isFinishing());
    }
}
