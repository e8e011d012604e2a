// Stand-in for the GDT (Tencent) ads SDK's native ad data (not served by any registry): the
// assets and events the app reads. The stand-in loader never delivers one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    int getAPPStatus();

    double getAPPPrice();

    int getAPPScore();

    long getDownloadCount();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
