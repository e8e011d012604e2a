package com.renvozo.meitupic.modularembellish.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.filter.widget.PictureNormalView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Filter: the picker lists the built-in filter pack; the chosen filter is applied to the hub's
 * picture on OK; OK before a filter is chosen, and cancel, close with the hub's picture as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityFilter open(ImageProcessProcedure hub) throws Exception {
        ActivityController<ActivityFilter> controller = EmbellishTesting.open(ActivityFilter.class, hub);
        EmbellishTesting.waitFor(controller.get()::isBitmapReady);
        return controller.get();
    }

    @Test
    public void builtinFilterIsApplied() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFilter editor = open(hub);
        RecyclerView list = editor.findViewById(R.id.rv_filter_materials);
        EmbellishTesting.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FilterPreviewController preview = ReflectionHelpers.getField(editor, "presenter");
        EmbellishTesting.waitFor(() -> editor.getProcedure().hasValidProcessFromPreview() && !preview.isProcessing());
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
    }

    /** A press on the contrast button that the system cancels puts the filtered picture back. */
    @Test
    public void cancelledContrastPressShowsTheFilterAgain() throws Exception {
        ActivityFilter editor = open(EmbellishTesting.hubProcedure(folder.getRoot()));
        RecyclerView list = editor.findViewById(R.id.rv_filter_materials);
        EmbellishTesting.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ActivityCameraTest.tap(list.findViewHolderForAdapterPosition(0).itemView);
        FilterPreviewController preview = ReflectionHelpers.getField(editor, "presenter");
        EmbellishTesting.waitFor(() -> editor.getProcedure().hasValidProcessFromPreview() && !preview.isProcessing());
        View contrast = editor.findViewById(R.id.btn_contrast);
        PictureNormalView picture = editor.findViewById(R.id.photoView_picture);
        int[] at = new int[2];
        contrast.getLocationInWindow(at);
        float x = at[0] + contrast.getWidth() / 2f, y = at[1] + contrast.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        contrast.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(picture, "showOriginal"));
        contrast.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertFalse(ReflectionHelpers.<Boolean>getField(picture, "showOriginal"));
    }

    /** A watermark set on the picture is drawn over it, and a press on it dims it. */
    @Test
    public void watermarkIsDrawnAndPressed() throws Exception {
        ActivityController<ActivityFilter> controller = EmbellishTesting.open(ActivityFilter.class, EmbellishTesting.hubProcedure(folder.getRoot()));
        EmbellishTesting.waitFor(controller.get()::isBitmapReady);
        PictureNormalView picture = controller.get().findViewById(R.id.photoView_picture);
        Bitmap mark = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.GREEN);
        ReflectionHelpers.setField(picture, "waterMarker", mark);
        Bitmap shot = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shot));
        float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
        assertEquals(Color.GREEN, shot.getPixel((int) x, (int) y));
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(127, ReflectionHelpers.<Paint>getField(picture, "waterMarkPaint").getAlpha());
        controller.pause().stop().destroy();
    }

    @Test
    public void okWithoutFilterLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFilter editor = open(hub);
        RecyclerView list = editor.findViewById(R.id.rv_filter_materials);
        EmbellishTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        editor.findViewById(R.id.btn_ok).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(hub.canUndo());
        assertEquals(EmbellishTesting.RED, hub.getProcessedImage().getImage().getPixel(5, 5));
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFilter editor = open(hub);
        editor.findViewById(R.id.btn_cancel).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
    }
}
