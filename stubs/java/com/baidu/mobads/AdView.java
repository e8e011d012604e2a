// Stand-in for the Baidu Mobads SDK's ad view class (not served by any registry): only its static
// app id registration, which is accepted and has no effect.
package com.baidu.mobads;

import android.content.Context;

public final class AdView {

    private AdView() {
    }

    public static void setAppSid(Context context, String appSid) {
    }
}
