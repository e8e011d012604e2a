/*
 * Runs the eraser editor over the hub's picture with a brush mask that covers all 40x30 pixels.
 * One stroke is made and undone, and the undo is checked against the editor's own procedure; a
 * second stroke is then kept and handed to the hub with OK. Each stroke is awaited until undo is
 * enabled and the editor's progressDialog3 field is cleared.
 */
package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessProcedure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Eraser: each brush stroke is an undoable step; OK hands the result to the hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityRemoverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void strokeUndoAndApply() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityRemover editor = EmbellishTesting.open(ActivityRemover.class, hub).get();
        // The mask is the same size as the hub's 40x30 picture and is filled with opaque white
        // below, so the stroke covers every pixel.
        Bitmap mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        mask.eraseColor(0xffffffff);

        // The mask is applied only once the editor holds the picture.
        EmbellishTesting.waitFor(editor::isBitmapReady);
        editor.applyBrushMask(mask);
        // the stroke's worker lets go of the editor (its dialog cleared) right after enabling undo
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_undo).isEnabled()
                && ReflectionHelpers.getField(editor, "progressDialog3") == null);
        editor.findViewById(R.id.btn_undo).performClick();
        // editor.procedure is the editor's own step list, separate from the hub; after one stroke
        // and one undo it has nothing left to undo.
        assertFalse(editor.procedure.canUndo());

        editor.applyBrushMask(mask);
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_undo).isEnabled()
                && ReflectionHelpers.getField(editor, "progressDialog3") == null);
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The hub gains a step only through OK, whatever strokes were made and undone in the
        // editor before it.
        assertTrue(hub.canUndo());
    }
}
