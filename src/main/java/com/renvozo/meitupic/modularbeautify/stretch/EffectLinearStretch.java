/*
 * Stretches a bitmap along one axis by cutting it into strips and growing or shrinking only the
 * weighted strips, drawing the result live and then baking it into a new bitmap. The expected
 * order is setBitmap, then setSlicePositions to cut the strips, then applyOffset as the user
 * drags. applyOffset sums each strip's pixel change into sliceOffset and invalidates the preview,
 * so onDraw lays the strips end to end. tryFit renders the same layout off-screen, records the
 * stretched strip's ratios and scale, and installs the result. refit replays the current offset
 * with listener callbacks.
 */
package com.renvozo.meitupic.modularbeautify.stretch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.renvozo.cpeffect.effect.BaseEffect;
import com.renvozo.cpeffect.effect.EffectImage;
import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.library.uxkit.util.codingUtil.TouchEventHelper.TouchState;
import com.renvozo.library.util.bitmap.BitmapUtil;

import java.util.ArrayList;

/**
 * 线性拉伸特效
 */
public class EffectLinearStretch extends BaseEffect {

    private final static String TAG = EffectLinearStretch.class.getSimpleName();

    /**
     * Checked error for bad slice setup; setSlicePositions translates the helper's entire-rect and
     * smaller-than-last errors into ERR_ENTIRE_RECT_NOT_SET and ERR_SLICE_UNAVAILABLE. Being an
     * inner class, it needs an enclosing instance to construct.
     */
    public class InvalidStretchParameterException extends Exception {

        public static final int ERR_SLICE_COUNT_INVALID = 1;
        public static final int ERR_SLICE_UNAVAILABLE = 2;
        public static final int ERR_ENTIRE_RECT_NOT_SET = 3;
        public static final int ERR_STRETCH_RECT_NOT_SET = 4;
        public static final int ERR_STRETCH_RECT_OUT_BOUND = 5;

        private int mErrorType;

        public InvalidStretchParameterException(String msg, int errorType) {
            super(msg);
            mErrorType = errorType;
        }

        public int getErrorType() {
            return mErrorType;
        }
    }

    /**
     * onSliceChanged gives each strip's on-screen rect during the first draw after refit,
     * onOffsetChanged reports the offset rewritten when the size cap is hit, and onStretchFinished
     * fires from notifyFinished.
     */
    public interface StretchListener {
        void onSliceChanged(EffectLinearStretch effect, Rect rect, int slice);
        void onOffsetChanged(EffectLinearStretch effect, float offset);
        void onStretchFinished(EffectLinearStretch effect);
    }

    // 片段拉伸方向，2为竖直方向
    private int orientation = 2;

    /**
     * Number of strips, fixed at construction; both slices and the helper are sized from it.
     */
    private int sliceCount;
    /**
     * Indices of strips that get weight 1.0; all other strips get weight 0 and keep their length.
     */
    private ArrayList<Integer> selectedSlices;
    /**
     * Cuts the full bitmap rect into strip rects in bitmap pixels; setBitmap re-bounds it, which
     * drops its strips.
     */
    private RectSliceHelper sliceHelper;
    /**
     * One StretchSlice per strip, holding its source rect and weight; index order is drawing
     * order.
     */
    private ArrayList<StretchSlice> slices;

    // 是否开启拉伸
    private boolean active = false;
    // 是否已保存
    private boolean saved = false;
    // 是否需要在下次绘制时通知切片位置
    private boolean refitPending = false;
    // 切片头部在原始位图的位置比例
    private float startRatio = 0f;
    // 切片尾部在原始位图的位置比例
    private float endRatio = 0f;
    // 拉伸比例
    private float scale = 0f;
    // 拉伸偏移量
    private float offset = 0f;

    // 拉伸后总长度的变化量
    private int sliceOffset = 0;

    // 拉伸时允许的最大高度
    private int maxHeight = -1;
    /**
     * Width counterpart of maxHeight, read only for horizontal stretches; -1 means no cap.
     */
    private int maxWidth = -1;
    // 拉伸时允许的最大区域，-1表示不限制
    private int bottomLimit = -1;
    /**
     * Right-edge clamp for horizontal drawing, with -1 meaning unclamped.
     */
    private int rightLimit = -1;
    // 最后一次绘制的切片尾部位置
    private int lastBottom = -1;
    /**
     * Right end of the strip row from the last horizontal draw.
     */
    private int lastRight = -1;
    // 是否达到了图片允许拉伸的最大尺寸
    private boolean limitReached = false;
    // 切片是否被压缩至零长度
    private boolean clamped = false;
    /**
     * Set by refit once the cap has been hit, so later refit calls stop replaying the offset;
     * cleared when applyOffset finds the length back under the cap.
     */
    private boolean settled = false;
    private boolean collapsed = false;

    private StretchListener listener;
    // 是否显示原图（对比）
    private boolean showOriginal = false;

    /**
     * The height cap defaults to the preview's current height, so a vertical stretch can't grow
     * the image past that many pixels. setBitmap and setSlicePositions still have to run before
     * any stretch has strips to draw.
     */
    public EffectLinearStretch(CompoundEffectPreview view, int orientation, int slices, int selectedSlice) {
        super(view);
        sliceCount = slices;
        this.selectedSlices = new ArrayList<>(1);
        this.selectedSlices.add(selectedSlice);
        this.orientation = orientation;
        maxHeight = view.getHeight();
        initSliceHelper();
        initSlices();

        reset();
    }

    /**
     * Lays strips top to bottom, each drawn from its source rect into a destination of its
     * stretched height. Each strip starts where the previous one ended, so the whole column moves
     * as one.
     */
    private void drawVerticalSlices(Canvas canvas) {
        int left = (int) imageX;
        // Shifting up by half the total change keeps the column centred: a 200 px growth starts
        // drawing 100 px above imageY and ends 100 px below the original bottom.
        int top = (int) imageY - sliceOffset/2;
        int bottom = 0;
        int right = 0;
        for (int i = 0; i < sliceCount; i++) {
            StretchSlice slice = slices.get(i);
            Rect rSrc = slice.getBounds();
            Rect rDst = slice.getSliceRect(offset);
            bottom = rDst.height() + top;
            right = rDst.width();
            // Clamp the bottom position to bottomLimit
            if (bottomLimit != -1 && bottom > bottomLimit) {
                bottom = bottomLimit;
            }
            rDst = new Rect(left, top, left + right, bottom);
            // Only while a refit is pending, so listeners get the view-space rects once rather
            // than on every frame.
            if (refitPending && listener != null) {
                listener.onSliceChanged(this, rDst, i);
            }
            if (canvas != null) {
                canvas.drawBitmap(bitmap, rSrc, rDst, paint);
            } else {
                Log.d(TAG, "Canvas is null.");
            }
            top = rDst.bottom;
        }
        // Recorded for getLastBottom: the lower edge of the last strip drawn.
        lastBottom = top;
    }

    /**
     * Same layout as the vertical case, but strips run left to right and the row is shifted left
     * by half of sliceOffset.
     */
    private void drawHorizontalSlices(Canvas canvas) {
        int top = (int) imageY;
        int left = (int) imageX - sliceOffset/2;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < sliceCount; i++) {
            StretchSlice slice = slices.get(i);
            Rect rSrc = slice.getBounds();
            Rect rDst = slice.getSliceRect(offset);
            right = rDst.width() + left;
            if (rightLimit != -1 && right > rightLimit) {
                right = rightLimit;
            }
            bottom = rDst.height() + top;
            rDst = new Rect(left, top, right, bottom);
            if (refitPending && listener != null) {
                listener.onSliceChanged(this, rDst, i);
            }
            if (canvas != null) {
                canvas.drawBitmap(bitmap, rSrc, rDst, paint);
            } else {
                Log.e(TAG, "Canvas is null.");
            }
            left = rDst.right;
        }
        lastRight = left;
    }

    private void initSliceHelper() {
        sliceHelper = new RectSliceHelper(sliceCount, true);
    }

    private void initSlices() {
        slices = new ArrayList<>(sliceCount);
        for (int i = 0; i < sliceCount; i++) {
            // Weight 1.0 marks a stretched strip and 0.0 a fixed one; toOffset multiplies by this
            // weight, so fixed strips contribute no change.
            slices.add(new StretchSlice(orientation, selectedSlices.contains(i) ? 1.0f : 0.0f));
        }
    }

    /**
     * Renders the vertical layout into a new bitmap at bitmap coordinates, starting at y = 0 with
     * no centring shift, and measures the stretched strip. Example: height 1000 cut at 300 and
     * 500, middle strip weighted, offset 100, gives a 1100 px output, startRatio 0.3, endRatio 0.5
     * and scale 300 / 200 = 1.5.
     */
    private boolean fitVertical() {
        int firstTop = 0;
        // 拉伸后切片可用的最大高度
        int canvasHeight = bottomLimit - (int) imageY - sliceOffset/2;

        // Sized to the original length plus sliceOffset, the total change computed by applyOffset.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + sliceOffset, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int lastBottomOrig = 0;
        int top2Orig = 0;
        int bottom2Orig = 0;
        int top2 = 0;
        int bottom2 = 0;
        int top = 0;
        for (int i = 0; i < sliceCount; i++) {
            StretchSlice slice = slices.get(i);
            Rect rSrc = slice.getBounds();
            Rect rOrig = slice.getSliceRect(offset);
            int bottom = rOrig.height() + top;
            int left = rOrig.left;
            int right = left + rOrig.width();
            // Clamp the bottom position to the available height
            if (bottomLimit != -1 && bottom > canvasHeight) {
                bottom = canvasHeight;
            }
            Rect rDst = new Rect(left, top, right, bottom);
            if (i == 0) {
                firstTop = rSrc.top;
            }
            // Remembers the last weighted strip's source and stretched extents; with no weighted
            // strip these all stay 0.
            if (slices.get(i).getScale() > 0) {
                top2Orig = rSrc.top;
                bottom2Orig = rSrc.bottom;
                top2 = rOrig.top;
                bottom2 = rOrig.bottom;
            }
            canvas.drawBitmap(bitmap, rSrc, rDst, paint);
            lastBottomOrig = rSrc.bottom;
            top = rDst.bottom;
        }
        int totalLength = lastBottomOrig - firstTop;
        float startRatio = (float) top2Orig / totalLength;
        float endRatio = (float) bottom2Orig / totalLength;
        float scale = (float) (bottom2 - top2) / (bottom2Orig - top2Orig);
        // Marked saved and inactive even when the check below rejects the result, so tryFit
        // returns false until applyOffset runs again.
        saved = true;
        active = false;
        Log.d(TAG, "Save:  end ratio: " + endRatio + " start ratio: " + startRatio + " scale: " + scale);
        // startRatio < endRatio rejects the case where no weighted strip was found, since both
        // ratios are then 0; a zero-length weighted strip also gives equal ratios.
        if (endRatio <= 1.0f && startRatio <= 1.0f && startRatio < endRatio && scale >= 0.0f) {
            this.startRatio = (float) top2Orig / totalLength;
            this.endRatio = (float) bottom2Orig / totalLength;
            this.scale = (float) (bottom2 - top2) / (bottom2Orig - top2Orig);
            Log.d(TAG, "Fit bitmap");
            // Padding is adjusted with the current sliceOffset before setBitmap sets it back to 0,
            // so these two lines must stay in this order.
            preview.setMinimalVerticalPadding(preview.getMinimalVerticalPadding() - sliceOffset / 2);
            // Installs the output as the new image and re-bounds the helper, which drops the cut
            // strips; setSlicePositions has to run again before the next stretch.
            setBitmap(output);
            return true;
        }
        Log.d(TAG, "Not  Fit bitmap");
        return false;
    }

    /**
     * Horizontal twin of fitVertical: strips are laid left to right from x = 0 into a bitmap
     * widened by sliceOffset, each keeping its own top.
     */
    private boolean fitHorizontal() {
        int firstLeft = 0;
        int lastRightOrig = 0;
        int left2Orig = 0;
        int right2Orig = 0;
        int left2 = 0;
        int right2 = 0;
        int left = 0;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + sliceOffset, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int i = 0;
        while (i < sliceCount) {
            StretchSlice slice = slices.get(i);
            Rect rSrc = slice.getBounds();
            Rect rOrig = slice.getSliceRect(offset);
            Rect rDst = new Rect(left, rOrig.top, left + rOrig.width(), rOrig.top + rOrig.height());
            if (i == 0) {
                firstLeft = rSrc.left;
            }
            if (slices.get(i).getScale() > 0.0f) {
                left2Orig = rSrc.left;
                right2Orig = rSrc.right;
                left2 = rOrig.left;
                right2 = rOrig.right;
            }
            canvas.drawBitmap(bitmap, rSrc, rDst, paint);
            lastRightOrig = rSrc.right;
            left = rDst.right;
            i++;
        }
        int totalLength = lastRightOrig - firstLeft;
        float startRatio = ((float) left2Orig) / totalLength;
        float endRatio = ((float) right2Orig) / totalLength;
        float scale = ((float) (right2 - left2)) / (right2Orig - left2Orig);
        saved = true;
        active = false;
        // Like the vertical check, the end ratio may reach 1.0, so a stretched slice ending at
        // the right edge is accepted.
        if (endRatio <= 1.0f && startRatio < 1.0f && startRatio < endRatio && scale >= 0.0f) {
            this.startRatio = ((float) left2Orig) / totalLength;
            this.endRatio = ((float) right2Orig) / totalLength;
            this.scale = ((float) (right2 - left2)) / (right2Orig - left2Orig);
            preview.setMinimalHorizontalPadding(preview.getMinimalHorizontalPadding() - sliceOffset / 2);
            setBitmap(output);
            return true;
        }
        return false;
    }

    /**
     * Turns a stretch amount into per-strip pixel changes, totals them into sliceOffset and
     * redraws; returns at once without a valid bitmap. Example: one strip weighted 1 and offset 50
     * gives sliceOffset 50; offset -60 on a 40 px strip is limited to -40.
     */
    public void applyOffset(float value) {
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            return;
        }

        boolean vertical = orientation == 2;

        offset = value;
        active = true;
        sliceOffset = 0;

        for (int i = 0; i < sliceCount; i++) {
            // Truncated weight times offset, so an unweighted strip gives 0.
            int delta = slices.get(i).toOffset(offset);
            int length = vertical ? sliceHelper.getSlice(i).height() : sliceHelper.getSlice(i).width();
            // 压缩量超过切片自身长度时，切片被压缩至零长度
            if (delta <= length * -1 && delta != 0) {
                sliceOffset += -length;
                clamped = true;
                collapsed = true;
            } else {
                clamped = false;
                collapsed = false;
                sliceOffset += delta;
            }
        }

        int lastSliceLength = vertical ? bitmap.getHeight() : bitmap.getWidth();
        // Expected stretched length along the axis, compared against the cap below.
        int totalLength = sliceOffset + lastSliceLength;
        boolean limited = vertical ? maxHeight != -1 : maxWidth != -1;

        if (limited) {
            // 检测是否达到限制
            if (totalLength >= (vertical ? maxHeight : maxWidth)) {
                limitReached = true;

                // Pins the total change so the stretched length equals the cap exactly.
                sliceOffset = vertical ? maxHeight - (bitmap.getHeight()) : maxWidth - bitmap.getWidth();
                int lastSlice = 0;
                float totalScale = 0;
                for (int i = 0; i < sliceCount; i++) {
                    float scale = slices.get(i).getScale();
                    if (scale != 0) {
                        lastSlice = i;
                    }
                    totalScale += scale;
                }
                // Shares the pinned change by weight and converts it back to an offset for the
                // last weighted strip. Example: cap 1200, height 1000, one strip weighted 1,
                // offset 300: length 1300 hits the cap, sliceOffset becomes 200 and offset becomes
                // 200.
                float pixelOffset = slices.get(lastSlice).getScale() * sliceOffset / totalScale;
                offset = slices.get(lastSlice).toRatio((int)pixelOffset);
                // Lets the caller move its control back to the pinned offset.
                if (listener != null) {
                    listener.onOffsetChanged(this, offset);
                }
            } else {
                limitReached = false;
                // Dropping back under the cap clears settled, so refit may replay the offset
                // again.
                settled = false;
            }
        }

        // invalidate belongs on the UI thread and leads to onDraw, which uses the sliceOffset
        // computed here; postRedraw offers postInvalidate instead.
        preview.invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Cuts the current bitmap at two positions along the axis, in bitmap pixels, and copies the
     * resulting strips into slices. setBitmap must run first, since it supplies the helper's
     * bounds.
     */
    public void setSlicePositions(int pos1, int pos2) throws InvalidStretchParameterException {
        sliceHelper.clear();
        try {
            sliceHelper.addSlicePosition(pos1);
            sliceHelper.addSlicePosition(pos2);
        } catch (RectSliceHelper.InvalidSliceParameterException ex) {
            switch (ex.getErrorType()) {
                case RectSliceHelper.InvalidSliceParameterException.ERR_ENTIRE_RECT_NOT_SET:
                    throw new InvalidStretchParameterException("Entire rect has not been set for preview stretch rect.",
                            InvalidStretchParameterException.ERR_ENTIRE_RECT_NOT_SET);
                case RectSliceHelper.InvalidSliceParameterException.ERR_SLICE_POS_SMALLER_THAN_LAST:
                    throw new InvalidStretchParameterException("Second slice position must not be smaller than first slice position.",
                            InvalidStretchParameterException.ERR_SLICE_UNAVAILABLE);
            }
        }

        // Bounds are copied only once the helper holds every strip, so a partial cut leaves each
        // slice with its previous bounds.
        if (sliceHelper.isComplete()) {
            for (int i = 0; i < sliceCount; i++) {
                slices.get(i).setBounds(sliceHelper.getSlice(i));
            }
        }
    }

    /**
     * Null or recycled bitmaps are ignored and keep the current image. A new image clears
     * sliceOffset and re-bounds the helper to the full bitmap, discarding earlier cuts.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        super.setImage(bitmap);
        sliceOffset = 0;
        sliceHelper.setBounds(new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()));
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public void setListener(StretchListener l) {
        listener = l;
    }

    public boolean onPreDraw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev, TouchState state) {
        return false;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        // Returns false without drawing while no stretch is in progress or the original is being
        // compared.
        if (!active || showOriginal) {
            return false;
        }

        boolean vertical = orientation == 2;

        if (vertical) {
            drawVerticalSlices(canvas);
        } else {
            drawHorizontalSlices(canvas);
        }

        // Cleared after one full pass, so onSliceChanged fires for a single frame per refit.
        if (refitPending) {
            refitPending = false;
        }

        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev, TouchState state) {
        return false;
    }

    @Override
    protected EffectImage createEffectImage(Bitmap bitmap) {
        return createDefaultImage(bitmap);
    }

    @Override
    public boolean onTouchUp(MotionEvent ev, TouchState state) {
        return false;
    }

    @Override
    public boolean onTouchPointerDown(MotionEvent ev, TouchState state) {
        return false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean onTouchPointerUp(MotionEvent ev, TouchState state) {
        return false;
    }

    public int getSliceOffset() {
        return sliceOffset;
    }

    /**
     * Clears stretch state and saved results but keeps the bitmap, sliceOffset and slice bounds.
     */
    public void reset() {
        active = false;
        saved = false;
        refitPending = false;
        startRatio = 0f;
        endRatio = 0f;
        scale = 0f;
        offset = 0f;
        limitReached = false;
        settled = false;
        clamped = false;
        collapsed = false;
    }

    /**
     * Stays -1 until a vertical draw has run.
     */
    public int getLastBottom() {
        return lastBottom;
    }

    public float getStartRatio() {
        return startRatio;
    }

    public float getEndRatio() {
        return endRatio;
    }

    public float getScale() {
        return scale;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isLimitReached() {
        return limitReached;
    }

    /**
     * Bakes the stretch only if applyOffset has run since the last fit or reset; returns whether
     * the result was accepted.
     */
    public boolean tryFit() {
        if (!active) {
            return false;
        }

        if (orientation == 2) {
        	return fitVertical();
        } else {
        	return fitHorizontal();
        }
    }

    public void notifyFinished() {
        if (listener != null) {
            listener.onStretchFinished(this);
        }
    }

    /**
     * Replays the current offset with refitPending set, so the next draw reports strip rects. Once
     * the cap is reached, the first refit sets settled and later calls are skipped until
     * applyOffset falls back under the cap.
     */
    public void refit() {
        if (!limitReached || !settled) {
            refitPending = true;
            applyOffset(offset);
            if (limitReached) {
                settled = true;
            }
        }
    }

    /**
     * postInvalidate, unlike invalidate, may be called off the UI thread.
     */
    public void postRedraw() {
        preview.postInvalidate();
    }
}
