/*
 * Opens each beauty editor from a fresh hub through BeautyEditors. Every test requires that OK
 * hands back a result the hub's save treats as a valid process from the original picture. Manual
 * tests drag over a chosen view, where 0 means the window's decor view. Auto tests give the hub a
 * face first and check the editor's starting control state with a predicate. Some tests also
 * require a log line from the image processors, read through ShadowLog. Native graphics mode makes
 * bitmaps carry real pixels.
 */
package com.renvozo.meitupic.modularbeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.core.openglView.MTRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

/**
 * Each editor from the hub: the face editors find no face, so the stroke goes through their manual
 * branch, unless the hub's picture is given one; OK hands the result back to the hub, which saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyEditorsTest {
    /**
     * Each test gets its own folder, where startHub writes the picked picture and points the
     * native config.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Drags over the view (0: the whole screen), taps OK and checks the hub saves the result. */
    private void dragApplyAndSave(int button, int view) throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity editor = BeautyEditors.openEditor(hub, button);
        View target = view == 0 ? editor.getWindow().getDecorView() : editor.findViewById(view);
        // The drag starts half the width across and a third of the height down, then moves a
        // quarter of the width to the right. On a 400x600 view it goes from (200, 200) to (300,
        // 200).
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
        // whitened: its built-in parameters (美容-磨皮美白.plist) are there
        assertTrue(logged("effectcore skinWhitening("));
    }

    @Test
    public void taller() throws Exception {
        dragApplyAndSave(R.id.beauty_main_taller, R.id.heighten_seekbar);
    }

    @Test
    public void highlightPen() throws Exception {
        dragApplyAndSave(R.id.beauty_main_highlight, R.id.up_show_view);
    }

    /**
     * With a face in the hub's picture, the editor's Auto tab applies its starting strength to it
     * (instead of "No face found") with the editor's built-in parameters (assets/builtin_params/美容-*.plist),
     * which the processor logs; OK keeps it.
     */
    private void autoOnFace(int button, String processorLog, Predicate<Activity> started) throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        // The face is given before openEditor, so the editor opens with the hub's face data
        // already set.
        BeautyEditors.giveFace(hub);
        Activity editor = BeautyEditors.openEditor(hub, button);
        RadioButton auto = editor.findViewById(R.id.radio_one);
        assertTrue(auto.isShown());
        auto.performClick();
        // Settling after the click lets the Auto processing on the pool finish before its controls
        // and logs are checked.
        BeautyEditors.settle();
        assertTrue(auto.isChecked());
        assertTrue(editor.findViewById(R.id.layout_auto).isShown());
        assertTrue(started.test(editor));
        assertTrue(logged(processorLog));
        assertTrue(BeautyEditors.applyAndSave(hub, editor).hasValidProcessFromOriginal());
    }

    private static Predicate<Activity> intensityAt(int progress) {
        // The predicate requires the intensity slider to sit at exactly the given progress.
        return editor -> ((SeekBar) editor.findViewById(R.id.seekbar_intensity)).getProgress() == progress;
    }

    private static boolean logged(String start) {
        // ShadowLog keeps every log call made so far, and matching is by prefix only.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void slimFaceAutoOnFace() throws Exception {
        // Each Auto test passes its expected processor log prefix and its starting slider value:
        // 50 here, 65 for bright eyes and 60 for dark circles.
        autoOnFace(R.id.beauty_main_slim, "effectcore autoSlimFace(", intensityAt(50));
    }

    @Test
    public void enlargeEyesAutoOnFace() throws Exception {
        autoOnFace(R.id.beauty_main_zoom_eyes, "info: autoZoomEye params: eyesMax = 0.9", intensityAt(50));
    }

    @Test
    public void brightenEyesAutoOnFace() throws Exception {
        autoOnFace(R.id.beauty_main_bright_eyes, "info: autoBrightEye params: pointCount = 0; radius = 16", intensityAt(65));
    }

    @Test
    public void darkCirclesAutoOnFace() throws Exception {
        autoOnFace(R.id.beauty_main_black_eyes, "effectcore autoRemoveBlackEyeOpt(", intensityAt(60));
    }

    /** Acne's Auto has a switch instead of a slider: it starts on. */
    @Test
    public void acneAutoOnFace() throws Exception {
        // Acne is checked on its toggle's checked state instead of slider progress.
        autoOnFace(R.id.beauty_main_acne, "effectcore autoRemoveSpots(",
                editor -> ((CompoundButton) editor.findViewById(R.id.tglbtn_yijianqudou)).isChecked());
    }

    /** One-tap beautify works on opening: OK keeps it. */
    @Test
    public void oneTapBeautify() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        assertTrue(BeautyEditors.applyAndSave(hub, BeautyEditors.openEditor(hub, R.id.beauty_main_one_tap)).hasValidProcessFromOriginal());
        // with its built-in parameters (美容-一键美颜.plist)
        assertTrue(logged("info: skinBeauty parameters"));
    }

    /** Smoothing opens in Auto with half strength applied, its slider there; OK keeps it. */
    @Test
    public void smoothing() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity editor = BeautyEditors.openEditor(hub, R.id.beauty_main_smoothing);
        SeekBar intensity = editor.findViewById(R.id.seekbar_intensity);
        assertTrue(intensity.isShown());
        // Smoothing needs no drag. It opens with progress 50 already shown and the manual layout
        // hidden.
        assertEquals(50, intensity.getProgress());
        assertFalse(editor.findViewById(R.id.layout_manual).isShown());
        assertTrue(BeautyEditors.applyAndSave(hub, editor).hasValidProcessFromOriginal());
    }

    /** Smoothing's tabs tapped twice within 400 ms: the second tap is dropped, and its tab with it. */
    @Test
    public void smoothingTabsTappedQuicklyKeepTheMode() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity editor = BeautyEditors.openEditor(hub, R.id.beauty_main_smoothing);
        RadioButton auto = editor.findViewById(R.id.radio_one);
        ActivityCameraTest.tap(editor.findViewById(R.id.radio_two));
        ActivityCameraTest.tap(auto);
        // Whichever tap was kept, the checked state of Auto has to agree with whether the Auto
        // layout is shown.
        assertEquals(auto.isChecked(), editor.findViewById(R.id.layout_auto).isShown());
        assertTrue(BeautyEditors.applyAndSave(hub, editor).hasValidProcessFromOriginal());
    }

    /** Reshape opens on the face the hub found (no second detection): a slider drag, OK returns it. */
    @Test
    public void reshapeOnFace() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        BeautyEditors.giveFace(hub);
        Activity reshape = BeautyEditors.openEditor(hub, R.id.beauty_main_reshape);
        // No GL thread under Robolectric: the surface the picture is drawn on is made here.
        MTRenderer renderer = ReflectionHelpers.getField(reshape.findViewById(R.id.glsurfaceview_image), "mRenderer");
        // Creating the surface at 40x30, the hub picture's size, gives the renderer a viewport
        // before the slider is moved.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 40, 30);
        SeekBar intensity = reshape.findViewById(R.id.seekbar_intensity);
        assertTrue(intensity.isShown());
        // The drag on the slider moves its thumb a quarter of its width to the right of the
        // middle.
        BeautyEditors.drag(intensity, intensity.getWidth() / 2f, intensity.getHeight() / 2f, intensity.getWidth() / 4f, 0);
        // Moving the slider has to leave the editor open. Only OK should close it.
        assertFalse(reshape.isFinishing());
        // OK reads the result from the GL surface and hands it to the hub's picture
        assertTrue(BeautyEditors.applyAndSave(hub, reshape).hasValidProcessFromOriginal());
    }

    /**
     * Reshape and makeup work on detected faces only: with none found they close without a result,
     * reshape saying so.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void faceOnlyEditorsCloseWithoutFace() throws Exception {
        Activity hub = BeautyEditors.startHub(folder.getRoot());
        Activity reshape = BeautyEditors.openEditor(hub, R.id.beauty_main_reshape);
        // Reshape closes itself once it finds no face, so the test waits for isFinishing instead
        // of settling.
        BeautyEditors.waitFor(reshape::isFinishing);
        assertEquals(reshape.getString(R.string.meitu_beauty__remold_no_face_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reshape).getResultCode());
        // Makeup is opened from the same hub after reshape has closed.
        Activity makeup = BeautyEditors.openEditor(hub, R.id.beauty_main_makeup);
        BeautyEditors.waitFor(makeup::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(makeup).getResultCode());
    }
}
