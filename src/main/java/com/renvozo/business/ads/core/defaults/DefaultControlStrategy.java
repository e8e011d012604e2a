/*
 * Default control strategy shared by banner and gallery. Both onRecycle and onBind report a
 * failure through the view's ViewBinder, while the image, release, click and bind-success hooks do
 * nothing and getClickListener returns null.
 */
package com.renvozo.business.ads.core.defaults;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.render.base.AbsStrategy;
import com.renvozo.business.ads.core.utils.LogUtils;

public class DefaultControlStrategy<V extends ViewContainer> extends AbsStrategy<V> {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private void displayFailure2(V view) {
        if (DEBUG) {
            LogUtils.log("DefaultControlStrategy", "[DefaultControlStrategy] displayFailure()");
        }
        // The binder may be null, since DefaultDisplayView.getViewBinder returns null; in that
        // case the failure is dropped.
        ViewBinder callback = view.getViewBinder();
        if (callback != null) {
            callback.displayFailure();
        }
    }

    @Override
    public void onRecycle(V view) {
        if (DEBUG) {
            LogUtils.log("DefaultControlStrategy", "[DefaultControlStrategy] onBindViewFailure()");
        }
        displayFailure2(view);
    }

    @Override
    public void onBind(V view) {
        if (DEBUG) {
            LogUtils.log("DefaultControlStrategy", "[DefaultControlStrategy] onAdjustFailure()");
        }
        displayFailure2(view);
    }

    @Override
    public void onLoadImage(V view, ImageView imageView, String imageUrl) {

    }

    @Override
    public void onRelease(V view) {

    }

    /**
     * Returning null makes the presenters' bindController methods skip all click wiring.
     */
    public View.OnClickListener getClickListener() {
        return null;
    }

    public void onBindSuccess(V view) {

    }
}
