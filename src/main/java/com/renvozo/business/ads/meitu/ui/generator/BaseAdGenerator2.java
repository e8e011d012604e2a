/*
 * Renders an ad from its render info inside the host ad container. It wraps the content in a
 * PaddingFrameLayout that carries the margins and background colour, and computes a preferred
 * height. It can load a background image now or defer it, then builds the content view, adds it
 * with an animation and starts an adjustment pass. Success and failure are reported to the
 * container's show callback, the request's data callback, the impression logger and the startup
 * watchdog. The overridden hooks share fields: paddingFrame from createView is used by bindData,
 * displayAd and adjustView; renderedView from isDisplayable is used by adjustView.
 */
package com.renvozo.business.ads.meitu.ui.generator;

import com.renvozo.business.ads.core.data.AdsDurationHelper;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.DrawableCache;
import com.renvozo.business.ads.core.animation.AdsAnimatorAgent;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.data.watchdog.StartupWatchDog;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.callback.PageCallback;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.ui.generator.overlay.AdjustmentSingleGenerator;
import com.renvozo.business.ads.meitu.ui.generator.overlay.AdjustmentSingleGenerator.AdjustmentCallback;
import com.renvozo.business.ads.meitu.ui.generator.overlay.ContentViewSingleGenerator;
import com.renvozo.business.ads.meitu.ui.parser.PaddingParser;
import com.renvozo.business.ads.meitu.ui.parser.SizeParser;
import com.renvozo.business.ads.meitu.ui.widget.PaddingFrameLayout;

/**
 * 美图广告渲染的抽象基类
 *
 */
public abstract class BaseAdGenerator2 extends BaseAdGenerator {

    /**
     * Read once when the class is initialised, so later changes to LogUtils.isEnabled do not
     * switch this class's logging on or off.
     */
    private static final boolean debugLog = LogUtils.isEnabled;
    /**
     * Non-null only when the ad has a video element; it is then passed to the content renderer,
     * which runs the deferred background load.
     */
    protected PageCallback backgroundTask;
    protected KitRequest kitRequest;
    protected DspRender dspRender;

    /**
     * 外层容器，用来呈现背景色和 margin
     */
    protected PaddingFrameLayout paddingFrame;
    /**
     * 适配计算出的广告高度，非自适应时取容器布局参数的高度
     */
    protected int preHeight;
    protected ViewGroup contentContainer;
    /**
     * Set by isDisplayable and handed to the adjustment pass as the view to adjust; it stays null
     * until the renderer returns a view.
     */
    protected ViewGroup renderedView;
    private ContentViewSingleGenerator renderer;
    private AdjustmentSingleGenerator adjustment;

    /**
     * Neither argument is checked. isDisplayable calls dspRender.getLoadParams() directly, so a
     * null dspRender only fails there, while other methods guard against null.
     */
    public BaseAdGenerator2(KitRequest kitRequest, DspRender dspRender) {
        this.kitRequest = kitRequest;
        this.dspRender = dspRender;
    }

    /**
     * Accepts any ad info, including null; later steps check adInfoBean and render_info
     * themselves.
     */
    @Override
    protected boolean checkAdInfo() {
        return true;
    }

    /**
     * Chooses between a deferred and an immediate background load. Only the immediate path can
     * fail this check.
     */
    @Override
    protected boolean checkContainer() {
        // When the ad has video, loadBackground runs later through the page callback and its
        // result is ignored, so a missing background never fails the check in this case.
        if (AdsDurationHelper.hasVideoElement(adInfoBean)) {
            backgroundTask = new PageCallback() {
                @Override
                public void onPageEvent() {
                    if (debugLog) {
                        LogUtils.info("BaseAdGenerator", "asyn generatorBackground");
                    }
                    loadBackground();
                }
            };
        } else {
            if (debugLog) {
                LogUtils.info("BaseAdGenerator", "generatorBackground");
            }
            // The failure is reported in two places: the container's show callback (and watchdog
            // and adCallback) through onGeneratorFail, and the request's data callback through
            // notifyAdLoadFail.
            if (!loadBackground()) {
                onGeneratorFail();
                notifyAdLoadFail();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds paddingFrame with margins from adjustment_padding and sets preHeight. The last two
     * statements dereference adContainer without a check, so adContainer must be non-null even
     * though the branches above test it for null. Without render info the frame keeps MATCH_PARENT
     * in both directions and preHeight keeps its earlier value.
     */
    @Override
    protected void createView() {
        FrameLayout.LayoutParams paddingLayMeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AdsInfoBean adInfo = adInfoBean;
        if (adInfo == null || adInfo.render_info == null) {
            // 没有渲染信息时保持铺满的布局参数
        } else {
            PaddingParser paddingParser = PaddingParser.create(adInfo.render_info.adjustment_padding);
            int left = paddingParser.getPaddingLeft();
            int top = paddingParser.getPaddingTop();
            int right = paddingParser.getPaddingRight();

            int bottom = paddingParser.getPaddingBottom();
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "[BaseAdGenerator] generatorPaddingFrame(): paddingParser = " + paddingParser);
            }
            // The margins come from render info whether or not the container is adaptive. For a
            // non-adaptive container, preHeight copies the layout height as given, which may be a
            // negative constant such as MATCH_PARENT.
            paddingLayMeLayoutParams.setMargins(left, top, right, bottom);
            // 这里是屏幕宽适配的地方，也就是宽度是根据屏幕的的宽度进行适配
            if (adContainer == null || !adContainer.isAdaptive()) {
                if (adContainer != null
                        && adContainer.getLayoutParams() != null) {
                    preHeight = adContainer.getLayoutParams().height;
                    if (debugLog) {
                        LogUtils.debug("BaseAdGenerator", "not adaptive preHeight:" + preHeight);
                    }
                }
            } else {
                // 这里删除所有的view，以下仅仅计算高度而已，不做显示
                adContainer.removeAllViews();

                // The screen size in dip is parsed with the same parser as the preferred size, so
                // both give widths and heights in the same unit.
                String preferredAdSize = adInfo.render_info.preferred_ad_size;
                String screenSize = ScreenUtils.getScreenSizeDip(adContainer.getContext());

                // 预设大小解析
                SizeParser preferredParser = SizeParser.create(preferredAdSize);
                if (debugLog) {
                    LogUtils.debug("BaseAdGenerator", "adInfoBean.render_info.preferred_ad_size " + adInfo.render_info.preferred_ad_size + preferredParser);
                }
                /*
                 * 屏幕大小解析
                 */
                SizeParser screenSizeParser = SizeParser.create(screenSize);
                if (debugLog) {
                    LogUtils.debug("BaseAdGenerator", "[BaseAdGenerator] generatorPaddingFrame(): screenSizeParser = " + screenSizeParser);
                }

                // If either preferred dimension is zero or less, the frame stays MATCH_PARENT and
                // preHeight is left unchanged, which also avoids dividing by a zero width.
                if (preferredParser.getWidth() > 0 && preferredParser.getHeight() > 0) {
                    int preW = preferredParser.getWidth();
                    int preH = preferredParser.getHeight();

                    float preWHAspectRatio = 0f;
                    // The ratio is height over width. For example, a preferred size of 640 by 320
                    // gives 0.5.
                    preWHAspectRatio = (float) preH / (float) preW;
                    // 去掉左右 margin 后按照屏幕宽度适配对应的高度
                    paddingLayMeLayoutParams.width = screenSizeParser.getWidth() - paddingLayMeLayoutParams.leftMargin - paddingLayMeLayoutParams.rightMargin;
                    // Example: screen width 360, left and right margins of 10 each, so width 340
                    // and height round(340 × 0.5) = 170.
                    paddingLayMeLayoutParams.height = Math.round(paddingLayMeLayoutParams.width * preWHAspectRatio);

                    // preHeight uses the full screen width without the margins, so the same
                    // example gives round(360 × 0.5) = 180, not 170.
                    preHeight = Math.round(screenSizeParser.getWidth() * preWHAspectRatio);
                }
            }
        }

        // 创建最外的边框
        paddingFrame = new PaddingFrameLayout(adContainer.getContext());

        // 设置margin
        paddingFrame.setLayoutParams(paddingLayMeLayoutParams);
    }

    /**
     * paddingFrame must already exist (createView) when render info is present, because its
     * background is set here without a null check.
     */
    @Override
    protected void bindData() {
        int backgroundColor;
        // 设置背景色
        AdsInfoBean adInfo = adInfoBean;
        PaddingFrameLayout paddingFrameLayout = paddingFrame;
        if (adInfo == null
                || adInfo.render_info == null) {
            // 没有渲染信息时不设置背景色
        } else {
            // Any colour other than the value checked below is applied as is. When render info is
            // missing, the frame keeps its default background.
            backgroundColor = ScreenUtils.parseColorSafe(adInfo.render_info.background_color);
            if (debugLog) {
                LogUtils.info("BaseAdGenerator", "backgroundColor : " + backgroundColor);
            }
            // -4352 表示未配置背景色
            if (backgroundColor == -4352) {
                if (debugLog) {
                    LogUtils.info("BaseAdGenerator", "adInfoBean.render_info.background_color is empty Color.TRANSPARENT backgroundColor : " + backgroundColor);
                }
                paddingFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (debugLog) {
                    LogUtils.info("BaseAdGenerator", "adInfoBean.render_info.background_color not empty backgroundColor : " + backgroundColor);
                }
                paddingFrameLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    @Override
    protected boolean isDisplayable() {
        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "MtbBaseLayout.getHeight animator after" + adContainer.getHeight());
        }

        // The renderer is built with the request and the load parameters of dspRender.
        // backgroundTask is passed along, so a video ad's background is loaded from inside the
        // renderer.
        renderer = new ContentViewSingleGenerator(kitRequest, dspRender.getLoadParams());
        renderedView = renderer.generateNativeViewDynamic(adInfoBean, adContainer, backgroundTask);

        // A null view is handled like any other generation failure: it is reported to both the
        // show callback path and the data request, and the ad is not displayed.
        if (renderedView == null) {
            onGeneratorFail();
            notifyAdLoadFail();
            return false;
        }

        if (debugLog) {
            LogUtils.warn("BaseAdGenerator", "generator onAdjustSuccess， 回调渲染成功 mMtbBaseLayout.getAdConfigId() + " + adContainer.getAdConfigId());
        }

        // Success is reported here, before displayAd and adjustView. A later adjustment failure
        // can therefore still report a failure after this success.
        onAdShown();
        notifyAdLoadSuccess();
        return true;
    }

    @Override
    protected void displayAd() {
        // contentContainer is never assigned in this class. Unless a subclass sets it,
        // paddingFrame is the view added to the container.
        if (contentContainer != null) {
            AdsAnimatorAgent.addAdViewAndPlayAnimator(adContainer, contentContainer, dspRender);
        } else {
            AdsAnimatorAgent.addAdViewAndPlayAnimator(adContainer, paddingFrame, dspRender);
        }
    }

    /**
     * Only a failure changes the flow: onFailure reports a generation failure and a load failure,
     * while onSuccess only logs.
     */
    @Override
    protected void adjustView() {
        adjustment = new AdjustmentSingleGenerator(kitRequest);
        adjustment.startAdjustment(adInfoBean, paddingFrame, renderedView, adContainer.getAdConfigId(), new AdjustmentCallback() {
            @Override
            public void onSuccess() {
                if (debugLog) {
                    LogUtils.warn("BaseAdGenerator", "generator adjustment onAdjustSuccess， 适配成功 mMtbBaseLayout.getAdConfigId() + " + adContainer.getAdConfigId());
                }
            }

            @Override
            public void onFailure() {
                if (debugLog) {
                    LogUtils.error("BaseAdGenerator", "generator adjustment onAdjustFailed !!! 回调渲染失败 mMtbBaseLayout.getAdConfigId() + " + adContainer.getAdConfigId());
                }
                onGeneratorFail();
                notifyAdLoadFail();
            }
        });
    }

    /**
     * Makes the container visible and notifies its show callback, then logs an impression only
     * when dspRender is present. The startup watchdog records success only when the load
     * parameters' position id equals the startup client's position id.
     */
    @Override
    protected void onAdShown() {
        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess");
        }

        showDefaultUi();

        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调， 准备上报impression， 当前 mMtbDspRender : " + dspRender);
        }
        if (dspRender != null) {
            MeituAdsLogger.Reporter.logImpression(kitRequest, adInfoBean, dspRender.getLoadParams());
        }


        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调， mMtbDspRender : " + dspRender + "\n params : " + (dspRender == null ? "null" : dspRender.getLoadParams()));
        }
        if (dspRender != null && dspRender.getLoadParams() != null && dspRender.getLoadParams().getPositionId() == StartupAdClient.getInstance().getPositionId()) {
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调， 开屏展示成功，记录 recordShowSuccess(true)");
            }
            StartupWatchDog.getInstance().recordShowStatus(true);
        }
    }

    private void showDefaultUi() {
        String dspName;
        // The container's context is cast to Activity, so a container created from a non-Activity
        // context throws ClassCastException here. onGeneratorFail makes the same cast.
        ShowCallback showCallback = adContainer.getShowCallback((Activity) adContainer.getContext());
        // The container becomes visible even when no show callback is registered, because the null
        // check comes after this step.
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (showCallback == null) {
            return;
        }
        // Sale type "mt-cpm" reports the ad network id as the DSP name. Otherwise the class path
        // name is used, with the Meitu class reported as "meitu".
        if ("mt-cpm".equals(kitRequest.getSaleType())) {
            dspName = kitRequest.getAdNetworkId();
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调, 是cpm广告, 用adNetworkId当做dspName : " + dspName);
            }
        } else {
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调, 非cpm广告.");
            }
            if ("com.renvozo.business.ads.meitu.Meitu".equals(kitRequest.getClassPathName())) {
                dspName = "meitu";
            } else {
                dspName = kitRequest.getClassPathName();
            }
        }
        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorSuccess, 美图广告渲染回调 showDefaultUi dspName : " + dspName);
        }
        showAdView(showCallback, dspName);
    }

    /**
     * Subclasses can override this to change what is reported. Here the failure flag is false and
     * preHeight is passed for both size arguments; onGeneratorFail sends true with 0 and 0.
     */
    protected void showAdView(ShowCallback showCallback, String dspName) {
        showCallback.onReport(dspName, false, preHeight, preHeight);
    }

    @Override
    protected void onGeneratorFail() {
        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorFail");
        }
        String dspName;
        ShowCallback showCallback = adContainer.getShowCallback((Activity) adContainer.getContext());
        if (showCallback != null) {
            // Unlike showDefaultUi, the sale type is not checked here, so a cpm ad's failure
            // reports the class path name rather than the ad network id.
            if ("com.renvozo.business.ads.meitu.Meitu".equals(kitRequest.getClassPathName())) {
                dspName = "meitu";
            } else {
                dspName = kitRequest.getClassPathName();
            }
            showCallback.onReport(dspName, true, 0, 0);
        }


        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "onGeneratorFail, 美图广告渲染回调， mMtbDspRender : " + dspRender + "\n params : " + (dspRender == null ? "null" : dspRender.getLoadParams()));
        }
        // Records a failed show only for the startup position, matching the success check in
        // onAdShown. After that, the outer adCallback is told.
        if (dspRender != null && dspRender.getLoadParams() != null && dspRender.getLoadParams().getPositionId() == StartupAdClient.getInstance().getPositionId()) {
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "onGeneratorFail, 美图广告渲染回调， 开屏展示失败，记录 recordShowSuccess(false)");
            }
            StartupWatchDog.getInstance().recordShowStatus(false);
        }

        if (adCallback != null) {
            adCallback.onGeneratorFail();
        }
    }

    /**
     * 获取背景配置
     *
     * @return true 表示有背景，或者不需要添加背景，false 否则
     */
    protected boolean loadBackground() {
        // Starts as true, so having no render info or an empty background URL counts as success
        // and leaves the container's background untouched.
        boolean isSuccess = true;
        if (debugLog) {
            LogUtils.debug("BaseAdGenerator", "generatorBackground");
        }
        // 开始控制背景的显示
        AdsInfoBean adInfo = adInfoBean;
        if (adInfo == null
                || adInfo.render_info == null
                || TextUtils.isEmpty(adInfo.render_info.background)) {
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "generatorBackground 没有background信息, 不设置容器背景");
            }
        } else {
            if (debugLog) {
                LogUtils.debug("BaseAdGenerator", "start to set background");
            }
            // adInfo is a local copy of adInfoBean so the failure callback below can capture it.
            final String backgroundUrl = adInfo.render_info.background;
            // 支持全局缓存，根据url来命名
            Drawable background = DrawableCache.getInstance().get(backgroundUrl);
            // The cached drawable is removed right after it is used, so a second call for the same
            // URL skips this branch and falls through to the ImageLoader path.
            if (background != null) {
                adContainer.setBackgroundDrawable(background);
                // 设置背景后，立即移除背景缓存
                DrawableCache.getInstance().remove(backgroundUrl);
                return true;
            }

            // 资源非缓存
            if (!ImageLoader.isCached(backgroundUrl)) {
                // A URL the image loader has not cached is reported as a broken resource and the
                // method returns false, so the background is never fetched here.
                AdAnalytics.reportBrokenResource3(kitRequest.getAdType(), kitRequest.getAdNetworkId(), kitRequest.getSaleType(), adInfo);
                if (debugLog) {
                    LogUtils.debug("BaseAdGenerator", "generatorBackground error，resource was not cached :" + backgroundUrl);
                }
                isSuccess = false;
            } else {
                if (debugLog) {
                    LogUtils.debug("BaseAdGenerator", "generatorBackground 加载图片渲染背景");
                }
                // The result is whatever ImageLoader.load returns. A failure reported later
                // through the callback is logged to analytics but cannot change this return value.
                isSuccess = ImageLoader.load(adContainer, backgroundUrl, false, true, new ImageCallbacks.FailureCallback() {
                    @Override
                    public void onFailure(Throwable throwable, String imageUrl) {
                        if (kitRequest != null) {
                            AdAnalytics.reportBrokenResource3(kitRequest.getAdType(), kitRequest.getAdNetworkId(), kitRequest.getSaleType(), adInfo);
                        }
                    }
                });
                if (debugLog) {
                    LogUtils.debug("BaseAdGenerator", "generatorBackground isSuccess:" + isSuccess + ",backgroundUrl:" + backgroundUrl);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Reports an error with code 0 to the request's data callback. The message is the localised
     * request-failure string, or null when there is no container to read resources from.
     */
    protected void notifyAdLoadFail() {
        if (debugLog) {
            LogUtils.warn("BaseAdGenerator", "[generator] onAdLoadCallBackFail 回调");
        }
        if (kitRequest != null &&
                kitRequest.getDataRequest() != null) {
            if (debugLog) {
                LogUtils.warn("BaseAdGenerator", "[generator] onGeneratorFail， 回调getAdLoadCallBack().adLoadFail");
            }
            String errorDetail = null;
            if (adContainer != null) {
                errorDetail = ScreenUtils.getStringSafe(adContainer.getContext(), MtbResources.string.mtb_request_fail);
            }
            kitRequest.getDataRequest().onError(0, errorDetail);
        } else {
            if (debugLog) {
                LogUtils.warn("BaseAdGenerator", "[generator] onAdLoadCallBackFail 回调，但是 mKitRequest is null : " + (kitRequest == null));
            }
        }
    }

    /**
     * On success the data callback gets onStart. Nothing happens when kitRequest or its data
     * request is missing.
     */
    private void notifyAdLoadSuccess() {
        if (debugLog) {
            LogUtils.info("BaseAdGenerator", "[generator] onAdLoadCallBackSuccess 回调");
        }
        if (kitRequest != null && kitRequest.getDataRequest() != null) {
            if (debugLog) {
                LogUtils.info("BaseAdGenerator", "[generator] onGeneratorSuccess， 回调getAdLoadCallBack().adLoadSuccess");
            }
            kitRequest.getDataRequest().onStart();
        } else {
            if (debugLog) {
                LogUtils.info("BaseAdGenerator", "[generator] onAdLoadCallBackSuccess 回调，但是 mKitRequest is null : " + (kitRequest == null));
            }
        }
    }

    /**
     * Empty at this level, so recycling and releasing free nothing held by this class. Subclasses
     * can override them.
     */
    @Override
    protected void onRecycle() {
    }

    @Override
    protected void onRelease() {
    }
}
