/*
 * Hooks the host implements. onItemClick receives the chosen share target, and the other four
 * follow Activity lifecycle calls, each passing the share activity and its intent or result.
 */
package com.renvozo.business.ads.core.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.business.ads.core.data.bean.ShareInfo;

/**
 * 宿主提供的分享处理：广告分享面板点击与分享页面的生命周期。
 */
public interface ShareCallbackHandler {

    void onItemClick(Context context, ShareInfo shareInfo);

    void onCreate(Activity activity, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);
}
