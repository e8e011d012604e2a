/*
 * Loads each chosen push service by reflection and turns its callbacks into broadcasts limited to
 * the app's own package. init stores the application context that every later call uses, so init
 * or initContext must run before getContext is read. Token and message callbacks both go through
 * send, which adds the channel as a PushChannel and restricts delivery with setPackage.
 * Per-channel on/off flags live in the "pushkit" preferences, and manifest meta-data supplies
 * service keys.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * Starts the push services the app picks and passes what they deliver (tokens, pushes, clicks) to
 * the app's MeituPushReceiver as broadcasts inside the app. Each service is driven by
 * com.renvozo.library.pushkit.PushChannel&lt;id&gt; through its static init(Bundle) and
 * turnOnPush(Context).
 */
public class PushKit {
    /**
     * MeituPushReceiver matches on exactly these action strings; renaming one here without the
     * other stops delivery.
     */
    public static final String ACTION_PUSH = "com.renvozo.pushkit.ACTION_PUSH";
    public static final String ACTION_CLICKED = "com.renvozo.pushkit.ACTION_CLICKED";
    public static final String ACTION_TOKEN = "com.renvozo.pushkit.ACTION_TOKEN";
    /**
     * Extra keys: push_info carries a Serializable PushInfo, channel a PushChannel, and token a
     * String.
     */
    public static final String EXTRA_PUSH_INFO = "push_info";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_TOKEN = "token";

    /**
     * Set by init or initContext and null until one of them runs; MeituPush reads it through
     * getContext.
     */
    private static Context context;
    /**
     * One logger for the whole class; init sets its debug flag.
     */
    private static final Logger logger = new Logger();

    public static void init(Context context, boolean debug, PushChannel... channels) {
        // The application context is used, so holding it statically does not keep an activity
        // alive.
        PushKit.context = context.getApplicationContext();
        logger.debug = debug;
        // The same bundle goes to every channel's init and carries only the debug flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("debug", debug);
        for (PushChannel channel : channels) {
            try {
                // Example: XIAO_MI has id 2, so the class loaded is
                // com.renvozo.library.pushkit.PushChannel2. Both methods are static, hence the
                // null receiver.
                Class<?> type = Class.forName("com.renvozo.library.pushkit.PushChannel" + channel.getPushChannelId());
                // init runs before turnOnPush for each channel; if init throws, that channel is
                // not turned on, but the loop still goes on to the next channel.
                type.getMethod("init", Bundle.class).invoke(null, bundle);
                type.getMethod("turnOnPush", Context.class).invoke(null, PushKit.context);
            } catch (ClassNotFoundException e) {
                // A channel whose class is absent from the build is skipped with a debug line
                // only.
                logger.debug("No push service for " + channel);
            } catch (Exception e) {
                // Any other failure is logged and skipped, such as a missing method or an
                // exception thrown inside the service, which arrives wrapped in
                // InvocationTargetException.
                logger.debugException("Failed to start " + channel, e);
            }
        }
    }

    /**
     * For the services' callbacks, which may run before init.
     */
    public static void initContext(Context context) {
        // Keeps a context that is already set, so a service callback never replaces the one init
        // stored.
        if (PushKit.context == null) {
            PushKit.context = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setChannelOn(Context context, int channelId, boolean on) {
        // apply writes to disk asynchronously, but isChannelOn in the same process sees the new
        // value at once.
        context.getSharedPreferences("pushkit", Context.MODE_PRIVATE).edit()
                .putBoolean("channel_on_" + channelId, on).apply();
    }

    public static boolean isChannelOn(Context context, int channelId) {
        // A channel that was never set reads as off.
        return context.getSharedPreferences("pushkit", Context.MODE_PRIVATE).getBoolean("channel_on_" + channelId, false);
    }

    /**
     * A string meta-data value of the app's manifest, or null.
     */
    public static String getConfigString(Context context, String key) {
        try {
            // GET_META_DATA is needed, or metaData comes back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString gives null when the key is missing or holds a non-string value.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is reported as null, the same as a missing
            // key.
            return null;
        }
    }

    public static String getMiAppId(Context context) {
        return getConfigString(context, "MI_APP_ID");
    }

    public static String getMiAppKey(Context context) {
        return getConfigString(context, "MI_APP_KEY");
    }

    public static void handleToken(Context context, String token, int channelId) {
        // Same as onTokenReceived; the token is forwarded even when null.
        onTokenReceived(context, token, channelId);
    }

    public static void onTokenReceived(Context context, String token, int channelId) {
        Intent intent = new Intent(ACTION_TOKEN).putExtra(EXTRA_TOKEN, token);
        send(context, intent, channelId);
    }

    public static void handleNotificationClick(Context context, String payload, int channelId, boolean clicked, boolean dispatch) {
        // Same as onMessageReceived, argument for argument.
        onMessageReceived(context, payload, channelId, clicked, dispatch);
    }

    /**
     * The payload is the push's JSON; a click is sent as ACTION_CLICKED, anything else as
     * ACTION_PUSH. Nothing is sent unless dispatch is set.
     */
    public static void onMessageReceived(Context context, String payload, int channelId, boolean clicked, boolean dispatch) {
        // Gson maps JSON fields onto PushInfo by name. A null payload gives null, and malformed
        // JSON makes fromJson throw to the caller.
        PushInfo info = new Gson().fromJson(payload, PushInfo.class);
        // Logged even when nothing is dispatched, so with debug on every received push can be
        // traced.
        logger.debug("push " + (info == null ? null : info.id) + " from channel " + channelId + " clicked=" + clicked);
        // With dispatch false, or when the payload parses to null, the push is only logged.
        if (info != null && dispatch) {
            Intent intent = new Intent(clicked ? ACTION_CLICKED : ACTION_PUSH).putExtra(EXTRA_PUSH_INFO, info);
            send(context, intent, channelId);
        }
    }

    private static void send(Context context, Intent intent, int channelId) {
        // setPackage limits the broadcast to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        // valueOf gives null for an unknown id, so the receiver can get a null channel.
        intent.putExtra(EXTRA_CHANNEL, PushChannel.valueOf(channelId));
        context.sendBroadcast(intent);
    }

    /**
     * debug and debugException print only when init turned debug on; log and error always print.
     * All of them use the PushKit tag.
     */
    public static class Logger {
        /**
         * False until init sets it, so before init only log and error output appears.
         */
        private boolean debug;

        public void debug(String message) {
            if (debug) {
                Log.d("PushKit", message);
            }
        }

        public void debugException(String message, Throwable throwable) {
            if (debug) {
                Log.d("PushKit", message, throwable);
            }
        }

        public void log(String message) {
            Log.i("PushKit", message);
        }

        public void log(String message, Throwable throwable) {
            Log.i("PushKit", message, throwable);
        }

        public void error(String message) {
            Log.e("PushKit", message);
        }
    }
}
