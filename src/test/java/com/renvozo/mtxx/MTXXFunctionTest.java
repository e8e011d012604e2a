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

/** "Use" on a material: ModuleLauncher reaches MTXXFunction, which opens the editor of the material's category. */
@RunWith(RobolectricTestRunner.class)
public class MTXXFunctionTest {

    private static MaterialEntity filter(long categoryId, int downloadStatus) {
        MaterialEntity entity = new MaterialEntity(10101001, 1010201, downloadStatus, 0, 0);
        entity.setCategoryId(categoryId);
        entity.setOnline(true);
        return entity;
    }

    @Test
    public void usingADownloadedFilterOpensTheFilterEditorWithIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ModuleLauncher.applyMaterial(activity, null, filter(1010, 2), false, true);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renvozo.meitupic.modularembellish.filter.ActivityFilter", intent.getComponent().getClassName());
        assertArrayEquals(new long[]{10101001}, intent.getLongArrayExtra("extra_function_material_ids"));
        assertEquals(1010, intent.getLongExtra("extra_function_on_category_id", 0));
        assertEquals(1010201, intent.getLongExtra("extra_function_sub_category_id", 0));
        assertFalse(intent.getBooleanExtra("extra_function_need_validation", true));
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aNewTaskIsAskedForOnlyWhenWantedAndACategoryWithoutEditorOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ModuleLauncher.applyMaterial(activity, null, filter(1010, 2), true, true);
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ModuleLauncher.applyMaterial(activity, null, filter(2001, 2), false, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
