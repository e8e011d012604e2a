/*
 * Drives the Huawei push channel, numbered 6, through one lazily created instance that owns a
 * HuaweiApiClient and serves as its connection callbacks. turnOnPush builds the client if needed,
 * enables normal messages and connects. On connect, a token request is made and its token is only
 * logged. A failed or suspended connection tears the client down and clears the field, as
 * turnOffPush does, so the next connect builds a fresh client.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.renvozo.pushkit.PushKit;

/**
 * 华为推送
 *
 */

public class PushChannel6 implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private volatile static PushChannel6 instance;
    private HuaweiApiClient huaweiApiClient;

    public static PushChannel6 getInstance() {
        // Double-checked locking: the second null test inside the lock stops two racing callers
        // from each creating an instance.
        if (instance == null) {
            synchronized (PushChannel6.class) {
                if (instance == null) {
                    instance = new PushChannel6();
                }
            }
        }
        return instance;
    }

    public static void init(Bundle bundle) {
        boolean debug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("Huawei Push isDebuggable " + debug);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn6 Context is null");
            return;
        }
        PushKit.getLogger().debug("HuaweiPush On");
        PushChannel6.getInstance().connect(context);
        PushKit.setChannelOn(context, 6, true);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOff6 Context is null");
            return;
        }
        if (!PushKit.isChannelOn(context, 6)) {
            return;
        }
        PushKit.getLogger().debug("HuaweiPush Off");
        PushChannel6.getInstance().disconnect();
        PushKit.setChannelOn(context, 6, false);
    }

    private void connect(Context context) {
        // A client that is still held is reused as it stands, including the context it was built
        // with. A new context takes effect only after disconnect has nulled the field.
        if (huaweiApiClient == null) {
            huaweiApiClient = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient, true);
        huaweiApiClient.connect();
    }

    private void disconnect() {
        if (huaweiApiClient != null) {
            // Listeners are detached before disconnect so this object no longer receives callbacks
            // from the client being dropped.
            huaweiApiClient.setConnectionFailedListener(null);
            huaweiApiClient.setConnectionCallbacks(null);
            huaweiApiClient.disconnect();
        }
        huaweiApiClient = null;
    }

    @Override
    public void onConnected() {
        PushKit.getLogger().debug("HuaweiPush onConnected");
        // The client may already have been cleared by a disconnect that ran before this callback
        // arrived.
        if (huaweiApiClient != null) {
            HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult tokenResult) {
                    if (tokenResult != null && tokenResult.getTokenRes() != null) {
                        PushKit.getLogger().debug("HuaweiPush TokenResult " + tokenResult.getTokenRes().getToken());
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PushKit.getLogger().debug("HuaweiPush onConnectionFailed errCode " + connectionResult.getErrorCode());
        disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        PushKit.getLogger().debug("HuaWeiPush onConnectionSuspended i " + cause);
        disconnect();
    }
}
