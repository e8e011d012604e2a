package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.modularembellish.edit.EditCropView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Crop / rotate / straighten on a phone screen: the chosen tool is applied to the hub's picture on OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMGEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ImageProcessProcedure hub;
    private static final int GREEN = 0xff00ff00;

    @Test
    public void cropAppliesToHubPicture() throws Exception {
        // larger than the crop box's smallest side (80 px), which a smaller picture is locked at
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot(), 400, 300);
        IMGEditActivity editor = openBeforeThePictureIsCopied(hub, EmbellishResources.Id.rbtn_edit_cut);
        // the crop tool selects its free ratio once it holds the picture
        EmbellishTesting.waitFor(() -> editor.findViewById(EmbellishResources.Id.cut_free).isSelected());
        ActivityCameraTest.tap(editor.findViewById(EmbellishResources.Id.cut_1_1));
        // the top-left handle, touched at its centre through the window, shrinks the box
        EditCropView crop = editor.findViewById(EmbellishResources.Id.view_editcut);
        float width = crop.getCropSelectedRectF().width();
        View handle = editor.findViewById(EmbellishResources.Id.img_edit_clip_view_corner_1);
        assertTrue(handle.isShown());
        dragFromCentre(editor, handle, crop.getWidth() / 8);
        assertTrue(crop.getCropSelectedRectF().width() < width * 0.9f);
        // the hub's picture is cut to the square box
        okAppliesTheToolToTheHub(editor, hub);
        assertEquals(hub.getProcessedImage().getWidth(), hub.getProcessedImage().getHeight());
        assertTrue(hub.getProcessedImage().getHeight() < 300);
    }

    /** Reset to a fixed ratio on a picture of another shape lays the box out at that ratio. */
    @Test
    public void cropResetToFixedRatioLaysOutThatRatio() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot(), 400, 300);
        ActivityController<IMGEditActivity> controller = EmbellishTesting.open(IMGEditActivity.class, hub);
        IMGEditActivity editor = controller.get();
        editor.bottomMenu.check(EmbellishResources.Id.rbtn_edit_cut);
        EmbellishTesting.waitFor(() -> editor.findViewById(EmbellishResources.Id.cut_free).isSelected());
        EditCropView crop = editor.findViewById(EmbellishResources.Id.view_editcut);
        crop.reset(true, new Point(1, 1));
        RectF box = crop.getCropSelectedRectF();
        assertEquals(box.height(), box.width(), 1f);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rotate tool on the hub's (unless made) 40x30 picture (red left half, blue right), before its picture is copied. */
    private IMGEditActivity rotateTool() throws Exception {
        if (hub == null) hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGEditActivity editor = openBeforeThePictureIsCopied(hub, EmbellishResources.Id.rbtn_edit_rotate);
        EmbellishTesting.waitFor(() -> editor.rotateFragment != null && editor.rotateFragment.canRotate());
        return editor;
    }

    /** OK: the hub's picture after the tool. */
    private Bitmap okHubPicture(IMGEditActivity editor) throws Exception {
        okAppliesTheToolToTheHub(editor, hub);
        return hub.getProcessedImage().getImage();
    }

    /** The rotate tool's button tapped, OK: the hub's picture. */
    private Bitmap tappedInRotateTool(int button) throws Exception {
        IMGEditActivity editor = rotateTool();
        ActivityCameraTest.tap(editor.findViewById(button));
        return okHubPicture(editor);
    }

    @Test
    public void rightTurnTurnsHubPicture() throws Exception {
        Bitmap turned = tappedInRotateTool(EmbellishResources.Id.rotateRight);
        // turned clockwise: 30x40, the red left half on top
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(EmbellishTesting.RED, turned.getPixel(0, 0));
        assertEquals(EmbellishTesting.BLUE, turned.getPixel(0, 39));
    }

    @Test
    public void flipMirrorsHubPicture() throws Exception {
        Bitmap mirrored = tappedInRotateTool(EmbellishResources.Id.rotateHorizontal);
        assertEquals(40, mirrored.getWidth());
        assertEquals(EmbellishTesting.BLUE, mirrored.getPixel(0, 0));
        assertEquals(EmbellishTesting.RED, mirrored.getPixel(39, 29));
    }

    @Test
    public void turnAndFlipGiveHubThePictureTheViewShows() throws Exception {
        hub = EmbellishTesting.hubProcedure(folder.getRoot());
        // the top-left quarter green: corners green, blue / red, blue
        Bitmap picture = hub.getProcessedImage().getImage();
        for (int i = 0; i < 300; i++) picture.setPixel(i % 20, i / 20, GREEN);
        hub.getProcessedImage().setImage(picture);
        IMGEditActivity editor = rotateTool();
        ActivityCameraTest.tap(editor.findViewById(EmbellishResources.Id.rotateRight));
        ActivityCameraTest.tap(editor.findViewById(EmbellishResources.Id.rotateHorizontal));
        // the view draws the picture with its matrix scaled (1, -1) inside its own 90 degree
        // clockwise turn: the transpose, the green corner staying top-left and the red one top-right
        Bitmap turned = okHubPicture(editor);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(GREEN, turned.getPixel(0, 0));
        assertEquals(EmbellishTesting.RED, turned.getPixel(29, 0));
        assertEquals(EmbellishTesting.BLUE, turned.getPixel(0, 39));
    }

    @Test
    public void straighteningTurnsHubPictureCentre() throws Exception {
        IMGEditActivity editor = rotateTool();
        // a finger right of the picture's centre moves down by as much: 45 degrees clockwise
        View view = editor.findViewById(EmbellishResources.Id.view_editrotate);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float r = view.getWidth() / 4f;
        drag(editor, at[0] + view.getWidth() / 2f + r, at[1] + view.getHeight() / 2f, 0, r);
        Bitmap straightened = okHubPicture(editor);
        // the size kept, filled by the turned centre: the red half above the centre, the blue below
        assertEquals(40, straightened.getWidth());
        assertEquals(30, straightened.getHeight());
        assertEquals(EmbellishTesting.RED, straightened.getPixel(20, 2));
        assertEquals(EmbellishTesting.BLUE, straightened.getPixel(20, 27));
        assertEquals(EmbellishTesting.RED, straightened.getPixel(0, 0));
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
    public static void dragFromCentre(Activity activity, View view, int d) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, d, d);
    }

    /** A finger put at (x, y) in the window, moved by (dx, dy), rested (no fling) and lifted. */
    public static void drag(Activity activity, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 6; k++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, k < 6 ? t + 20 * k : t + 300, MotionEvent.ACTION_MOVE, x + dx * Math.min(k, 5) / 5f, y + dy * Math.min(k, 5) / 5f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void okAppliesTheToolToTheHub(IMGEditActivity editor, ImageProcessProcedure hub) throws Exception {
        ActivityCameraTest.tap(editor.findViewById(EmbellishResources.Id.btn_ok));
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }
}
