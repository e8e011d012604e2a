/*
 * Turns touch events into a pan-and-zoom matrix. On a down, initMid records the finger midpoint,
 * spread and count. translateZoom then adds the midpoint movement and the spread ratio.
 * touchUpAnim eases the result back into range. Every path ends in update, which rebuilds the
 * shared matrix and asks the view to redraw once a renderer is set. The matrix array is handed out
 * by reference, so holders of it see every later change.
 */
package com.renvozo.core.openglView;

import android.animation.ValueAnimator;
import android.opengl.Matrix;
import android.view.MotionEvent;

/**
 * Pans and zooms the image of an MTSurfaceView with one or two fingers. The result is a 4x4 GL
 * matrix (scale, then translation in view coordinates from -1 to 1) that the view hands to its
 * renderer.
 */
public class MTListener {

    private final MTSurfaceView view;
    private MTRenderer renderer;
    /**
     * Column-major GL matrix: index 0 holds the scale and indices 12 and 13 hold the translation,
     * which setHandleChangeMatrix relies on.
     */
    private final float[] matrix = new float[16];
    private float scale = 1.0f;
    private float scaleMax = 4.0f;
    private float translateX;
    private float translateY;
    private float lastX;
    private float lastY;
    private float lastDistance;
    /**
     * Pointer count of the last recorded event; a change means a finger went down or up.
     */
    private int lastPointers;

    public MTListener(MTSurfaceView view) {
        this.view = view;
        Matrix.setIdentityM(matrix, 0);
    }

    public void setMTuneRender(MTRenderer renderer) {
        this.renderer = renderer;
    }

    public float[] getHandleChangeMatrix() {
        return matrix;
    }

    /** Takes a matrix of scale and translation, as given back by getHandleChangeMatrix. */
    public void setHandleChangeMatrix(float[] values) {
        System.arraycopy(values, 0, matrix, 0, 16);
        scale = matrix[0];
        translateX = matrix[12];
        translateY = matrix[13];
    }

    public float getScaleMax() {
        return scaleMax;
    }

    public void setScaleMax(float max) {
        scaleMax = max;
    }

    /** Remembers where the fingers are when one goes down. */
    public void initMid(MotionEvent event) {
        lastPointers = event.getPointerCount();
        lastX = midX(event);
        lastY = midY(event);
        lastDistance = distance(event);
    }

    /** Moves the image with the fingers and, with two, zooms it by their spread. */
    public void translateZoom(MotionEvent event) {
        // When the finger count changes, the midpoint jumps, so the state is recorded again
        // instead of moving the image.
        if (event.getPointerCount() != lastPointers) {
            initMid(event);
            return;
        }
        float x = midX(event);
        float y = midY(event);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // Pixels become view units at 2 per width, so a 540 px drag on a 1080 px view moves
            // 1.0. Y is negated because screen y grows downward and GL y grows upward.
            translateX += (x - lastX) * 2 / view.getWidth();
            translateY -= (y - lastY) * 2 / view.getHeight();
        }
        // Example: a spread going from 200 px to 300 px at scale 1 gives 1.5. The clamp keeps the
        // scale between 0.5 and 1.5 times scaleMax (6 by default), leaving room to overshoot
        // before touchUpAnim pulls it back.
        if (lastPointers > 1 && lastDistance > 0) {
            float distance = distance(event);
            scale = Math.max(0.5f, Math.min(scaleMax * 1.5f, scale * distance / lastDistance));
            lastDistance = distance;
        }
        lastX = x;
        lastY = y;
        update(scale, translateX, translateY);
    }

    /** Brings the zoom back between 1 and the maximum, centring the image at 1, in 200 ms. */
    public void touchUpAnim() {
        final float fromScale = scale;
        final float fromX = translateX;
        final float fromY = translateY;
        // Example with a maximum of 4: a scale of 5 animates to 4 and keeps its offset, while 0.7
        // animates to 1 and back to the centre.
        final float toScale = Math.max(1.0f, Math.min(scaleMax, scale));
        final float toX = toScale <= 1.0f ? 0 : translateX;
        final float toY = toScale <= 1.0f ? 0 : translateY;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            update(fromScale + (toScale - fromScale) * f, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
        });
        animator.start();
    }

    private void update(float newScale, float x, float y) {
        scale = newScale;
        translateX = x;
        translateY = y;
        // The scale is applied to vertices first and the translation after, so the image grows
        // about the view centre and is then moved.
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, x, y, 0);
        Matrix.scaleM(matrix, 0, newScale, newScale, 1);
        // Without a renderer the matrix still changes, but no redraw is requested.
        if (renderer != null) {
            view.requestChange();
        }
    }

    private static float midX(MotionEvent event) {
        return event.getPointerCount() > 1 ? (event.getX(0) + event.getX(1)) / 2 : event.getX();
    }

    private static float midY(MotionEvent event) {
        return event.getPointerCount() > 1 ? (event.getY(0) + event.getY(1)) / 2 : event.getY();
    }

    private static float distance(MotionEvent event) {
        // With one finger there is no spread, and a recorded 0 keeps translateZoom from zooming.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
