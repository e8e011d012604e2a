// Stand-in for the Baidu Mobads SDK's native feed loader (not served by any registry): it never
// reaches the ad network. makeRequest reports "no ad" through the listener's onNativeFail, on the
// main thread.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        // This stub always fails with LOAD_AD_FAILED on the main thread and never calls
        // onNativeLoad, whereas the Baidu SDK requests ads from its network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED));
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode reason);

        void onNativeLoad(List<NativeResponse> responses);
    }
}
