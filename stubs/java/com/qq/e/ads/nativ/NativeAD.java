// Stand-in for the GDT (Tencent) ads SDK's native ad loader (not served by any registry): it never
// reaches the ad network. loadAD reports "no ad" through the listener's onNoAD, on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    /** The SDK's "no ad to show" error code. */
    public static final int NO_AD = 5004;

    private final NativeAdListener listener;

    /**
     * The context, app id, position id and, in loadAD, the count are all ignored here, while the
     * SDK uses the app and position ids to request ads.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD, "no ad")));
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, AdError error);
    }
}
