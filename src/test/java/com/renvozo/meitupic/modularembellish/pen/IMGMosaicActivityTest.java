/*
 * Tests for the mosaic editor, using the same GL harness as the magic pen test. The test creates
 * and sizes the renderer by hand, sends a stroke of DOWN, MOVE and UP with the press time moved
 * back, and presses OK. It then draws frames until the editor finishes and checks that the hub
 * gained an undo step with its pixels unchanged. A second test checks that OK without a stroke
 * closes the editor and leaves no undo step.
 */
package com.renvozo.meitupic.modularembellish.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvozo.core.magicpen.MtPenRenderer;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Mosaic: a stroke then OK hands the pen's picture to the hub (the native pen stand-in draws
 * nothing, so the pixels stay); with no stroke OK closes and the hub's picture is untouched.
 * There is no GL thread under Robolectric: the test renders the pen's frames itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGMosaicActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** OK ignores a tap within 400 ms of the last one, which another test may have made. */
    @Before
    public void forgetLastClick() {
        // As in the pen test, the click time reset is the one on AbsWebviewH5Activity.
        ReflectionHelpers.setStaticField(AbsWebviewH5Activity.class, "lastClickTime", 0L);
    }

    @Test
    public void strokeIsAppliedToHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGMosaicActivity editor = EmbellishTesting.open(IMGMosaicActivity.class, hub).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        MTXXGLSurfaceView surface = editor.findViewById(R.id.gl_surface_view);
        MtPenRenderer renderer = surface.getRenderer();
        renderer.onSurfaceCreated(null, null);
        // The renderer gets a 40x30 surface, with null GL objects because it is called directly.
        renderer.onSurfaceChanged(null, 40, 30);

        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // a move counts as a stroke only after the finger rested 80 ms: the press is dated back instead of waiting
        ReflectionHelpers.setField(surface, "mDownTime", 0L);
        // The move keeps the DOWN's down time and arrives 100 ms later at (20, 20).
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 20, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 20, 20, 0));
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(() -> {
            // Unlike the magic pen test, the wait only draws frames and does not advance the main
            // looper's clock.
            renderer.onDrawFrame(null);
            return editor.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
        Bitmap result = hub.getProcessedImage().getImage();
        assertEquals(EmbellishTesting.RED, result.getPixel(5, 5));
        // Pixels at (5, 5) and (35, 5) are expected in the hub picture's red and blue sides.
        assertEquals(EmbellishTesting.BLUE, result.getPixel(35, 5));
    }

    @Test
    public void okWithoutStrokeLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGMosaicActivity editor = EmbellishTesting.open(IMGMosaicActivity.class, hub).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        editor.findViewById(R.id.btn_ok).performClick();

        assertTrue(editor.isFinishing());
        // Without a stroke there is nothing to hand over, so undo stays empty.
        assertFalse(hub.canUndo());
    }
}
