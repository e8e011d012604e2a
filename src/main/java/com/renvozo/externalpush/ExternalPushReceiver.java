/*
 * Receives push SDK callbacks for arriving pushes, clicked pushes and new tokens. Arriving and
 * clicked pushes first pass shouldHandlePush, which maps the push uri host to a PushProtocol and
 * drops feedback or community pushes that are currently switched off. Arriving pushes then go to
 * Notifier.dispatchPush, while clicks rebuild the uri and open it directly. Token callbacks
 * compare the new cid and the device-and-version channelKey with the saved ones, and on a mismatch
 * send a token upgrade whose success stores channel, cid and key.
 */
package com.renvozo.externalpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.renvozo.externalpush.api.ExternalPushApi;
import com.renvozo.externalpush.api.TokenUpgradeApi;
import com.renvozo.externalpush.bean.PushExtra;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceInfo;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.meitupic.bridge.DebugModeBridge;
import com.renvozo.mtxx.global.config.AppConfig;
import com.renvozo.pushagent.getui.api.ApiCallback;
import com.renvozo.pushagent.getui.mtxx.UserManager;
import com.renvozo.pushagent.getui.oauth.OauthBean;
import com.renvozo.pushagent.util.PushUtils;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.mt.util.app.PackageUtils;

/**
 * 推送的回调接口
 */
public class ExternalPushReceiver extends MeituPushReceiver {
    /**
     * Device id joined to the app version with "_", fixed when the receiver instance is created;
     * an app update changes it and so forces a token upgrade in onReceiveToken.
     */
    private String channelKey = (DeviceInfo.getDeviceId() + "_" + PackageUtils.getAppVersion(BaseApplication.getApplication()));

    private void updateToken(final Context context, final String oldCID, final String cid, String uid, final PushChannel channel) {
        TokenUpgradeApi api = new TokenUpgradeApi(new OauthBean());
        api.upgradeToken(oldCID, cid, uid, new ApiCallback<JsonObject>() {
            @Override
            public void onComplete(int code, JsonObject response) {
                super.onComplete(code, response);
                Debug.d(TAG, "updateToken \u8bf7\u6c42\u7ed3\u679c\uff1a" + response.toString());
                // Only a response whose "code" field is 0 stores anything; any other result leaves
                // the old cid and key saved, so the next token callback sends the upgrade again.
                if (response.has("code") && response.get("code").getAsInt() == 0) {
                    ExternalPushUtils.saveCurrentChannel(channel);
                    UserManager.saveCid(context, cid);
                    Debug.d(TAG, "onReceiveCID-cid:" + UserManager.getCid(context));
                    UserManager.updateCommonParamsCid(BaseApplication.getApplication(), cid);
                    //最后更新channelKey
                    UserManager.saveChannelKey(channelKey);
                }
            }
        });
    }

    @Override
    protected void onPush(Context context, PushInfo pushInfo, PushChannel channel) {
        Debug.d("ExternalPushReceiver", "ExternalPushReceiver onPush pushInfo:" + pushInfo.id + "  channel: " + channel);
        if (AppConfig.isDebugMode()) {
            ToastUtil.show("channel: " + channel);
        }

        // A push that fails the filter is neither shown nor turned into an in-app event.
        if (shouldHandlePush(pushInfo)) {
            Notifier.dispatchPush(context, pushInfo, channel);
        }
    }

    /**
     * Returns false for a null push, for type-1 feedback when TimeFormatter says the feedback
     * entry cannot show, and for community pushes while community is disabled; everything else
     * passes, UNKNOWN hosts included.
     */
    private boolean shouldHandlePush(PushInfo pushInfo) {
        if (pushInfo == null) {
            return false;
        }
        // A null uri is parsed as an empty one. The host picks the protocol, and a host with no match
        // maps to UNKNOWN, which later shows a plain notification.
        Uri uri_temp = Uri.parse(pushInfo.uri == null ? "" : pushInfo.uri);
        PushProtocol pushProtocol = PushProtocol.setHost(uri_temp.getHost());
        String feedBackType = uri_temp.getQueryParameter("feedBackType");

        //专用反馈debug开关
        if (pushProtocol == PushProtocol.OPEN_FEEDBACK) {
            // The debug switch is applied for every feedback push, before and regardless of the
            // type-1 check below.
            PushExtra pushExtra = parseExtra(pushInfo);
            if (pushExtra != null) {
                DebugModeBridge.executeDebugMode(pushExtra.getDebug());
            }
        }

        if (pushProtocol == PushProtocol.OPEN_FEEDBACK && "1".equals(feedBackType) && !TimeFormatter.canShowFeedbackEntry()) {
            return false;
        }

        //社区开关
        if (!AppConfig.isCommunityEnabled() && isCommunityProtocol(pushProtocol)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for a null push or when Gson fails to map extra onto PushExtra; the caller then
     * skips the debug switch.
     */
    private static PushExtra parseExtra(PushInfo pushInfo) {
        if (pushInfo == null) {
            return null;
        }

        try {
            PushExtra pushExtra = GsonProvider.getGson().fromJson(pushInfo.extra, PushExtra.class);
            return pushExtra;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onReceiveToken(Context context, String cid, PushChannel channel) {
        Debug.d("ExternalPushReceiver", "onReceiveCID cid:" + cid);
        // Returns early whenever PushUtils.isFastDoubleCall, given 2000 ms, returns true.
        if (PushUtils.isFastDoubleCall(1000 * 2)) {
            return;
        }

        String oldCID = UserManager.getSavedCid(context);
        boolean isNewChannelKey = channelKey.equals(UserManager.getChannelKey());
        boolean isNewCID = cid.equals(oldCID);
        // An upgrade is sent when the saved channel key differs from channelKey or the saved cid
        // differs from the new one; for example, the same cid after an app update still triggers
        // one, since the version part of the key changed.
        if (!isNewChannelKey || !isNewCID) {
            updateToken(context, oldCID, cid, UserManager.getUid(context), channel);
        }
    }

    @Override
    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel channel) {
        Debug.d("ExternalPushReceiver", "ExternalPushReceiver onClickedPush pushInfo:" + pushInfo.id + "  channel: " + channel);
        if (AppConfig.isDebugMode()) {
            ToastUtil.show("channel: " + channel);
        }
        //进入应用后，要取消已显示的push
        MeituPush.clearNotification();

        if (shouldHandlePush(pushInfo)) {
            // The uri from the SDK gets the extra and url query parameters appended here, as
            // Notifier does when building a notification, so the opened screen sees the same
            // parameters on both paths.
            pushInfo.uri = Notifier.appendPushParams(pushInfo.uri, pushInfo.extra, pushInfo.url);
            Intent target = Notifier.createPushIntent(pushInfo.uri, pushInfo, channel);
            // The receiver context is not an Activity, so starting one needs the new task flag.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        }
        // Click reporting runs even when the push was filtered out and no screen was opened.
        MeituPush.requestMsgClick(pushInfo, channel);
        ExternalPushApi.handlePushClick(pushInfo);
    }

    private static boolean isCommunityProtocol(PushProtocol pushProtocol) {
        return pushProtocol == PushProtocol.COMMUNITY_PROTOCOL;
    }
}
