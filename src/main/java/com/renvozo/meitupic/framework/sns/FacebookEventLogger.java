/*
 * Logs a named app event through the Facebook SDK for the given activity. Before logging, it
 * initializes the SDK through PlatformFacebook and enables APP_EVENTS logging if that has not yet
 * happened. It also replaces the SDK's executor with a three-thread pool while it is still
 * AsyncTask's shared pool. Repeat calls skip both steps once they have taken effect.
 */
package com.renvozo.meitupic.framework.sns;

import android.app.Activity;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;

import java.util.concurrent.Executors;

public class FacebookEventLogger {
    public static void logFacebookEvent(Activity activity, String eventName ){

        if (!FacebookSdk.isInitialized()) {//未初始化时初始化facebook sdk并设置logging
            PlatformFacebook platformFacebook = new PlatformFacebook(activity);
            platformFacebook.initSdk();
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        if (FacebookSdk.getExecutor() == AsyncTask.THREAD_POOL_EXECUTOR) {
            FacebookSdk.setExecutor(Executors.newFixedThreadPool(3));//用独立的线程池替换AsyncTask的默认线程池
        }
        //发送log event
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logEvent(eventName);
    }
}
