package com.renvozo.business.ads.core.splash;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.SplashImageHelper;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.cache.image.BitmapUtils;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 开屏广告的 presenter
 */
public class SplashPresenter extends AbsPresenter {
    /**
     * LOG控制开关
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Stops quietly on null args, model or callback. Otherwise it builds the view and, when one is
     * returned, attaches the strategy's click listener to its main image.
     */
    @Override
    public void present(PresenterArgs presenterArgs) {
        if (presenterArgs == null) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] apply(): presenterArgs is null");
            return;
        } else if (presenterArgs.getModel() == null || presenterArgs.getCallback() == null) {
            // 如果所需要的数据无效，那么不处理
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] apply(): dspData or controlStrategy is null");
            return;
        }

        // The callback must be a SplashBaseStrategy; any other type throws ClassCastException.
        SplashBaseStrategy splashBaseStrategy = (SplashBaseStrategy) presenterArgs.getCallback();
        SplashDisplayView displayView = bindSplashView(presenterArgs);
        if (DEBUG)
            LogUtils.i("SplashPresenter", "[SplashPresenter] apply(): displayView is null ? " + (displayView == null));
        if (displayView != null) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] apply(): bindController()");
            // On the asynchronous load path the view is returned before its image arrives, so the
            // listener is attached before the image is shown.
            bindClickListener(displayView, splashBaseStrategy);
        }
    }

    @Override
    protected void bindController(ViewContainer displayView, Presenter controlStrategy) {
        bindClickListener((SplashDisplayView) displayView, (SplashBaseStrategy) controlStrategy);
    }

    protected void bindClickListener(SplashDisplayView displayView, SplashBaseStrategy controlStrategy) {
        // Without a listener the main image is left unclickable.
        if (controlStrategy.getClickListener() == null) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] bindController(): clickListener is null");
            return;
        }
        if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] bindController()");
        displayView.getMainImage2().setOnClickListener(controlStrategy.getClickListener());
    }

    @Override
    public ViewContainer bindView(PresenterArgs presenterArgs) {
        return bindSplashView(presenterArgs);
    }

    /**
     * Unlike present, this assumes the model and callback are non-null. It returns null when there
     * is no base layout or no cached image, and otherwise returns the view with image display
     * already started.
     */
    public SplashDisplayView bindSplashView(PresenterArgs<SplashAdData, SplashBaseStrategy> presenterArgs) {
        if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] bindView()");
        SplashAdData splashAdData = presenterArgs.getModel();
        SplashBaseStrategy splashBaseStrategy = presenterArgs.getCallback();
        // 如果所需要的数据无效，那么不处理
        if (splashAdData.getAdBean() == null || !splashAdData.getAdBean().hasBaseLayout()) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] bindView(): has no mtbBaseLayout");
            return null;
        }

        // The view is built before the cache check so it can be handed to onRecycle when the image
        // is not cached.
        SplashDisplayView displayView = new SplashDisplayView(presenterArgs);
        final String url = splashAdData.getMainImageUrl();
        if (!ImageLoader.isCached(url)) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] bindView(): has no image cache");
            splashBaseStrategy.onRecycle(displayView);
            return null;
        }

        // The boolean result is ignored; displayImageView returns true on both paths.
        displayImageView(splashAdData, displayView, splashBaseStrategy);

        return displayView;
    }

    private boolean displayImageView(final SplashAdData adData, final SplashDisplayView displayView, final SplashBaseStrategy controlStrategy) {
        if (DEBUG)
            LogUtils.i("SplashPresenter", "displayImageView() called with: " + "url = [" + adData.getMainImageUrl() + "], displayView = [" + displayView + "], controlStrategy = [" + controlStrategy + "]");

        final String url = adData.getMainImageUrl();
        final ImageView imageView = displayView.getMainImage2();

        // Only a BitmapDrawable from the in-memory helper is used directly; null or any other
        // drawable type falls through to ImageLoader.
        Drawable cacheDrawable = SplashImageHelper.getInstance().getDrawable(url);

        if (cacheDrawable instanceof BitmapDrawable) {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] displayImageView(): splash FOUND cache");
            //内存缓存存在，则进行可以绘制操作
            Bitmap bitmap = ((BitmapDrawable) cacheDrawable).getBitmap();
            adjustBitmapView(bitmap, imageView, controlStrategy, displayView, adData);
            // The memory copy is removed after drawing, so each cached splash bitmap is used once.
            SplashImageHelper.getInstance().removeCache(url);
            return true;
        } else {
            if (DEBUG) LogUtils.i("SplashPresenter", "[SplashPresenter] displayImageView(): SPLASH NOT FOUND MEMORY CACHE");
            // Loading finishes in a callback after this method has returned true.
            ImageLoader.load(imageView, url, false, false, new ImageCallbacks.ImageLoadListener() {
                @Override
                public void onLoadingComplete(Drawable baseBitmapDrawable) {
                    if (DEBUG)
                        LogUtils.i("SplashPresenter", "[generator] SplashPresenter onLoadingComplete" + "\nimageUrl           : " + url + "\nbaseBitmapDrawable : " + baseBitmapDrawable);

                    // A null drawable is dropped without calling onRecycle or onBindSuccess.
                    if (baseBitmapDrawable == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(baseBitmapDrawable);
                    adjustBitmapView(bitmap, imageView, controlStrategy, displayView, adData);
                }

                @Override
                public void onLoadingFailed(Throwable throwable, String failReason) {
                    if (DEBUG)
                        LogUtils.e("SplashPresenter", "[generator] SplashPresenter ImageLoader load Failed \nurl : " + url + "\nfailReason : " + throwable.getMessage());
                    // On failure the strategy gets onLoadImage first and then onRecycle for the
                    // same view.
                    controlStrategy.onLoadImage(displayView, imageView, url);
                    controlStrategy.onRecycle(displayView);
                }
            });
        }

        return true;
    }

    /**
     * 调整bitmap的位置,并展示在imageview上
     */
    private void adjustBitmapView(Bitmap bitmap, ImageView imageView, SplashBaseStrategy controlStrategy, SplashDisplayView displayView, SplashAdData adData) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        //开屏按等比4：3计算
        float scale = Math.min(imgHeight / 3f, imgWidth / 4f);
        int scaledWidth = Math.round(scale * 4);
        int scaledHeight = Math.round(scale * 3);
        int offsetX = imgWidth - scaledWidth;//偏移
        if (DEBUG) {
            LogUtils.d("SplashPresenter", "[generator] SplashPresenter bitmap "
                    + "\nimgWidth     : " + imgWidth
                    + "\nimgHeight    : " + imgHeight
                    + "\nscale        : " + scale
                    + "\nscaledWidth  : " + scaledWidth
                    + "\nscaledHeight : " + scaledHeight
                    + "\noffsetX      : " + offsetX);
        }
        Matrix matrix = new Matrix();

        matrix.setRotate(-90);//逆时针旋转90度
        // Rotating by -90 swaps the dimensions, so the result is scaledHeight wide and scaledWidth
        // tall, for example 900x1200.
        bitmap = Bitmap.createBitmap(bitmap, offsetX, 0, scaledWidth, scaledHeight, matrix, true);
        // Width and height are swapped to match the rotated bitmap. FrameLayout params assume the
        // image sits in a FrameLayout.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(scaledHeight, scaledWidth));
        imageView.setImageBitmap(bitmap);
        // Success is reported before adjustView runs, and both happen only after the bitmap is
        // set.
        controlStrategy.onBindSuccess(displayView);
        if (DEBUG)
            LogUtils.i("SplashPresenter", "[SplashPresenter] onLoadingComplete(): adjustView()");
        adjustView(adData, displayView, controlStrategy);
    }


}
