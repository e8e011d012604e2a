/*
 * Turns an IconData model into a displayed icon ad. present checks its arguments, bindView builds
 * an IconDisplayView and starts the image load, and bindController attaches the control strategy's
 * click listener to the image. An icon is shown only when its image URL is already in the
 * ImageLoader cache; otherwise the view is recycled and null is returned. The load outcome comes
 * back through a listener, so success is reported through the control strategy's onBindSuccess and
 * failure through onLoadImage and onRecycle, not through bindView's return value.
 */
package com.renvozo.business.ads.core.c.icon;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks.ImageLoadListener;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.AndroidVersion;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 图标广告展示和用户交互类
 *
 */
public class IconPresenter extends AbsPresenter<IconData, IconControlStrategy, IconDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void present(PresenterArgs args) {
        // A null argument, model or callback ends the call quietly, with no view built and no
        // callback invoked.
        if (args == null) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] apply(): presenterArgs is null");
            }
            return;
        }

        if (args.getModel() == null || args.getCallback() == null) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] apply(): dspData or control is null");
            }
            return;
        }
        // The callback is cast without a check, so a callback of any other type throws
        // ClassCastException here.
        IconControlStrategy control = (IconControlStrategy) args.getCallback();
        IconDisplayView displayView = bindView(args);
        if (DEBUG) {
            LogUtils.d("IconPresenter", "[IconPresenter] apply(): displayView is null ? " + (displayView == null));
        }
        // bindView returns null when the base layout or the cached image is missing, and then no
        // click listener is attached.
        if (displayView != null) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] apply(): bindController()");
            }
            bindController(displayView, control);
        }
    }

    @Override
    protected void bindController(IconDisplayView displayView, IconControlStrategy control) {
        // Without a click listener the icon stays unclickable; only the main image ever receives
        // the listener.
        if (control.getClickListener() == null) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] bindController(): clickListener is null");
            }
            return;
        }
        displayView.getMainImage2().setOnClickListener(control.getClickListener());
    }

    @Override
    public IconDisplayView bindView(PresenterArgs<IconData, IconControlStrategy> args) {
        if (DEBUG) {
            LogUtils.d("IconPresenter", "[IconPresenter] bindView()");
        }
        boolean displayResult;
        final IconData iconData = args.getModel();
        final IconControlStrategy iconControlStrategy = args.getCallback();
        // A render bean with a base layout is required because IconDisplayView inflates its layout
        // from that base layout's context.
        if (iconData.getAdBean() == null || !iconData.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] bindView():  has no mtbbaselayout");
            }
            return null;
        }
        IconDisplayView displayView = new IconDisplayView(args);
        // Only cached images are shown: for an uncached URL the view that was just built is
        // recycled through the control strategy and null is returned, without starting a load.
        if (!ImageLoader.isCached(iconData.getMainImageUrl())) {
            if (DEBUG) {
                LogUtils.d("IconPresenter", "[IconPresenter] bindView(): display icon failure");
            }
            iconControlStrategy.onRecycle(displayView);
            return null;
        } else {
            // displayImageView always returns true, so a cached image always yields the view, even
            // before the load listener has run.
            displayResult = displayImageView(iconData, displayView, iconControlStrategy);
        }
        if (displayResult) {
            return displayView;
        }
        return null;
    }

    /**
     * 加载并设置图标图片，加载结果通过 controlStrategy 回调
     *
     * @return 始终为 true
     */
    private boolean displayImageView(
            final IconData iconData,
            final IconDisplayView displayView,
            final IconControlStrategy controlStrategy) {
        if (DEBUG) {
            LogUtils.d("IconPresenter", "displayImageView() called with: url = [" + iconData.getMainImageUrl() + "], " +
                    "displayView = [" + displayView + "], controlStrategy = [" + controlStrategy + "]");
        }
        final String imageUrl = iconData.getMainImageUrl();
        final ImageView imageView = displayView.getMainImage2();

        // The two false flags are passed to ImageLoader.load as they are; the listener below
        // decides what happens to the view.
        ImageLoader.load(imageView, imageUrl, false, false, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(Drawable baseBitmapDrawable) {
                if (DEBUG) {
                    LogUtils.d("IconPresenter", "[generator] icon onLoadingComplete" + "\n" +
                            "imageUrl :" + imageUrl + "\n" +
                            "baseBitmapDrawable : " + baseBitmapDrawable);
                }

                // A null drawable returns without calling the control strategy, so neither success
                // nor recycle is signalled for this view.
                if (baseBitmapDrawable == null) {
                    return;
                }
                int bitmapWidth = baseBitmapDrawable.getIntrinsicWidth();
                int bitmapHeight = baseBitmapDrawable.getIntrinsicHeight();

                // The base layout is checked again when the listener runs; if it is gone, the
                // drawable is dropped and no success is reported.
                if (iconData.getAdBean().hasBaseLayout()) {
                    MtbBaseLayout mtbBaseLayout = iconData.getAdBean().getBaseLayout();
                    mtbBaseLayout.setAdJson(imageUrl);

                    // View.setBackground exists only from API 16, so older devices fall back to
                    // the deprecated setBackgroundDrawable.
                    if (AndroidVersion.isAtLeastJellyBean()) {
                        imageView.setBackground(baseBitmapDrawable);
                    } else {
                        imageView.setBackgroundDrawable(baseBitmapDrawable);
                    }

                    // The view takes the drawable's intrinsic pixel size, so a 120x120 drawable
                    // gives a 120x120 view; a drawable with no intrinsic size reports -1, which
                    // layout params read as MATCH_PARENT.
                    imageView.getLayoutParams().width = bitmapWidth;
                    imageView.getLayoutParams().height = bitmapHeight;
                    // Setting the same params object again is what requests a new layout pass with
                    // the changed width and height.
                    imageView.setLayoutParams(imageView.getLayoutParams());

                    // IconData returns true unless a subclass overrides isCircle, so FIT_START is
                    // the default path.
                    if (iconData.isCircle()) {
                        if (DEBUG) {
                            LogUtils.d("IconPresenter", "[IconPresenter] onLoadingComplete(): isCircle image use FIT_START");
                        }
                        imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        if (DEBUG) {
                            LogUtils.d("IconPresenter", "[IconPresenter] onLoadingComplete(): is Square use CENTER_CROP");
                        }
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    // Success is reported only here, once the image, size and scale type are in
                    // place, and adjustView then runs with the same model, view and strategy.
                    controlStrategy.onBindSuccess(displayView);
                    if (DEBUG) {
                        LogUtils.d("IconPresenter", "[IconPresenter] onLoadingComplete(): adjustView()");
                    }
                    adjustView(iconData, displayView, controlStrategy);
                }
            }

            @Override
            public void onLoadingFailed(Throwable throwable, String failReason) {
                if (DEBUG) {
                    LogUtils.e("IconPresenter", "[generator] icon ImageLoader load Failed " + "\n" +
                            "url : " + imageUrl + "\n" +
                            "failReason : " + throwable.getMessage());
                }
                // The control strategy is told which view, image view and URL failed, and is then
                // asked to recycle the view.
                controlStrategy.onLoadImage(displayView, imageView, imageUrl);
                controlStrategy.onRecycle(displayView);
            }
        });
        // True here only means the load was started; the real outcome arrives through the
        // listener.
        return true;
    }
}
