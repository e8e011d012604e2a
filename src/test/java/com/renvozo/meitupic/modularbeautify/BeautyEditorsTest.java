package com.renvozo.meitupic.modularbeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each editor from the hub: the face editors find no face, so the stroke goes through their manual
 * branch; OK hands the result back to the hub, which saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyEditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Drags over the view (0: the whole screen), taps OK and checks the hub saves the result. */
    private void dragApplyAndSave(int button, int view) throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity editor = BeautyEditors.openEditor(hub, button);
        View target = view == 0 ? editor.getWindow().getDecorView() : editor.findViewById(view);
        BeautyEditors.drag(target, target.getWidth() / 2f, target.getHeight() / 3f, target.getWidth() / 4f, 0);
        assertTrue(BeautyEditors.applyAndSave(hub, editor).hasValidProcessFromOriginal());
    }

    @Test
    public void slimFace() throws Exception {
        dragApplyAndSave(R.id.beauty_main_slim, 0);
    }

    @Test
    public void enlargeEyes() throws Exception {
        dragApplyAndSave(R.id.beauty_main_zoom_eyes, 0);
    }

    @Test
    public void brightenEyes() throws Exception {
        dragApplyAndSave(R.id.beauty_main_bright_eyes, 0);
    }

    @Test
    public void darkCircles() throws Exception {
        dragApplyAndSave(R.id.beauty_main_black_eyes, 0);
    }

    @Test
    public void wrinkles() throws Exception {
        dragApplyAndSave(R.id.beauty_main_wrinkle, 0);
    }

    @Test
    public void acne() throws Exception {
        dragApplyAndSave(R.id.beauty_main_acne, 0);
    }

    @Test
    public void skinColour() throws Exception {
        dragApplyAndSave(R.id.beauty_main_skin_color, R.id.seekbar_white);
    }

    @Test
    public void taller() throws Exception {
        dragApplyAndSave(R.id.beauty_main_taller, R.id.heighten_seekbar);
    }

    @Test
    public void highlightPen() throws Exception {
        dragApplyAndSave(R.id.beauty_main_highlight, R.id.up_show_view);
    }

    /** One-tap beautify and smoothing (auto mode) work on opening: OK keeps it. */
    private void applyOnOpening(int button) throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        assertTrue(BeautyEditors.applyAndSave(hub, BeautyEditors.openEditor(hub, button)).hasValidProcessFromOriginal());
    }

    @Test
    public void oneTapBeautify() throws Exception {
        applyOnOpening(R.id.beauty_main_one_tap);
    }

    @Test
    public void smoothing() throws Exception {
        applyOnOpening(R.id.beauty_main_smoothing);
    }

    /** Reshape and makeup work on detected faces only: with none found they close without a result. */
    @Test
    public void faceOnlyEditorsCloseWithoutFace() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity reshape = BeautyEditors.openEditor(hub, R.id.beauty_main_reshape);
        reshape.findViewById(R.id.btn_ok).performClick();
        BeautyEditors.waitFor(reshape::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reshape).getResultCode());
        Activity makeup = BeautyEditors.openEditor(hub, R.id.beauty_main_makeup);
        BeautyEditors.waitFor(makeup::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(makeup).getResultCode());
    }
}
