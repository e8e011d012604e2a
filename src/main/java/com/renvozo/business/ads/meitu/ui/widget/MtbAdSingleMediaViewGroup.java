/*
 * Root view of a native single-media ad that carries out ad clicks. onUriClick, the
 * EntranceAdViewTouchListener callback, passes the click URI to launchByUri, which picks an action
 * from its type query parameter: an in-app web view, the browser or a WebViewLauncher, an app
 * feature link, the share dialog, a native page or a download callback. bindAdData supplies the
 * config, ad info and load params that these actions read, so it must run before any click that
 * needs them. When a share dialog set through setMtbShareDialogUtil shows, it pauses the player
 * given to setAdMediaView, and leaving the window dismisses it.
 */
package com.renvozo.business.ads.meitu.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.PlayerBaseView;
import com.renvozo.business.ads.core.view.ShareDialog2;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.callback.WebViewLauncher;
import com.renvozo.business.ads.meitu.ui.activity.NativeActivity;
import com.renvozo.business.ads.meitu.widget.AppSchemeCallback;
import com.renvozo.business.ads.meitu.widget.FeatureLinkHelper;

/**
 * 广告SDK的原生布局:标题;描述;广告logo;广告标签;视频播放View
 */
public class MtbAdSingleMediaViewGroup extends AdViewGroup implements EntranceAdViewTouchListener.UriClickListener {

    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Set by VideoViewBuilder.bindPlayer to the PlayerView it binds; read when the share dialog
     * shows, to pause playback.
     */
    private PlayerBaseView adMediaView;

    private AdsInfoBean adsInfo;
    private KitRequest adConfig;
    /**
     * Stays null until setMtbShareDialogUtil sets it; while it is null, type 4 clicks only log.
     */
    private ShareDialog2 shareDialog;
    private AdLoadParams loadParams;

    public MtbAdSingleMediaViewGroup(Context context) {
        super(context);
    }

    /**
     * 原生页类型uri处理
     *
     * @param context
     */
    private void launchNativePage(@NonNull Context context, @NonNull Uri uri, AdLoadParams params) {
        if (DEBUG) {
            LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onClickLaunchNativePageActivity");
        }
        // Only an empty or missing page_id cancels the launch; page_url and page_title may be
        // null.
        String nativePageId = uri.getQueryParameter("page_id");
        String nativePageUrl = uri.getQueryParameter("page_url");
        String nativePageTitle = uri.getQueryParameter("page_title");
        // adConfig and adsInfo are used here without null checks, so bindAdData must have run
        // before a type 5 click.
        String dspName = adConfig.getDspExactName();
        if (!TextUtils.isEmpty(nativePageId)) {
            NativeActivity.launch(context, nativePageId, nativePageUrl, nativePageTitle,
                    adsInfo.report_info, dspName, params);
        } else {
            if (DEBUG) {
                LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(),
                        "nativePageId empty, launch cancel");
            }
        }
    }

    /**
     * 点击启动分享弹窗
     *
     * @param uri
     */
    private void showShareDialog(@NonNull Uri uri) {
        if (DEBUG) {
            LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onClickShare");
        }

        // A dialog that is already showing is left unchanged; each new show reloads share info
        // from this URI and the item types from MtbAdSetting.
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.setShareInfoFromUri(uri);
            shareDialog.setShareItemTypes(MtbAdSetting.getInstance().getShareItemTypes());
            shareDialog.show();
        } else {
            if (DEBUG) {
                LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "share dialog is showing");
            }
        }
    }

    /**
     * 根据UI 点击触发类型 分发处理落地页功能
     *
     * @param context
     * @param clickUri 点击触发参数
     */
    private void launchByUri(Context context, Uri clickUri) {
        if (clickUri == null) {
            if (DEBUG) {
                LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "launchByUri uri null, launch fail");
            }
            return;
        }

        // For a query containing type=2 this is "2" and the browser branch runs; a missing type
        // goes to the default branch.
        String type = clickUri.getQueryParameter("type");
        if (DEBUG) {
            LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "launchByUri type:" + type);
        }
        // A URI with no type parameter is switched on as an empty string, so it reaches the
        // default branch.
        switch (type == null ? "" : type) {
            case "1":
                // Type 1 passes event_id and the position id, idea id and ad id from loadParams;
                // without loadParams all three are empty strings.
                String eventId = clickUri.getQueryParameter("event_id");

                String recordId = "";
                String idea_id = "";
                String posId = "";
                if (loadParams != null) {
                    recordId = loadParams.getAdId();
                    idea_id = loadParams.getAdIdeaId();
                    posId = String.valueOf(loadParams.getPositionId());
                }

                FeatureLinkHelper.openWebView(context, clickUri, posId, String.valueOf(idea_id), eventId, recordId);
                break;
            case "2":
                launchSystemWebView(context, clickUri);
                break;
            case "3":
                callAppInnerFun(context, clickUri);
                break;
            case "4":
                showShareDialog(clickUri);
                break;
            case "5":
                launchNativePage(context, clickUri, loadParams);
                break;
            case "6":
                // Type 6 passes only the download_url parameter, which may be null, to the scheme
                // callback.
                AppSchemeCallback.notifyCallback(context, clickUri.getQueryParameter("download_url"));
                break;
            default:
                if (DEBUG) {
                    LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "launchByUri type error");
                }
                break;
        }

    }

    /**
     * 跳转系统Web浏览器
     */
    private void launchSystemWebView(@NonNull Context context, @NonNull Uri uri) {
        String url = uri.getQueryParameter("web_url");
        if (DEBUG) {
            LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onClickLaunchSystemWebView webUri=" + url);
        }
        // A configured WebViewLauncher is tried first; openWebUrl is used when none is set or
        // tryLaunch returns false.
        WebViewLauncher launcher = MtbAdSetting.getInstance().getWebViewLauncher();
        if (launcher != null) {
            boolean isApply = launcher.tryLaunch(context, url);
            if (!isApply) {
                LaunchUtils.openWebUrl(context, url);
            }
        } else {
            LaunchUtils.openWebUrl(context, url);
        }
    }

    /**
     * 调用APP内部功能
     *
     * @param context
     * @param clickUri
     */
    private void callAppInnerFun(@NonNull Context context, @NonNull Uri clickUri) {
        if (DEBUG) {
            LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onClickCallAppInnerFun");
        }
        // Without a bound config, the feature link is dropped, because the handler needs the
        // config's UI type.
        if (adConfig != null) {
            FeatureLinkHelper.handleLink(context, clickUri, adConfig.getUiType());
        }
    }

    @Override
    public void onUriClick(Context context, Uri clickUri) {
        launchByUri(context, clickUri);
    }

    /**
     * 更新广告配置、广告信息和加载参数
     *
     * @param adConfig
     * @param adsInfo
     * @param loadParams
     */
    public void bindAdData(KitRequest adConfig, AdsInfoBean adsInfo, AdLoadParams loadParams) {
        // All three values are replaced together; later clicks read whatever was bound last.
        this.adConfig = adConfig;
        this.adsInfo = adsInfo;
        this.loadParams = loadParams;
    }

    public PlayerBaseView getAdMediaView() {
        return adMediaView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The dialog is dismissed on detach so it does not stay on screen after the ad view leaves
        // the window.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    public void setAdMediaView(PlayerBaseView view) {
        adMediaView = view;
    }

    public void setMtbShareDialogUtil(ShareDialog2 shareDialog) {
        this.shareDialog = shareDialog;
        // Passing null clears the dialog and installs no show listener.
        if (this.shareDialog == null) {
            return;
        }

        // The listener reads adMediaView when the dialog shows, so setAdMediaView may be called
        // before or after this method.
        this.shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (DEBUG) {
                    LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onShow 显示分享弹窗，暂停播放");
                }
                if (adMediaView != null) {
                    if (DEBUG) {
                        LogUtils.print(MtbAdSingleMediaViewGroup.class.getSimpleName(), "onShow mIAdMediaView not null, 显示分享弹窗，暂停播放 playerPause");
                    }
                    adMediaView.pausePlayer();
                }
            }
        });
    }
}
