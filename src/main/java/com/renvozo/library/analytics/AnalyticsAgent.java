/*
 * Every forwarding method copies the volatile client into a local, tests it once and calls that
 * copy, so a concurrent init cannot swap it between check and call. init builds an AnalyticsCore
 * from the builder and replaces any earlier client. The onEvent pair goes to EventLogger directly
 * and does not depend on init, and getGid reads SdkConfig rather than the client.
 */
package com.renvozo.library.analytics;

import android.text.TextUtils;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.gid.GidInfo;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The app's entry to the analytics SDK: init once from the Application, then every call goes to
 * the client init made. Calls made before init are dropped.
 */
public class AnalyticsAgent {

    /**
     * volatile, so a client set by init on one thread is seen by calls on other threads.
     */
    private static volatile AnalyticsClient client;

    public static void init(AnalyticsClient.Builder builder) {
        // A second call replaces the client, while calls already holding the old one finish on it.
        client = new AnalyticsCore(builder);
    }

    /**
     * The id of the gid the SDK holds, or null while it holds none.
     */
    public static String getGid() {
        SdkConfig config = SdkConfig.getInstance();
        // A missing config and empty gid info both give null, without parsing.
        String info = config == null ? null : config.getGidInfo();
        return TextUtils.isEmpty(info) ? null : new GidInfo(info).getId();
    }

    public static void logEvent(String eventId) {
        // Read once, so the null check and the call use the same client.
        AnalyticsClient c = client;
        if (c != null) {
            c.logEvent(eventId);
        }
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        AnalyticsClient c = client;
        if (c != null) {
            c.logEvent(eventId, params);
        }
    }

    public static void logEvent(String eventId, EventType eventType, Map<String, String> params) {
        AnalyticsClient c = client;
        if (c != null) {
            c.logEvent(eventId, eventType, params);
        }
    }

    public static void onEvent(AbstractMap.SimpleEntry<String, Integer> analytics) {
        // Goes straight to EventLogger, without the client check.
        EventLogger.onEvent(analytics);
    }

    public static void onEvent(AbstractMap.SimpleEntry<String, Integer> analytics, String key, String value) {
        EventLogger.logEvent(analytics, key, value);
    }

    public static void bindAbSdk(boolean forceDo) {
        AnalyticsClient c = client;
        if (c != null) {
            c.bindAbSdk(forceDo);
        }
    }

    public static void setUserId(String userId) {
        AnalyticsClient c = client;
        if (c != null) {
            c.setUserId(userId);
        }
    }

    public static void startPage(String pageId) {
        AnalyticsClient c = client;
        if (c != null) {
            c.startPage(pageId);
        }
    }

    public static void stopPage(String pageId) {
        AnalyticsClient c = client;
        if (c != null) {
            c.stopPage(pageId);
        }
    }

    public static void startH5Page(String pageUrl) {
        AnalyticsClient c = client;
        if (c != null) {
            c.startH5Page(pageUrl);
        }
    }

    public static void stopH5Page(String pageUrl) {
        AnalyticsClient c = client;
        if (c != null) {
            c.stopH5Page(pageUrl);
        }
    }

    public static void stopLastH5Page() {
        AnalyticsClient c = client;
        if (c != null) {
            c.stopLastH5Page();
        }
    }

    /**
     * Package-private lifecycle hooks; like the rest, they are dropped until init has run.
     */
    static void notifyActivityCreated() {
        AnalyticsClient c = client;
        if (c != null) {
            c.notifyActivityCreated();
        }
    }

    static void notifyActivityStarted() {
        AnalyticsClient c = client;
        if (c != null) {
            c.notifyActivityStarted();
        }
    }

    static void notifyActivityStopped() {
        AnalyticsClient c = client;
        if (c != null) {
            c.notifyActivityStopped();
        }
    }

    static void notifyActivityDestroyed() {
        AnalyticsClient c = client;
        if (c != null) {
            c.notifyActivityDestroyed();
        }
    }
}
