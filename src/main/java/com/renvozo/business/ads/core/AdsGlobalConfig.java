/*
 * Keeps the SDK's process-wide state in static fields: the host Application, the channel string
 * and the server environment, all set by init. init also points DspConfigFile at the asset name
 * and loads it, registers a connectivity receiver and a package add/remove receiver on the
 * application, and then queues GlobalInitTask on AsyncPool. Until init runs, application is null,
 * so isAdsClosed is true, isAllowUseNetwork is false and getAppKey is null. The other getters read
 * the same fields, so their answers change only when init or the startup setter runs.
 */
package com.renvozo.business.ads.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.listener.PackageReceiver;
import com.renvozo.business.ads.core.data.net.receiver.NetworkStateReceiver;
import com.renvozo.business.ads.core.data.net.server.ServerEnvironment;
import com.renvozo.business.ads.core.data.report.ReportHelper;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告 SDK 的全局配置。宿主在 Application 中调用 {@link #init} 后 SDK 才开启，
 * 之后在后台执行一次全局初始化（{@link GlobalInitTask}）。
 */
public final class AdsGlobalConfig {

    /** 正式环境，见 {@link ServerEnvironment} */
    public static final int ENV_PRODUCE = 4;
    /** 测试环境 */
    public static final int ENV_TEST = 0;

    /** 广告位配置文件（assets） */
    private static final String DSP_CONFIG_FILE = "mtb_dsp_config.xml";

    private static Application application;
    private static String channel;
    /**
     * Starts as ENV_PRODUCE, so getBaseUrl passes 4 to ServerEnvironment even if init never runs.
     */
    private static int environment = ENV_PRODUCE;
    /**
     * Volatile so a value written by AdActivity in onCreate or onDestroy is seen by any thread
     * that later calls isStartupDisabled.
     */
    private static volatile boolean startupActivityShowing;
    /** 图标广告样式，宿主未设置时为 0 */
    private static int iconType;

    private AdsGlobalConfig() {
    }

    /**
     * 初始化广告 SDK。
     *
     * @param application 宿主应用
     * @param channel     发布渠道
     * @param environment 服务端环境，{@link #ENV_PRODUCE} 或 {@link #ENV_TEST}
     */
    public static void init(Application application, String channel, int environment) {
        AdsGlobalConfig.application = application;
        AdsGlobalConfig.channel = channel;
        AdsGlobalConfig.environment = environment;
        // The file name must be assigned before loadConfig, which is called here with a null
        // argument.
        DspConfigFile.configFileName = DSP_CONFIG_FILE;
        DspConfigFile.loadConfig(null);
        // init has no guard against repeat calls, so each call registers another pair of receivers
        // on the application and queues another GlobalInitTask.
        application.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data URI, and Android only matches
        // such intents against a filter that declares that scheme; without this line the receiver
        // would get neither action.
        packages.addDataScheme("package");
        application.registerReceiver(new PackageReceiver(), packages);
        // Queued after every field above is assigned, so anything the task reads through these
        // getters already sees the new values.
        AsyncPool.execute("MtbGlobalInit", new GlobalInitTask(application));
    }

    /**
     * 允许使用网络后的初始化：统计上报与线上配置。
     */
    static void initMtbAd(Context context) {
        // The key is the host package name and the last argument is true only under ENV_TEST;
        // three parameters are passed as null.
        ReportHelper.sendReport(context, getAppKey(), null, null, null, DeviceUtils.getAndroidId(context),
                getAppVersion(), environment == ENV_TEST);
        SettingsManager.fetchPrefetchMainSettings();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static boolean isDebug() {
        return LogUtils.isEnabled;
    }

    /**
     * 宿主初始化之后才允许 SDK 使用网络。
     */
    public static boolean isAllowUseNetwork() {
        return application != null;
    }

    /**
     * 宿主未初始化 SDK 时广告关闭。
     */
    public static boolean isAdsClosed() {
        return application == null;
    }

    /**
     * 开屏页正在展示时不再启动新的开屏。
     */
    public static boolean isStartupDisabled() {
        return startupActivityShowing;
    }

    public static void setStartupActivityShowing(boolean showing) {
        startupActivityShowing = showing;
    }

    public static int getIconType() {
        return iconType;
    }

    /** 应用标识：宿主包名 */
    public static String getAppKey() {
        // Null before init rather than throwing.
        return application == null ? null : application.getPackageName();
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static String getChannel() {
        return channel;
    }

    public static String getChannelId() {
        // Returns the same string as getChannel.
        return channel;
    }

    /**
     * 落地页能否下载 APK：宿主没有关闭下载的开关，下载保持开启。
     */
    public static boolean isDownloadApkDisabled() {
        return false;
    }

    /** 当前环境的广告服务地址 */
    public static String getBaseUrl() {
        return ServerEnvironment.getEnvUrl(environment);
    }
}
