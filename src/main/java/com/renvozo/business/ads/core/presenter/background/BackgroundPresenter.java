/*
 * Presents a background ad whose main image is already in the local image cache. present builds
 * the display view through bindBackgroundView and, when one comes back, binds the control's click
 * listener to the main image. bindBackgroundView returns null and recycles the view when the image
 * is not cached; otherwise it starts displayImage. displayImage's load listener crops the bitmap
 * to a right-aligned 4:3 region, rotates it a quarter turn and sets it on the image view, then
 * reports success and calls adjustView. A failed load calls onLoadImage and then onRecycle on the
 * control.
 */
package com.renvozo.business.ads.core.presenter.background;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.cache.image.BitmapUtils;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks.ImageLoadListener;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class BackgroundPresenter extends AbsPresenter {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void present(PresenterArgs presenterArgs) {
        if (presenterArgs == null) {
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] apply(): presenterArgs is null");
            return;
        }

        // Both are needed: the callback is cast to the control, and the model supplies the base
        // layout.
        if (presenterArgs.getModel() == null || presenterArgs.getCallback() == null) {
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] apply(): dspData or control is null");
            return;
        }
        BackgroundViewFactory control = (BackgroundViewFactory) presenterArgs.getCallback();
        BackgroundDisplayView displayView = bindBackgroundView(presenterArgs);
        if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] apply(): displayView is null ? " + (displayView == null));
        // Null means there was no base layout or no cached image, and the click listener is then
        // left unbound.
        if (displayView != null) {
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] apply(): bindController()");
            bindBackgroundController(displayView, control);
        }
    }

    @Override
    protected void bindController(ViewContainer viewContainer, Presenter presenter) {
        // Casts the generic arguments and delegates, so both entry points bind the listener the
        // same way.
        BackgroundDisplayView displayView = (BackgroundDisplayView) viewContainer;
        BackgroundViewFactory control = (BackgroundViewFactory) presenter;
        bindBackgroundController(displayView, control);
    }

    protected void bindBackgroundController(BackgroundDisplayView displayView, BackgroundViewFactory control) {
        // A missing listener only leaves the image without a click handler; it does not count as a
        // failed bind.
        if (control.getClickListener() == null) {
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindController(): clickListener is null");
            return;
        }
        if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindController()");
        displayView.getMainImage2().setOnClickListener(control.getClickListener());
    }

    /**
     * 根据 url 获取缓存的 Bitmap 显示到 ImageView 上
     *
     */
    private boolean displayImage(BackgroundBaseArgs dspData, BackgroundDisplayView displayView, BackgroundViewFactory control) {
        if (DEBUG) LogUtils.debug("BackgroundPresenter", "displayImageView() called with: url = [" + dspData.getMainImageUrl() + "], displayView = [" + displayView + "], controlStrategy = [" + control + "]");
        // The URL is read once and captured by the load listener, together with the image view.
        final String url = dspData.getMainImageUrl();
        final ImageView imageView = displayView.getMainImage2();
        // ImageLoader加载图片
        ImageLoader.load(imageView, url, false, false, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(Drawable baseBitmapDrawable) {
                if (DEBUG) LogUtils.debug("BackgroundPresenter", "[generator] BackgroundPresenter loadImage" +
                        "imageUrl           : " + url + "\nbaseBitmapDrawable : " + baseBitmapDrawable);
                // A null drawable ends the callback without reporting anything to the control.
                if (baseBitmapDrawable != null) {
                    // 从 Drawable 中获取 Bitmap
                    Bitmap basebitmap = BitmapUtils.drawableToBitmap(baseBitmapDrawable);
                    int imgWidth = basebitmap.getWidth();
                    int imgHeight = basebitmap.getHeight();
                    // Takes the widest 4:3 region the image allows, aligned to the right edge.
                    // For example, 1200x600 gives scale 200 and a 800x600 crop with offsetX 400.
                    // If the image is narrower than 4:3, the width limits the region and offsetX
                    // is 0.
                    float scale = Math.min((float) imgHeight / 3, (float) imgWidth / 4);
                    int width = Math.round(scale * 4);
                    int height = Math.round(scale * 3);
                    int offsetX = imgWidth - width;

                    if (DEBUG) {
                        LogUtils.info("BackgroundPresenter", "[generator] BackgroundPresenter bitmap \n"
                                + "imgWidth     : " + imgWidth + "\n"
                                + "imgHeight    : " + imgHeight + "\n"
                                + "scale        : " + scale + "\n"
                                + "scaledWidth  : " + width + "\n"
                                + "scaledHeight : " + height + "\n"
                                + "offsetX      : " + offsetX
                        );
                    }

                    // Without a base layout, the crop is computed but nothing is shown or
                    // reported.
                    if (dspData.getAdBean().hasBaseLayout()) {
                        // The base layout receives the image URL through setAdJson.
                        dspData.getAdBean().getBaseLayout().setAdJson(url);

                        Matrix matrix = new Matrix();
                        // A -90 rotation is a quarter turn counterclockwise, so the cropped
                        // region's width and height swap in the result.
                        matrix.setRotate(-90);

                        // createBitmap cuts the width x height region that starts at offsetX and
                        // applies the rotation with filtering; the 800x600 crop becomes 600 wide
                        // and 800 tall.
                        Bitmap bitmap = Bitmap.createBitmap(basebitmap, offsetX, 0, width, height, matrix, true);
                        // The params pass height as the width and width as the height to match the
                        // rotated bitmap, giving 600x800 in that example.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, width);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                        // Success is reported before adjustView, so the control sees the bound
                        // view before any adjustment.
                        control.onBindSuccess(displayView);
                        if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] onLoadingComplete(): adjustView()");

                        adjustView(dspData, displayView, control);
                    }
                }
            }

            @Override
            public void onLoadingFailed(Throwable e, String failReason) {
                if (DEBUG) {
                    LogUtils.error("BackgroundPresenter", "[generator] BackgroundPresenter ImageLoader load Failed \n"
                            + "url : " + url + "\n" + "failReason : " + e.getMessage());
                }
                // On failure the control gets the URL and image view through onLoadImage, and only
                // then is the display view recycled.
                control.onLoadImage(displayView, imageView, url);
                control.onRecycle(displayView);
            }
        });
        return true;
    }

    @Override
    public ViewContainer bindView(PresenterArgs presenterArgs) {
        return bindBackgroundView(presenterArgs);
    }

    public BackgroundDisplayView bindBackgroundView(PresenterArgs<BackgroundBaseArgs, BackgroundViewFactory> presenterArgs) {
        if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindView()");
        BackgroundBaseArgs dspData = presenterArgs.getModel();
        BackgroundViewFactory control = presenterArgs.getCallback();

        // Without a base layout no view is built and nothing is reported to the control.
        if (dspData.getAdBean() == null || !dspData.getAdBean().hasBaseLayout()) {
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindView(): has no mtbbaselayout");
            return null;
        }

        BackgroundDisplayView displayView = new BackgroundDisplayView(presenterArgs);

        // Only a cached image is shown; an uncached URL recycles the view just built and returns
        // null instead of downloading.
        boolean hasLocalCache = ImageLoader.isCached(dspData.getMainImageUrl());
        if (hasLocalCache) {
            displayImage(dspData, displayView, control);
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindView(): success");
        } else {
            control.onRecycle(displayView);
            if (DEBUG) LogUtils.debug("BackgroundPresenter", "[BackgroundPresenter] bindView(): display image failure, url = " + dspData.getMainImageUrl());
            return null;
        }

        // The view is returned once the load has started; the bitmap and params are set only
        // inside the listener's callback.
        return displayView;
    }

}
