/*
 * An ImageView for ad images that can hold a bitmap-load callback and swallows taps in one corner.
 * The callback set through setLoadBitmapCallback is dropped when the view leaves the window.
 * onTouchEvent consumes an ACTION_DOWN in the top-left region only when the view carries the
 * mtb_main_image_icon id; every other event goes to the normal ImageView handling.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

import java.net.URL;

public class PhotoView extends ImageView implements BitmapTarget {
    private static final boolean DEBUG = LogUtils.isEnabled;
    @Nullable
    private URL url;
    private LoadBitmapCallback loadBitmapCallback;
    private boolean clickBlocked = false;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get real time Height
     *
     * @return Target height
     */
    public int getTargetHeight() {
        // The current laid-out height, which is 0 until the first layout pass.
        return getHeight();
    }

    /**
     * Get Real time Width
     *
     * @return Target width
     */
    public int getTargetWidth() {
        // The current laid-out width, which is 0 until the first layout pass.
        return getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing the callback on detach stops a detached view from holding on to it.
        this.loadBitmapCallback = null;
    }

    public int getState() {
        return -1;
    }

    public void setState(int STATE) {
        throw new RuntimeException();
    }

    /**
     * Get Remote resource URL
     *
     * @return URL
     */
    public URL getUrl() {
        return url;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The region covers x under 30dp and y under 15dp in view coordinates. Returning true
        // consumes the down event, so a press that starts there produces no click.
        if ((AdResources.IdRes2.mtb_main_image_icon == getId()) &&
                (event.getAction() == MotionEvent.ACTION_DOWN) &&
                (event.getX() < ScreenUtils.dpToPx(getContext(), 30.0F)) && (event.getY() < ScreenUtils.dpToPx(getContext(), 15.0F))) {
            if (DEBUG) LogUtils.d("PhotoView", "you disable click.");
            return true;
        } else {
            if (DEBUG) {
                LogUtils.d("PhotoView", "you enable click.");
            }
            // Events outside that corner, or on a view without that id, get normal ImageView
            // handling, including clicks.
            return super.onTouchEvent(event);
        }

    }

    public void setLoadBitmapCallback(LoadBitmapCallback loadBitmapCallback) {
        this.loadBitmapCallback = loadBitmapCallback;
    }

}
