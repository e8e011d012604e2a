/*
 * Passes a backup url to the SchemeCallback registered in MtbAdSetting, and does nothing when none
 * is registered.
 */
package com.renvozo.business.ads.meitu.widget;

import android.content.Context;

import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.callback.SchemeCallback;

/**
 * 将备用链接交给APP注册的回调处理 <br/>
 */
public final class AppSchemeCallback {

    /**
     * 通知回调
     *
     * @param backupUrl 拉活失败用备用链接打开
     */
    public static void notifyCallback(Context context, String backupUrl) {
        // The callback is looked up on every call, so one registered later still takes effect.
        SchemeCallback callback = MtbAdSetting.getInstance().getSchemeCallback();
        if (callback != null) {
            callback.handleBackupUrl(context, backupUrl);
        }
    }
}
