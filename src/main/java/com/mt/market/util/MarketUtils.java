/*
 * Builds ACTION_VIEW intents: a market details link for a package, always started in a new task,
 * and a browser link whose new-task flag comes from a Config.
 */
package com.mt.market.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app market, or a web page in the browser.
 */
public class MarketUtils {

    /** Browser options for {@link #openWebPage}. */
    public static class Config {
        /** Start the browser in a new task. */
        public boolean newTask = true;
    }

    public static Config getDefaultConfig() {
        // A fresh instance on each call, so one caller changing it affects no other caller.
        return new Config();
    }

    public static void openAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String url, Config config) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Clear newTask only when context is an activity; from other contexts startActivity needs
        // this flag.
        if (config.newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
