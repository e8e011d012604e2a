/*
 * Starts fastdns in two steps: init queues a FastdnsStartRunnable on DnsAsyncExecutor, and
 * execute, run later on that executor, chooses how the strategy is loaded and stops early when
 * fastdns is off. Otherwise it builds a FastdnsConfig from the strategy and gets the process-wide
 * instance from FastdnsSingleton. It then wraps that instance in FastdnsWrapper, starts it, warms
 * the hijack hosts and only then hands the wrapper to the callback.
 */
package com.renvozo.dns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.FastdnsSingleton;
import com.renvozo.fastdns.log.Logger2;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Starts fastdns for the app: fetches the DNS strategy (or takes the debug config's test strategy),
 * and when the strategy enables fastdns for this device, starts it with the strategy's services
 * and host lists and hands it to the callback.
 */
public class MemberCallback {

    public interface Callback {
        void onFastdnsReady(Fastdns fastdns);
    }

    /**
     * Runs the start on the DNS thread after delayMillis.
     */
    public static void init(Context context, String appId, boolean isTest, Callback callback, long delayMillis) {
        // Only the application context goes into the delayed task, so a short-lived context passed
        // in is not held for delayMillis.
        DnsAsyncExecutor.instance.runDelayed(new FastdnsStartRunnable(context.getApplicationContext(), appId, isTest, callback), delayMillis);
    }

    static void execute(Context context, String appId, boolean isTest, Callback callback) {
        if (DnsConfig.isDebugOpen()) {
            Logger2.setLevel(Log.DEBUG);
        }
        DnsStrategyManager strategy = new DnsStrategyManager(context, appId);
        String testJson = DnsConfig.getTestJson();
        // The debug config's test JSON wins only when test mode is open and the JSON is non-empty;
        // otherwise the isTest argument sets the strategy mode.
        if (DnsConfig.isTestOpen() && !TextUtils.isEmpty(testJson)) {
            strategy.setServer(testJson);
        } else {
            strategy.setTestMode(isTest);
        }
        if (!strategy.isFastdnsEnabled()) {
            Logger2.info("Fastdns is not enabled by the strategy.");
            return;
        }
        FastdnsConfig config = new FastdnsConfig();
        config.dnsServices = strategy.getDnsServices();
        config.hostnameWhiteListed = toPattern(strategy.getWhiteHosts());
        config.hostnameBlackListed = toPattern(strategy.getBlackHosts());
        config.webviewEnable = strategy.isHijackEnabled();
        // Native lookups are taken over exactly when WebView lookups are, while javaEnable keeps
        // its FastdnsConfig default of true.
        config.nativeEnable = config.webviewEnable;
        // FastdnsSingleton.init ignores this config after the first start, so a second execute
        // reuses the first instance and only the wrapper is new.
        Fastdns fastdns = new FastdnsWrapper(context, FastdnsSingleton.init(context, config), strategy);
        fastdns.startWork();
        // Warming comes after startWork so these lookups run on a started instance; an empty host
        // set queues nothing.
        Set<String> preload = strategy.getHijackHosts();
        fastdns.preInitHosts(preload.toArray(new String[preload.size()]));
        // callback may be null, in which case the started instance is just left running.
        if (callback != null) {
            callback.onFastdnsReady(fastdns);
        }
    }

    /**
     * A pattern matching exactly the given host names; "" for none.
     */
    private static String toPattern(Set<String> hosts) {
        // Example: {"a.com", "b.com"} gives \Qa.com\E|\Qb.com\E, so the dots match only
        // themselves; an empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (String host : hosts) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(Pattern.quote(host));
        }
        return sb.toString();
    }
}
