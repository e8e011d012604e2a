/*
 * Covers the image with a mask color everywhere except the face rectangles, draws a nine-patch
 * frame around each face, and lets the user pick one face by tapping. The face map is a
 * SparseArray keyed by face index. onDraw rebuilds a clip path from its rectangles on every frame,
 * while touch handling picks the first rectangle that contains the press. A pick counts only when
 * the finger also lifts inside that same rectangle; the listener is then called and touches are
 * ignored until setFaceMap supplies a new map.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 人脸遮罩控件，绘制人脸框以外区域的遮罩以及可选人脸框，并处理点击时选择人脸的逻辑。
 */
public class MaskFaceView extends View {
    /**
     * The frame draw methods only draw when they are asked for this layer.
     */
    private final int defaultLayer = 1;//绘制人脸框所在的层次
    private Bitmap chooseFrame;   //可选人脸框
    private Bitmap chosenFrame;   //已选人脸框
    private float frameMargin;
    private float cornerRadius = 0;
    private Paint framePaint;
    private Paint borderPaint;
    private RectF selectedRect = new RectF();
    /**
     * Key in faceRects of the face last pressed; -1 until a press lands on a face.
     */
    private int selectedIndex = -1; //选择的人脸索引
    /**
     * Cleared after a selection is reported and set again by setFaceMap.
     */
    private boolean touchEnabled = true; //是否允许选择人脸
    private FaceSelectListener selectListener; //人脸选择监听器
    private SparseArray<RectF> faceRects = new SparseArray<RectF>(); //人脸绘制区域map
    private FaceType faceType = FaceType.IDENTIFY;
    private Path clipPath = new Path(); //镂空区域

    public MaskFaceView(Context context) {
        super(context);
        initView();
    }

    public MaskFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaskFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        try {
            // Asks for software rendering; any failure is printed and construction continues.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        setBackgroundColor(Color.TRANSPARENT);

        // Both frames are drawn as nine-patches so they can stretch to any face rectangle.
        chooseFrame = BitmapFactory.decodeResource(getResources(), R.drawable.meitu_beauty__bg_choose_face_frame);
        chosenFrame = BitmapFactory.decodeResource(getResources(), R.drawable.meitu_beauty__bg_choosed_face_frame);
        float strokeWidth = DensityUtils.dip2px(getContext(), 1.5f);
        float intervals = DensityUtils.dip2px(getContext(), 4);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(getResources().getColor(R.color.meitu_beauty__white50));
        DashPathEffect effect = new DashPathEffect(new float[]{intervals, intervals, intervals, intervals}, 1);
        borderPaint.setPathEffect(effect);

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setFilterBitmap(true);

        cornerRadius = DensityUtils.dip2px(getContext(), 4);
        frameMargin = DensityUtils.dip2px(getContext(), 11);
    }

    /**
     * 绘制可选人脸框
     *
     * @param layer     绘制层次
     * @param drawRectF 绘制区域
     */
    public void drawChooseFrame(Canvas canvas, int layer, RectF drawRectF) {
        // Draws into a copy of the given bounds rather than passing the caller's rectangle to
        // NinePatch.draw.
        RectF drawRect = new RectF();
        drawRect.left = drawRectF.left;
        drawRect.top = drawRectF.top;
        drawRect.bottom = drawRectF.bottom;
        drawRect.right = drawRectF.right;
        if (layer == defaultLayer && BitmapUtil.isBitmapValid(chooseFrame)  ) {
            final NinePatch ninePatch = new NinePatch(chooseFrame, chooseFrame.getNinePatchChunk(), null);
            ninePatch.setPaint(framePaint);
            ninePatch.draw(canvas, drawRect);
        }
    }

    /**
     * Scans in SparseArray order, which is ascending key, and keeps the first rectangle containing
     * the point, storing that rectangle instance and its key. A miss returns false and leaves the
     * previous choice in place.
     */
    public boolean selectFaceAt(float x, float y) { //根据人脸区域选择人脸
        if (null != faceRects && faceRects.size() > 0) {
            int rectSize = faceRects.size();
            for (int i = 0; i < rectSize; i++) {
                RectF faceRect = faceRects.valueAt(i);
                int faceIndex = faceRects.keyAt(i);
                if (null != faceRect && faceRect.contains(x, y)) {
                    selectedRect = faceRect;
                    selectedIndex = faceIndex;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 绘制已选人脸框
     */
    public void drawChosenFrame(Canvas canvas, int layer, RectF drawRectF) {
        RectF drawRect = new RectF();
        drawRect.left = drawRectF.left;
        drawRect.top = drawRectF.top;
        drawRect.bottom = drawRectF.bottom;
        drawRect.right = drawRectF.right;
        if (layer == defaultLayer && BitmapUtil.isBitmapValid(chosenFrame) ) {
            final NinePatch ninePatch = new NinePatch(chosenFrame, chosenFrame.getNinePatchChunk(), null);
            ninePatch.setPaint(framePaint);
            ninePatch.draw(canvas, drawRect);
        }
    }

    public SparseArray<RectF> getFaceMap() {
        return faceRects;
    }

    @Override
    protected void onDraw(Canvas canvas) {//onDraw重绘图像方法
        // The hole path is rebuilt on every draw so it matches the current face map.
        clipPath.reset();

        if (null != faceRects && faceRects.size() > 0) {
            int size = faceRects.size();
            for (int i = 0; i < size; i++) {
                RectF faceRectF = faceRects.valueAt(i);
                if (faceRectF != null) {
                    clipPath.addRect(faceRectF, Path.Direction.CW);
                }
            }

            canvas.save();
            // The DIFFERENCE clip leaves the face rectangles out, so the mask color fills only
            // their surroundings; save and restore keep the clip from affecting the frames drawn
            // next.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawColor(getResources().getColor(R.color.meitu_beauty__face_detect_bc));//人脸区域以外的遮罩颜色
            canvas.restore();

            int size1 = faceRects.size();
            for (int i = 0; i < size1; i++) {
                RectF faceRectF = faceRects.valueAt(i);
                if (faceRectF != null) {
                    // Highlighting compares the loop position with FaceInfoManager's face index,
                    // not with the SparseArray key.
                    if (i == FaceInfoManager.getInstance().getFaceIndex()) {
                        drawChosenFrame(canvas, defaultLayer, faceRectF);//画加粗图
                    } else {
                        drawChooseFrame(canvas, defaultLayer, faceRectF);//画细圈
                    }
                }
            }
        }
        super.onDraw(canvas);


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {//onTouchEvent点击方法
        if (touchEnabled) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectFaceAt(x, y)) {
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Fires only when the release is inside the rectangle chosen on press. An
                    // empty selectedRect contains no point, so a release without an earlier hit
                    // does nothing.
                    if (null != selectedRect && selectedRect.contains(x, y) && selectListener != null) {
                        selectListener.onFaceSelected(selectedIndex, faceType);
                        touchEnabled = false;
                    }
                    break;
            }
        }
        // Returns true even when selection is disabled, so this view keeps consuming the touches.
        return true;
    }


    /**
     * Re-enables selection and clears the pressed rectangle but keeps selectedIndex. The map is
     * stored by reference, so getFaceMap returns this same instance.
     */
    public void setFaceMap(SparseArray<RectF> faceRects) {
        touchEnabled = true;
        selectedRect = new RectF();
        this.faceRects = faceRects;
        invalidate();
    }

    /**
     * Null is ignored, leaving the previous type (IDENTIFY by default) in place.
     */
    public void setFaceType(FaceType faceType) {
        if (null != faceType) {
            this.faceType = faceType;
        }
    }


    public void setSelectFaceListener(FaceSelectListener listener) {
        this.selectListener = listener;
    }

    public enum FaceType {
        SELECT,
        IDENTIFY,
        ADJUST
    }

    public interface FaceSelectListener {
        /**
         * index is the face-map key of the face released on.
         */
        void onFaceSelected(int index, FaceType faceType);
    }
}
