/*
 * Tests the highlight pen's drawing surface and its undo history. The first test lays out a
 * 400x400 GL surface and loads a 100x100 bitmap into the pen. It then sends a touch stroke and
 * expects the listener to hear press, begin, release and end in that order, with the stroke
 * recorded as exactly one step that a single undo removes. The second test checks FboStack's index
 * arithmetic on its own, with no surface needed.
 */
package com.renvozo.library.opengl.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.callback.StrokeListener;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The brush surface of the highlight pen: a finger stroke becomes one undoable step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlPresenterTest {

    @Test
    public void strokeIsRecordedAndUndone() throws Exception {
        // setup() gives the activity a window so the surface view can be measured and receive
        // touches.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MTGLSurfaceView surface = new MTGLSurfaceView(activity);
        // Exact 400x400 specs fix the view size, so the touch at 200,200 lands at its centre.
        surface.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 400, 400);
        AltScrawlPresenter pen = new AltScrawlPresenter(activity, surface, null);
        // Five FBOs make up the undo history; the pen cannot record a step until this stack
        // exists.
        pen.createFboStack(5, false);
        List<String> calls = new ArrayList<>();
        pen.setStrokeListener(new StrokeListener() {
            public void onPress() { calls.add("press"); }
            public void onRelease() { calls.add("release"); }
            public void onStrokeBegin() { calls.add("begin"); }
            public void onStrokeEnd() { calls.add("end"); }
            public void onZoomGesture() { calls.add("zoom"); }
        });
        pen.loadBitmap(NativeBitmap.createBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), true);

        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The 200 ms pause before moving, matched by the event times, keeps the gesture from being
        // read as a quick tap before the stroke starts.
        Thread.sleep(200);
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 240, 240, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_MOVE, 280, 280, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 280, 280, 0));

        // Press comes before the stroke begins, and release before it ends, for a single-finger
        // stroke.
        assertEquals(Arrays.asList("press", "begin", "release", "end"), calls);
        assertTrue(pen.hasSteps());
        assertTrue(pen.undo());
        assertFalse(pen.hasSteps());
        // With the only step undone, a second undo has nothing left and returns false.
        assertFalse(pen.undo());
    }

    @Test
    public void strokeHistoryReusesTheOldestFbo() {
        // A fresh stack built with 2, 3, true has no current FBO (-1) and reports 3 as the next.
        FboStack stack = new FboStack(2, 3, true);
        assertEquals(-1, stack.getCurrentFboIndex());
        assertEquals(3, stack.getNextFboIndex());
        for (int i = 0; i < 3; i++) {
            stack.addSteps(AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE);
        }
        // Three steps leave the current index at 3 and the next at 4.
        assertEquals(3, stack.getCurrentFboIndex());
        assertEquals(4, stack.getNextFboIndex());
        assertTrue(stack.undo());
        // After one undo, current moves to 4 and nothing is left to undo, yet the stack still
        // reports a process.
        assertEquals(4, stack.getCurrentFboIndex());
        assertFalse(stack.canUndo());
        assertTrue(stack.hasProcess());
    }
}
