/*
 * Builds an ad's content view from its render info. It creates a MtbAdSingleMediaViewGroup on the
 * layout's activity, may size it from content_base_size and clip_area, and then builds each
 * element through the matching Director until one fails. On failure it clears both containers,
 * flags the layout, reports error 204 through the request's ResultCallback and returns null. On
 * success it clears that flag, starts the media player if one was created, and returns the view.
 * The clip insets worked out here are saved in render_info.clipAreaBean, which
 * AdjustmentSingleGenerator reads later.
 */
package com.renvozo.business.ads.meitu.ui.generator.overlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.core.view.PlayerBaseView;
import com.renvozo.business.ads.core.view.ShareDialog2;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.callback.PageCallback;
import com.renvozo.business.ads.meitu.ui.generator.builder.BuildParams;
import com.renvozo.business.ads.meitu.ui.generator.builder.Director;
import com.renvozo.business.ads.meitu.ui.parser.SizeParser;
import com.renvozo.business.ads.meitu.ui.widget.MtbAdSingleMediaViewGroup;

import java.util.List;

/**
 * 广告内容的【控件创建类】，用于创建动态模板
 */
public final class ContentViewSingleGenerator {

    private static final boolean debug = LogUtils.isEnabled;
    /**
     * Provides three things to this class: the request bound to the content view, the ad config
     * handed to each element builder, and the ResultCallback that receives failures.
     */
    private KitRequest callback;
    private final AdLoadParams adLoadParams;

    public ContentViewSingleGenerator(KitRequest callback, AdLoadParams adLoadParams) {
        this.callback = callback;
        this.adLoadParams = adLoadParams;
    }

    /**
     * 设置contentView（元素布局）的大小
     *
     * @param adInfoBean 数据
     * @param contentView 元素布局
     * @return true：设置成功,false：设置失败
     */
    private boolean setElementContentBaseSize(AdsInfoBean adInfoBean, ViewGroup contentView) {
        if (debug) {
            LogUtils.debug("MtbAdContentViewSingleGenerator", "set element content size");
        }
        // 动态模板如果支持变形设置大小
        if (!TextUtils.isEmpty(adInfoBean.render_info.content_base_size)) {
            // The parsed width and height are used directly as the pixel size of the layout
            // params; a non-positive value in either rejects the base size.
            SizeParser sizeParser = SizeParser.create(adInfoBean.render_info.content_base_size);
            if (sizeParser.getWidth() <= 0 || sizeParser.getHeight() <= 0) {
                if (debug) {
                    LogUtils.debug("MtbAdContentViewSingleGenerator", "content_base_size format error!");
                }
                return false;
            }
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "content_base_size dp size(w*h):" + adInfoBean.render_info.content_base_size);
            }
            //得到实际物理像素px
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "content_base_size px size(w*h):" + sizeParser.getWidth() + "x" + sizeParser.getHeight());
            }

            int widthPx = sizeParser.getWidth();
            int heightPx = sizeParser.getHeight();
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "content_base_size px , \nwidth : " + widthPx + "\nheight : " + heightPx);
            }
            int clipTopPx = 0;
            int clipLeftPx = 0;
            int clipBottomPx = 0;
            int clipRightPx = 0;
            if (!TextUtils.isEmpty(adInfoBean.render_info.clip_area)) {
                // The parts are read in order as top, left, bottom and right, each converted from
                // dp to px; any count other than four is ignored, which leaves the clip at zero
                // and clipAreaBean unchanged.
                String[] clipAreaArr = adInfoBean.render_info.clip_area.split(",");
                if (4 == clipAreaArr.length) {
                    if (debug) {
                        LogUtils.debug("MtbAdContentViewSingleGenerator", "setElementContentBaseSize clipAreaArr数组正确 ，裁剪不为空，render_info.clip_area : " + adInfoBean.render_info.clip_area + "\nlength : " + adInfoBean.render_info.clip_area.length());
                    }
                    clipTopPx = ScreenUtils.dpStringToPx(contentView.getContext(), clipAreaArr[0]);
                    clipLeftPx = ScreenUtils.dpStringToPx(contentView.getContext(), clipAreaArr[1]);
                    clipBottomPx = ScreenUtils.dpStringToPx(contentView.getContext(), clipAreaArr[2]);
                    clipRightPx = ScreenUtils.dpStringToPx(contentView.getContext(), clipAreaArr[3]);
                    if (debug) {
                        LogUtils.debug("MtbAdContentViewSingleGenerator", "setElementContentBaseSize clipAreaArr数组正确 " +
                                "\nclipTop : " + clipTopPx +
                                "\nclipLeft : " + clipLeftPx +
                                "\nclipBottom : " + clipBottomPx +
                                "\nclipRight : " + clipRightPx
                        );
                    }
                    adInfoBean.render_info.clipAreaBean = new ClipAreaBean(clipTopPx, clipLeftPx, clipBottomPx, clipRightPx);

                    /*如果裁剪，则更新height。*/
                    heightPx = heightPx - clipTopPx - clipBottomPx;
                    if (debug) {
                        LogUtils.debug("MtbAdContentViewSingleGenerator", "setElementContentBaseSize clipAreaArr数组正确 裁剪后的 content_base_Size height : " + heightPx);
                    }

                }
            } else {
                if (debug) {
                    LogUtils.debug("MtbAdContentViewSingleGenerator", "setElementContentBaseSize clipAreaArr裁剪对象为空");
                }
            }
            // 主动设置 contentView 的大小
            contentView.setLayoutParams(new LayoutParams(widthPx, heightPx));
            return true;
        } else {
            // With no content_base_size the view is left at its default size; in the caller, the
            // outcome of element building replaces this result.
            return false;
        }
    }

    /**
     * Returns the filled content view, or null on any failure; only an element failure also
     * notifies the ResultCallback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ViewGroup generateNativeViewDynamic(AdsInfoBean adInfoBean, MtbBaseLayout layout, PageCallback pageCallback) {
        if (debug) {
            LogUtils.debug("MtbAdContentViewSingleGenerator", "generateNativeViewDynamic start render");
        }
        Activity activity;
        try {
            // A context that is not an Activity throws ClassCastException here, which is caught;
            // the method then returns null without sending an error callback.
            activity = (Activity) layout.getContext();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            if (debug) {
                LogUtils.warn("MtbAdContentViewSingleGenerator", "context null or context is not an activity");
            }
            return null;
        }
        // 创建容器控件
        MtbAdSingleMediaViewGroup contentView = new MtbAdSingleMediaViewGroup(activity);
        contentView.setMtbShareDialogUtil(new ShareDialog2(activity));
        // 保存请求
        contentView.bindAdData(callback, adInfoBean, adLoadParams);
        // 如果支持变形，设置contentView（元素布局）的大小
        // 返回值说明有变形布局渲染
        boolean adCreated = setElementContentBaseSize(adInfoBean, contentView);

        // 根据依次构造创建每个元素
        List<RenderInfoBean.ElementsBean> elements = adInfoBean.render_info.elements;
        // adCreated is true only when a content_base_size was set; a null elements list fails the
        // render whether or not a base size was set.
        if (elements == null) {
            // 如果有变形布局渲染，则表示请求变形的广告时没有elements字段
            adCreated = false;
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "ad view generation error,did not begin to render");
            }
        } else {
            // 添加广告内容控件子控件
            long createChildViewStartTime = System.currentTimeMillis();
            // Success is assumed at first, and the loop condition stops at the first element whose
            // Director returns false, so later elements are not built.
            adCreated = true;
            for (int i = 0; i < elements.size() && adCreated; ++i) {
                RenderInfoBean.ElementsBean elementBean = elements.get(i);
                // A fresh BuildParams is made for each element, so only the element differs
                // between iterations.
                BuildParams builder = new BuildParams.Builder().
                        setGroup(contentView).
                        setElement(elementBean).
                        setAdsInfo(adInfoBean).
                        setLayout(layout).
                        setAdConfig(callback).
                        setLoadParams(adLoadParams).setCallback(pageCallback).build();
                // Types 1 to 5 map to video, image, text, button and hotspot Directors; any other
                // type fails the whole render.
                switch (elementBean.element_type) {
                    case 1:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "element_type is ELEMENT_RES_TYPE_VIDEO");
                        }
                        // 创建视频控件
                        adCreated = Director.VideoDirector.direct(builder);
                        break;
                    case 2:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "element_type is ELEMENT_RES_TYPE_IMAGE" + ", elementBean：" + elementBean.toString());
                        }
                        // 创建图片控件，显示在MediaView上
                        if (elementBean.resource.toLowerCase().contains(".gif")) {
                            adCreated = Director.GifImageDirector.direct(builder);
                        } else {
                            adCreated = Director.ImageDirector.direct(builder);
                        }
                        break;
                    case 3:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "element_type is ELEMENT_RES_TYPE_TEXT");
                        }
                        // 创建文字控件
                        adCreated = Director.TextDirector.direct(builder);
                        break;
                    case 4:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "element_type is ELEMENT_RES_TYPE_BUTTON");
                        }
                        // 创建按钮控件
                        adCreated = Director.ButtonDirector.direct(builder);
                        break;
                    case 5:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "element_type is ELEMENT_RES_TYPE_HOTSPOT");
                        }
                        // 创建热点图广告
                        adCreated = Director.HotspotDirector.direct(builder);
                        break;
                    default:
                        if (debug) {
                            LogUtils.debug("MtbAdContentViewSingleGenerator", "Unknown element type");
                        }
                        adCreated = false;
                        break;
                }
            }
            long costTime = System.currentTimeMillis() - createChildViewStartTime;
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "create child view total time = " + costTime);
            }
        }

        if (debug) {
            LogUtils.debug("MtbAdContentViewSingleGenerator", "element view create :" + adCreated);
        }
        // 通过回调，告知具体业务方，广告内容是否成功
        ResultCallback resultCallback = callback.getDataRequest();
        if (!adCreated) {
            if (debug) {
                LogUtils.debug("MtbAdContentViewSingleGenerator", "one element load fail,remove all view,and render fail");
            }
            // 移除所有子控件，并移除MtbBaseLayout子控件
            contentView.removeAllViews();
            // Clearing the outer layout too means a failed render leaves nothing partly drawn, and
            // setRecentRenderFailed records the failure on the layout.
            layout.removeAllViews();
            layout.setRecentRenderFailed(true);

            Application application = AdsGlobalConfig.getApplication();

            if (resultCallback != null && application != null) {
                if (debug) {
                    LogUtils.debug("MtbAdContentViewSingleGenerator", "generateNativeViewDynamic onAdLoadFail");
                }
                // Error code 204 is sent with the localized request-failed string.
                resultCallback.onError(204, ScreenUtils.getStringSafe(application, MtbResources.string.mtb_request_fail));
            }
            return null;
        } else {
            // 重置广告渲染异常的标记
            layout.setRecentRenderFailed(false);
            // Set only when a video element was built; playback starts as soon as the view is
            // ready.
            if (contentView.getAdMediaView() != null) {
                PlayerBaseView adMediaView = contentView.getAdMediaView();
                if (debug) {
                    LogUtils.debug("MtbAdContentViewSingleGenerator", "[PlayerTest] Start the video when created!");
                }
                adMediaView.start();
            }
        }
        if (debug) {
            LogUtils.debug("MtbAdContentViewSingleGenerator", "generateNativeViewDynamic end render");
        }
        // This point is reached only with adCreated true, so the content view is returned.
        return adCreated ? contentView : null;
    }

}
