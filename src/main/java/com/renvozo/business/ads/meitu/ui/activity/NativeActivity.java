/*
 * Full-screen activity that loads and plays an ad page for one position. launch packs the page
 * details and two serialized objects into an intent, and onCreate unpacks them. onCreate then
 * builds a title bar, a white loading spinner and a zero-size surface, and starts a single-request
 * list agent on a video layout. AdLoadCallback swaps the spinner for the video layout when loading
 * starts, or removes the spinner and shows the message on error. The lifecycle methods pause,
 * watch, release and destroy the player, and forward create, new-intent, result and destroy events
 * to the shared callback handler when one is set. A static list of live instances lets the close
 * button finish every open copy at once.
 */
package com.renvozo.business.ads.meitu.ui.activity;

import com.renvozo.business.ads.core.data.DefaultPreference;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.callback.ShareCallbackHandler;
import com.renvozo.business.ads.core.callback.marker.BaseMarker;
import com.renvozo.business.ads.core.data.HotStartupManager;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.dsp.agent.ListDspAgent;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.PlayerActivityWatchDog;
import com.renvozo.business.ads.core.view.PlayerBaseView;
import com.renvozo.business.ads.core.view.VideoBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.ui.generator.overlay.PlayerVoiceViewGenerator;
import com.renvozo.business.ads.meitu.ui.widget.player.PlayerVoiceView;
import com.renvozo.business.ads.meitu.ui.widget.titlebar.TitleBarFactory;
import com.renvozo.business.ads.meitu.ui.widget.titlebar.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

public final class NativeActivity extends Activity implements BaseMarker {
    /**
     * Read once at class load from LogUtils.isEnabled; every log call in this class is gated on
     * it.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Incremented in each onCreate and decremented in each onDestroy, never below zero. Together
     * with sActivities.size() it decides whether the close button is shown.
     */
    private static int sActivityCount = 0;
    /**
     * Created lazily by the first onCreate. Holds each instance from its onCreate until its
     * onDestroy, or until finishAll clears the list.
     */
    private static List<NativeActivity> sActivities;

    private TitleBarStyle titleBar;
    private RelativeLayout loadingLayout;
    private FrameLayout adLayout;
    /**
     * Package-private; assigned by initPlayerView each time AdLoadCallback.onStart runs.
     */
    PlayerVoiceView playerVoiceView;
    private ReportInfoBean lastReportInfo;
    private AdLoadParams adLoadParams;

    private int positionId;
    private String pageId;
    private String pageUrl;
    private String pageTitle;
    private String saleType;
    private String dspExactName;
    private SurfaceView surfaceView;
    private VideoBaseLayout baseLayout;
    /**
     * Lets onResume skip the impression report on the resume that directly follows onCreate.
     * Cleared at the end of the first onResume.
     */
    private boolean firstResume = true;
    /**
     * Makes onPause start the player watchdog only once, on the first pause that finds a base
     * layout.
     */
    private boolean pauseHandled = false;

    /**
     * finish() only asks each activity to close, and their onDestroy runs later. The list
     * therefore does not shrink while this loop runs over the count read at the start.
     */
    public static void finishAll() {
        if (sActivities != null) {
            for (int i = 0, count = sActivities.size(); i < count; i++) {
                if (sActivities.get(i) != null) {
                    sActivities.get(i).finish();
                }
            }
            // Because the list is cleared here, each later onDestroy finds itself absent and skips
            // the removal. sActivityCount still drops by one per destroyed instance.
            sActivities.clear();
        }
    }

    /**
     * Returns without starting anything when adLoadParams is null, because the position id and
     * sale type are read from it. The two serializable objects travel in a nested bundle under
     * extra_bundle, which parseIntentParams reads back under the same keys.
     */
    public static void launch(Context context, String pageId, String pageUrl, String pageTitle, ReportInfoBean lastReportInfo, String dspExactName, AdLoadParams adLoadParams) {
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "launchNativeActivity");
        }
        if (adLoadParams == null) {
            if (DEBUG) {
                LogUtils.warn("NativeActivity", "launchNativeActivity params is null, return.");
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position_id", adLoadParams.getPositionId());
        intent.putExtra("page_id", pageId);
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("page_title", pageTitle);
        intent.putExtra("sale_type", adLoadParams.getUploadSaleType());
        intent.putExtra("dsp_exact_name", dspExactName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("last_report_info", lastReportInfo);
        bundle.putSerializable("ad_load_params", adLoadParams);
        intent.putExtra("extra_bundle", bundle);
        // The intent carries no task flags, so the caller's context decides which task the page
        // joins.
        intent.setClass(context, NativeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "onCreate");
        }
        // requestWindowFeature has to run before setContentView, which is called further down in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (sActivities == null) {
            sActivities = new ArrayList<>();
        }
        // The instance registers before the layout is built, so initActivityLayout already counts
        // it. For example, a second stacked page sees a count of 2 and a list size of 2, and shows
        // its close button.
        sActivityCount++;
        sActivities.add(this);

        // Any exception during view setup, intent parsing or ad setup is only logged. onCreate
        // still goes on to notify the share handler and to register with the startup client.
        try {
            setContentView(MtbResources.layout.mtb_kit_native_activity);
            initViews();
            // The spinner is added before the surface. AdLoadCallback later removes it by
            // reference, and the video layout is added after the surface.
            adLayout.addView(loadingLayout);
            adLayout.addView(surfaceView);
            // finish() does not stop this method, so the title check and initAdView still run with
            // whatever fields were parsed.
            if (!parseIntentParams()) {
                finish();
            }
            if (TextUtils.isEmpty(pageTitle)) {
                finish();
            } else {
                titleBar.setTitleText(pageTitle);
            }
            // Starts the ad request. The loading spinner stays visible until AdLoadCallback runs.
            initAdView();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        if (MtbAdSetting.getInstance().getShareCallbackHandler() != null) {
            MtbAdSetting.getInstance().getShareCallbackHandler().onCreate(this, getIntent());
        }
        StartupAdClient.getInstance().registerActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 非首次 resume 时上报
        if (!firstResume) {
            // Resumes caused by a hot start are skipped. Otherwise the analytics params stored
            // under pageId in the default preferences are parsed, and a realtime impression is
            // logged with the fixed arguments "2" and -1.
            if (!HotStartupManager.isHotStartupCausedResume(NativeActivity.class.getSimpleName())) {
                AdAnalyticsParams adAnalyticsParams = JsonResolver.fromJson2(DefaultPreference.getDefaultString(pageId, ""), AdAnalyticsParams.class);
                MeituAdsLogger.Reporter.logNativePageImpression("2", pageId, adAnalyticsParams, saleType, "realtime", -1, dspExactName);
            }
        }
        // Cleared on every resume, so only the first resume after creation goes unreported.
        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            LogUtils.info("NativeActivity", "Activity onPause, mMtbBaseLayout = [" + baseLayout + "]");
        }
        if (baseLayout != null) {
            // The player is paused on every onPause. The watchdog is started only once per
            // activity, keyed by the player view's hash code. onDestroy ends the watch under the
            // same key.
            baseLayout.pausePlayer();
            if (!pauseHandled) {
                pauseHandled = true;
                PlayerBaseView playerView = baseLayout.getMtbPlayerView();
                if (playerView != null) {
                    PlayerActivityWatchDog.getInstance().getWatchDog(String.valueOf(playerView.hashCode())).startWatch(playerView);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop that hot startup did not cause releases the player view. A hot-startup stop
        // leaves the view in place.
        boolean isNotHotStartupCausedStop = !HotStartupManager.isHotStartupCausedStop(NativeActivity.class.getSimpleName());
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "onStop, mMtbBaseLayout = [" + baseLayout + "], isNotHotStartupCausedStop = [" + isNotHotStartupCausedStop + "]");
        }
        if (baseLayout != null) {
            if (isNotHotStartupCausedStop) {
                baseLayout.releasePlayerView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "onDestroy, mMtbBaseLayout = [" + baseLayout + "]");
        }
        if (baseLayout != null) {
            PlayerBaseView playerView = baseLayout.getMtbPlayerView();
            if (playerView != null) {
                // The tag is rebuilt from the current player view's hash code. It matches the key
                // used in onPause when that view is the same object.
                String watchDogTag = String.valueOf(playerView.hashCode());
                PlayerActivityWatchDog.getInstance().getWatchDog(watchDogTag).endWatch(watchDogTag);
            }
            // The player is released and the layout destroyed. Then the field is nulled, so any
            // later lifecycle call skips this block.
            baseLayout.releasePlayer();
            baseLayout.destroy();
            baseLayout = null;
        }
        ShareCallbackHandler shareCallbackHandler = MtbAdSetting.getInstance().getShareCallbackHandler();
        if (shareCallbackHandler != null) {
            shareCallbackHandler.onDestroy(this);
        }
        // The guard keeps the count from going negative, for example if destroys ever outnumber
        // creates.
        if (sActivityCount > 0) {
            sActivityCount--;
        }
        // The instance is absent here when finishAll has already cleared the list.
        if (sActivities != null && sActivities.contains(this)) {
            sActivities.remove(this);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the framework's back handling are swallowed, and printed only when
            // logging is enabled.
            super.onBackPressed();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (MtbAdSetting.getInstance().getShareCallbackHandler() != null) {
            MtbAdSetting.getInstance().getShareCallbackHandler().onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
        ShareCallbackHandler shareCallbackHandler = MtbAdSetting.getInstance().getShareCallbackHandler();
        if (shareCallbackHandler != null) {
            shareCallbackHandler.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void initAdView() {
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "initAdView");
        }
        // Builds a full-size black VideoBaseLayout. The layout is not attached here;
        // AdLoadCallback.onStart adds it to the ad container.
        baseLayout = new VideoBaseLayout(NativeActivity.this);
        baseLayout.setClipChildren(false);
        baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A single KitRequest for this position and page is built with fixed request type 1 and
        // page type "2". Its callback captures the layout, spinner and container created so far.
        KitRequest request = new KitRequest.AdRequestBuilder()
                .setAdLoadCallback(new AdLoadCallback(baseLayout, loadingLayout, adLayout))
                .setPosition(positionId)
                .setPageId(pageId)
                .setRequestType(1)
                .setPageType("2")
                .build();
        // The page URL is appended to the global base URL with no separator inserted: base B and
        // page path P give B followed directly by P. The result is stored in the shared setting.
        String nativeDownloadAdUrl = AdsGlobalConfig.getBaseUrl() + pageUrl;
        MtbAdSetting.getInstance().setNativeDownloadAdUrl(nativeDownloadAdUrl);
        request.setReportInfo(lastReportInfo);
        List<AbsRequest> requestList = new ArrayList<>();
        requestList.add(request);
        // The request is wrapped in a one-element list for ListDspAgent, which the layout uses as
        // its ad source.
        ListDspAgent dspAgent = new ListDspAgent(requestList);
        baseLayout.setDspAgent(dspAgent);
        baseLayout.setBackgroundColor(Color.BLACK);
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "initAdView refreshNativePage nativeDownloadAdUrl : " + nativeDownloadAdUrl);
        }
        // This mutates the params object unpacked from the intent before it is passed to
        // refreshNativePage.
        adLoadParams.setDataType(1);
        baseLayout.refreshNativePage(adLoadParams);
    }

    /**
     * Builds a full-size white layout with a centered spinner. It is not attached here; onCreate
     * adds it to adLayout.
     */
    private void initLoadingLayout() {
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "initLoadingLayout");
        }
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        ProgressBar progress = new ProgressBar(this);
        RelativeLayout.LayoutParams pLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progress.setLayoutParams(pLP);
        loadingLayout.addView(progress);
    }

    private void initLoadFailLayout() {
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "initLoadFailLayout");
        }
        RelativeLayout failLayout = new RelativeLayout(this);
        ImageView retryImg = new ImageView(this);
        RelativeLayout.LayoutParams retryImgRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        retryImg.setLayoutParams(retryImgRLP);
        retryImg.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
        failLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        failLayout.setGravity(Gravity.CENTER);
        failLayout.addView(retryImg);
    }

    /**
     * Looks up views in the inflated content, so it must run after setContentView. The back button
     * finishes only this page, and the close button calls finishAll.
     */
    private void initActivityLayout() {
        if (DEBUG) {
            LogUtils.debug("NativeActivity", "initActivityLayout");
        }
        adLayout = (FrameLayout) findViewById(MtbResources.id.ad_layout);
        titleBar = TitleBarFactory.createFromActivity(this, MtbResources.id.root, MtbResources.id.title_bar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeActivity.this.finish();
            }
        });
        // Both counters must exceed one. For example, the first page opened sees count 1 and hides
        // the close button.
        if (sActivityCount > 1 && sActivities.size() > 1) {
            titleBar.getCloseButton().setVisibility(View.VISIBLE);
        } else {
            titleBar.getCloseButton().setVisibility(View.GONE);
        }
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeActivity.finishAll();
            }
        });
    }

    /**
     * Holds the views captured in initAdView, so it works on those objects even if the activity's
     * fields change later.
     */
    private final class AdLoadCallback implements ResultCallback {
        final VideoBaseLayout videoLayout;
        final RelativeLayout loadingLayout;
        final FrameLayout adContainer;

        AdLoadCallback(VideoBaseLayout videoLayout, RelativeLayout loadingLayout, FrameLayout adContainer) {
            this.videoLayout = videoLayout;
            this.loadingLayout = loadingLayout;
            this.adContainer = adContainer;
        }

        @Override
        public void onStart() {
            if (DEBUG) {
                LogUtils.debug("NativeActivity", "adLoadSuccess");
            }
            // The spinner is removed first, so the video layout is not covered by the spinner.
            adContainer.removeView(loadingLayout);

            // 避免重复添加 VideoBaseLayout
            boolean flag = false;
            // Every child is checked for any VideoBaseLayout, not only this one. If onStart fires
            // again, no second layout is added.
            for (int i = 0, count = adContainer.getChildCount(); i < count; i++) {
                if (adContainer.getChildAt(i) instanceof VideoBaseLayout) {
                    flag = true;
                    if (DEBUG) {
                        LogUtils.info("NativeActivity", "自定义页面 [adLoadSuccess] MtbBaseLayout is already in baseLayout! ");
                    }
                }
            }
            if (!flag) {
                adContainer.addView(videoLayout);
            }

            // Runs on every onStart, even when the video layout was already present.
            initPlayerView();
            if (DEBUG)
                LogUtils.info("NativeActivity", "自定义页面 [adLoadSuccess]");
        }

        @Override
        public void onError(int code, String message) {
            if (DEBUG)
                LogUtils.debug("NativeActivity", "adLoadFail code=" + code + ":message:" + message);
            if (videoLayout == null || loadingLayout == null || adContainer == null) {
                return;
            }
            // The spinner is removed either way. On error the container is left without the video
            // layout.
            adContainer.removeView(loadingLayout);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(videoLayout.getContext(), message, Toast.LENGTH_SHORT).show();
            }
            if (DEBUG) {
                LogUtils.info("NativeActivity", "自定义页面 [adLoadFail]");
            }
        }
    }

    private void initPlayerView() {
        // 添加播放控制view
        PlayerVoiceViewGenerator playerVoiceViewGenerator = new PlayerVoiceViewGenerator(null);
        // The generator is created with a null argument. The view it builds from baseLayout and
        // adLayout is kept in playerVoiceView.
        playerVoiceView = playerVoiceViewGenerator.generatePlayerVoiceView(baseLayout, adLayout);
    }

    /**
     * Returns false when the position is missing (the -1 default) or when page id, URL, title,
     * report info or load params is empty or null. Sale type and dsp name may be null. The bundle
     * is dereferenced directly, so an intent without extra_bundle throws here, and onCreate's
     * catch logs it.
     */
    private boolean parseIntentParams() {
        positionId = getIntent().getIntExtra("position_id", -1);
        pageUrl = getIntent().getStringExtra("page_url");
        pageTitle = getIntent().getStringExtra("page_title");
        pageId = getIntent().getStringExtra("page_id");
        saleType = getIntent().getStringExtra("sale_type");
        dspExactName = getIntent().getStringExtra("dsp_exact_name");
        Bundle bundle = getIntent().getBundleExtra("extra_bundle");
        lastReportInfo = (ReportInfoBean) bundle.getSerializable("last_report_info");
        adLoadParams = (AdLoadParams) bundle.getSerializable("ad_load_params");
        if (positionId == -1 || TextUtils.isEmpty(pageId) || TextUtils.isEmpty(pageUrl)
                || TextUtils.isEmpty(pageTitle) || lastReportInfo == null || adLoadParams == null) {
            if (DEBUG) {
                LogUtils.error("NativeActivity", " ready enter NativeActivity , but don't  have position or mPageId, can not resume !");
            }
            return false;
        }
        return true;
    }

    void initViews() {
        // The title bar and container come first because they need the inflated content. The
        // spinner and surface are built next, and onCreate attaches them.
        initActivityLayout();
        initLoadingLayout();
        initLoadFailLayout();
        surfaceView = new SurfaceView(NativeActivity.this);
        // Zero-by-zero params make the surface take no space in the container.
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }
}
