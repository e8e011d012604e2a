/*
 * Fetches the list of A/B test codes for this app from a server, stores it in a private
 * SharedPreferences file and answers whether a given code is active. initWithConfig stores the
 * shared static config and registers broadcast receivers once. requestCode must come after it,
 * because it does nothing while the config is missing or invalid. A request goes through
 * AbRequester with one retry on network failure and writes the server's array under the key
 * ab_codes. It then reports the stored string to the StringCallback and, if asked, through
 * ABTestingBroadcastSender. isInABTesting parses that string lazily into an in-memory set guarded
 * by lock, and every write clears that set.
 */
package com.renvozo.library.abtesting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.e.listener.Callback;
import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastReceiver;
import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastSender;
import com.renvozo.library.abtesting.broadcast.ABTestingNetworkBroadcastReceiver;
import com.renvozo.library.analytics.device.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于向后台请求数据
 */
public final class ABTestingManager {

    /**
     * Shared by every static method. Each initWithConfig call replaces it, even after the first,
     * while receiver registration happens only once.
     */
    private static volatile AbConfig config;
    /**
     * Number of extra attempts after a failed send. With 1, a network failure triggers one retry
     * with count 0, and a second failure ends with error -200.
     */
    private static int retryCount = 1;
    /**
     * Receives the stored code string after a server answer, a non-200 status or the final
     * failure. It is not called on the offline first-start path, and null means nobody is
     * notified.
     */
    private static StringCallback callback;
    private static boolean debugEnabled = false;
    /**
     * Set on the main thread once connectivity changes are being received on API 24 and later; a
     * non-null value prevents a second registration.
     */
    private static BroadcastReceiver networkReceiver;

    // 请求状态：null 表示尚未请求过，true 表示正在请求
    private static Boolean requestState = null;

    /**
     * 使用默认参数请求 abcode
     */
    public static void init(Context context) {
        // Goes through the two-argument overload, so the request is sent with isUser false and
        // results are broadcast.
        requestCode(context, false);
    }

    /**
     * Guards the one-time receiver registration below and is only changed under the class lock.
     */
    private static boolean initialized = false;

    /**
     * Null arguments change nothing. Later calls with a valid config only swap the config and
     * return before any receiver is registered again.
     */
    public static void initWithConfig(Context context, AbConfig abConfig) {
        synchronized (ABTestingManager.class) {
            if (context == null || abConfig == null) {
                Log.e("ABTestingManager", "init: failed, context or config is null");
                return;
            }

            // The posted Runnable uses the application context, so the receiver is tied to the app
            // rather than to the caller's context.
            final Context appContext = context.getApplicationContext();
            config = abConfig;

            if (initialized) {
                return;
            }
            initialized = true;

            //API 24 及以上动态注册网络变化广播
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkReceiver == null) {
                // run checks networkReceiver again because it executes later on the main thread,
                // after the class lock is released.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (networkReceiver != null) {
                            return;
                        }
                        if (debugEnabled) {
                            Log.d("ABTestingManager", "run: register connectivity receiver on API 24+");
                        }
                        networkReceiver = new ABTestingNetworkBroadcastReceiver();
                        appContext.registerReceiver(networkReceiver,
                                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    }
                });
            }
            // 通过 LocalBroadcastManager 注册本地广播接收器
            IntentFilter filter = new IntentFilter();
            // ABTestingBroadcastReceiver handles both actions; LocalBroadcastManager keeps these
            // broadcasts inside the process.
            filter.addAction("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE");
            filter.addAction("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    new ABTestingBroadcastReceiver(), filter);
        }
    }

    /**
     * The second argument is forwarded as async, which AbRequester.send uses as isUser to choose
     * between enqueue and enqueueDefault.
     */
    public static void requestCode(Context context, boolean isUser) {
        requestCode(context, isUser, true);
    }

    /**
     * 请求abcode
     */
    public static void requestCode(Context context, boolean async, boolean broadcast) {
        if (context == null) {
            Log.e("ABTestingManager", "requestABTestingCode context == null");
            return;
        }

        // Without a valid config from initWithConfig nothing is requested, and no broadcast or
        // callback is sent.
        if (!isConfigValid(config)) {
            return;
        }

        // Drops calls while a send or retry is in flight; requestState stays true from the first
        // send until handleCodes resets it.
        if (requestState != null && requestState == true) {
            return;
        }

        // The connectivity check runs only on the first call of the process. requestState moves
        // from null to false here and never returns to null, so later calls go straight to the
        // network.
        if (requestState == null) {
            requestState = false;

            //检测首次请求时是否联网
            String lastAbCode = getABTestingCodeString(context);

            // Offline first start: with "[3,7]" stored, the caller gets error -100 and then that
            // string; with nothing stored it also gets -300. No request is made and the callback
            // does not fire.
            boolean networkConnected = NetworkUtils.isNetworkConnected(context);
            if (!networkConnected) {
                if (debugEnabled) {
                    Log.d("ABTestingManager", "requestABTestingCode: no connection & first startup");
                }
                ABTestingBroadcastSender.sendErrorStatistics(context, "abcode_noConnection");

                if (broadcast) {
                    ABTestingBroadcastSender.sendErrorCode(context, -100);
                    ABTestingBroadcastSender.sendCode(context, lastAbCode);
                }
                if (TextUtils.isEmpty(lastAbCode)) {
                    ABTestingBroadcastSender.sendErrorStatistics(context, "abcode_noLastCode");

                    if (broadcast) {
                        ABTestingBroadcastSender.sendErrorCode(context, -300);
                    }
                }

                return;
            }
        }

        // Each call builds a new requester around the current config. The application context is
        // passed on because the HTTP callbacks run later.
        AbRequester requester = new AbRequester(config);
        requestWithRetry(requester, context.getApplicationContext(), async, broadcast, retryCount);
    }

    public static void setCallback(StringCallback callback) {
        ABTestingManager.callback = callback;
    }

    public static void setDebug(boolean isDebug) {
        ABTestingManager.debugEnabled = isDebug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * 通过实现CodeProvider中获取本地初始化的code 判断是否在ab测试中
     */
    public static boolean isInABTesting(Context context, CodeProvider provider) {
        // Picks getOfflineCode when the config is marked as test and getOnlineCode otherwise;
        // before init the answer is false.
        if (provider == null || config == null) {
            return false;
        }
        int code;
        if (config.isTestEnv()) {
            code = provider.getOfflineCode();
        } else {
            code = provider.getOnlineCode();
        }
        return isInABTesting(context, code);
    }

    /**
     * 通过服务器请求的abCode code判断是否在ab测试中
     */
    public static boolean isInABTesting(Context context, int code) {
        if (context == null) {
            Log.e("ABTestingManager", "isInABTesting context == null");
            return false;
        }

        // Non-positive codes are never members, so the stored list is not even read.
        if (code <= 0) {
            return false;
        }

        // The stored string is read on every call, but it is parsed only when the cache is empty.
        String codes = ABTestingManager.getABTestingCodeString(context.getApplicationContext());
        synchronized (lock) {
            boolean needSetAbCodes = false;
            // Rebuilds the cache from the stored JSON array on first use after a reset, skipping
            // entries that are null or fail getInt. Example: with "[3,7]" stored, code 7 gives
            // true and code 5 gives false.
            if (abCodes == null) {
                abCodes = new HashSet<Integer>();
                try {
                    JSONArray arrayCodes = new JSONArray(codes);
                    for (int i = 0, len = arrayCodes.length(); i < len; i++) {
                        try {
                            if (!arrayCodes.isNull(i)) {
                                int currentCode = arrayCodes.getInt(i);
                                abCodes.add(currentCode);
                                if (currentCode == code) {
                                    needSetAbCodes = true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ABTestingManager", e.toString());
                        }
                    }
                } catch (JSONException e) {
                    abCodes = null;
                    Log.e("ABTestingManager", e.toString());
                    return false;
                }
            }

            // When the cache already existed, the answer is a plain set lookup.
            if (!needSetAbCodes) {
                needSetAbCodes = !abCodes.contains(code) ? false : true;
            }
            return needSetAbCodes;
        }
    }

    /**
     * 检查ab测试的配置文件是否合法
     */
    static boolean isConfigValid(AbConfig config) {
        if (config == null) {
            Log.w("ABTestingManager", "ABTesting config=null");
            return false;
        }
        // The lengths must match exactly: 16 characters for the app key and 32 for the encryption
        // key. AbRequestEncoder converts both with ByteUtils.hexToBytes.
        if (TextUtils.isEmpty(config.getAppKey()) || config.getAppKey().length() != 16) {
            Log.w("ABTestingManager", "ABTesting appKey is invalidate");
            return false;
        }
        if (TextUtils.isEmpty(config.getEncryptKey()) || config.getEncryptKey().length() != 32) {
            Log.w("ABTestingManager", "ABTesting encryptKey is invalidate");
            return false;
        }
        // appKeyVersion is a public byte that can be set directly, so values below 1 are rejected
        // here.
        if (config.appKeyVersion < 1) {
            Log.w("ABTestingManager", "ABTesting appKeyVersion input error");
            return false;
        }
        return true;
    }

    public static String getABTestingCodeString(Context context) {
        if (context == null) {
            Log.e("ABTestingManager", "getABTestingCodeString context == null");
            return "";
        }
        // Returns the raw JSON array text, or an empty string when nothing was stored or it was
        // cleared.
        String abCode = ABTestingManager.getPreferences(context).getString(ab_codes, "");
        if (debugEnabled) {
            Log.d("ABTestingManager", "get ABTestingCode from SharedPreferences=" + abCode);
        }
        return abCode;
    }

    /**
     * 保存ABTesting 中处理的规则之后的可用的abCode列表
     */
    private static void setABTestingCodes(Context context, String response) {
        if (context == null) {
            Log.e("ABTestingManager", "setABTestingCodes context == null");
            return;
        }

        // The cache is dropped before parsing, so even an empty or unparsable response makes
        // isInABTesting read storage again.
        synchronized (lock) {
            if (debugEnabled) {
                Log.d("ABTestingManager", "clear ABTestingSet");
            }
            abCodes = null;
        }

        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // The response must hold an array under the same name used as the preference key. A
            // missing key throws, is logged, and leaves the stored value unchanged.
            JSONArray jsonArray = jsonObject.getJSONArray(ab_codes);
            if (jsonArray == null) {
                return;
            }

            String codes = jsonArray.toString();
            if (TextUtils.isEmpty(codes)) {
                codes = "";
            }
            SharedPreferences.Editor editor = ABTestingManager.getPreferences(context).edit();
            editor.putString(ab_codes, codes);
            // commit writes before returning, unlike the apply used in clearABTestingCodes.
            editor.commit();

            if (debugEnabled) {
                Log.d("ABTestingManager", "set ABTestingCode and save to SharedPreferences=" + codes);
            }
        } catch (Exception e) {
            Log.e("ABTestingManager", e.toString());
        }
    }

    /**
     * 加入简单的循环重试的逻辑
     */
    private static void requestWithRetry(AbRequester requester, final Context context,
                                         final boolean async, final boolean broadcast, final int retryCount) {
        // Reached only with a negative count; it clears the in-flight flag without sending.
        if (retryCount < 0) {
            requestState = false;
            return;
        }

        // Set before sending so that concurrent requestCode calls return early.
        requestState = true;

        requester.send(new Callback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                int statusCode = httpResponse.getStatusCode();
                // Only status 200 is parsed. Any other status is not retried and falls back to the
                // stored codes.
                if (statusCode == 200) {
                    // ABTestingResponse decodes the body with the same config; an empty payload
                    // keeps the previously stored list.
                    ABTestingResponse response = requester.createRequest(httpResponse.getBodyBytes());
                    String codes = response.getData();
                    if (!TextUtils.isEmpty(codes)) {
                        if (debugEnabled) {
                            Log.d("ABTestingManager", "server response ab_codes: " + codes);
                        }
                        setABTestingCodes(context, codes);
                    }

                    handleCodes(true);
                } else {
                    handleCodes(false);
                    Log.e("ABTestingManager", "httpResponse.code()=" + statusCode);
                }
            }

            // Common finish: it clears the in-flight flag, then reports what is stored now. That
            // is the fresh list after a successful save and the previous list otherwise.
            private void handleCodes(boolean isFromServer) {
                requestState = false;

                String codes = getABTestingCodeString(context);
                if (callback != null) {
                    callback.onResult(codes);
                }
                // Error -300 is sent only for failures with nothing stored; a server answer that
                // leaves storage empty is not treated as an error.
                if (!isFromServer && TextUtils.isEmpty(codes)) {
                    ABTestingBroadcastSender.sendErrorStatistics(context, "abcode_noLastCode");

                    if (broadcast) {
                        ABTestingBroadcastSender.sendErrorCode(context, -300);
                    }
                }

                if (broadcast) {
                    ABTestingBroadcastSender.sendCode(context, codes);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, Exception e) {
                Log.e("ABTestingManager", e.toString());

                // With retryCount 1, the first failure retries once with 0. A second failure sends
                // -200 and then calls handleCodes, which may add -300 before broadcasting the
                // codes.
                if (retryCount >= 1) {
                    requestWithRetry(requester, context, async, broadcast, retryCount - 1);
                    if (debugEnabled) {
                        Log.d("ABTestingManager", "handleException: retry : " + retryCount);
                    }
                } else {
                    ABTestingBroadcastSender.sendErrorStatistics(context, "abcode_retryFail");

                    if (broadcast) {
                        ABTestingBroadcastSender.sendErrorCode(context, -200);
                    }

                    handleCodes(false);
                    if (debugEnabled) {
                        Log.d("ABTestingManager", "handleException: retry failed");
                    }
                }
            }
        }, async);
    }

    /**
     * 清除本地SharedPreferences保存的abcode
     */
    public static void clearABTestingCodes(Context context) {
        if (debugEnabled) {
            Log.d("ABTestingManager", "clear ABTestingCode from SharedPreferences, reset to [0]");
        }
        // Clearing the cache first means the next isInABTesting parses the empty string and
        // returns false.
        synchronized (lock) {
            abCodes = null;
        }

        SharedPreferences sp = ABTestingManager.getPreferences(context);
        // apply writes to disk in the background, while reads through SharedPreferences see the
        // empty value at once.
        sp.edit().putString(ab_codes, "").apply();

        if (debugEnabled) {
            Log.d("ABTestingManager", "set ABTestingCode and save to SharedPreferences=");
        }
    }

    /**
     * Every read and write of the code string goes through this private file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sp_ab_testing", Context.MODE_PRIVATE);
    }

    /**
     * 缓存到内存中的ABCode列表
     * <p>
     * 重置和访问都在同步块中进行。
     */
    private static Set<Integer> abCodes;
    /**
     * Monitor held for every read and reset of abCodes.
     */
    private static final Object lock = new Object();
    /**
     * Serves both as the preference key and as the field name read from the server JSON.
     */
    private static final String ab_codes = "ab_codes";
}
