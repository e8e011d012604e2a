/*
 * Shows the processed image scaled to fit the view and turns it as one finger drags around the
 * view centre, with flips done through mirror; everything is drawn inside a fixed clip rectangle
 * with a thirds grid. Three matrices are kept: matrix places the bitmap on screen, rotateMatrix
 * collects drag rotations and their scale steps, and animMatrix collects flips and animated turns.
 * loadBitmap creates those matrices, and onSizeChanged calls it once the view has a size, so it
 * must run before rotate, mirror or applyRotation. applyRotation brings the collected angle into
 * range and adds a pipeline step whose callback cuts the processed image using animMatrix's values
 * and that angle.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.util.BitmapScaleUtil;

import java.lang.ref.WeakReference;

/**
 * 旋转
 */
public class RotateView extends View {
    public RotateListener host;

    /**
     * Sum of drag steps, negated by setMirror; applyRotation brings it into the range 0 to 360.
     */
    public float angle = 0.0f;

    public float realAngle = 0.0f;

    /**
     * With arguments 1 and 2, setMirror toggles this like two bit flags: 0 becomes 1 with 1, 1
     * becomes 3 with 2, and 3 becomes 2 with 1.
     */
    public int mirrorState = 0;

    public void setRealAngle(float changeAngle) {
        // The wrap works for changes smaller than 360 in size: 350 + 20 gives 10, and 0 - 30 gives
        // 330.
        realAngle += changeAngle;
        if (realAngle >= 360.0f) {
            realAngle -= 360.0f;
        }
        if (realAngle < 0.0f) {
            realAngle += 360.0f;
        }
    }

    private Paint borderPaint;

    private RotateCallback callback;

    public Bitmap bitmap = null;
    private int bitmapWidth, bitmapHeight;
    private Paint bitmapPaint;
    private float currentAngle, lastAngle;

    private float lastX, lastY;

    private Matrix matrix, animMatrix, rotateMatrix;
    private RectF bitmapRect;
    private RectF displayRect;
    /**
     * Sized to the scaled bitmap and centred at load time; it stays fixed while the image turns
     * under it.
     */
    private RectF clipRect = new RectF();

    private float scale = 1.0f;
    /**
     * Previous on-screen extent of the image, used in rotate to work out the next scale step.
     */
    private float lastHeight, lastWidth;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        callback = new RotateCallback();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        host = null;
        if (isInEditMode()) {
            return;
        }

        float strokeWidth = getResources().getDimension(R.dimen.lineStroke);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAlpha(77);
    }

    // 获取两点之间的夹角
    private float angleBetween(Point center, Point current) {
        float fTransformX = center.x - current.x;
        float fTransformY = center.y - current.y;

        double fLength = Math.sqrt(fTransformX * fTransformX + fTransformY * fTransformY);
        // asin gives the angle of the x offset over the distance, from -90 to 90 degrees; two
        // equal points give a zero length and NaN, so the method returns 0.
        float fHude = (float) (Math.asin(fTransformX / fLength) * 180 / Math.PI);
        if (Float.isNaN(fHude))
            return 0;
        // Quadrant fix-up, with each offset taken as the first point minus the second: offsets (0,
        // -10) return 0, and offsets (10, 10) give asin about 45 and return 180 - 45 = 135.
        if ((fTransformX >= 0 && fTransformY <= 0) || (fTransformX <= 0 && fTransformY <= 0)) {
            return fHude;
        } else if (fTransformX <= 0 && fTransformY >= 0) {
            return -180 - fHude;
        } else if (fTransformX >= 0 && fTransformY >= 0) {
            return 180 - fHude;
        }
        return 0;
    }

    private void updateRotation(MotionEvent event) {
        // host must be set through setHost before any drag.
        host.onRotateStart();
        // The step is the angle of the current touch point minus that of the previous one, both
        // measured against the view centre.
        lastAngle = angleBetween(new Point((int) lastX, (int) lastY),
                new Point((int) getMidX(), (int) getMidY()));
        currentAngle = angleBetween(new Point((int) event.getX(), (int) event.getY()),
                new Point((int) getMidX(), (int) getMidY()));
        rotate(currentAngle, lastAngle);
    }

    public boolean isImageValid() {
        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        return bitmap != null && procedure != null ? (procedure.getOriginalImage().getWidth() > 0 && procedure.getOriginalImage().getHeight() > 0) : (false);
    }

    public void rotate(float angle, float lastAngle) {

        fromRotation = true;//是从旋转动作进行的操作
        // matrix turns about the view midpoint, while rotateMatrix turns about its origin and so
        // records only the rotation.
        matrix.postRotate(angle - lastAngle, getMidX(), getMidY());
        rotateMatrix.postRotate(angle - lastAngle);
        float[] values = new float[9];
        matrix.getValues(values);
        // When a matrix entry is exactly zero (an exact multiple of 90 degrees), a 0.05 degree
        // nudge is added; the animated rotate uses the same nudge.
        float checkValue = values[0] * values[1] * values[3] * values[4];
        if (checkValue == 0)
            matrix.postRotate(0.05f);
        matrix.mapRect(displayRect, bitmapRect);

        // 裁减部分不动
        if (bitmapWidth > bitmapHeight) {
            // 根据横着图的高的变化缩放
            scale = displayRect.height() / lastHeight;
            // mirror applies the scale step; because fromRotation is set, the scale goes into
            // rotateMatrix and flipped is not toggled.
            this.mirror(scale, scale);
            lastHeight = displayRect.height();
        } else {
            // 根据竖着图的宽的变化缩放
            scale = displayRect.width() / lastWidth;
            this.mirror(scale, scale);
            lastWidth = displayRect.width();
        }
        this.angle += (angle - lastAngle);
    }

    private AnimationSet animationSet;
    private ScaleAnimation scaleAnim;
    private RotateAnimation rotateAnim;

    /**
     * 角度动画
     */
    public void rotate(float from, float to, float pivotX, float pivotY, float scalex, float scaley, boolean stayAfter) {
        // The view itself is animated for 300 ms with a scale and a rotation about the given
        // pivot, while animMatrix records the same turn for applyRotation.
        animationSet = new AnimationSet(true);
        scaleAnim = new ScaleAnimation(scalex, scaley, scalex, scaley, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // An angle of 90, for example, becomes 90.05, the same small offset used in rotate.
        if (from % 90 == 0)
            from += 0.05;
        if (to % 90 == 0)
            to += 0.05;
        animMatrix.postRotate(to - from);
        // Negating all four linear entries is the same as an extra 180 degree turn, applied only
        // while flipped is set.
        if (flipped) {
            float[] values = new float[9];
            animMatrix.getValues(values);
            values[Matrix.MSCALE_X] *= -1;
            values[Matrix.MSKEW_X] *= -1;
            values[Matrix.MSKEW_Y] *= -1;
            values[Matrix.MSCALE_Y] *= -1;
            animMatrix.setValues(values);
        }

        rotateAnim = new RotateAnimation(from, to, pivotX, pivotY);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(300);
        // stayAfter keeps the view at the final transform once the animation ends.
        animationSet.setFillAfter(stayAfter);
        animationSet.setStartOffset(0);
        startAnimation(animationSet);
    }

    public boolean loadBitmap() {
        try {
            // The old bitmap is recycled before the new one is fetched; if no valid processed
            // image exists, bitmap stays null.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
            if (procedure != null) {
                NativeBitmap nativeBitmap = procedure.getProcessedImage();
                if (BitmapUtils.isValid(nativeBitmap)) {
                    bitmap = nativeBitmap.getImage();
                }
            }
            // Any exception from here on is logged, and the method still returns true.
            bitmap = BitmapScaleUtil.scaleBitmap(bitmap, this.getWidth(), this.getHeight(), true);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            displayRect = new RectF();
            // Fresh matrices throw away earlier turns and flips, which reset relies on.
            matrix = new Matrix();
            animMatrix = new Matrix();
            rotateMatrix = new Matrix();
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            // 将图片移动到屏幕中间
            matrix.postTranslate(getMidX() - bitmap.getWidth() / 2, getMidY() - bitmap.getHeight() / 2);
            matrix.mapRect(displayRect, bitmapRect);
            // The starting extents are the unturned bitmap size, and rotate compares later sizes
            // against them.
            lastHeight = bitmapRect.height();
            lastWidth = bitmapRect.width();

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            clipRect = new RectF(getWidth() / 2f - bitmap.getWidth() / 2f, getHeight() / 2f - bitmap.getHeight() / 2f, getWidth() / 2f + bitmap.getWidth() / 2f, getHeight() / 2f + bitmap.getHeight() / 2f);
        } catch (Exception e) {
            Debug.b("bitmap", e.toString());
        }
        return true;
    }

    private boolean fromRotation = false;
    private boolean flipped = false;

    /**
     * Used both for flips and, from rotate, for scale steps; fromRotation tells the two apart and
     * is cleared on every call.
     */
    public void mirror(float scaleX, float scaleY) {
        matrix.postScale(scaleX, scaleY, getMidX(), getMidY());
        if (fromRotation)
            rotateMatrix.postScale(scaleX, scaleY);
        else {
            animMatrix.postScale(scaleX, scaleY);
            // Each direct call toggles flipped, which the animated rotate reads.
            flipped = !flipped;
        }
        fromRotation = false;
        float[] values = new float[9];
        matrix.getValues(values);
        float checkValue = values[0] * values[1] * values[3] * values[4];
        // The same 0.05 degree offset as in rotate, applied when one of the checked matrix entries
        // is exactly zero.
        if (checkValue == 0)
            matrix.postRotate(0.05f);
        matrix.mapRect(displayRect, bitmapRect);
        invalidate();
    }

    /**
     * 是否修改过
     */
    public boolean isModified() {
        // Counts as modified only while a bitmap and an original image with positive size are both
        // present.
        return isImageValid() && (angle != 0 || mirrorState != 0 || realAngle != 0);
    }

    /**
     * 回收旋转bitmap
     */
    public boolean recycleBitmap() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 进入图片合成
     */
    public boolean applyRotation() {
        float[] matrixValues = new float[9];
        float[] animMatrixValues = new float[9];
        float[] rotateMatrixValues = new float[9];

        matrix.getValues(matrixValues);
        animMatrix.getValues(animMatrixValues);
        rotateMatrix.getValues(rotateMatrixValues);
        // Brings the angle into range: -450 becomes 270, while 720 stops at 360 because the second
        // loop tests strictly greater.
        while (angle < 0) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        // The MSCALE_X slot carries the angle, and only that slot of rotateMatrixValues is passed
        // on.
        rotateMatrixValues[Matrix.MSCALE_X] = angle;

        ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        if (procedure != null) {
            // Returns true whenever a procedure is present, whether or not the step was added.
            boolean isAppendSuc = procedure.appendProcess(callback.configure(animMatrixValues, rotateMatrixValues[Matrix.MSCALE_X]));
            if (isAppendSuc) {
                procedure.ensureProcess();
            }
            return true;
        }
        return false;
    }

    /**
     * An angle of -1 marks a callback that has not been configured; after normalization
     * applyRotation never passes a negative angle.
     */
    class RotateCallback implements ImageProcessProcedure.PipelineCallback {
        float[] values = null;
        float angle = -1.0f;

        RotateCallback configure(float[] values, float angle) {
            this.values = values;
            this.angle = angle;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            WeakReference<ImageProcessProcedure> procedureRef = RotateView.this.procedureRef;
            ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
            // The cut only runs when the procedure, the pipeline, the configured values and a
            // valid current image are all present.
            if (null != procedure && pipeline != null && this.values != null && this.angle != -1.0f && BitmapUtils.isValid(pipeline.current())) {
                ImageEditProcessor.rotateCenterCut(procedure.getProcessedImage(), this.values, this.angle);
            }
        }
    }

    /**
     * 重设
     */
    public void reset() {
        angle = 0.0f;
        realAngle = 0.0f;
        mirrorState = 0;
        // loadBitmap rebuilds the bitmap and all three matrices, so visual turns and flips are
        // cleared along with the counters.
        loadBitmap();
        invalidate();
    }

    public float getMidX() {
        // Integer division before the float conversion, so a width of 1081 gives 540.
        return getWidth() / 2;
    }

    public float getMidY() {
        return getHeight() / 2;
    }

    /**
     * 得到图片放大倍数
     */
    public float getMultiple() {
        // Compares the view against the bitmap with width and height swapped, as after a quarter
        // turn: a 1080x1440 view and a 1000x800 bitmap give min(1.35, 1.44) = 1.35.
        float multipleX = (float) getWidth() / bitmapHeight;
        float multipleY = (float) getHeight() / bitmapWidth;
        return multipleX > multipleY ? multipleY : multipleX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode())
            return;
        canvas.save();
        // Clipping hides the corners of the turned image that fall outside the fixed rectangle.
        canvas.clipRect(clipRect);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        float left = clipRect.left;
        float right = clipRect.right;
        float top = clipRect.top;
        float bottom = clipRect.bottom;

        canvas.drawRect(clipRect, borderPaint);
        canvas.drawLine(left + (right - left) / 3f, top, left + (right - left) / 3f, bottom, borderPaint);
        canvas.drawLine(left + (right - left) / 3f * 2, top, left + (right - left) / 3f * 2, bottom, borderPaint);
        canvas.drawLine(left, top + (bottom - top) / 3f, right, top + (bottom - top) / 3f, borderPaint);
        canvas.drawLine(left, top + (bottom - top) / 3f * 2, right, top + (bottom - top) / 3f * 2, borderPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loading waits for a real size, because loadBitmap scales and centres the image to it.
        if (w > 0 && h > 0) {
            loadBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move turns the image by the angle from the last touch to this one, then
                // stores this touch as the next starting point.
                updateRotation(event);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:// 多点触摸松开
                // When the first finger lifts, tracking continues from the second pointer so the
                // next step does not jump.
                if (event.getActionIndex() == 0) {
                    lastX = event.getX(1);
                    lastY = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    public interface RotateListener {
        public void onRotateStart();
    }

    public void setBmpBack(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHost(Fragment fragment) {
        try {
            // If the fragment does not implement RotateListener, the failed cast is logged and
            // host keeps its previous value.
            this.host = (RotateListener) fragment;
        } catch (Exception e) {
            Debug.b(e);
        }
    }

    private WeakReference<ImageProcessProcedure> procedureRef;

    public void setImageProcessProcedureRef(WeakReference<ImageProcessProcedure> procedureRef) {
        this.procedureRef = procedureRef;
    }

    public void setMirror(int i) {
        // A flip reverses the direction of turning, so the angles are mirrored: a realAngle of 90
        // becomes 270.
        realAngle = 360 - realAngle;
        angle = -1 * angle;
        if (this.mirrorState == i) {
            this.mirrorState -= i;
        } else if (this.mirrorState == 3) {
            this.mirrorState -= i;
        } else {
            this.mirrorState += i;
        }
    }
}
