/*
 * Runs the startup (splash) ad flow as a single process-wide instance. A cold start comes in
 * through startAdActivity, and a return to the app is reported by the listener registered in init.
 * Either path resets the shared fail flag and starts an AdLoadSession, whose agent callbacks
 * record the loaded data and report success or failure. The first outcome posts a finish on the
 * main-thread handler once the caller's minimum delay has run out. Success opens AdActivity with a
 * bundle of the recorded data; failure goes to the host StateCallback or the default page, and the
 * round's data is cleared afterwards.
 */
package com.renvozo.business.ads.core;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.DefaultPreference;
import com.renvozo.business.ads.core.data.AdPrefetcher;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.agent.AdAgent;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.agent.AdLoadSession;
import com.renvozo.business.ads.core.agent.AdSessionPool;
import com.renvozo.business.ads.core.agent.LoadOption;
import com.renvozo.business.ads.core.callback.ShareCallbackHandler;
import com.renvozo.business.ads.core.callback.StateCallback;
import com.renvozo.business.ads.core.callback.marker.BaseMarker;
import com.renvozo.business.ads.core.callback.marker.ExtraMarker;
import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.CpmCacheAgent;
import com.renvozo.business.ads.core.cpm.CpmCacheManager;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.watchdog.StartupWatchDog;
import com.renvozo.business.ads.core.dsp.bean.StartupDspConfigNode;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 开屏广告对外接口
 */
public class StartupAdClient {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Set to true by the first failure of a load round and back to false at the start of each
     * round. Success paths read it to learn whether a failure finish has already been scheduled,
     * and the public onSecure returns it.
     */
    private final AtomicReference<Boolean> taskFailSign = new AtomicReference<>(false);
    /**
     * Load timeout, posted by the agent's load callback. It is removed in startupFinish and in the
     * disallowed branch of startAdActivity, so it only turns the round into a failure if no
     * outcome arrived first.
     */
    private final Runnable callbackDelayTime = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) {
                LogUtils.i("MtbStartupAdClient", "[nextRoundTest] splash delay timeout!");
            }
            onLoadTaskFail();
        }
    };
    /**
     * Starts as an empty node so getStartupDspConfigNode does not return null before
     * setStartupDspConfigNode is called; the setter replaces it whole.
     */
    private StartupDspConfigNode startupDspConfigNode = new StartupDspConfigNode();
    /**
     * DISPLAY_STARTUP_NONE = -1;
     * DISPLAY_STARTUP_CPM_NET = 1;
     * DISPLAY_STARTUP_CPM_CACHE = 2;
     */
    private int startupDataType = -1;
    /**
     * Set by initStartupAdData. disallowStartup needs it to be true before any load, whether cold
     * or on return to the app.
     */
    private boolean startupFlag;
    /**
     * Position id used for the load session, the session pool, preloading and isPositionMatch. It
     * stays 0 until initStartupAdData sets it.
     */
    private int positionId;
    private int startupTypeId;
    private AdLoadParams adLoadParams;
    private AdDataInfosBean adDataInfosBean;
    private ShareCallbackHandler shareCallback;
    private StartupActivityLifeCycle startupActivityLifeCycle;
    /**
     * True after startAdActivity and false after a return to the app. It chooses whether the
     * splash timeout comes from settings and whether a failed start adds a show to the watchdog,
     * and it goes into the load option and the AdActivity bundle. Being volatile, a write on one
     * thread is seen by reads on others.
     */
    private volatile boolean isColdStartup;
    /**
     * Host callback passed to startAdActivity and cleared on a return to the app. While it is
     * null, success only finishes the registered activity and failure opens the default page.
     */
    private StateCallback adCallback;
    /**
     * Minimum time in milliseconds before a finish callback runs, counted from startActivityTime.
     * Both values are set only by the four-argument startAdActivity; the three-argument form keeps
     * whatever an earlier call stored.
     */
    private long delayDuration;
    private long startActivityTime;
    /**
     * 是否能响应热启功能的开关
     */
    private boolean hotStartupOpened;
    /**
     * Page opened when a start fails and there is no host callback. It is also written to the
     * default preferences and cleared to null on a return to the app.
     */
    private String defJumpClassName;
    /**
     * Created lazily on the main looper, so the timeout and every finish callback run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Soft references keep this long-lived instance from holding activities or markers in memory;
     * each get may return null once the object is collected.
     */
    private SoftReference<Activity> activityRef;
    private SoftReference<AdActivity> adActivity;
    private SoftReference<BaseMarker> baseMarkerRef;
    private SoftReference<ExtraMarker> extraMarkerRef;
    /**
     * dspName is set by network and CPM loads and cleared on a cache hit, while cacheDspName is
     * set only on a cache hit. Both go into the AdActivity bundle and are reset to empty by
     * clearData.
     */
    private String dspName = "";
    private String cacheDspName = "";
    /**
     * 是否本次为补量
     */
    private boolean supplyQuantityFlag;
    private boolean preloadFetchSuccess;
    /**
     * Position ids whose preload is switched off; a null list means none are switched off.
     */
    private List<Integer> disablePreloadMainAds;
    /**
     * 开屏冷启和热启流程成功之后的回调
     */
    private final StartupCallback startupCallback = new StartupCallback() {
        @Override
        public void onSecure() {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "mStartupSuccessCallback onFinishSecureContextForUI");
            }
            // onStartupFinish took this branch only after checking that the registered activity is
            // alive, so it can serve as the launch context.
            LaunchUtils.startAdActivity(getActivity(), buildBundle());
            onStartupAdStartSuccess();
        }

        @Override
        public void onUnsecure() {
            // The registered activity is gone, so AdActivity is started by class name from the
            // Application context instead.
            Application application = AdsGlobalConfig.getApplication();
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "onFinishUnSecureContextForUI: " + "className = " + AdActivity.class.getName() + ", isColdStartup = " + isColdStartup);
            }
            LaunchUtils.startActivityByClassName(application, AdActivity.class.getName(), buildBundle());
            onStartupAdStartSuccess();
        }

        @NonNull
        private Bundle buildBundle() {
            // Reads the current fields. It runs inside onStartupFinish before clearData, in the
            // same posted runnable, so the values still belong to the round that just finished.
            Bundle bundle = new Bundle();
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "getBundle(): " + "isColdStartup = " + isColdStartup + ", mStartupDataType = " + startupDataType + ", mDspName = " + dspName);
            }
            bundle.putInt("startup_data_type", startupDataType);
            bundle.putBoolean("bundle_cold_start_up", isColdStartup);
            bundle.putString("startup_dsp_name", dspName);
            bundle.putString("startup_cache_dsp_name", cacheDspName);
            bundle.putSerializable("startup_ad_data", adDataInfosBean);
            bundle.putSerializable("startup_ad_params", adLoadParams);
            return bundle;
        }
    };
    /**
     * 开屏失败之后的回调
     */
    private StartupCallback homeCallback = new StartupCallback() {
        // Both branches run the same failure handling; whether the activity is alive makes no
        // difference here.
        @Override
        public void onSecure() {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "onFinishSecureContextForUI isColdStartup = " + isColdStartup);
            }
            onStartupAdStartFail();
        }

        @Override
        public void onUnsecure() {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "onFinishUnSecureContextForUI isColdStartup = " + isColdStartup);
            }
            onStartupAdStartFail();
        }
    };

    /**
     * The flag starts as false here; one value is shared by all threads.
     */
    private StartupAdClient() {
        taskFailSign.set(false);
    }

    private long getCallbackDelayTime() {
        // Remaining delay is delayDuration minus the time passed since startActivityTime. With a
        // delay of 2000, a start at 10000 and now at 10500, the result is 1500 ms. With now at
        // 12500 it is -500, clamped to 0, so the finish is posted at once.
        long delayTime = delayDuration - System.currentTimeMillis() + startActivityTime;
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "getCallbackDelayTime delayTime ==== " + delayTime + " mDelayDuration " + delayDuration + " mStartActivityTime " + startActivityTime);
        }
        if (delayTime <= 0) {
            return 0;
        }
        return delayTime;
    }

    private String getTopActivity(Activity activity) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "getTopActivity");
        }
        // getRunningTasks(1) asks for at most the front task. Its top activity component is
        // returned as a string, or null when the manager or the task list is unavailable.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = (activityManager != null) ? activityManager.getRunningTasks(1) : null;
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "getTopActivity, runningTaskInfos = [" + runningTaskInfos + "]");
        }
        if (runningTaskInfos != null) {
            final String name = runningTaskInfos.get(0).topActivity.toString();
            if (DEBUG) {
                LogUtils.i("MtbStartupAdClient", "TopActivity name = " + "[" + name + "]");
            }
            return name;
        }
        return null;
    }

    /**
     * 开屏结束回调
     *
     * @param callback 结束回掉
     */
    private void onStartupFinish(StartupCallback callback) {
        // A null callback ends the round with no page change.
        if (callback == null) {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "onStartupFinish callback == null");
            }
            return;
        }
        // "Secure" means the registered activity still lives and can start the next page;
        // otherwise the callback must use the Application context.
        if (ScreenUtils.isActivityAlive(getActivity())) {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "[onStartupFinish] secure");
            }
            callback.onSecure();
        } else {
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "[onStartupFinish] unsecure");
            }
            callback.onUnsecure();
        }
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * only once under class-initialization rules.
     */
    public static StartupAdClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initStartAdParams(Activity activity, String className, StateCallback callback) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "initStartAdParams activity = " + activity + " className = " + className + " callback = " + callback);
        }
        // Each startAdActivity call marks a cold start and replaces the activity, default page and
        // host callback of any earlier round.
        this.activityRef = new SoftReference<>(activity);
        this.defJumpClassName = className;
        this.adCallback = callback;
        isColdStartup = true;
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "initStartAdParams: " + "mDefJumpClassName = " + defJumpClassName + ", isColdStartup = " + isColdStartup);
        }
        // Stored in preferences so the default page name is kept outside this in-memory object.
        DefaultPreference.putDefaultString("def_startup_class_name", className);
    }

    private void ensureLifecycle(Application application) {
        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "ensureLifecycle DefJumpClassName=" + defJumpClassName);
        }
        // Built only once, so later calls keep the first lifecycle object with the class name it
        // was created with.
        if (startupActivityLifeCycle == null) {
            startupActivityLifeCycle = StartupActivityLifeCycle.get(application, defJumpClassName);
        }
    }

    private void startupFinish(final boolean secure) {
        // Removes the pending timeout so it cannot also report a failure after this finish.
        if (handler != null) {
            handler.removeCallbacks(callbackDelayTime);
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "startupFinish mHandler.removeCallbacks(mSplashDelayRunnable)");
            }
        }
        final long delayTime = getCallbackDelayTime();
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "startupFinish delayTime === " + delayTime);
        }
        ensureHandler();
        // The finish callback and clearData run together on the main thread after the remaining
        // delay. clearData has to come second because the success callback builds its bundle from
        // these fields.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartupAdClient.this.onStartupFinish(secure ? startupCallback : homeCallback);
                clearData();
            }
        }, delayTime);
    }

    private void onHomeBack(final boolean isHomeBack) {
        // A return to the app is ignored when startup is disallowed, and the previous round's
        // state is left as it is.
        if (disallowStartup()) {
            return;
        }

        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "ready to start ad activity on home back");
        }
        // Switches to hot-start state before loading, so the load option and the timeout see
        // isColdStartup as false.
        initHomeBackParams();
        startAdLoad(isHomeBack);
    }

    /**
     * 开始广告请求加载
     */
    private void startAdLoad(final boolean isHomeBack) {
        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "[startup] ready to start ad activity");
        }
        // The handler must exist before the agent's load callback posts the timeout on it.
        ensureHandler();
        // 重置开屏任务状态
        taskFailSign.set(false);
        LoadOption option = new LoadOption(
                false,
                true,
                isHomeBack);
        option.setColdStartup(isColdStartup);

        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "[startup] start to adLoadSession.");
        }

        // Each agent path ends in onLoadTaskSuccess or onLoadTaskFail, and those two decide
        // whether a finish gets scheduled.
        AdLoadSession adLoadSession = new AdLoadSession(positionId, option, new AdAgent() {
            @Override
            public void load(AdLoadParams params) {
                // On a cold start the setting is in seconds and is turned into milliseconds below,
                // so 3.5 becomes 3500 ms. On a return to the app it stays 0, so the timeout is
                // posted with no delay and runs on a following turn of the main looper.
                double splashDelay = 0;
                if (isColdStartup) {
                    splashDelay = SettingsManager.getStartUpDelayTime("meitu");
                }
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "[startup] start net loading...., splashDelay = " + splashDelay);
                }
                // 启动页网络超时阈值（单位秒）
                handler.postDelayed(callbackDelayTime, (long) (splashDelay * 1000));
            }

            @Override
            public void prefetch(AdLoadParams params) {
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "onCpmRenderFailed, dspName = " + dspName);
                }
            }

            @Override
            public void cancel(AdLoadParams params) {
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "onLoadFailed, dspName = " + dspName);
                }
                // A cancelled load counts as a failure, the same as a timeout.
                onLoadTaskFail();
            }

            @Override
            public void loadWithCpmListener(AdLoadParams params, int cpmPositionId, String dspName, ICpmListener listener) {
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "onCpmCacheHitSuccess, dspName = " + dspName);
                }
                // 本地缓存命中
                startupDataType = 2;
                // On a cache hit the network ad data and dspName are cleared, so the bundle
                // describes only the cached CPM entry and its cacheDspName.
                adLoadParams = params;
                cacheDspName = dspName;
                adDataInfosBean = null;
                StartupAdClient.this.dspName = "";
                // The cache load and the agent execution both start before success is reported.
                CpmCacheManager.getInstance().loadCache(cpmPositionId, dspName, listener);
                CpmCacheAgent cacheAgent = CpmCacheManager.getInstance().getCacheAgent(cpmPositionId);
                if (cacheAgent != null) {
                    cacheAgent.execute();
                }
                onLoadTaskSuccess();
                // If the round had already failed, for example through the timeout, success
                // scheduled nothing, so the listener is told that rendering failed.
                boolean failed = taskFailSign.get();
                if (failed && listener != null) {
                    listener.onCpmRenderFailure();
                }
            }

            @Override
            public void loadWithCpm(AdLoadParams params, @Nullable CpmAgent cpmAgent, String dspName) {
                StartupAdClient.this.dspName = dspName;
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "onLoadCpmSuccess, dspName = " + dspName);
                }
                // CPM 成功
                startupDataType = 1;
                // This is data type 1, the network CPM path.
                adLoadParams = params;
                onLoadTaskSuccess();
                boolean failed = taskFailSign.get();
                // A CPM result that arrives after the round failed triggers a plain network load
                // for the position, unless this load was a prefetch.
                if (failed && !params.isPrefetch()) {
                    AdLoadSession.loadNetAd(params.getPositionId(), false);
                }
            }

            @Override
            public void handleDataInfos(AdLoadParams params, AdDataInfosBean adDataInfosBean) {
                // This method has no parameter named dspName, so the assignment sets the outer
                // field. The data type is not changed on this path and keeps its earlier value.
                dspName = params.getDspName();
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "onLoadSuccess, dspName = " + StartupAdClient.this.dspName);
                }
                StartupAdClient.this.adDataInfosBean = adDataInfosBean;
                adLoadParams = params;

                // Success and failure of the bitmap load both count as success, so AdActivity
                // opens even when images did not load.
                SplashImageHelper.getInstance().loadMeituBitmaps2(StartupAdClient.this.adDataInfosBean.ad_data, new SplashImageHelper.Callback() {
                    @Override
                    public void onSuccess() {
                        onLoadTaskSuccess();
                    }

                    @Override
                    public void onFailure() {
                        onLoadTaskSuccess();
                    }
                });
            }
        });
        // The session is handed to the pool under the current position id, which starts the load.
        AdSessionPool.runLoad(positionId, adLoadSession);
    }

    private void onLoadTaskSuccess() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "onLoadTaskSuccess mTaskFailSign.get() = " + (taskFailSign.get() == null ? "null" : taskFailSign.get()));
        }
        Boolean failSign = taskFailSign.get();
        // taskFailSign holds one value for all threads, so a failure set on any thread is seen
        // here.
        if (!failSign) {
            // A success that follows a failure schedules nothing, because the failure finish is
            // already pending or has already run.
            startupFinish(true);
        }
    }

    private void onLoadTaskFail() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "onLoadTaskFail !mTaskFailSign.get() = " + (!taskFailSign.get()));
        }
        // Only the first failure triggers the finish callback.
        Boolean failSign = taskFailSign.get();
        if (!failSign) {
            // The flag is set before startupFinish, so any later success in the same round
            // schedules nothing.
            taskFailSign.set(true);
            startupFinish(false);
        }
    }

    private void clearData() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "clearData");
        }
        // Resets the round's data. startupDataType is left unchanged until the next CPM or cache
        // result overwrites it.
        adDataInfosBean = null;
        adLoadParams = null;
        dspName = "";
        cacheDspName = "";
    }

    /**
     * 首页返回时重置参数
     */
    private void initHomeBackParams() {
        // On a return to the app there is no default page and no host callback, so failure and
        // success fall back to their no-callback handling.
        defJumpClassName = null;
        clearStartupAdCallback();

        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "Home change cold start up");
        }
        isColdStartup = false;
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "initHomeBackParams: " + "mDefJumpClassName = " + defJumpClassName + ", isColdStartup = " + isColdStartup);
        }
        // The stored default page name is cleared as well, to match the in-memory field.
        DefaultPreference.putDefaultString("def_startup_class_name", null);
    }

    /**
     * 是否不允许展开广告页
     */
    private static boolean disallowStartup() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "disallowStartup");
        }
        // Startup is allowed only when global config does not disable it and startupFlag is true.
        // With startupFlag false it stays disallowed even if the config allows it.
        if (!AdsGlobalConfig.isStartupDisabled() && StartupAdClient.getInstance().isStartupFlag()) {
            return false;
        }
        return true;
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void jumpToDefClass() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "jumpToDefClass mDefJumpClassName isEmpty ============== " + TextUtils.isEmpty(defJumpClassName));
        }
        // A null or empty name opens nothing, and the registered activity is still finished if it
        // is alive.
        if (!TextUtils.isEmpty(defJumpClassName)) {
            LaunchUtils.startActivityByName(AdsGlobalConfig.getApplication(), defJumpClassName);
        }
        if (ScreenUtils.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    private void onStartupAdStartSuccess() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "onStartupAdStartSuccess mAdCallback == null ============== " + (adCallback == null));
        }
        // With a host callback the host takes over; without one, the registered activity is closed
        // so AdActivity is what remains.
        if (adCallback != null) {
            adCallback.onEnter();
        } else {
            if (ScreenUtils.isActivityAlive(getActivity())) {
                getActivity().finish();
            }
        }
    }

    private void onStartupAdStartFail() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "onStartupAdStartFail mAdCallback == null ============== " + (adCallback == null));
        }
        // Only cold starts add a show count to the watchdog when the start fails.
        if (isColdStartup) {
            StartupWatchDog.getInstance().increaseShowTimes();
        }
        if (adCallback != null) {
            adCallback.onExit();
        } else {
            jumpToDefClass();
        }
    }

    /**
     * 展示广告开屏页
     *
     * @param activity      调用广告服务的Activity
     * @param className     自定义的页面Activity名称
     * @param delayDuration 回跳的延时展示时间
     * @param callback      StartupActivity 与宿主 App 的生命周期回调
     */
    public void startAdActivity(Activity activity, String className, long delayDuration, StateCallback callback) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "startAdActivity delayDuration " + delayDuration);
        }
        // A negative delay is treated as no minimum delay.
        if (delayDuration < 0) {
            delayDuration = 0;
        }
        this.delayDuration = delayDuration;
        // The delay is counted from this call, so loading and waiting overlap.
        startActivityTime = System.currentTimeMillis();
        startAdActivity(activity, className, callback);
    }

    /**
     * 展示广告开屏页
     *
     * @param activity  调用广告服务的Activity
     * @param className 自定义的页面Activity名称
     * @param callback  StartupActivity 与宿主 App 的生命周期回调
     */
    public void startAdActivity(Activity activity, String className, StateCallback callback) {
        initStartAdParams(activity, className, callback);
        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "startAdActivity className:" + className);
        }

        // 判断是否允许开屏启动
        if (disallowStartup()) {
            // When startup is disallowed, no load happens. After the remaining delay the failure
            // callback still runs, so the host gets onExit or the default page opens. clearData is
            // not called on this path.
            if (handler != null) {
                handler.removeCallbacks(callbackDelayTime);
                if (DEBUG) {
                    LogUtils.d("MtbStartupAdClient", "mHandler.removeCallbacks(mSplashDelayRunnable)");
                }
            }
            final long delayTime = getCallbackDelayTime();
            if (DEBUG) {
                LogUtils.d("MtbStartupAdClient", "disallowStartup startAdActivity delayTime === " + delayTime);
            }
            ensureHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StartupAdClient.this.onStartupFinish(homeCallback);
                }
            }, delayTime);
            return;
        }

        // false means this load did not come from a return to the app.
        startAdLoad(false);
    }

    /**
     * 初始化
     *
     * @param application app全局
     */
    public void init(Application application) {
        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "init");
        }
        // The lifecycle object has to exist before its init is called.
        ensureLifecycle(application);
        startupActivityLifeCycle.init(new StartupWatchDog.ShownListener() {
            @Override
            public void onStartupShown(Activity activity, boolean isSupplyQuantity) {
                if (DEBUG) {
                    LogUtils.i("MtbStartupAdClient", "init showAds, isSupplyQuantity = " + "[" + isSupplyQuantity + "]");
                }
                // The supply-quantity flag from the watchdog is passed on as the isHomeBack value
                // of the load option.
                StartupAdClient.this.onHomeBack(isSupplyQuantity);
            }
        });
    }

    /**
     * 由开屏广告打开的落地页登记为当前页面，开屏流程结束时由它跳转并关闭。
     */
    public void registerActivity(Activity activity) {
        // Replaces the activity used as launch context and finished at the end of the round. It is
        // held softly, like the one set in startAdActivity.
        this.activityRef = new SoftReference<>(activity);
    }

    public void setAdActivity(AdActivity adActivity) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "setAdActivity adActivity = " + adActivity);
        }
        // A null argument is ignored, and the previous reference is kept.
        if (adActivity != null) {
            this.adActivity = new SoftReference<>(adActivity);
        }
    }

    public void setBaseMarker(BaseMarker marker) {
        baseMarkerRef = new SoftReference<>(marker);
    }

    public void setExtraMarker(ExtraMarker marker) {
        extraMarkerRef = new SoftReference<>(marker);
    }

    public void setShareCallback(ShareCallbackHandler callback) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "init share callback");
        }

        shareCallback = callback;
    }

    public void setStartupDspConfigNode(StartupDspConfigNode startupDspConfigNode) {
        this.startupDspConfigNode = startupDspConfigNode;
    }

    /**
     * 设置关闭预拉取之后的 Main 场景 id
     *
     * @param disablePreloadMainAds 关闭预拉取之后的 Main 场景 id
     */
    public void setDisablePreloadMainAds(List<Integer> disablePreloadMainAds) {
        this.disablePreloadMainAds = disablePreloadMainAds;
    }

    /**
     * 设置是否为开屏补量状态
     *
     * @param supplyQuantityFlag 是否为开屏补量状态
     */
    public void setSupplyQuantityFlag(boolean supplyQuantityFlag) {
        this.supplyQuantityFlag = supplyQuantityFlag;
    }

    public void initStartupAdData(boolean startupFlag, int positionId, int startupTypeId) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "init startup ad data");
        }
        this.startupFlag = startupFlag;
        this.positionId = positionId;
        this.startupTypeId = startupTypeId;
    }

    /**
     * Returns true when the current round has failed, and false otherwise.
     */
    @UiThread
    public boolean onSecure() {
        // Sets a default of false if the flag is unset, so this returns false rather than null.
        if (taskFailSign.get() == null) {
            taskFailSign.set(false);
        }
        return taskFailSign.get();
    }

    /**
     * 查询预拉取场景 MainId 是否生效
     *
     * @param curStartupAdPositionId 当前正在执行请求开屏的场景 MainId
     * @return 是否生效
     */
    public boolean isEnablePreload(int curStartupAdPositionId) {
        boolean isEnablePreload;
        // With a list of 10 and 20, id 20 gives false and id 30 gives true; a null or empty list
        // gives true for any id.
        isEnablePreload = CollectionUtils.isEmptyList(disablePreloadMainAds) || !disablePreloadMainAds.contains(curStartupAdPositionId);
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "isEnablePreload position " + curStartupAdPositionId + "isEnablePreload " + isEnablePreload + "  mDisablePreloadMainAds is null ==== " + CollectionUtils.isEmptyList(disablePreloadMainAds));
        }
        return isEnablePreload;
    }

    /**
     * 设置开屏预拉取成功之后相关标记
     *
     * @param preloadFetchSuccess 预拉取成功标记
     */
    public void setPreloadFetchSuccess(boolean preloadFetchSuccess) {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "setPreloadFetchSuccess");
        }
        this.preloadFetchSuccess = preloadFetchSuccess;
    }

    public boolean isPositionMatch(int positionId) {
        return this.positionId == positionId;
    }

    public ShareCallbackHandler getShareCallback() {
        return shareCallback;
    }

    public boolean isHotStartupOpened() {
        return hotStartupOpened;
    }

    public void clearAdActivity() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "clearAdActivity");
        }

        // 清空广告页引用
        if (this.adActivity != null) {
            // The referent is cleared before the reference itself is dropped.
            this.adActivity.clear();
            this.adActivity = null;
        }
    }

    public void closeStartupPage() {
        if (DEBUG) {
            LogUtils.i("MtbStartupAdClient", "closeStartupPage");
        }

        // 释放广告层and关闭当前页
        if (adActivity != null && adActivity.get() != null) {
            AdActivity activity = adActivity.get();
            // The ad page is finished only when the front activity's name does not contain the
            // AdActivity simple name, meaning the ad page is not on top. A null top name leaves it
            // open.
            if (getTopActivity(activity) != null && !getTopActivity(activity).contains(AdActivity.class.getSimpleName())) {
                activity.finish();
                if (DEBUG) {
                    LogUtils.i("MtbStartupAdClient", "release && finish");
                }
            }
        }
    }

    /**
     * 预加载开屏所需配置信息
     */
    public void preloadAdStartup() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "preloadAdStartup");
        }
        // Settings are fetched first, then the prefetch runs for the current positionId, which
        // initStartupAdData must have set.
        SettingsManager.fetchPrefetchMainSettings();
        AdPrefetcher.prefetchByPositionId(positionId);
    }

    public boolean isStartupFlag() {
        return startupFlag;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getStartupTypeId() {
        return startupTypeId;
    }

    public void openHotStartup() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "openHotStartup");
        }
        // This only sets the flag, which isHotStartupOpened returns.
        this.hotStartupOpened = true;
    }

    public StartupDspConfigNode getStartupDspConfigNode() {
        return startupDspConfigNode;
    }

    public boolean isSupplyQuantity() {
        return supplyQuantityFlag;
    }

    public boolean isPreloadFetchSuccess() {
        return preloadFetchSuccess;
    }

    public void clearStartupAdCallback() {
        if (DEBUG) {
            LogUtils.d("MtbStartupAdClient", "clearStartupAdCallback");
        }

        if (adCallback != null) {
            adCallback = null;
        }
    }

    /**
     * Returns null when no activity was ever registered or when it has been collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    /**
     * onStartupFinish calls onSecure while the registered activity is alive and onUnsecure when it
     * is not.
     */
    public interface StartupCallback {
        void onSecure();

        void onUnsecure();
    }

    private static class InstanceHolder {
        private static StartupAdClient INSTANCE = new StartupAdClient();
    }
}
