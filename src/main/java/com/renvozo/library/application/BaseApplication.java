/*
 * Sets up the app-wide services once, when Android creates the Application. It stores this
 * instance in a static field, then initialises the core framework, native helpers, analytics,
 * push, member callbacks, the account login listener, debug mode and ads, in that order. Other
 * code reaches the instance through getApplication(), which returns null until onCreate has run.
 */
package com.renvozo.library.application;

import android.app.Application;
import android.content.IntentFilter;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.core.MteApplication;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.meitupic.framework.account.AccountPlatformLoginListener;
import com.renvozo.meitupic.framework.util.NdkHelper;
import com.renvozo.externalpush.ExternalPushReceiver;
import com.renvozo.externalpush.ExternalPushUtils;
import com.renvozo.pushkit.PushKit;
import com.renvozo.dns.MemberCallback;
import com.renvozo.mtxx.global.config.AppConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.util.DebugModeUtil;

/**
 * The app's Application: keeps the one instance that the rest of the code reaches through
 * {@link #getApplication()}, and starts the parts that nothing else starts.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    public static BaseApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is stored before any of the init calls below, so any code they run that calls
        // getApplication() gets this instance rather than null.
        sApplication = this;
        MteApplication.getInstance().init(this);
        NdkHelper.initNdk(this);
        AnalyticsAgent.init(new AnalyticsClient.Builder(this));
        // The receiver is registered for the push, clicked and token actions before PushKit.init,
        // so it is already listening when push starts.
        IntentFilter pushActions = new IntentFilter(PushKit.ACTION_PUSH);
        pushActions.addAction(PushKit.ACTION_CLICKED);
        pushActions.addAction(PushKit.ACTION_TOKEN);
        registerReceiver(new ExternalPushReceiver(), pushActions);
        PushKit.init(this, false, ExternalPushUtils.getChannelsForVendor());
        MemberCallback.init(this, getPackageName(), false, null, 3000);
        AccountSdk.setLoginListener(new AccountPlatformLoginListener());
        DebugModeUtil.init(this);
        // The environment follows AppSettings: ENV_TEST in a test environment and ENV_PRODUCE
        // otherwise. StartupAdClient is initialised after this, so the channel and environment are
        // already set when it starts.
        AdsGlobalConfig.init(this, AppConfig.getInstance().getChannel(),
                AppSettings.isTestEnvironment() ? AdsGlobalConfig.ENV_TEST : AdsGlobalConfig.ENV_PRODUCE);
        StartupAdClient.getInstance().init(this);
    }
}
