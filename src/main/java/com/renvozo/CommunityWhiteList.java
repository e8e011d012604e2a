/*
 * Keeps a per-device whitelist flag as the presence of a marker file on external storage,
 * refreshed from a server. requestWhiteList first applies any positive result saved earlier in
 * shared preferences. It then posts the device id and platform to the whitelist endpoint. The
 * reply's "code" either writes or deletes the marker file, or, if the static checking flag was set
 * through setChecking before the reply arrives, a positive result is only saved as a preference
 * for the next request. hasWhiteListFile reads the marker back.
 */
package com.renvozo;

import android.os.Environment;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.net.NetConfig;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityWhiteList {

    /**
     * Absolute path of the marker file; its existence alone, not its content, means the device is
     * whitelisted.
     */
    public static final String communityWhiteListPath = Environment.getExternalStorageDirectory() + "/.mtxx/" + "CommunityWhiteListPath";
    /**
     * Shared between setChecking and the response callback; when true at reply time, a positive
     * result is deferred to a preference and a negative one is dropped.
     */
    private static boolean checking = false;
    /**
     * 网络请求获取白名单
     */
    public static void requestWhiteList() {

        // A positive result saved while checking was set is applied now and the preference
        // cleared, so it takes effect once.
        if (SharedPrefs.getBoolean(BaseApplication.getApplication(),
                "keyInWhiteList", false)) {
            setWhiteListFile(true);
            SharedPrefs.putBoolean(BaseApplication.getApplication(),
                    "keyInWhiteList", false);
        }
        // Reset before the request is sent, so only a setChecking(true) made after this call and
        // before the reply defers the result.
        checking = false;
        HttpRequest request = new HttpRequest();
        request.setUrl(NetConfig.getWhiteListUrl());
        request.addFormParam("token", DensityUtils.getDeviceId());
        request.addFormParam("platform", "2");
        request.addFormParam("version", DensityUtils.getDeviceId());

        HttpManager.getInstance().enqueueDefault(request, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String json) {
                try {
                    JSONObject json1 = new JSONObject(json);
                    // A body without "code" leaves the file and preferences unchanged; malformed
                    // JSON is caught below with the same effect.
                    if (!json1.has("code")) {
                        return;
                    }
                    // Code 0 means whitelisted; any other value, e.g. 1, deletes the marker file
                    // when not checking.
                    boolean is = json1.getInt("code") == 0;
                    if (checking) {
                        if (is) {
                            SharedPrefs.putBoolean(BaseApplication.getApplication(),
                                    "keyInWhiteList", true);
                        }
                    } else {
                        setWhiteListFile(is);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception exception) {

            }
        });
    }

    /**
     * 设置白名单状态
     *
     * @param is true 该用户在白名单中；false  该用户不在白名单中
     */
    public static void setWhiteListFile(boolean is) {
        // Creating an existing file is skipped, and deleting a missing one just returns false, so
        // repeating the same value has no further effect.
        File file = new File(communityWhiteListPath);
        try {
            // 有白名单文件
            if (is) {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 没有白名单文件
            else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setChecking(boolean checking) {
        CommunityWhiteList.checking = checking;
    }

    public static boolean hasWhiteListFile() {
        File file = new File(communityWhiteListPath);
        return file.exists();
    }

}
