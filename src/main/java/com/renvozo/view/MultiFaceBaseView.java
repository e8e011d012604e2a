/*
 * Shows one bitmap through displayMatrix, which setupBitmap and onSizeChanged fit into the view
 * and which focusOn, zoomToFace, resetDisplay and finishZoom later change. Zoom is measured
 * against the fitted display: getScale is 1 when fitted, and finishZoom keeps it within
 * 1..MAX_SCALE. Animated changes set displayMatrix to the target at once and let
 * drawEnterAnimation interpolate animMatrix until animDuration has passed. overlayMatrix is
 * derived from displayMatrix by syncOverlay after those changes. onTouchEvent decides when the
 * magnifier shows, and callers draw it through getMagnifierCanvas.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the beauty editors' image views: fits a bitmap into the view (displayMatrix), keeps the
 * pinch state its subclasses use, zooms onto a face with a short animation, and can show a
 * magnifier of the spot under the finger. Face rects come normalised (0..1) from FaceInfoManager;
 * part rects (eyes, nose, mouth) come in bitmap pixels.
 */
public class MultiFaceBaseView extends View {
    /**
     * Relative to the fitted display, so 8 means eight times the fitted size; focusOn converts it
     * to MAX_SCALE / fitScale in bitmap-to-view units.
     */
    private static final float MAX_SCALE = 8f;

    /** bitmap -> view. */
    public Matrix displayMatrix = new Matrix();
    protected Matrix savedMatrix = new Matrix();
    /** Maps an overlay sized like the fitted image (bitmap / fitScale) into the view. */
    protected Matrix overlayMatrix = new Matrix();

    /**
     * Raised by startAnimation and cleared by endAnimation, by fitToView, or once
     * drawEnterAnimation sees animDuration pass.
     */
    protected boolean isAnimating;
    protected Matrix animMatrix = new Matrix();
    protected Matrix animStartMatrix = new Matrix();
    protected long animStartTime;
    /**
     * Milliseconds; startAnimation divides every speed by it, so it must be set before an
     * animation starts.
     */
    protected long animDuration = 300;
    /** Per millisecond: translation in px, scale growth (1 = none), rotation in degrees. */
    protected float animTranslateSpeedX, animTranslateSpeedY, animScaleSpeed = 1f, animRotateSpeed;
    protected PointF animCenter = new PointF();

    /** 0 none, 1 drag, 2 pinch. */
    protected int touchMode;
    protected float downX, downY;
    protected float startDistance = 1f, startDegree;
    protected PointF startMidPoint = new PointF();
    protected boolean rotateEnabled;
    protected boolean touchLocked;
    protected boolean showMagnifier;

    private Bitmap bitmap;
    /** Bitmap pixels per view pixel when the bitmap just fits the view. */
    private float fitScale = 1f;
    /**
     * False until fitToView succeeds on a sized view; setupBitmap clears it to force a refit.
     */
    private boolean fitted;
    /**
     * The default lets a focused rect fill half the view's smaller fitting side.
     */
    private float scaleSize = 0.5f;
    private boolean supportGlass;
    private float touchX, touchY;
    private BeautyMakeupViewListener makeupViewListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiFaceBaseView(Context context) {
        this(context, null);
    }

    public MultiFaceBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Draws a 2 dp stroke, converted with the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Told when a bitmap was set with a scale update, so the makeup editor can zoom onto a part. */
    public interface BeautyMakeupViewListener {
        void scheduleScaleUpdate();
    }

    public Bitmap prepareBitmap(Bitmap bitmap) {
        // A null or recycled bitmap becomes null, so setupBitmap treats it as having no bitmap.
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    /** Sets the bitmap; with reset the display is fitted again (now, or once the view has a size). */
    public void setupBitmap(Bitmap bitmap, boolean reset) {
        // Counts as a size change when either bitmap is null, so a first bitmap or a cleared one
        // always refits.
        boolean sizeChanged = this.bitmap == null || bitmap == null
                || bitmap.getWidth() != this.bitmap.getWidth() || bitmap.getHeight() != this.bitmap.getHeight();
        this.bitmap = bitmap;
        // A same-size bitmap without reset keeps the current zoom and pan, which lets an edited
        // copy replace the original in place.
        if (reset || sizeChanged || !fitted) {
            fitted = false;
            // May return early while the view has no size; fitted then stays false and
            // onSizeChanged retries.
            fitToView();
        }
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, boolean updateScale) {
        setupBitmap(prepareBitmap(bitmap), updateScale);
        // Checks the argument as given, not the prepared one, and only calls when updateScale is
        // true.
        if (updateScale && bitmap != null && makeupViewListener != null) {
            makeupViewListener.scheduleScaleUpdate();
        }
    }

    private void fitToView() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Takes the larger ratio so the whole bitmap fits: 2000x1000 in a 1000x1000 view gives
        // max(2, 1) = 2.
        fitScale = Math.max((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight());
        displayMatrix.set(fitMatrix());
        // Refitting cancels any animation that is running.
        isAnimating = false;
        fitted = true;
        syncOverlay();
    }

    private Matrix fitMatrix() {
        Matrix m = new Matrix();
        m.setScale(1f / fitScale, 1f / fitScale);
        // Centres the scaled image: for the example the image is 1000x500, so the translation is
        // (0, 250).
        m.postTranslate((getWidth() - bitmap.getWidth() / fitScale) / 2f, (getHeight() - bitmap.getHeight() / fitScale) / 2f);
        return m;
    }

    private void syncOverlay() {
        overlayMatrix.set(displayMatrix);
        // Overlay units times fitScale are bitmap pixels, so when fitted the overlay matrix is a
        // pure translation and an overlay sized bitmap / fitScale lines up with the image.
        overlayMatrix.preScale(fitScale, fitScale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Catches a fit that setupBitmap could not finish before layout; later size changes keep
        // the current display.
        if (!fitted) {
            fitToView();
        }
    }

    public int getBitmapWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getBitmapHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public Matrix getBitmapMatrix() {
        return displayMatrix;
    }

    public Matrix getImageInvertMatrix() {
        Matrix inverse = new Matrix();
        // A copy that maps view points back to bitmap pixels; each call allocates a new Matrix.
        displayMatrix.invert(inverse);
        return inverse;
    }

    /** Finger moves shorter than this (view px) are ignored by the layers. */
    public float getMinMoveDis() {
        // One dp in view pixels, e.g. 3 px at density 3.
        return getResources().getDisplayMetrics().density;
    }

    /** Zoom relative to the fitted display: 1 when fitted. */
    public float getScale() {
        // Scales the length fitScale through displayMatrix: fitted at 1/fitScale it gives 1, and
        // twice the fitted zoom gives 2. Assumes uniform scale.
        return displayMatrix.mapRadius(fitScale);
    }

    /** Hook: the base changed the zoom by this factor (clamping, zoom onto a face). */
    public void onScale(float scale) {
    }

    public void setLock(boolean lock) {
        touchLocked = lock;
    }

    /** Share of the view that focusOn lets the rect fill. */
    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setIsSupportGlass(boolean supportGlass) {
        this.supportGlass = supportGlass;
    }

    public void setBeautyMakeupViewListener(BeautyMakeupViewListener listener) {
        this.makeupViewListener = listener;
    }

    /** Maps a normalised face rect into view coordinates. */
    public RectF mapRectToView(RectF faceRect) {
        // Turns the 0..1 face rect into bitmap pixels before displayMatrix maps those into the
        // view.
        RectF r = new RectF(faceRect.left * getBitmapWidth(), faceRect.top * getBitmapHeight(),
                faceRect.right * getBitmapWidth(), faceRect.bottom * getBitmapHeight());
        displayMatrix.mapRect(r);
        return r;
    }

    /** Zooms onto a normalised face rect. */
    public void zoomToFace(RectF faceRect) {
        if (faceRect == null) {
            return;
        }
        focusOn(new RectF(faceRect.left * getBitmapWidth(), faceRect.top * getBitmapHeight(),
                faceRect.right * getBitmapWidth(), faceRect.bottom * getBitmapHeight()));
    }

    /** Zooms, animated, so the bitmap rect fills scaleSize of the view and sits in its centre. */
    public void focusOn(RectF bitmapRect) {
        // Touch is unlocked on early return, since no animation will run to unlock it.
        if (bitmap == null || bitmapRect == null || bitmapRect.isEmpty() || getWidth() == 0) {
            touchLocked = false;
            return;
        }
        // Example: a 1000x1000 view, scaleSize 0.5 and a 200x100 rect give min(500/200, 500/100) =
        // 2.5.
        float zoom = Math.min(getWidth() * scaleSize / bitmapRect.width(), getHeight() * scaleSize / bitmapRect.height());
        // With fitScale 2 the allowed range is 0.5..4, so 2.5 stays, which is 5 times the fitted
        // zoom.
        zoom = Math.max(1f / fitScale, Math.min(zoom, MAX_SCALE / fitScale));
        Matrix target = new Matrix();
        target.setScale(zoom, zoom);
        // Places the rect's centre at the view's centre after scaling.
        target.postTranslate(getWidth() / 2f - bitmapRect.centerX() * zoom, getHeight() / 2f - bitmapRect.centerY() * zoom);
        // Computed before startAnimation overwrites displayMatrix: from fitted (getScale 1) the
        // example gives 2.5 * 2 / 1 = 5.
        float factor = zoom * fitScale / getScale();
        startAnimation(target);
        onScale(factor);
    }

    /** Animates from the current display back to the fitted one. */
    public void resetDisplay(boolean rotate, boolean animate, float degree) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        Matrix target = fitMatrix();
        if (rotate) {
            // Rotates the fitted image about the view's centre.
            target.postRotate(degree, getWidth() / 2f, getHeight() / 2f);
        }
        // Read before displayMatrix changes, so onScale receives the factor that undoes the
        // current zoom.
        float factor = 1f / getScale();
        if (animate) {
            startAnimation(target);
        } else {
            displayMatrix.set(target);
            // Without animation the overlay is synced here, because startAnimation is not called.
            syncOverlay();
        }
        onScale(factor);
    }

    /**
     * Starts an animation from the current matrix to the target. displayMatrix takes the target at
     * once; the subclasses draw animMatrix while isAnimating.
     */
    private void startAnimation(Matrix target) {
        float[] from = new float[9];
        float[] to = new float[9];
        displayMatrix.getValues(from);
        target.getValues(to);
        // mapRadius(1) reads the matrix's uniform scale factor.
        float fromScale = displayMatrix.mapRadius(1f);
        float toScale = target.mapRadius(1f);
        animStartMatrix.set(displayMatrix);
        // The bitmap origin's position at the start; scaling around it and then translating moves
        // the origin linearly onto the target's translation.
        animCenter.set(from[Matrix.MTRANS_X], from[Matrix.MTRANS_Y]);
        // 1 marks "no scale step", which drawEnterAnimation tests before scaling. Otherwise the
        // speed is chosen so the scale reaches toScale/fromScale at animDuration.
        animScaleSpeed = fromScale == toScale ? 1f : (toScale / fromScale - 1f) / animDuration;
        animTranslateSpeedX = (to[Matrix.MTRANS_X] - from[Matrix.MTRANS_X]) / animDuration;
        animTranslateSpeedY = (to[Matrix.MTRANS_Y] - from[Matrix.MTRANS_Y]) / animDuration;
        // Only scale and translation are stepped, so a rotation in the target appears once the
        // animation ends.
        animRotateSpeed = 0f;
        animStartTime = System.currentTimeMillis();
        isAnimating = true;
        // Set at once, so getScale, mapRectToView and later zooms already use the final state
        // while animMatrix is drawn.
        displayMatrix.set(target);
        syncOverlay();
        invalidate();
    }

    public void endAnimation() {
        isAnimating = false;
        touchLocked = false;
        syncOverlay();
    }

    /** Draws the bitmap, at the current step while an animation runs. */
    public void drawEnterAnimation(Canvas canvas, boolean draw) {
        Matrix m = displayMatrix;
        if (isAnimating) {
            long elapsed = System.currentTimeMillis() - animStartTime;
            if (elapsed < animDuration) {
                // Example: 0.5 to 1.0 over 300 ms gives a speed of 1/300, so at 150 ms the image
                // is 1.5 times its start size.
                float s = 1f + elapsed * animScaleSpeed;
                animMatrix.set(animStartMatrix);
                if (animScaleSpeed != 1f) {
                    animMatrix.postScale(s, s, animCenter.x, animCenter.y);
                }
                animMatrix.postTranslate(elapsed * animTranslateSpeedX, elapsed * animTranslateSpeedY);
                m = animMatrix;
                // Requests the next frame; drawing keeps the animation moving.
                invalidate();
            } else {
                // Past the duration the target in displayMatrix is drawn and touch is unlocked.
                endAnimation();
            }
        }
        if (draw && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, m, bitmapPaint);
        }
    }

    /** After the one multi-face frame: keep the overlay on the image and draw the next frame. */
    public void afterMultiFaceDraw() {
        syncOverlay();
        invalidate();
    }

    /** After a pinch: keeps the zoom between fitted and MAX_SCALE and the image on screen. */
    public void finishZoom() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = getScale();
        // Clamps the relative zoom, e.g. 0.6 becomes 1 and 10 becomes 8.
        float clamped = Math.max(1f, Math.min(scale, MAX_SCALE));
        if (clamped != scale) {
            // Rescales about the view's centre and reports the correcting factor, e.g. 8/10 = 0.8.
            displayMatrix.postScale(clamped / scale, clamped / scale, getWidth() / 2f, getHeight() / 2f);
            onScale(clamped / scale);
        }
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(r);
        // A narrow image is centred; a wide one has edge gaps closed, e.g. left at 50 gives dx =
        // -50.
        float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX()
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY()
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        // The overlay is not synced here; commitZoom must follow to realign it and redraw.
        displayMatrix.postTranslate(dx, dy);
    }

    /** Brings the overlay in line with the image after finishZoom and redraws. */
    public void commitZoom() {
        syncOverlay();
        invalidate();
    }

    /**
     * With the magnifier on, returns the canvas prepared to draw a twice-magnified view of the
     * spot under the finger into a circle in the top corner away from the finger; the caller
     * draws and restores it. Null when no magnifier is shown.
     */
    public Canvas getMagnifierCanvas(Canvas canvas) {
        if (!showMagnifier) {
            return null;
        }
        // Radius is a sixth of the shorter side, e.g. 180 px on a 1080-wide portrait view.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        // The circle goes in the top corner on the side away from the finger, so the finger does
        // not cover it.
        float cx = touchX < getWidth() / 2f ? getWidth() - radius * 1.2f : radius * 1.2f;
        float cy = radius * 1.2f;
        canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawColor(Color.BLACK);
        canvas.translate(cx, cy);
        canvas.scale(2f, 2f);
        // Read back to front, the spot under the finger is moved to the origin, doubled, then
        // placed at the circle's centre.
        canvas.translate(-touchX, -touchY);
        return canvas;
    }

    public void drawMagnifierBorder(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        // On the magnifier canvas (touchX, touchY) lands on the circle's centre and the 2x scale
        // makes radius/2 equal the clip radius, so the border traces the circle's edge.
        canvas.drawCircle(touchX, touchY, radius / 2f, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawEnterAnimation(canvas, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Shows the magnifier only for one finger with magnifier support on; a second
                // finger or the end of the gesture hides it.
                showMagnifier = supportGlass && event.getPointerCount() == 1;
                break;
            default:
                showMagnifier = false;
                break;
        }
        // Always consumes the event so the rest of the gesture reaches this view; nothing is
        // redrawn here.
        return true;
    }
}
