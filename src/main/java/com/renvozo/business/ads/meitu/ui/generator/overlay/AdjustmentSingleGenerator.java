/*
 * Waits until a padding container has a usable size, then places an ad's content view in it by way
 * of a size-adjustment policy, and reports the outcome through AdjustmentCallback. startAdjustment
 * checks its inputs and the render info, then waitForAdjustment sets up three triggers: a posted
 * runnable, a pre-draw listener and a scroll listener. All three share the adjustmentDone flag, so
 * only the first trigger that finds a size runs adjustElements and notifySuccess. adjustElements
 * picks a policy in one of two ways: when the content holds a single player view it goes by page
 * type, and otherwise by the render info's adjustment_style. Each startAdjustment call replaces
 * the stored callback, so results go to the most recent caller.
 */
package com.renvozo.business.ads.meitu.ui.generator.overlay;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;

import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.PlayerBaseView;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.ui.generator.policy.PolicyFactory;
import com.renvozo.business.ads.meitu.ui.widget.PaddingFrameLayout;

public final class AdjustmentSingleGenerator {
    /**
     * Read once when the class loads; every log call in this class is gated on it.
     */
    private static final boolean debug = LogUtils.isEnabled;

    private KitRequest adsContext;
    /**
     * Replaced on every startAdjustment call; notifySuccess and notifyFailure do nothing while it
     * is null.
     */
    private AdjustmentCallback callback;
    /**
     * Shared by the posted runnable, the pre-draw listener and the scroll listener, and reset to
     * false by waitForAdjustment; whichever trigger first sets it to true performs the adjustment,
     * and later triggers only log.
     */
    private boolean adjustmentDone;

    public AdjustmentSingleGenerator(@NonNull KitRequest adsContext) {
        this.adsContext = adsContext;
    }

    /**
     * The callback is stored before any check so that a failure on bad input can still reach the
     * caller.
     */
    public void startAdjustment(final AdsInfoBean adInfoBean, final ViewGroup paddingViewGroup, final ViewGroup elementViewGroup, final String configId, AdjustmentCallback callback) {
        if (debug) {
            LogUtils.debug("MtbAdAdjustmentSingleGenerator", "adjustment begin configId + " + configId);
        }
        this.callback = callback;
        // A null argument fails at once, and no listener is registered.
        if (adInfoBean == null
                || paddingViewGroup == null
                || elementViewGroup == null) {
            notifyFailure();
            return;
        }
        // render_info is required because adjustElements later reads its clipAreaBean and
        // adjustment_style without a null check.
        if (null == adInfoBean.render_info) {
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "adjustment render_info null, do nothing configId = " + configId);
            }
            notifyFailure();
            return;
        } else {
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "adjustment adInfoBean = " + adInfoBean);
            }
        }

        // 等待控件ui绘制完成回调，再执行调整
        waitForAdjustment(adInfoBean, paddingViewGroup, elementViewGroup, configId);
        if (debug) {
            LogUtils.debug("MtbAdAdjustmentSingleGenerator", "add adjustment listener end");
        }
    }

    /**
     * 等待View树控件的测量工作完毕，完成联调的处理工作。
     *
     * @param adInfoBean        数据
     * @param paddingViewGroup  PaddingFrameLayout
     * @param elementViewGroup  ContentView
     * @param configId          广告ID
     */
    private void waitForAdjustment(final AdsInfoBean adInfoBean, final ViewGroup paddingViewGroup, final ViewGroup elementViewGroup, final String configId) {
        if (debug) {
            LogUtils.debug("MtbAdAdjustmentSingleGenerator", "waiting adjustment");
        }
        // Cleared so that a repeated call on the same instance can adjust again.
        adjustmentDone = false;
        // A GONE view is skipped during layout, so its width and height stay 0; INVISIBLE keeps it
        // in layout, so a size can appear while it is still hidden.
        if (paddingViewGroup.getVisibility() == View.GONE) {
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback paddingGroup.getVisibility() == View.GONE，设置为INVISIBLE configId = " + configId);
            }
            paddingViewGroup.setVisibility(View.INVISIBLE);
        }

        // Only PaddingFrameLayout offers the listener add and remove helpers used below; any other
        // container type ends in notifyFailure.
        if (paddingViewGroup instanceof PaddingFrameLayout) {
            // The runnable runs once the current message queue work is done, and by then a first
            // layout pass may have given the view a size.
            paddingViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (debug) {
                        LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest]addCallback getHeight : " + paddingViewGroup.getHeight() + " , getWidth : " + paddingViewGroup.getWidth() + " , configId = " + configId);
                    }
                    // Either dimension being positive counts as measured; for example, width 720
                    // with height 0 passes.
                    if (paddingViewGroup.getHeight() > 0 || paddingViewGroup.getWidth() > 0) {
                        if (!adjustmentDone) {
                            adjustmentDone = true;
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] run post do adjustment configId = " + configId);
                            }
                            adjustElements(adInfoBean, paddingViewGroup, elementViewGroup);
                            notifySuccess();
                        } else {
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback isDoneAdjustment == true, configId = " + configId);
                            }
                        }
                    } else {
                        // Falls back to the declared layout size when nothing has been measured;
                        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they count as
                        // unknown.
                        int height = paddingViewGroup.getLayoutParams().height;
                        int width = paddingViewGroup.getLayoutParams().width;
                        if (debug) {
                            LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback getHeight is 0, use params height : " + height + ", width : " + width + " configId = " + configId);
                        }
                        // With no size known from either source, this trigger only reports to
                        // analytics and leaves the work to the two listeners; no failure callback
                        // is sent.
                        if (height <= 0 && width <= 0) {
                            if (debug) {
                                LogUtils.error("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback paddingGroup post接口中获取高度为0，什么都不操作， " + " configId = " + configId);
                            }
                            AdAnalytics.reportWidthHeightNotObtain(adInfoBean);
                            return;
                        }

                        // Example: params height 300 and width -1 pass the check above, so the
                        // adjustment runs even though the measured size is still 0.
                        if (!adjustmentDone) {
                            adjustmentDone = true;
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] run post do adjustment configId = " + configId);
                            }
                            adjustElements(adInfoBean, paddingViewGroup, elementViewGroup);
                            notifySuccess();
                        } else {
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback isDoneAdjustment == true paddingGroup.width and height == 0 configId = " + configId);
                            }
                        }
                        return;
                    }
                }
            });
            ((PaddingFrameLayout) paddingViewGroup).removePreDrawListener();
            ((PaddingFrameLayout) paddingViewGroup).addPreDrawListener(new OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (debug) {
                        LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[onPreDraw]onPreDraw, getHeight : " + paddingViewGroup.getHeight() + " , getWidth : " + paddingViewGroup.getWidth() + " configId = " + configId);
                    }
                    if (paddingViewGroup.getHeight() > 0 || paddingViewGroup.getWidth() > 0) {
                        // The listener unregisters itself as soon as a size is seen, whether or
                        // not it was the trigger that adjusted.
                        paddingViewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (!adjustmentDone) {
                            if (debug) {
                                LogUtils.info("MtbAdAdjustmentSingleGenerator", "[onPreDraw] onPreDraw do adjustment configId = " + configId);
                            }
                            adjustmentDone = true;
                            adjustElements(adInfoBean, paddingViewGroup, elementViewGroup);
                            notifySuccess();
                        } else {
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[onPreDraw] addCallback onPreDraw isDoneAdjustment == true paddingGroup.getHeight() != 0 configId = " + configId);
                            }
                            // Returning true lets the pending frame draw normally.
                            return true;
                        }
                    } else {
                        if (debug) {
                            LogUtils.error("MtbAdAdjustmentSingleGenerator", "[onPreDraw] addCallback paddingGroup 获取不到高度， configId = " + configId);
                        }
                        // While no size is available the listener stays registered, so each
                        // pre-draw pass without a size reports again.
                        AdAnalytics.reportWidthHeightNotObtain(adInfoBean);
                    }
                    //注册此监听 - 绘制回调前，返回true，正常进行，由于`removeOnPreDrawListener`，不保证每次都会被回调
                    return true;
                }
            });
            ((PaddingFrameLayout) paddingViewGroup).removeScrollListener();
            ((PaddingFrameLayout) paddingViewGroup).addScrollListener(new OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (debug) {
                        LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest]onScrollChanged, getHeight : " + paddingViewGroup.getHeight() + " , getWidth : " + paddingViewGroup.getWidth() + " configId = " + configId);
                    }
                    if (paddingViewGroup.getHeight() > 0 || paddingViewGroup.getWidth() > 0) {
                        // Unregisters itself once a size is seen, just as the pre-draw listener
                        // does.
                        paddingViewGroup.getViewTreeObserver().removeOnScrollChangedListener(this);
                        if (!adjustmentDone) {
                            if (debug) {
                                LogUtils.info("MtbAdAdjustmentSingleGenerator", "[oomtest] onScrollChanged do adjustment configId = " + configId);
                            }
                            adjustmentDone = true;
                            adjustElements(adInfoBean, paddingViewGroup, elementViewGroup);
                            notifySuccess();
                        } else {
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback onScrollChanged isDoneAdjustment == true paddingGroup.getHeight() != 0 configId = " + configId);
                            }
                        }
                    } else {
                        int height = paddingViewGroup.getLayoutParams().height;
                        int width = paddingViewGroup.getLayoutParams().width;
                        if (debug) {
                            LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback getHeight is 0, use params height : " + height + ", width : " + width + " configId = " + configId);
                        }
                        // Both declared sizes are non-positive (for example MATCH_PARENT and
                        // WRAP_CONTENT), so this scroll event is only reported.
                        if (height <= 0 && width <= 0) {
                            if (debug) {
                                LogUtils.error("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback paddingGroup 滚动监听中获取高度为0，什么都不操作， configId = " + configId);
                            }
                            AdAnalytics.reportWidthHeightNotObtain(adInfoBean);
                            return;
                        }

                        if (!adjustmentDone) {
                            adjustmentDone = true;
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] run post do adjustment configId = " + configId);
                            }
                            adjustElements(adInfoBean, paddingViewGroup, elementViewGroup);
                            notifySuccess();
                        } else {
                            if (debug) {
                                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "[oomtest] addCallback onScrollChanged isDoneAdjustment == true paddingGroup.width and height == 0 configId = " + configId);
                            }
                        }
                        return;
                    }
                }
            });
        } else {
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "view group type must instanceof MtbPaddingFrameLayout configId = " + configId);
            }
            // Non-PaddingFrameLayout containers get no triggers, so failure is reported right
            // away.
            notifyFailure();
        }
    }

    /**
     * 调联调的实现类。用于处理上层控件和内容控件的联调
     *
     * @param adInfoBean       数据
     * @param paddingViewGroup 上层控件
     * @param elementViewGroup 内容控件
     */
    private void adjustElements(AdsInfoBean adInfoBean, ViewGroup paddingViewGroup, ViewGroup elementViewGroup) {
        // Once adjustment runs, scroll events are no longer needed; the pre-draw listener is
        // removed only by itself.
        if (paddingViewGroup != null && paddingViewGroup instanceof PaddingFrameLayout) {
            ((PaddingFrameLayout) paddingViewGroup).removeScrollListener();
        }

        // Stays 0 when report_info or its position id is missing, or when the id is not an
        // integer; for example, "12a" throws NumberFormatException, which is logged and swallowed.
        int adPositionId = 0;

        try {
            if (adInfoBean.report_info != null && !TextUtils.isEmpty(adInfoBean.report_info.ad_position_id)) {
                adPositionId = Integer.parseInt(adInfoBean.report_info.ad_position_id);
            }
        } catch (Exception e) {
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "adjustmentCallback Exception " + e.toString());
            }
            LogUtils.printStackTrace(e);
        }

        // May be null when no four-part clip_area was parsed while the content view was being
        // built.
        ClipAreaBean clipAreaBean = adInfoBean.render_info.clipAreaBean;
        // 内容控件只有一个播放器时，按页面类型选择调整策略
        if (elementViewGroup.getChildCount() == 1 && elementViewGroup.getChildAt(0) instanceof PlayerBaseView) {
            // Key 2 maps to the content view and key 1 to the padding container; the chosen policy
            // receives both.
            SparseArray<View> viewEventTypeMap = new SparseArray<>();
            viewEventTypeMap.put(2, elementViewGroup);
            viewEventTypeMap.put(1, paddingViewGroup);
            // Page type "2" selects policy 6; any other value, null included, selects policy 7.
            if (!"2".equals(adsContext.getPageType())) {
                if (debug) {
                    LogUtils.debug("MtbAdAdjustmentSingleGenerator", "current activity is not custom page, and element view only has a PlayerView");
                }

                PolicyFactory.getInstance()
                        .createPolicy(7)
                        .apply(adPositionId, viewEventTypeMap, clipAreaBean);
            } else {
                if (debug) {
                    LogUtils.debug("MtbAdAdjustmentSingleGenerator", "current activity is custom page, and element view only has a PlayerView");
                }

                PolicyFactory.getInstance()
                        .createPolicy(6)
                        .apply(adPositionId, viewEventTypeMap, clipAreaBean);
            }
        } else {
            // Styles 1, 2, 4 and 5 are used directly as policy ids.
            int adjustmentStyle = adInfoBean.render_info.adjustment_style;
            if (debug) {
                LogUtils.debug("MtbAdAdjustmentSingleGenerator", "adjustmentStyle: " + adjustmentStyle);
            }

            switch (adjustmentStyle) {
                case 1:
                case 2:
                case 4:
                case 5: {
                    SparseArray<View> viewEventTypeMap = new SparseArray<>();
                    viewEventTypeMap.put(2, elementViewGroup);
                    viewEventTypeMap.put(1, paddingViewGroup);
                    PolicyFactory.getInstance()
                            .createPolicy(adjustmentStyle)
                            .apply(adPositionId, viewEventTypeMap, clipAreaBean);
                    break;
                }
                default:
                    // 其他样式：直接把内容控件加到上层控件中
                    if (elementViewGroup.getParent() == null) {
                        paddingViewGroup.addView(elementViewGroup);
                    }
                    break;
            }
        }
    }

    /**
     * 已完成ui绘制。
     */
    private void notifySuccess() {
        // Runs at most once per waitForAdjustment, because each trigger checks and sets
        // adjustmentDone first.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * ui绘制失败的回调。
     */
    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Implemented by the caller of startAdjustment; exactly one of the two methods is expected per
     * call, and success arrives asynchronously from a view callback.
     */
    public interface AdjustmentCallback {
        /**
         * 已完成ui绘制。
         */
        void onSuccess();

        /**
         * ui绘制失败的回调。
         */
        void onFailure();
    }
}
