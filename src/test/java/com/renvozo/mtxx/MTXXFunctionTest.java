/*
 * Drives ModuleLauncher.applyMaterial with hand-built materials and reads the next Intent the
 * Robolectric activity was asked to start. A camera-category material must give the capture action
 * carrying its id, its category and its flags, and a category with no editor must start nothing.
 */
package com.renvozo.mtxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Use" on a material: ModuleLauncher reaches MTXXFunction, which opens the camera or the album for the editor of its category. */
@RunWith(RobolectricTestRunner.class)
public class MTXXFunctionTest {

    /**
     * Builds an online material whose first constructor argument, 10101001, is the id the camera
     * Intent must carry; only the category and the download status vary between calls.
     */
    private static MaterialEntity filter(long categoryId, int downloadStatus) {
        MaterialEntity entity = new MaterialEntity(10101001, 1010201, downloadStatus, 0, 0);
        entity.setCategoryId(categoryId);
        entity.setOnline(true);
        return entity;
    }

    /** A camera material opens the camera with it (a new task when asked); a category with neither editor nor camera opens nothing. */
    @Test
    public void aCameraMaterialOpensTheCameraWithItAndACategoryWithoutEditorOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Category 2002 with download status 2 is the camera case; both boolean arguments are true
        // here, and the assertions below expect the new-task flag to follow.
        ModuleLauncher.applyMaterial(activity, null, filter(2002, 2), true, true);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renvozo.mtxx.action.image_capture", camera.getAction());
        assertArrayEquals(new long[]{10101001}, camera.getLongArrayExtra("extra_function_material_ids"));
        assertEquals(2002, camera.getLongExtra("extra_function_on_category_id", 0));
        // The default passed is true, so this passes only if the extra is present and set to
        // false.
        assertFalse(camera.getBooleanExtra("extra_function_need_validation", true));
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Category 4001 has neither editor nor camera, so the next started Intent is null; the
        // camera Intent was already taken from the queue above.
        ModuleLauncher.applyMaterial(activity, null, filter(4001, 2), false, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
