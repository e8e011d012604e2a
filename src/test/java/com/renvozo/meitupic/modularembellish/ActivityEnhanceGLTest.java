/*
 * Drives the GL enhance editor on the hub's 40x30 red-and-blue picture. moveBrightness opens the
 * editor and waits until the worker has set the renderer's listener. It then calls the surface
 * callbacks by hand at the picture's size, picks the list item at position 1 and sets the slider
 * to 150, after which the two tests press OK or cancel. Nothing draws frames on its own here, so
 * the OK test renders a frame on each poll of its wait until the editor finishes.
 */
package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.opengl.MTGLRenderer;
import com.renvozo.library.opengl.MTGLSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Enhance: the effect is built from assets/glEffectParams.plist; a moved slider then OK hands the
 * GL effect's picture to the hub, cancel leaves the hub's picture as it was. There is no GL thread
 * under Robolectric: the test renders the preview's frames itself (and GL reads back nothing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityEnhanceGLTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityEnhanceGL moveBrightness(ImageProcessProcedure hub) throws Exception {
        ActivityEnhanceGL editor = EmbellishTesting.open(ActivityEnhanceGL.class, hub).get();
        MTGLRenderer renderer = ((MTGLSurfaceView) editor.findViewById(R.id.imgView_main_preview)).getGLRenderer();
        // the editor's worker hands the picture to the effect and sets the render listener last
        EmbellishTesting.waitFor(() -> ReflectionHelpers.getField(renderer, "listener") != null);
        // The surface callbacks are invoked directly with null GL arguments; 40x30 matches the hub
        // picture's size.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 40, 30);
        RecyclerView items = editor.findViewById(R.id.enhance_selectors_list);
        // The view holder at position 1 exists already because setup() laid out the list; the
        // slider set next acts on that item.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((SeekBar) editor.findViewById(R.id.enhance_value_seekbar)).setProgress(150);
        return editor;
    }

    @Test
    public void okHandsEffectPictureToHub() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityEnhanceGL editor = moveBrightness(hub);
        MTGLRenderer renderer = ((MTGLSurfaceView) editor.findViewById(R.id.imgView_main_preview)).getGLRenderer();
        editor.findViewById(R.id.btn_ok).performClick();
        // Each poll draws one frame before checking, so any work that depends on rendered frames
        // can go ahead while the main looper idles between polls.
        EmbellishTesting.waitFor(() -> {
            renderer.onDrawFrame(null);
            return editor.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityEnhanceGL editor = moveBrightness(hub);
        editor.findViewById(R.id.btn_cancel).performClick();

        // Cancel finishes at once, with no wait needed, and adds no step to the hub.
        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
        Bitmap picture = hub.getProcessedImage().getImage();
        // (5, 5) lies in the red left half and (35, 5) in the blue right half, which starts at x
        // 20, so the hub still holds the unchanged picture despite the slider set to 150.
        assertEquals(EmbellishTesting.RED, picture.getPixel(5, 5));
        assertEquals(EmbellishTesting.BLUE, picture.getPixel(35, 5));
    }
}
