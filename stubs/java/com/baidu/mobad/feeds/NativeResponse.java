// Stand-in for the Baidu Mobads SDK's native ad (not served by any registry), under the
// member names the app calls, most of them obfuscated: a() is the title, a(Context) is the ad
// still available, a(View) records the impression on the shown view, b() the description, c() and
// d() the icon and image URLs, e() is it an app download. The stand-in loader never delivers one.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
    String a();

    boolean a(Context context);

    void a(View view);

    String b();

    String c();

    String d();

    boolean e();

    boolean isDownloadApp();

    void handleClick(View view);
}
