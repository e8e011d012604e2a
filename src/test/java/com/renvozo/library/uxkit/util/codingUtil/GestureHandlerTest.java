/*
 * Drives gesture handlers with hand-built MotionEvents and reads the outcome from the Matrix their
 * TransformTarget writes to. Each event goes through a TouchFocusTracker first, and its result is
 * passed with the event to the handler, so the tracker sees every event in the same order as the
 * handler. setUp wires a translate handler with a scale child onto one target. The rotate test
 * replaces that handler with its own on the same target and matrix.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content of a frame patch is dragged and pinched as PatchView wires it. */
@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {

    /**
     * One tracker per test instance keeps the pointer state between the down, move and up events
     * of a test.
     */
    private final TouchFocusTracker tracker = new TouchFocusTracker(true, 4);
    private final Matrix matrix = new Matrix();
    private TransformTarget target;
    private GestureHandler handler;

    @Before
    public void setUp() {
        // The matrix passed here is the one the tests read back with value and MatrixUtils.
        target = new TransformTarget(new TransformTarget.TransformConstraints().setOnScreen(true), matrix, "OnScreen");
        // The centre (150, 100) is the point the pinch test expects to stay in place and the point
        // the rotate test turns the content about.
        target.state.setCenter(150, 100);
        // addTargetRecursive gives the target to the translate handler and to its scale child
        // alike.
        handler = new TranslateGestureHandler(new View(RuntimeEnvironment.getApplication()))
                .addChild(new ScaleGestureHandler()).addTargetRecursive(target);
    }

    private void touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so four floats make two pointers, and pointer ids are
        // the pair indices 0, 1 and so on.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The tracker's current mode is read before processEvent runs, because Java evaluates both
        // arguments before the call, so the handler gets the mode from before this event.
        handler.handleTouch(e, tracker.processEvent(e, tracker.getState().getMode()));
    }

    private float value(int index) {
        float[] v = new float[9];
        // getValues fills the nine matrix entries in row order, and the Matrix.M* constants index
        // into that array.
        matrix.getValues(v);
        return v[index];
    }

    @Test
    public void oneFingerDragMovesTheContent() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 120);
        touch(MotionEvent.ACTION_UP, 150, 120);
        assertEquals(50, value(Matrix.MTRANS_X), 0.01);
        assertEquals(20, value(Matrix.MTRANS_Y), 0.01);
    }

    @Test
    public void pinchScalesTheContentAboutItsCentreOncePastTheSlop() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 75, 100, 225, 100);
        // The first move widens the span from 100 to 150 px, and the handler absorbs that without
        // scaling.
        assertEquals(1f, MatrixUtils.getScale(matrix), 1e-4);
        touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        // 50 px more span at 0.001 per px.
        assertEquals(1.05f, MatrixUtils.getScale(matrix), 1e-4);
        float[] centre = {150, 100};
        matrix.mapPoints(centre);
        // The pinch scales about (150, 100), so that point maps back onto x 150.
        assertEquals(150, centre[0], 0.01);
    }

    @Test
    public void releaseBringsContentThatMustFillItsViewportBack() {
        target.state.setViewport(new RectF(0, 0, 300, 200));
        // The viewport and the fill constraint are both 300 by 200, so any offset leaves part of
        // the viewport uncovered.
        target.setFillConstraint(new TransformTarget.ViewportFill(300, 200, 300, 200, 1f));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 120);
        assertEquals(50, value(Matrix.MTRANS_X), 0.01);
        touch(MotionEvent.ACTION_UP, 150, 120);
        // Release undoes the 50, 20 drag and puts the content flush with the viewport again.
        assertEquals(0, value(Matrix.MTRANS_X), 0.01);
        assertEquals(0, value(Matrix.MTRANS_Y), 0.01);
    }

    @Test
    public void twoFingerTurnEndingNearUprightSnapsOntoUpright() {
        handler = new RotateGestureHandler(new View(RuntimeEnvironment.getApplication())).setSnapEnabled(true);
        handler.addTargetRecursive(target);
        // The content starts turned 10 degrees about its centre.
        matrix.postRotate(10, 150, 100);
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 150, 50);
        // The fingers turn 9 degrees, leaving the content 1 degree from upright.
        touch(MotionEvent.ACTION_MOVE, 150, 150, 165.64f, 51.23f);
        touch(MotionEvent.ACTION_MOVE, 150, 150, 165.64f, 51.23f);
        assertEquals(0, MatrixUtils.getRotation(matrix), 0.01);
    }
}
