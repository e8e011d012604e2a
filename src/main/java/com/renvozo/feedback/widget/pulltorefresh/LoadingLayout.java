/*
 * Hosts one centred 40dp icon and forwards the refresh container's state changes and pull progress
 * to abstract hooks that a subclass implements. The public final methods map one to one onto these
 * hooks, so all behaviour lives in the subclass. mode and scrollDirection are fixed at
 * construction.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Orientation;

/**
 * The header (or footer) shown while the list is pulled: an icon that the subclass animates from
 * the pull progress and while refreshing.
 */
@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout {
    protected static final Interpolator interpolator = new LinearInterpolator();

    protected final ImageView imageView;
    protected final Mode mode;
    protected final Orientation scrollDirection;

    public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
        imageView = new ImageView(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
        // getDefaultDrawableResId and onDrawableChanged are called from this base constructor.
        // Their subclass implementations therefore run before the subclass's own field
        // initializers and constructor body.
        Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        imageView.setImageDrawable(drawable);
        onDrawableChanged(drawable);
    }

    /**
     * Returns the laid-out size along the pull axis. Before layout this is 0, which is why the
     * pulling code in PullToRefreshBase clamps it to at least 1.
     */
    public final int getContentSize() {
        return scrollDirection == Orientation.HORIZONTAL ? getWidth() : getHeight();
    }

    public final void pullToRefresh() {
        onPullStart();
    }

    public final void releaseToRefresh() {
        onReleaseStart();
    }

    public final void refreshing() {
        onRefreshStart();
    }

    public final void reset() {
        onReset();
    }

    /**
     * scaleOfLayout is the pulled distance divided by getContentSize(). A value of 1.0 means the
     * layout is fully revealed, and larger values mean it has been pulled beyond that.
     */
    public final void onPull(float scaleOfLayout) {
        onPullProgress(scaleOfLayout);
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onDrawableChanged(Drawable imageDrawable);

    protected abstract void onPullStart();

    protected abstract void onPullProgress(float scaleOfLayout);

    protected abstract void onRefreshStart();

    protected abstract void onReleaseStart();

    protected abstract void onReset();
}
