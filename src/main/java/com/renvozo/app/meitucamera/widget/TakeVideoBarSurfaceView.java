/*
 * Hosts a TakeVideoBarView that is not added to any view hierarchy here: surfaceChanged measures
 * and lays it out to the surface size, and a background thread then paints it every 20 ms. Section
 * and duration calls are forwarded to that view unchanged, so callers write its state while the
 * draw thread reads it. The draw thread lives with the surface: surfaceChanged starts it once, and
 * surfaceDestroyed clears, interrupts and joins it.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The video section bar on a SurfaceView placed on top of the preview (TakeVideoBar uses it on
 * every API level but 18). The sections, time and cursor are kept by a {@link TakeVideoBarView}
 * sized to this surface, which a draw thread paints onto the surface's canvas.
 */
public class TakeVideoBarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * A 20 ms sleep between frames caps the redraw rate at about 50 frames per second.
     */
    private static final int REFRESH_INTERVAL = 20;

    private final TakeVideoBarView bar;
    /**
     * The field is volatile so that the draw thread sees the null or replacement written by
     * surfaceDestroyed on another thread.
     */
    private volatile Thread drawThread;

    public TakeVideoBarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new TakeVideoBarView(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        // Exact specs force the bar to the surface size because it has no parent to size it; for
        // example, a 1080 by 12 surface lays it out at (0, 0, 1080, 12).
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        // Later size changes only lay the bar out again, and the running thread keeps drawing it
        // at the new size.
        if (drawThread != null) {
            return;
        }
        drawThread = new Thread("DrawProcessBarThread") {
            @Override
            public void run() {
                // This identity check ends the loop once surfaceDestroyed has cleared the field,
                // even if the interrupt landed outside sleep.
                while (drawThread == this) {
                    Canvas canvas = holder.lockCanvas();
                    // lockCanvas can return null while the surface is not ready; that frame is
                    // skipped and tried again after the sleep.
                    if (canvas != null) {
                        // The canvas is cleared to transparent each frame so that the preview
                        // beneath shows through and earlier frames leave no trace.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        bar.draw(canvas);
                        holder.unlockCanvasAndPost(canvas);
                    }
                    try {
                        sleep(REFRESH_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The field is cleared before the interrupt so the loop check fails too. Joining blocks
        // until the thread has posted its last canvas, so nothing draws after this callback
        // returns.
        Thread thread = drawThread;
        drawThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * This and every method below pass straight through to bar; the next frame the draw thread
     * paints shows the change.
     */
    public void startSection() {
        bar.startSection();
    }

    public void addRecordedDuration(long duration) {
        bar.addRecordedDuration(duration);
    }

    public void restoreSections(ArrayList<Long> sections) {
        bar.restoreSections(sections);
    }

    public void endSection() {
        bar.endSection();
    }

    public void deleteSection() {
        bar.deleteSection();
    }

    public void reset() {
        bar.reset();
    }

    public long getCurrentVideoDuration() {
        return bar.getCurrentVideoDuration();
    }

    public int getCurrentVideoSectionCount() {
        return bar.getCurrentVideoSectionCount();
    }

    public float getCursorPos() {
        return bar.getCursorPos();
    }

    public float getLeastTakedTimeWidth() {
        return bar.getLeastTakedTimeWidth();
    }

    public long getRemainDuration() {
        return bar.getRemainDuration();
    }

    public List<Long> getSelectionList() {
        return bar.getSelectionList();
    }

    public int getTakedTimeArrayLength() {
        return bar.getTakedTimeArrayLength();
    }

    public void setDeleingState(boolean deleting) {
        bar.setDeleingState(deleting);
    }

    public void setITakeController(TakeVideoBar.TakeVideoController controller) {
        bar.setITakeController(controller);
    }

    public void setNeedToDrawLimitLine(boolean drawLimitLine) {
        bar.setNeedToDrawLimitLine(drawLimitLine);
    }

    public void setTotalTime(int seconds) {
        bar.setTotalTime(seconds);
    }
}
