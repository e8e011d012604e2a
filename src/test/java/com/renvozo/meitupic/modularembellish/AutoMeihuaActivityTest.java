/*
 * Runs the auto-enhance editor on the hub's picture and drives its list of looks by clicking view
 * holders. One test picks position 1 and expects OK to add an undoable step to the hub. The other
 * waits for the editor's own first pick, switches back to position 0, and expects OK to leave the
 * hub without a step. After each click the test waits until the editor's busy flag drops before
 * pressing OK.
 */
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

/** Auto enhance: a picked look is applied to the hub's picture on OK; "none" changes nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoMeihuaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedLookIsApplied() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        AutoMeihuaActivity editor = EmbellishTesting.open(AutoMeihuaActivity.class, hub).get();
        // The view holder at position 1 stays null until the list has been laid out, so its
        // presence is part of the wait.
        EmbellishTesting.waitFor(() -> editor.isBitmapReady() && editor.listView.findViewHolderForAdapterPosition(1) != null);
        editor.listView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // busy is read straight from the editor; the wait ends once processing of the picked look
        // is over.
        EmbellishTesting.waitFor(() -> !editor.busy);
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }

    @Test
    public void noneLeavesPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        AutoMeihuaActivity editor = EmbellishTesting.open(AutoMeihuaActivity.class, hub).get();
        // the editor first picks a look by itself
        EmbellishTesting.waitFor(() -> !editor.busy && editor.selectedIndex != 0);
        editor.listView.findViewHolderForAdapterPosition(0).itemView.performClick();
        EmbellishTesting.waitFor(() -> !editor.busy);
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        // Position 0 is the "none" look, so OK records no step on the hub.
        assertFalse(hub.canUndo());
    }
}
