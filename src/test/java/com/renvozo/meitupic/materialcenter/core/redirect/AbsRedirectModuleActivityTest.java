/*
 * Checks that applying an online material that is not yet on disk ends with an editor that
 * downloads it from a local material server and then reports its id. The server comes from
 * MaterialCenterDataManagerTest, and the material list is fetched before the entity is built.
 * ModuleLauncher starts the hub, and the editor intent nested in that hub's start intent is used
 * to start Editor directly. The test then polls until Editor records a selection. The server is
 * stopped in finally, so it stops even when an assertion fails.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.mtxx.MTXXFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** "Use" on a material not yet downloaded: the editor waits while it downloads, then selects it. */
@RunWith(RobolectricTestRunner.class)
public class AbsRedirectModuleActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps the ids handed to redirectToMaterial in selected, so the test can poll for them and
     * compare them. It also answers false to isAutoCloseActivity.
     */
    public static class Editor extends AbsRedirectModuleActivity {
        long[] selected;

        @Override
        public boolean redirectToMaterial(long subCategoryId, long[] materialIds) {
            selected = materialIds;
            return true;
        }

        @Override
        public boolean isAutoCloseActivity() {
            return false;
        }
    }

    @Test
    public void theEditorSelectsTheMaterialOnceItIsDownloaded() throws Exception {
        MaterialServer server = MaterialCenterDataManagerTest.startServer(tmp.newFolder());
        try {
            // requestMaterials for 113 has to return 0 before the material is applied.
            assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));
            MaterialEntity entity = new MaterialEntity(10101001, 1010201, 0, 0, 0);
            entity.setCategoryId(1010);
            entity.setOnline(true);
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();

            ModuleLauncher.applyMaterial(home, null, entity, false, false);
            // the editor the hub opens once a picture is picked in the album
            Intent intent = shadowOf(home).getNextStartedActivity().getParcelableExtra(MTXXFunction.EXTRA_EDITOR_INTENT);
            assertTrue(intent.getBooleanExtra("extra_function_need_validation", false));
            Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
            editor.startRedirect(null, null);
            // Polls for up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper,
            // so callbacks posted there by the download can run. The loop stops as soon as
            // selected is set.
            for (int i = 0; i < 200 && editor.selected == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertArrayEquals(new long[]{10101001}, editor.selected);
            // The file has to sit in the directory for category 1010 and material 10101001, which
            // are the same ids the entity above was built with.
            assertTrue(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101001), "readme.txt").isFile());
        } finally {
            server.stop();
        }
    }
}
