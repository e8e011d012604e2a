package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvozo.image_process.ImageProcessProcedure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Crop / rotate / straighten: the chosen tool is applied to the hub's picture on OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rotateAppliesToHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = EmbellishTesting.open(IMGEditActivity.class, hub).get();
        editor.bottomMenu.check(EmbellishResources.Id.rbtn_edit_rotate);
        EmbellishTesting.waitFor(() -> editor.rotateFragment != null && editor.rotateFragment.canRotate());
        editor.findViewById(EmbellishResources.Id.rotateRight).performClick();
        editor.findViewById(EmbellishResources.Id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the rotation is a step of the hub's procedure (the native rotate stand-in keeps the pixels)
        assertTrue(hub.canUndo());
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = EmbellishTesting.open(IMGEditActivity.class, hub).get();
        editor.findViewById(EmbellishResources.Id.btn_cancel).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(hub.canUndo());
    }
}
