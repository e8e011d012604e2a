package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares an image or a web page to a WeChat chat or to the timeline through the WeChat SDK, and
 * logs in through it. The outcome comes back from WXBaseEntryActivity as a broadcast and is
 * reported under the code of the last share, or the login's code (65537) for a login's answer,
 * which is taken only when it carries the state of the login asked for.
 */
public class PlatformWeixin extends Platform {

    private IWXAPI api;
    private ResultReceiver receiver;
    private int shareCode;
    private String authCode;
    private String authState;

    public PlatformWeixin(Activity activity) {
        super(activity);
    }

    public static class ImageShare extends PlatformParams {
        public String title;
        public boolean toTimeline;

        @Override
        protected int getResultCode() {
            return 3001;
        }
    }

    public static class WebpageShare extends PlatformParams {
        public String description;
        public String webpageUrl;
        public boolean toTimeline;

        @Override
        protected int getResultCode() {
            return 3002;
        }
    }

    class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isContextValid()) {
                return;
            }
            int errCode = intent.getIntExtra("errCode", -1);
            SNSLog.info("Weixin Receiver errCode:" + errCode);
            // only a login's answer carries a code
            int action = intent.hasExtra("authCode") ? 65537 : shareCode;
            if (action == 65537 && (authState == null || !authState.equals(intent.getStringExtra("authState")))) {
                return;
            }
            authCode = intent.getStringExtra("authCode");
            switch (errCode) {
                case 0:
                    notifyDefaultStatus(action, ErrorInfo.create(context, 0));
                    break;
                case -2:
                    notifyDefaultStatus(action, ErrorInfo.create(context, -1008));
                    break;
                case -4:
                    notifyDefaultStatus(action, new ErrorInfo(-1011, context.getString(WeixinResource.Strings.weixin_errcode_deny)));
                    break;
                default:
                    notifyDefaultStatus(action, ErrorInfo.create(context, -1011));
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        if (receiver == null) {
            receiver = new ResultReceiver();
        }
        activity.registerReceiver(receiver, new IntentFilter(WXBaseEntryActivity.WXMESSAGE_FILTER));
    }

    @Override
    public void onStop() {
        Context context = getActivity();
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        if (!isContextValid()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(params.imagePath);
        WXMediaMessage message = new WXMediaMessage();
        boolean toTimeline;
        if (params instanceof WebpageShare) {
            WebpageShare share = (WebpageShare) params;
            shareCode = share.getResultCode();
            message.mediaObject = new WXWebpageObject(share.webpageUrl);
            message.title = share.text;
            message.description = share.description;
            toTimeline = share.toTimeline;
        } else if (params instanceof ImageShare) {
            ImageShare share = (ImageShare) params;
            shareCode = share.getResultCode();
            if (bitmap != null) {
                message.mediaObject = new WXImageObject(bitmap);
            }
            message.title = share.title;
            message.description = share.text;
            toTimeline = share.toTimeline;
        } else {
            return;
        }
        if (!isInstalled(shareCode, params.listener)) {
            return;
        }
        if (message.mediaObject == null) {
            notifyStatus(shareCode, ErrorInfo.create(getActivity(), -1004), params.listener);
            return;
        }
        if (bitmap != null) {
            int thumbHeight = 150 * bitmap.getHeight() / bitmap.getWidth();
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, Math.max(thumbHeight, 1), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        notifyStatus(shareCode, new ErrorInfo(-1001, ""), params.listener);
        api.sendReq(req);
    }

    /** Whether WeChat is there to answer; if not, the user is told and the action ends with -1006. */
    private boolean isInstalled(int action, PlatformListener listener) {
        if (api == null) {
            String appKey = getPlatformConfig().getAppKey();
            api = WXAPIFactory.createWXAPI(getActivity(), appKey, false);
            api.registerApp(appKey);
        }
        if (!api.isWXAppInstalled()) {
            String tips = getActivity().getString(WeixinResource.Strings.share_uninstalled_weixin);
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
            notifyStatus(action, new ErrorInfo(-1006, tips), listener);
            return false;
        }
        return true;
    }

    /**
     * The code of WeChat's last login answer, which the account server takes as the login's token.
     */
    public String getAuthCode() {
        return authCode;
    }

    @Override
    public boolean isValidated() {
        return true;
    }

    @Override
    protected ErrorInfo getError(int code) {
        return null;
    }

    @Override
    protected void onCallback(Callback callback) {
        if (!isContextValid() || !isInstalled(65537, null)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = authState = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
