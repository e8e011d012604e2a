/*
 * Fetches a DNS resolution strategy and host lists from a remote HTTP service, stores them in the
 * private "mtfastdns" SharedPreferences, and answers the DnsStrategy queries from those stored
 * values. setTestMode and setServer drive the updates: updateStrategy calls fetchStrategy, then
 * request, then saveStrategy, and updateParseList calls fetchParseList, then requestParseList, and
 * parses the list JSON. The parse list is fetched only after the stored "dns_ab" flag is true, so
 * the strategy must be saved first. The getters only read preferences, so they return defaults
 * until an update has been applied. The network calls block the calling thread.
 */
package com.renvozo.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsVersion;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.dnspod.DnsPodService;
import com.renvozo.fastdns.service.internal.LocalService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Dns Strategy Manager for fastdns <p/>Include: strategy update, strategy persistence<br/> At
 * same time, it also the configuration for fastdns to execute a query.<br/>
 */
public class DnsStrategyManager implements DnsStrategy {

    /**
     * Strategy server used in test mode.
     */
    protected static String testApi = "http://203.0.113.10:8083";

    /**
     * Shared store for every persisted value; the other methods communicate only through its keys.
     */
    private final SharedPreferences prefs;
    private final Context context;
    private final String appId;
    /**
     * Set by saveStrategy when the new strategy JSON differs case-insensitively from the stored
     * one.
     */
    private boolean strategyChanged = false;
    /**
     * Set by updateParseList when a non-empty list response differs case-insensitively from the
     * stored one.
     */
    private boolean listChanged = false;

    /**
     * Construct with appId and context
     *
     * @param context to get sharedPreferences /and package info.
     * @param appId   sent as the "app" parameter of the strategy requests.
     */
    public DnsStrategyManager(Context context, String appId) {
        this.appId = appId;
        this.context = context;
        // The preference file is per app, so every instance built on the same context shares the
        // stored strategy and lists.
        prefs = context.getSharedPreferences("mtfastdns", Context.MODE_PRIVATE);
    }

    /**
     * Gets package info.
     *
     * @param context context
     * @return package info
     */
    private static PackageInfo getPackageInfo2(Context context) {
        // Stays null when the lookup throws; fetchStrategy then omits the appVersion parameter.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager
                    .GET_CONFIGURATIONS);
        } catch (Exception e) {
            Logger2.error(e);
        }
        return pi;
    }

    /**
     * According to stash , we will determine the AB-Test with DeviceID
     *
     * @param ratio ratio of devices that get fastdns enabled
     * @return true if this device falls inside the ratio
     */
    private boolean isHitRatio(double ratio) {
        // A ratio strictly between 0 and 1 is decided per device by bucketing the hash of the
        // stable device id into hundredths. A ratio of 1 or more enables every device, and 0 or
        // less disables all.
        if (ratio > 0 && ratio < 1) {
            String deviceId = getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                int hashCode = deviceId.hashCode();
                // The remainder keeps the hash's sign, so abs folds it into 0.00 to 0.99. For
                // example, a hash of -1234567 gives -67, then 0.67, which is disabled for a ratio
                // of 0.5.
                double v = Math.abs((hashCode % 100) / 100.0);
                Logger2.debug("devcieID hashCode: {0}, value: {1}", hashCode, v);
                if (v <= ratio) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Also reached when the device id is empty with a fractional ratio, and that case yields
        // false.
        if (ratio >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * generate the device id from the build properties and the android id
     *
     * @param context to read the android id
     * @return the device id
     */
    private static String generateDeviceId(Context context) {
        // A failure here propagates to getDeviceId, which catches it and keeps an empty id.
        String androidId = Settings.Secure
                .getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // Builds a string from "35", one hashCode % 10 per build property (each can be negative,
        // such as "-3"), and the serial. Its hash becomes the UUID's high bits and the android id
        // hash the low bits, and removing the dashes leaves 32 hex characters.
        String uniqueId2 = new UUID(("35" + Build.BOARD.hashCode() % 10
                + Build.BRAND.hashCode() % 10
                + Build.CPU_ABI.hashCode() % 10
                + Build.DEVICE.hashCode() % 10
                + Build.DISPLAY.hashCode() % 10
                + Build.HOST.hashCode() % 10
                + Build.ID.hashCode() % 10
                + Build.MANUFACTURER.hashCode() % 10
                + Build.MODEL.hashCode() % 10
                + Build.PRODUCT.hashCode() % 10
                + Build.TAGS.hashCode() % 10
                + Build.TYPE.hashCode() % 10
                + Build.USER.hashCode() % 10
                + Build.SERIAL
        ).hashCode(), androidId.hashCode()).toString().replace("-", "");
        Logger2.debug("deviceId = %s", uniqueId2);
        return uniqueId2;
    }

    /**
     * Save strategy to preferences.
     *
     * @param strategy strategy in json
     * @return true if success
     */
    private boolean saveStrategy(String strategy) {
        SharedPreferences.Editor editor = prefs.edit();
        // The old value is read before the new one is written, so the change check compares
        // against the previous response.
        String strategyOld = prefs.getString("dns_strategy", "");
        strategyChanged = !strategy.equalsIgnoreCase(strategyOld);

        // The raw JSON is stored before parsing, so it is kept even if parsing fails below.
        editor.putString("dns_strategy", strategy);

        try {
            // Throws when the JSON or its "Data" object is missing. The method then returns false,
            // and updateStrategy clears dns_ab.
            JSONObject json = new JSONObject(strategy);
            JSONObject data = json.getJSONObject("Data");
            //Save DnsAb
            double strategyStash = data.optDouble("Ab", 0);
            // The AB decision is made once, when the strategy is saved, and is not recomputed on
            // later reads. A missing "Ab" defaults to 0, which disables the feature.
            boolean enable = isHitRatio(strategyStash);
            Logger2.debug("isDnsEnable: ratio: {0},enable: {1}", strategyStash, enable);
            editor.putBoolean("dns_ab", enable);

            //Save dns strategies
            editor.putString("dns_channels",
                    data.optString("Strategies", "localdns,"));
            //Save web switch
            editor.putBoolean("dns_webswitch", data.optBoolean("web_switch", false));
            //Save fastdns ttl
            editor.putInt("dns_ttl", data.optInt("Ttl", 10));
            return true;
        } catch (Throwable e) {
            Logger2.debug(e);
            return false;
        } finally {
            // Applied in every outcome, so values put before a parse failure are still persisted.
            editor.apply();
        }
    }

    /**
     * @return the time-zone info
     */
    private String getTimeZoneInfo() {
        TimeZone tz = TimeZone.getDefault();
        String dispalyName = tz.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);
        String pattern = tz.getID();
        // Any zone whose short English name starts with "CST" is reported as GMT+08:00. The result
        // looks like "GMT+08:00-Asia/Shanghai".
        if (!TextUtils.isEmpty(dispalyName) && dispalyName.startsWith("CST")) {
            dispalyName = "GMT+08:00";
        }
        return dispalyName + "-" + pattern;
    }

    private DnsPodService createDnsPodService() {
        // Expects exactly two values, a numeric first value and a second string. Any other shape,
        // or a non-numeric first value, falls back to the no-argument DnsPodService.
        String[] values = MTDNSPodUtil.getDnsPodValues();
        if (values != null && values.length == 2) {
            try {
                return new DnsPodService(Integer.valueOf(values[0]), values[1]);
            } catch (Throwable e) {
                Logger2.warn(e);
            }
        }
        return new DnsPodService();
    }

    /**
     * Gets device id
     *
     * @return device id
     */
    private String getDeviceId() {
        // Cached so the AB bucketing stays the same across launches.
        String deviceId = prefs.getString("dns_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = generateDeviceId(context);
            } catch (Throwable ignore) {
            }

            // An empty id is also written when generation failed, and because it is empty, the
            // next call tries generation again.
            prefs.edit().putString("dns_device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Issues a GET to /httpdns/strategy with URL-encoded query parameters and returns the
     * concatenated body, or "" on any failure.
     */
    protected String request(boolean isTest, Map<String, String> params) {
        String data = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        // The test flag selects the testApi host instead of the production host.
        String api = isTest ? testApi : "https://strategy.dns-config.example";
        try {
            StringBuilder url = new StringBuilder(api);
            url.append("/httpdns/strategy");
            if (params != null && !params.isEmpty()) {
                url.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each pair is followed by "&", and the trailing one is removed after the
                    // loop.
                    url.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
                    url.append("&");
                }
                // Remove the last & char
                url.deleteCharAt(url.length() - 1);
            }
            String requestUrl = url.toString();
            Logger2.debug("strategy url : %s", requestUrl);
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(2000);
            conn.setDoInput(true);
            conn.connect();
            // For error statuses this call throws before the status check, and the catch block
            // then turns it into an empty result.
            InputStream stream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON bodies.
                    builder.append(line);
                }
                data = builder.toString();
            } else {
                throw new Exception("Strategy response code != 200");
            }
        } catch (Throwable e) {
            Logger2.error(e);
            // An empty string is the only failure signal that callers check.
            data = "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }
        return data;
    }

    @Override
    public void setServer(String serverList) {
        SharedPreferences.Editor editor = prefs.edit();
        if (serverList != null && !serverList.isEmpty()) {
            editor.putBoolean("dns_istest", true);
            editor.apply();
            saveStrategy(serverList);
        }
        if (isFastdnsEnabled()) {
            // Always refreshes the lists from the test host, whatever the stored mode.
            updateParseList(true);
        }
    }

    @Override
    public void setTestMode(boolean isTest) {
        // The flag is persisted before fetching, so isTestMode reflects the request even if the
        // fetch fails.
        prefs.edit().putBoolean("dns_istest", isTest).apply();
        updateStrategy(isTest);
        // The list fetch needs an app id, because fetchParseList sends appId without a fallback.
        if (isFastdnsEnabled() && !TextUtils.isEmpty(appId)) {
            updateParseList(isTest);
        } else {
            Logger2.warn("Fastdns disabled or empty appID!");
        }
    }

    @Override
    public boolean isTestMode() {
        return prefs.getBoolean("dns_istest", false);
    }

    /**
     * Unlike fetchParseList, this substitutes "common_android" when appId is empty.
     */
    protected String fetchStrategy(boolean isTest) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app", TextUtils.isEmpty(appId) ? "common_android" : appId);
        map.put("version", FastdnsVersion.getVersion());
        map.put("timezone", getTimeZoneInfo());
        map.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        map.put("model", Build.MODEL);
        PackageInfo pi = getPackageInfo2(context);
        if (pi != null) {
            map.put("appVersion", String.valueOf(pi.versionCode));
        }
        String server = request(isTest, map);
        return server;
    }

    /**
     * Builds the same kind of URL as request, but against /httpdns/parselist, and appends the
     * values exactly as given.
     */
    protected String requestParseList(boolean isTest, Map<String, String> params) {
        String data = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String api = isTest ? testApi : "https://strategy.dns-config.example";
        try {
            StringBuilder url = new StringBuilder(api);
            url.append("/httpdns/parselist");
            if (params != null && !params.isEmpty()) {
                url.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url.append(entry.getKey() + "=" + entry.getValue());
                    url.append("&");
                }
                // Remove the last & char
                url.deleteCharAt(url.length() - 1);
            }
            String requestUrl = url.toString();
            Logger2.debug("listed url : %s", requestUrl);
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(2000);
            conn.setDoInput(true);
            conn.connect();
            InputStream stream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                data = builder.toString();
            } else {
                throw new Exception("Strategy response code != 200");
            }
        } catch (Throwable e) {
            Logger2.error(e);
            data = "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }
        return data;
    }

    @Override
    public Fastdns.DnsService[] getDnsServices() {
        // Order in the comma list sets resolver order. For example, "dnspod,localdns," yields a
        // DnsPod service then a local one, and unknown names are skipped. The trailing comma adds
        // nothing because split drops trailing empty strings.
        String strategy = prefs.getString("dns_channels", "localdns,");
        if (TextUtils.isEmpty(strategy)) {
            strategy = "localdns,";
        }
        LinkedList<Fastdns.DnsService> services = new LinkedList<Fastdns.DnsService>();
        for (String type : strategy.split(",")) {
            if ("localdns".equalsIgnoreCase(type)) {
                services.add(new LocalService());
            } else if ("dnspod".equalsIgnoreCase(type)) {
                services.add(createDnsPodService());
            }
        }
        // The hijack service is put first, so it takes priority over the configured resolvers.
        if (DnsConfig.isHijackOpen()) {
            Logger2.warn("Hijack is opened! We will returned 1.1.1.1 for all hostname!!!");
            services.addFirst(new HijackDnsService());
        }
        return services.toArray(new Fastdns.DnsService[services.size()]);
    }

    protected String fetchParseList(boolean isTest) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app", appId);
        String response = requestParseList(isTest, map);
        return response;
    }

    @Override
    public Set<String> getHijackHosts() {
        // Returns the preload list stored under "dns_pre".
        return prefs.getStringSet("dns_pre", new HashSet<String>());
    }

    @Override
    public Set<String> getWhiteHosts() {
        return prefs.getStringSet("dns_white", new HashSet<String>());
    }

    protected boolean updateStrategy(boolean isTest) {
        Logger2.debug("start pull strategy from net.");
        String strategy = fetchStrategy(isTest);
        Logger2.debug("Strategy response : %s", strategy);
        // An empty response or an unparsable one falls through to disable the feature, so a failed
        // fetch turns fastdns off rather than keeping an earlier decision.
        if (!TextUtils.isEmpty(strategy)) {
            boolean result = saveStrategy(strategy);
            if (result) {
                return result;
            }
        }
        Logger2.debug("Strategy response error, we set ab = false!");
        prefs.edit().putBoolean("dns_ab", false).apply();
        return false;
    }

    @Override
    public Set<String> getBlackHosts() {
        return prefs.getStringSet("dns_black", new HashSet<String>());
    }

    protected boolean updateParseList(boolean isTest) {
        String listed = fetchParseList(isTest);
        Logger2.debug("Listed response: %s", listed);
        // An empty response leaves the stored lists untouched.
        if (TextUtils.isEmpty(listed)) {
            return false;
        }
        //Compare the differences between the two times
        String listedOld = prefs.getString("dns_listed", "");
        listChanged = !listed.equalsIgnoreCase(listedOld);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dns_listed", listed);
        try {
            JSONObject json = new JSONObject(listed);
            JSONObject data = json.getJSONObject("Data");
            // update black list
            JSONArray blackHosts = data.optJSONArray("Blacklist");
            HashSet<String> blackSet = new HashSet<String>();
            // A missing array yields an empty set, so each list is replaced as a whole.
            if (blackHosts != null && blackHosts.length() > 0) {
                for (int i = 0; i < blackHosts.length(); i++) {
                    // A non-string element throws here. The catch returns false, but the finally
                    // still applies whatever was put before the failure.
                    blackSet.add((String) blackHosts.opt(i));
                }
            }
            editor.putStringSet("dns_black", blackSet);
            // update white list
            JSONArray whiteHosts = data.optJSONArray("Whitelist");
            HashSet<String> whiteSet = new HashSet<String>();
            if (whiteHosts != null && whiteHosts.length() > 0) {
                for (int i = 0; i < whiteHosts.length(); i++) {
                    whiteSet.add((String) whiteHosts.opt(i));
                }
            }
            editor.putStringSet("dns_white", whiteSet);
            //update preload list
            JSONArray preloadHosts = data.optJSONArray("Preloadlist");
            HashSet<String> preloadHostSet = new HashSet<String>();
            if (preloadHosts != null && preloadHosts.length() > 0) {
                for (int i = 0; i < preloadHosts.length(); i++) {
                    preloadHostSet.add((String) preloadHosts.opt(i));
                }
            }
            editor.putStringSet("dns_pre", preloadHostSet);
            return true;
        } catch (Throwable e) {
            Logger2.debug(e);
            return false;
        } finally {
            editor.apply();
        }
    }

    @Override
    public boolean isHijackEnabled() {
        // Read from the strategy's "web_switch" field, which defaults to false.
        return prefs.getBoolean("dns_webswitch", false);
    }

    @Override
    public boolean isFastdnsEnabled() {
        // False until a strategy has been saved with a device that falls inside its AB ratio.
        return prefs.getBoolean("dns_ab", false);
    }
}
