/*
 * Keeps a static, class-keyed cache of platforms and their configs behind synchronized methods.
 * getPlatform builds a platform reflectively through its public Activity constructor the first
 * time, and later rebinds it to a different activity. findPlatformConfig reads the XML once on
 * first use through loadConfigs and setValue, which call setters by name. onActivityResult and
 * dispatchIntent route results coming from activities to the cached platforms.
 */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one platform instance per class, rebound to the activity that asks for it, and the
 * platform settings read once from assets/sns_config.xml. Each &lt;platform&gt; element names the
 * platform class, its config class, and settings whose attribute names are the config's setter
 * names without "set" (AppKey, Scope, UserInterval, ...).
 */
public class SnsManager {

    /**
     * One instance per platform class for the life of the process; entries are never removed.
     */
    private static final Map<Class<?>, Platform> platforms = new HashMap<>();
    /**
     * null until the first findPlatformConfig; after that it stays, even when the load failed and
     * left it empty or partial.
     */
    private static Map<Class<?>, PlatformConfig> configs;

    public static synchronized Platform getPlatform(Activity activity, Class<?> platformClass) {
        Platform platform = platforms.get(platformClass);
        if (platform == null) {
            try {
                // The class needs a public constructor taking Activity. Any failure is logged and
                // nothing is cached, so the next call tries again.
                platform = (Platform) platformClass.getConstructor(Activity.class).newInstance(activity);
            } catch (Exception e) {
                SNSLog.error("cannot create " + platformClass + ": " + e);
                return null;
            }
            platforms.put(platformClass, platform);
        } else if (platform.getActivity() != activity) {
            platform.setActivity(activity);
        }
        return platform;
    }

    public static synchronized PlatformConfig findPlatformConfig(Context context, Class<?> platformClass) {
        if (configs == null) {
            configs = loadConfigs(context);
        }
        // null for a class with no platform element.
        return configs.get(platformClass);
    }

    /**
     * Hands an activity result to each platform that claims the request code.
     */
    public static synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Platform platform : platforms.values()) {
            // Only codes from getSupportedCodes match, and the base returns none, so a platform
            // that doesn't override it never gets results. break stops a duplicated code from
            // delivering twice.
            for (int code : platform.getSupportedCodes()) {
                if (code == requestCode) {
                    platform.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    public static void dispatchIntent(Activity activity, Class<?> platformClass, Intent intent) {
        // Creates the platform if needed; handleIntent itself runs outside the class lock.
        Platform platform = getPlatform(activity, platformClass);
        if (platform != null) {
            platform.handleIntent(intent);
        }
    }

    private static Map<Class<?>, PlatformConfig> loadConfigs(Context context) {
        Map<Class<?>, PlatformConfig> result = new HashMap<>();
        // A missing asset, or any parse, reflection or setter error, stops reading. Platforms read
        // before the failure are kept, later ones are lost, and the error is only logged.
        try (InputStream in = context.getAssets().open("sns_config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only platform start tags count; all other elements are skipped.
                if (event != XmlPullParser.START_TAG || !"platform".equals(parser.getName())) {
                    continue;
                }
                // Both class and config are required, since a missing attribute makes
                // Class.forName fail. newInstance needs a public no-argument constructor on the
                // config class.
                Class<?> platformClass = Class.forName(parser.getAttributeValue(null, "class"));
                PlatformConfig config = (PlatformConfig) Class.forName(parser.getAttributeValue(null, "config")).newInstance();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    // Every attribute other than class and config is treated as a setting.
                    if (!"class".equals(name) && !"config".equals(name)) {
                        setValue(config, name, parser.getAttributeValue(i));
                    }
                }
                result.put(platformClass, config);
            }
        } catch (Exception e) {
            SNSLog.error("sns_config.xml: " + e);
        }
        return result;
    }

    /**
     * Calls the first public one-argument method named set plus the attribute name, so AppKey="k"
     * calls setAppKey("k"). int and long parameters are parsed: "30" becomes 30, while "3x" throws
     * and ends the load. Other types get the raw string, and a name with no setter is ignored.
     */
    private static void setValue(PlatformConfig config, String name, String value) throws Exception {
        for (Method method : config.getClass().getMethods()) {
            if (method.getName().equals("set" + name) && method.getParameterTypes().length == 1) {
                Class<?> type = method.getParameterTypes()[0];
                if (type == int.class) {
                    method.invoke(config, Integer.parseInt(value));
                } else if (type == long.class) {
                    method.invoke(config, Long.parseLong(value));
                } else {
                    method.invoke(config, value);
                }
                return;
            }
        }
    }
}
