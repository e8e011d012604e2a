/*
 * Shows the selected cover frame as a square, center-cropped image with a thin translucent border,
 * and converts between the tile's center x and a video time. It pulls its position, the parent
 * width, the video length and the frame bitmap from its ThumbHost. setHost must come before
 * drawing, because the border paint is built there from the host density.
 */
package com.renvozo.app.video.cover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;

class CoverPreview extends ImageView {

    protected interface ThumbHost {
        Bitmap getFrame(int frame);

        void onFrameLoading();

        void onFrameLoaded(Bitmap bitmap);

        int getCurTopViewPosition();

        float getDensity();

        int getParentWidth();

        int getVideoLen();
    }

    /**
     * 描边
     */
    private Paint paint;
    /**
     * 视图宽
     */
    private int viewWidth;
    /**
     * 视图高
     */
    private int viewHeight;
    /**
     * Set when a load starts and cleared once its frame is shown; refreshIfIdle reads it to skip
     * new loads during a drag.
     */
    private volatile boolean loading = false;
    /**
     * Records a load requested before the view had a width; onSizeChanged then runs it.
     */
    private boolean pendingLoad = false;
    private ThumbHost host;
    /**
     * Bound to the looper of the thread that constructs the view, and used to bring the loaded
     * frame back to that thread.
     */
    private Handler handler = new Handler();

    public CoverPreview(Context context) {
        super(context);
    }

    /**
     * Keeps a center x at least half the tile width inside the parent. For example, a 156 px tile
     * in a 1080 px parent is clamped to 78..1002.
     */
    public int clampX(int x) {
        int halfWidth = viewWidth / 2;
        if (x <= halfWidth) {
            x = halfWidth;
        } else if (x >= host.getParentWidth() - halfWidth) {
            x = host.getParentWidth() - halfWidth;
        }
        return x;
    }

    public void loadFrame() {
        if (viewWidth <= 0) {
            pendingLoad = true;
        } else {
            loading = true;
            host.onFrameLoading();
            // The host position is read when the task runs, not when loadFrame is called, so a
            // load started mid-drag fetches the latest position.
            TaskExecutor.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    final int topPosition = host.getCurTopViewPosition();
                    int curFrame = positionToTime(topPosition);
                    final Bitmap frame = host.getFrame(curFrame);

                    // If the executor ran the task on the main thread, the frame is shown directly
                    // instead of being posted.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        showFrame(frame);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showFrame(frame);
                            }
                        });
                    }
                }
            });
        }
    }

    private void showFrame(Bitmap frame) {
        setImageBitmap(frame);
        host.onFrameLoaded(frame);
        loading = false;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(BaseApplication.getApplication().getResources().getColor(R.color.white30));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(host.getDensity() * 2);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setHost(ThumbHost host) {
        this.host = host;
        initPaint();
    }

    /**
     * Maps the clamped center linearly onto 0..videoLen. For example, parent 1080, tile 156 and
     * center 540 give (540-78)*len/924 = len/2.
     */
    public int positionToTime(int position) {
        position = clampX(position);
        return (int)((float)((position - viewWidth / 2) * host.getVideoLen()) / (host.getParentWidth() - viewWidth));
    }

    public void refreshIfIdle() {
        if (!loading) {
            loadFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outlines the view's bounds with the stroke built in initPaint.
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (pendingLoad) {
            pendingLoad = false;
            loadFrame();
        }
    }

}
