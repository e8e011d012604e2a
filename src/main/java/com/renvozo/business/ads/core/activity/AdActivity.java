/*
 * Runs one splash ad screen. onCreate marks the startup as showing, registers the activity with
 * StartupAdClient and reads the load parameters and data from intent extras. It then builds a
 * VideoBaseLayout, wires the countdown and skip callbacks, arms a fallback close, and picks a
 * display path by the data type. Every way of closing goes through the same delayedRunnable posted
 * on a main-thread handler, and onDestroy undoes each registration. The static accessors let the
 * callback classes in this package reach the private state.
 */
package com.renvozo.business.ads.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.cpm.CpmAgentManager;
import com.renvozo.business.ads.core.cpm.CpmCacheManager;
import com.renvozo.business.ads.core.data.DefaultPreference;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.dsp.agent.AdAgent;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;
import com.renvozo.business.ads.core.view.VideoBaseLayout;

/**
 * 开屏广告页。展示 {@link StartupAdClient} 加载到的开屏广告，倒计时结束、跳过或渲染失败后
 * 关闭；冷启动时关闭前打开宿主指定的页面。
 */
public class AdActivity extends Activity {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /** 倒计时结束后执行的跳转 */
    final Runnable delayedRunnable = new JumpTask(this);
    /**
     * Bound to the main looper, so the jump always runs on the UI thread, whichever thread posts
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoBaseLayout adView;
    private boolean coldStartup;
    private ActivityObserver observer;

    static boolean isDebug() {
        return DEBUG;
    }

    static boolean isColdStartup(AdActivity activity) {
        return activity.coldStartup;
    }

    static Handler getHandler(AdActivity activity) {
        return activity.handler;
    }

    static VideoBaseLayout getAdView(AdActivity activity) {
        return activity.adView;
    }

    /**
     * 只有冷启动需要打开宿主页面，热启动关闭后回到原来的页面。
     */
    static boolean shouldJumpToDefClassPage(AdActivity activity) {
        // Reads the same field as isColdStartup.
        return activity.coldStartup;
    }

    static void jumpToDefClassPage(AdActivity activity) {
        // When the stored class name is missing or empty, nothing is launched.
        String className = DefaultPreference.getDefaultString("def_startup_class_name", null);
        if (!TextUtils.isEmpty(className)) {
            LaunchUtils.startActivityByName(activity, className);
        }
    }

    static void onRenderFail(AdActivity activity) {
        activity.jumpNow();
    }

    static void onSkipFinish(AdActivity activity) {
        activity.jumpNow();
    }

    private void jumpNow() {
        // Removing first keeps at most one pending jump. Without it, a render failure after the
        // fallback post would run JumpTask now and again when the delay ran out.
        handler.removeCallbacks(delayedRunnable);
        handler.post(delayedRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any ad work, so isStartupDisabled stays true for the activity's whole life
        // until onDestroy clears it.
        AdsGlobalConfig.setStartupActivityShowing(true);
        StartupAdClient.getInstance().setAdActivity(this);
        Intent intent = getIntent();
        // A missing extra reads as false, which is treated as a hot start.
        coldStartup = intent.getBooleanExtra("bundle_cold_start_up", false);
        // A missing extra gives -1, which falls through to the adData branch below.
        int dataType = intent.getIntExtra("startup_data_type", -1);
        AdLoadParams loadParams = (AdLoadParams) intent.getSerializableExtra("startup_ad_params");
        AdDataInfosBean adData = (AdDataInfosBean) intent.getSerializableExtra("startup_ad_data");

        adView = new VideoBaseLayout(this);
        adView.setCountDownCallback(new CountDownJumpCallback(this));
        adView.setSkipFinishCallback(new SkipFinishCallback(this));
        setContentView(adView);
        observer = new ActivityObserver(this);
        ActionDispatcher.getInstance().addListener(observer);
        // 未收到倒计时时按开屏停留时长关闭
        handler.postDelayed(delayedRunnable, SettingsManager.getSplashDuration());

        // Without load parameters there is nothing to display, so the fallback post is replaced
        // with an immediate jump.
        if (loadParams == null) {
            jumpNow();
            return;
        }
        AdAgent adAgent = new AdAgent(adView);
        int position = loadParams.getPositionId();
        // Type 1 shows the preloaded CPM agent for the position, and type 2 shows that position's
        // cache agent. Any other value, including -1, shows adData, which may be null if that
        // extra was absent.
        if (dataType == 1) {
            adAgent.display(loadParams, CpmAgentManager.getInstance().getCpmAgent(position),
                    intent.getStringExtra("startup_dsp_name"));
        } else if (dataType == 2) {
            adAgent.displayCache(loadParams, CpmCacheManager.getInstance().getCacheAgent(position),
                    intent.getStringExtra("startup_cache_dsp_name"));
        } else {
            adAgent.display(loadParams, adData);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending jump is removed first so JumpTask cannot run after the activity is
        // destroyed. The showing flag is cleared last, after StartupAdClient lets go of the
        // activity.
        handler.removeCallbacks(delayedRunnable);
        ActionDispatcher.getInstance().removeListener(observer);
        StartupAdClient.getInstance().clearAdActivity();
        AdsGlobalConfig.setStartupActivityShowing(false);
        super.onDestroy();
    }
}
