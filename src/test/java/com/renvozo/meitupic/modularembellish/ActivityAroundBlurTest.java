/*
 * Drives the background-blur editor under Robolectric against a hub procedure built by
 * EmbellishTesting. The tests check three things: OK ends with RESULT_OK and an undoable step on
 * the hub, a defocus drag leaves the outer radius that the range bar set, and the editor closes
 * without touching the hub when no storage is registered. Tests that expect a save first mark
 * external storage mounted and register free space for it. Each test polls through
 * EmbellishTesting.waitFor, which idles the main looper between polls, so the editor's
 * asynchronous picture copy and blur passes can complete.
 */
package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.renvozo.image_process.ImageProcessProcedure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Background blur: OK blurs around the circle and hands the picture to the hub; without room to save it closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAroundBlurTest {
    /**
     * Gives each test a fresh directory for the native config, the generated PNG and the
     * procedure's cache.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void blurIsApplied() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 10000 total, free and available blocks for the external storage directory, so
        // the editor finds room to save.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityAroundBlur editor;
        // As on a device, the preview is laid out before the editor's worker has copied the picture.
        synchronized (hub.mProcessPipeline) {
            // The editor is set up inside the block on the pipeline's monitor, and that is what
            // holds the picture copy back until layout is done; the lock drops when the block is
            // left.
            editor = EmbellishTesting.open(ActivityAroundBlur.class, hub).get();
        }
        okHandsTheBlurToTheHub(editor, hub);
    }

    @Test
    public void blurIsAppliedWhenThePictureIsCopiedBeforeThePreviewIsLaidOut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        // Only create() runs here; start, resume and visible come after the worker reports the
        // bitmap ready, the reverse of the order in the first test.
        ActivityController<ActivityAroundBlur> controller = Robolectric.buildActivity(ActivityAroundBlur.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAroundBlur.class)
                        .putExtra("extra_process_source_procedure_id", hub.getId())).create();
        ActivityAroundBlur editor = controller.get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        // visible() attaches the window, so the preview is laid out only now, with the picture
        // already in the editor.
        controller.start().postCreate(null).resume().visible();
        okHandsTheBlurToTheHub(editor, hub);
    }

    /** OK turns on once the first blur pass over the picture is shown; tapped, it hands the blur to the hub. */
    private static void okHandsTheBlurToTheHub(ActivityAroundBlur editor, ImageProcessProcedure hub) throws Exception {
        // OK is polled rather than checked once, since it turns on only after the worker's first
        // blur pass.
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_ok).isEnabled());
        assertTrue(editor.findViewById(R.id.btn_ok).isShown());
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        // RESULT_OK together with canUndo on the hub shows the blur was recorded as a step in the
        // hub's procedure, not only shown in the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }

    /** Dragging the defocus bar keeps the blur area that the range bar set. */
    @Test
    public void defocusDragKeepsTheRange() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ActivityAroundBlur editor = EmbellishTesting.open(ActivityAroundBlur.class, EmbellishTesting.hubProcedure(folder.getRoot())).get();
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_ok).isEnabled());
        touchAtQuarter(editor, R.id.seek_bar_blur_range, 1);
        // outerRadius is a private field of the preview engine, so it is read by reflection right
        // after the range bar is touched at a quarter of its width.
        float outer = ReflectionHelpers.getField(editor.blurPreviewEngine, "outerRadius");
        // Touching the defocus bar at three quarters must leave the outer radius within 0.01 of
        // the value read above.
        touchAtQuarter(editor, R.id.seek_bar_defocus_size, 3);
        assertEquals(outer, ReflectionHelpers.<Float>getField(editor.blurPreviewEngine, "outerRadius"), 0.01f);
    }

    /** A finger put on the bar at the given quarter of its width and lifted there. */
    private static void touchAtQuarter(ActivityAroundBlur editor, int bar, int quarter) {
        View view = editor.findViewById(bar);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // With dx and dy at 0 the drag is a press, rest and lift at one spot; for a 400-pixel-wide
        // bar and quarter 1 it lands 100 pixels in from the bar's left edge, vertically centred.
        IMGEditActivityTest.drag(editor, at[0] + view.getWidth() * quarter / 4f, at[1] + view.getHeight() / 2f, 0, 0);
    }

    @Test
    public void lowStorageCloses() throws Exception {
        // Unlike the tests above, no storage state or free space is registered here, so the editor
        // has no room to save.
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityAroundBlur editor = EmbellishTesting.open(ActivityAroundBlur.class, hub).get();
        // its worker still hands the picture over; let it finish inside this test
        EmbellishTesting.waitFor(editor::isBitmapReady);

        // The editor is already finishing and the hub gained no step, so nothing was handed to it.
        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
    }
}
