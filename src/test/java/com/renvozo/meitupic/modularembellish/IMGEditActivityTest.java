package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.modularembellish.edit.EditCropView;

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
        // larger than the crop box's smallest side (80 px), which a smaller picture is locked at
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot(), 400, 300);
        IMGEditActivity editor = openBeforeThePictureIsCopied(hub, EmbellishResources.Id.rbtn_edit_cut);
        // the crop tool selects its free ratio once it holds the picture
        EmbellishTesting.waitFor(() -> editor.findViewById(EmbellishResources.Id.cut_free).isSelected());
        View square = editor.findViewById(EmbellishResources.Id.cut_1_1);
        assertTrue(square.isShown());
        square.performClick();
        // the top-left handle, touched at its centre through the window, shrinks the box
        EditCropView crop = editor.findViewById(EmbellishResources.Id.view_editcut);
        float width = crop.getCropSelectedRectF().width();
        View handle = editor.findViewById(EmbellishResources.Id.img_edit_clip_view_corner_1);
        assertTrue(handle.isShown());
        dragFromCentre(editor, handle, crop.getWidth() / 8);
        assertTrue(crop.getCropSelectedRectF().width() < width * 0.9f);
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

    /** A finger put on the view's centre through the window, moved by (d, d) and lifted. */
    private static void dragFromCentre(Activity activity, View view, int d) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x + d * k / 5f, y + d * k / 5f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + d, y + d, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void okAppliesTheToolToTheHub(IMGEditActivity editor, ImageProcessProcedure hub) throws Exception {
        assertTrue(editor.findViewById(EmbellishResources.Id.btn_ok).isShown());
        editor.findViewById(EmbellishResources.Id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }
}
