package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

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
    public void cropAppliesToHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = openBeforeThePictureIsCopied(hub, EmbellishResources.Id.rbtn_edit_cut);
        // the crop tool selects its free ratio once it holds the picture
        EmbellishTesting.waitFor(() -> editor.findViewById(EmbellishResources.Id.cut_free).isSelected());
        View square = editor.findViewById(EmbellishResources.Id.cut_1_1);
        assertTrue(square.isShown());
        square.performClick();
        // the cut is a step of the hub's procedure (the native cut stand-in keeps the pixels)
        okAppliesTheToolToTheHub(editor, hub);
    }

    @Test
    public void rotateAppliesToHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = openBeforeThePictureIsCopied(hub, EmbellishResources.Id.rbtn_edit_rotate);
        EmbellishTesting.waitFor(() -> editor.rotateFragment != null && editor.rotateFragment.canRotate());
        editor.findViewById(EmbellishResources.Id.rotateRight).performClick();
        // the rotation is a step of the hub's procedure (the native rotate stand-in keeps the pixels)
        okAppliesTheToolToTheHub(editor, hub);
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = EmbellishTesting.open(IMGEditActivity.class, hub).get();
        // the user cancels once the picture is shown (its worker done, not left to a later test)
        EmbellishTesting.waitFor(() -> editor.findViewById(EmbellishResources.Id.cut_free).isSelected());
        editor.findViewById(EmbellishResources.Id.btn_cancel).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(hub.canUndo());
    }

    /** Opens the editor from the hub's intent and picks the tool before its worker has copied the picture, as on a device. */
    private static IMGEditActivity openBeforeThePictureIsCopied(ImageProcessProcedure hub, int tool) throws Exception {
        synchronized (hub.mProcessPipeline) {
            IMGEditActivity editor = EmbellishTesting.open(IMGEditActivity.class, hub).get();
            editor.bottomMenu.check(tool);
            shadowOf(Looper.getMainLooper()).idle();
            return editor;
        }
    }

    private static void okAppliesTheToolToTheHub(IMGEditActivity editor, ImageProcessProcedure hub) throws Exception {
        assertTrue(editor.findViewById(EmbellishResources.Id.btn_ok).isShown());
        editor.findViewById(EmbellishResources.Id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }
}
