/*
 * An overlay that draws, for each face rectangle it receives, corner brackets and a centre cross.
 * onFaceRectsDetected stores the list and posts a redraw, and onDraw walks the stored list. The
 * rectangles are drawn as given, with no coordinate mapping.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;

import java.util.List;

/**
 * <pre>
 * 绘制人脸检测框
 * </pre>
 *
 */
public class FaceView extends View implements FaceDetectionManager.FaceRectListener {

    // debug
    private static final String TAG = FaceView.class.getSimpleName();

    // 数据
    private List<Rect> faces;

    // 笔
    private Paint paint;

    /***********************
     * CONSTRUCTOR
     ***********************/

    public FaceView(Context context) {
        // The Paint is created only in the three-argument constructor, which this reaches through
        // this(...) before its own initPaint call.
        this(context, null);
        initPaint();
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public FaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint();
    }

    private void initPaint() {
        // 0xffffff has zero alpha, so the next line must raise alpha to full to get opaque white.
        paint.setColor(0xffffff);
        paint.setAlpha(0xff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /***********************
     * FACE DETECT CALLBACK
     ***********************/

    @Override
    public void onFaceRectsDetected(List<Rect> rects) {
        // Keeps the caller's list as given, and null clears the marks on the next draw.
        // postInvalidate lets this run off the UI thread.
        faces = rects;
        postInvalidate();
    }

    /***********************
     * DRAW
     ***********************/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (faces != null) {
            for (Rect r : faces) {
                // ensure rect to draw
                RectF rf = new RectF(r.left, r.top, r.right, r.bottom);
                // length of angle-twig
                int l = Math.max(10, Math.min(30, (int) rf.width() / 10));
                // left-top
                canvas.drawLine(rf.left, rf.top, rf.left + l, rf.top, paint);
                canvas.drawLine(rf.left, rf.top, rf.left, rf.top + l, paint);
                // right-top
                canvas.drawLine(rf.right, rf.top, rf.right - l, rf.top, paint);
                canvas.drawLine(rf.right, rf.top, rf.right, rf.top + l, paint);
                // left-bottom
                canvas.drawLine(rf.left, rf.bottom, rf.left + l, rf.bottom, paint);
                canvas.drawLine(rf.left, rf.bottom, rf.left, rf.bottom - l, paint);
                // right-bottom
                canvas.drawLine(rf.right, rf.bottom, rf.right - l, rf.bottom, paint);
                canvas.drawLine(rf.right, rf.bottom, rf.right, rf.bottom - l, paint);
                // center point
                int x = (int) rf.centerX();
                int y = (int) rf.centerY();
                canvas.drawLine(x - l, y, x + l, y, paint);
                canvas.drawLine(x, y - l, x, y + l, paint);
            }
        }

    }

}
