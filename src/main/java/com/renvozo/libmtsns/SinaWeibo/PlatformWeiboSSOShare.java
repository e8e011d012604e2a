/*
 * Provides Weibo sharing and SSO login on the framework's Platform. doExecute picks the share
 * variant from the runtime type of the params and stores its code in shareRequestCode. The chosen
 * method checks the input and the installed app, reports a start status, builds a
 * WeiboMultiMessage and passes it to a WbShareHandler created on first use. Results come back
 * either through handleIntent into the WbShareCallback methods, or as a broadcast from
 * WeiboBaseActivity caught by ShareResultReceiver; both report under the stored shareRequestCode.
 * setActivity registers that receiver and onStop removes it, while login runs through
 * executeWithCallback, SsoHandler and onActivityResult.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.SinaWeibo.SinaResources.StringResources;
import com.renvozo.libmtsns.SinaWeibo.base.ShareObjects;
import com.renvozo.libmtsns.SinaWeibo.session.WeiboPrefs;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.util.AppUtils;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 新浪微博平台
 */
public class PlatformWeiboSSOShare extends Platform implements WbShareCallback {

    /**
     * Returned as-is by getSupportedCodes, so this platform reports exactly one supported code.
     */
    public static final int[] SUPPORTED_SHARE_TYPES = new int[]{
            32973
    };

    /**
     * Only the most recent share's code is kept. A second doExecute before the first result
     * arrives means the first result is reported under the second share's code.
     */
    private int shareRequestCode;
    /**
     * Created on first use by getShareHandler and cleared by setActivity. While it is null,
     * handleIntent drops result intents.
     */
    private WbShareHandler shareHandler;

    /**
     * Replaced on every login attempt, and onActivityResult forwards only to the latest instance.
     */
    private SsoHandler ssoHandler;
    /**
     * Built once by getAuthInfo from the platform config and reused afterwards, including by the
     * WbSdk.install call in the constructor.
     */
    private AuthInfo authInfo;

    private ShareResultReceiver resultReceiver;

    /**
     * Handles the broadcast that WeiboBaseActivity sends when the SDK reports a share result to
     * that activity rather than through handleIntent.
     */
    class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 平台已失效时忽略广播
            if (!isContextValid()) {
                return;
            }
           // Broadcasts whose package extra is missing or names a different package than this
           // app's are dropped before any status is reported.
           String resceiverPackage = intent.getStringExtra("package");
            String curPackage = AppUtils.getAppPackageName(context);
            SNSLog.debug("Weibo receiver:" + resceiverPackage + " curPack:" + curPackage);
            if (TextUtils.isEmpty(resceiverPackage) || !resceiverPackage.equals(curPackage)) {
                return;
            }
            // A missing errCode defaults to -1 and ends in the default branch. WeiboBaseActivity
            // never puts errMsg, so for its broadcasts errMsg is logged as null.
            int errCode = intent.getIntExtra("errCode", -1);
            String errMsg = intent.getStringExtra("errMsg");
            SNSLog.info("Weibo Receiver running errCode:" + errCode + " errMsg:" + errMsg);
            // The cases follow WeiboBaseActivity's codes: 0 from onWbShareSuccess, 1 from
            // onWbShareCancel and 2 from onWbShareFail. They are reported the same way as the SDK
            // callbacks further down.
            switch (errCode) {
                case 0:
                    notifyDefaultStatus(shareRequestCode, ErrorInfo.create(context, 0));
                    break;
                case 1:
                    notifyCancelDefault(shareRequestCode);
                    break;
                case 2:
                    notifyDefaultStatus(shareRequestCode,
                                            new ErrorInfo(-1011,
                                                                        context.getString(StringResources.share_fail)));
                    break;
                default:
                    notifyDefaultStatus(shareRequestCode, ErrorInfo.create(context, -1006));
            }
        }
    }

    /**
     * 认证需要的参数类型
     */
    public static class AuthParams extends ActionCode {
        /**
         * Shown or reported when the Weibo app is missing. If it is empty, the
         * share_uninstalled_sina string is written into this field first.
         */
        public String tipMessage;
        /**
         * When true, a missing app only shows a toast and no status reaches the caller. When
         * false, a -1006 status carrying tipMessage is sent instead.
         */
        public boolean showToastOnError = true;
    }

    /**
     * Each share subclass overrides getResultCode with its own code (2010 to 2013), which
     * doExecute stores as shareRequestCode; the base value 0 applies only to this class itself.
     */
    private static class BaseShareParams extends PlatformParams {
        public String tipMessage;
        public boolean showToastOnError = true;

        public BaseShareParams() {
            requireValidation = false;
        }

        @Override
        protected int getResultCode() {
            return 0;
        }
    }

    /**
     * 图文分享类型
     */
    public static class ImageShareParams extends BaseShareParams {
        public Bitmap bitmap;
        /**
         * shareImage prefers this path over bitmap when both are set.
         */
        public String imagePath;

        @Override
        protected int getResultCode() {
            return 2010;
        }
    }

    /**
     * 网页分享类型
     */
    public static class WebpageShareParams extends BaseShareParams {
        public String title;
        public String description;
        public String url;
        /**
         * Must pass AppUtils.isBitmapUsable, otherwise shareWebpage rejects the request just as it
         * does an empty url.
         */
        public Bitmap thumbnail;

        @Override
        protected int getResultCode() {
            return 2011;
        }
    }

    /**
     * 多媒体分享类型
     */
    public static class MediaShareParams extends BaseShareParams {
        public int mediaType;
        public String title;
        public String description;
        public String url;
        /**
         * This is the URL placed in the message. The url field is only checked for being
         * non-empty.
         */
        public String actionUrl;
        public Bitmap thumbnail;

        @Override
        protected int getResultCode() {
            return 2012;
        }
    }

    /**
     * 视频分享类型
     */
    public static class VideoShareParams extends BaseShareParams {
        /**
         * Takes precedence over imagePath in shareVideo, so only one of the two is attached.
         */
        public String videoPath;

        @Override
        protected int getResultCode() {
            return 2013;
        }
    }

    /**
     * 构造方法<br>
     *
     * @param context Activity
     */
    public PlatformWeiboSSOShare(Activity context) {
        // Building the AuthInfo here casts the platform config to PlatformSinaWeiboConfig, so the
        // config must be registered as that type or construction fails.
        super(context);
        AuthInfo authInfo = getAuthInfo();
        WbSdk.install(getActivity(), authInfo);
    }

    @Override
    protected ErrorInfo getError(int error) {
        // Returns null for every error code.
        return null;
    }

    @Override
    protected void onCallback(Callback platformListener) {

    }

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        // Params of any other type fall through every branch, so nothing is shared, no status is
        // sent and shareRequestCode keeps its old value.
        if (params instanceof ImageShareParams) {
            shareRequestCode = ((ImageShareParams) params).getResultCode();
            shareImage((ImageShareParams) params);
        } else if (params instanceof WebpageShareParams) {
            shareRequestCode = ((WebpageShareParams) params).getResultCode();
            shareWebpage((WebpageShareParams) params);
        } else if (params instanceof MediaShareParams) {
            shareRequestCode = ((MediaShareParams) params).getResultCode();
            shareMedia((MediaShareParams) params);
        } else if (params instanceof VideoShareParams) {
            shareRequestCode = ((VideoShareParams) params).getResultCode();
            shareVideo((VideoShareParams) params);
        }
    }

    /**
     * @param imageShareParams - ImageShareParams
     */
    private void shareImage(ImageShareParams imageShareParams) {
        // The request is rejected only when text, a usable bitmap and imagePath are all missing;
        // any one of them is enough to continue.
        if (TextUtils.isEmpty(imageShareParams.text) && !AppUtils.isBitmapUsable(imageShareParams.bitmap) && TextUtils.isEmpty(imageShareParams.imagePath)) {
            SNSLog.error("params error empty: text and bitmap and image path.");
            notifyStatus(imageShareParams.getResultCode(), ErrorInfo.create(getActivity(), -1004), imageShareParams.listener);
            return;
        }
        // Runs after input validation, so a bad request reports -1004 even when the app is
        // missing.
        if (!isWeiboAppInstalled(getActivity())) {
            if (TextUtils.isEmpty(imageShareParams.tipMessage)) {
                imageShareParams.tipMessage = getActivity().getString(StringResources.share_uninstalled_sina);
            }
            if (imageShareParams.showToastOnError) {
                Toast.makeText(getActivity(), imageShareParams.tipMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyStatus(imageShareParams.getResultCode(), new ErrorInfo(-1006, imageShareParams.tipMessage), imageShareParams.listener);
            }
            return;
        }
        // A start status is sent to the params' own listener before the message is built. The
        // final outcome arrives later through notifyDefaultStatus under shareRequestCode.
        notifyStatus(imageShareParams.getResultCode(), new ErrorInfo(-1001, ""), imageShareParams.listener);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(imageShareParams.text)) {
            weiboMessage.textObject = ShareObjects.createTextObject(imageShareParams.text);
        }

        // Text and image can both be attached, and the path wins over the bitmap. For example,
        // text "hi" plus an imagePath yields both a textObject and an imageObject built from that
        // path.
        if (!TextUtils.isEmpty(imageShareParams.imagePath)) {
            weiboMessage.imageObject = ShareObjects.createImageObjectFromPath(imageShareParams.imagePath);
        } else if (AppUtils.isBitmapUsable(imageShareParams.bitmap)) {
            weiboMessage.imageObject = ShareObjects.createImageObject(imageShareParams.bitmap);
        }
        sendMessage(weiboMessage);
    }

    /**
     * 分享网页<br>
     *
     * @param wbParams WebpageShareParams
     */
    private void shareWebpage(WebpageShareParams wbParams) {
        // Title and description are not checked; only the url and the thumbnail are required.
        if (TextUtils.isEmpty(wbParams.url) || !AppUtils.isBitmapUsable(wbParams.thumbnail)) {
            SNSLog.error("params error" + wbParams.url + " thumbImg:" + AppUtils.isBitmapUsable(wbParams.thumbnail));
            notifyStatus(wbParams.getResultCode(), ErrorInfo.create(getActivity(), -1004), wbParams.listener);
            return;
        }
        if (!isWeiboAppInstalled(getActivity())) {
            if (TextUtils.isEmpty(wbParams.tipMessage)) {
                wbParams.tipMessage = getActivity().getString(StringResources.share_uninstalled_sina);
            }
            if (wbParams.showToastOnError) {
                Toast.makeText(getActivity(), wbParams.tipMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyStatus(wbParams.getResultCode(), new ErrorInfo(-1006, wbParams.tipMessage), wbParams.listener);
            }
            return;
        }
        notifyStatus(wbParams.getResultCode(), new ErrorInfo(-1001, ""), wbParams.listener);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(wbParams.text)) {
            weiboMessage.textObject = ShareObjects.createTextObject(wbParams.text);
        }
        weiboMessage.mediaObject = ShareObjects.createWebpageObject(wbParams.title, wbParams.description,
                wbParams.url, wbParams.thumbnail);
        sendMessage(weiboMessage);
    }
    /**
     * 分享多媒体<br>
     *
     * @param mParams MediaShareParams
     */
    private void shareMedia(MediaShareParams mParams) {
        if (TextUtils.isEmpty(mParams.url) || !AppUtils.isBitmapUsable(mParams.thumbnail)) {
            SNSLog.error("params error" + mParams.url + " thumbImg:" + AppUtils.isBitmapUsable(mParams.thumbnail));
            notifyStatus(mParams.getResultCode(), ErrorInfo.create(getActivity(), -1004), mParams.listener);
            return;
        }
        if (!isWeiboAppInstalled(getActivity())) {
            if (TextUtils.isEmpty(mParams.tipMessage)) {
                mParams.tipMessage = getActivity().getString(StringResources.share_uninstalled_sina);
            }
            if (mParams.showToastOnError) {
                Toast.makeText(getActivity(), mParams.tipMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyStatus(mParams.getResultCode(), new ErrorInfo(-1006, mParams.tipMessage), mParams.listener);
            }
            return;
        }
        notifyStatus(mParams.getResultCode(), new ErrorInfo(-1001, ""), mParams.listener);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(mParams.text)) {
            weiboMessage.textObject = ShareObjects.createTextObject(mParams.text);
        }
        // Title is passed twice and url is not passed. The webpage target comes from actionUrl.
        weiboMessage.mediaObject = ShareObjects.createMusicObject(mParams.title, mParams.actionUrl, mParams.mediaType, mParams.thumbnail,
                mParams.title, mParams.description);
        sendMessage(weiboMessage);
    }

    /**
     * 分享视频<br>
     *
     * @param videoParams VideoShareParams
     */
    private void shareVideo(VideoShareParams videoParams) {
        // Fails only when text, imagePath and videoPath are all empty. No Weibo-installed check or
        // tipMessage handling follows before sending.
        if (TextUtils.isEmpty(videoParams.text) && TextUtils.isEmpty(videoParams.imagePath) &&
                TextUtils.isEmpty(videoParams.videoPath)) {
            SNSLog.error("params error text = " + videoParams.text + " imagePath = " + videoParams.imagePath + " " +
                    "videoPath = " + videoParams.videoPath);
            notifyStatus(videoParams.getResultCode(), ErrorInfo.create(getActivity(), -1004), videoParams.listener);
            return;
        }
        notifyStatus(videoParams.getResultCode(), new ErrorInfo(-1001, ""), videoParams.listener);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(videoParams.text)) {
            weiboMessage.textObject = ShareObjects.createTextObject(videoParams.text);
        }

        // A video path suppresses the image. The image is used only when there is no videoPath.
        if (!TextUtils.isEmpty(videoParams.videoPath)) {
            weiboMessage.videoSourceObject = ShareObjects.createVideoObject(videoParams.videoPath);
        } else if (!TextUtils.isEmpty(videoParams.imagePath)) {
            weiboMessage.imageObject = ShareObjects.createImageObjectFromPath(videoParams.imagePath);
        }
        sendMessage(weiboMessage);
    }

    /**
     * 发送分享<br>
     *
     * @param multiMessage WeiboMultiMessage
     */
    private void sendMessage(WeiboMultiMessage multiMessage) {
        // Uses the cached handler, which is built for whatever activity was current when it was
        // first needed.
        WbShareHandler shareHandler = getShareHandler();
        shareHandler.shareMessage(multiMessage, false);
    }


    /**
     * 判断是否安装了微博。
     */
    public static boolean isWeiboAppInstalled(Context context) {
        // Returns true only when the SDK finds app info and that info passes isLegal; every share
        // and login path checks this except shareVideo.
        WbAppInfo appInfo = WeiboAppManager.getInstance(context).getWbAppInfo();
        if (appInfo != null && appInfo.isLegal()) {
            return true;
        }
        return false;
    }

    private WbShareHandler getShareHandler() {
        if (shareHandler == null) {
            // The null check is repeated inside the lock so that two threads arriving together
            // register only one handler.
            synchronized (this) {
                if (shareHandler == null) {
                    WbShareHandler shareHandler = new WbShareHandler(getActivity());
                    shareHandler.registerApp();
                    this.shareHandler = shareHandler;
                }
            }
        }
        return shareHandler;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // The action string matches the one WeiboBaseActivity broadcasts under.
        IntentFilter filter = new IntentFilter("com.renvozo.libmtsns.Weibo.MessageFilter");
        // The same receiver instance is reused until onStop sets it to null. After that, the next
        // setActivity creates a fresh one.
        if (resultReceiver == null) {
            resultReceiver = new ShareResultReceiver();
        }
        activity.registerReceiver(resultReceiver, filter);

        // 清空WbShareHandler，下次使用时按新的Activity重新生成
        if(shareHandler != null) {
            synchronized (this) {
                shareHandler = null;
            }
        }
    }



    @Override
    public void onWbShareSuccess() {
        // The SDK callback path reports with the same codes as ShareResultReceiver: 0 for success,
        // a cancel for cancel, and -1011 with share_fail for failure.
        notifyDefaultStatus(shareRequestCode, ErrorInfo.create(getActivity(), 0));
    }

    @Override
    public void onWbShareCancel() {
        notifyCancelDefault(shareRequestCode);
    }

    @Override
    public void onWbShareFail() {
        notifyDefaultStatus(shareRequestCode, new ErrorInfo(-1011, getActivity().getString(StringResources.share_fail)));
    }

    @Override
    public void onFailure2(int requestCode) {

    }

    @Override
    public int[] getSupportedCodes() {
        return SUPPORTED_SHARE_TYPES;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Results are forwarded only when a handler exists, so an intent arriving before any
        // share, or after setActivity, is ignored.
        if(shareHandler != null) {
            shareHandler.doResultIntent(intent, PlatformWeiboSSOShare.this);
        }
    }

    @Override
    public boolean isValidated() {
        // Depends on the session that WeiboPrefs.saveToken stores during a successful login.
        return WeiboPrefs.hasValidSession(getActivity());
    }

    private AuthInfo getAuthInfo() {
        if (authInfo == null) {
            PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig)getPlatformConfig();
            String scope = config.getScope();
            // Empty or null configured scopes fall back to DEFAULT_SCOPE. The redirect URL is
            // passed as configured and may be null if it was never set.
            if (TextUtils.isEmpty(scope)) {
                scope = PlatformSinaWeiboConfig.DEFAULT_SCOPE;
            }

            authInfo = new AuthInfo(getActivity(), config.getAppKey(),
                    config.getRediretUrl(), scope);
        }
        return authInfo;
    }
    @Override
    protected void executeWithCallback(ActionCode authParams, Callback activityCallback) {
        // Returns silently, with no status sent, when the context is gone or the params are not
        // AuthParams.
        if (!isContextValid() || !(authParams instanceof AuthParams)) {
            return;
        }

        final AuthParams params = (AuthParams) authParams;
        if (!isWeiboAppInstalled(getActivity())) {
            if (TextUtils.isEmpty(params.tipMessage)) {
                params.tipMessage = getActivity().getString(StringResources.share_uninstalled_sina);
            }
            if (params.showToastOnError) {
                Toast.makeText(getActivity(), params.tipMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyDefaultStatus(params.getCode(), new ErrorInfo(-1006, params.tipMessage));
            }
            return;
        }

        // A new handler is created for each login, so onActivityResult must reach this same
        // instance for the authorization to finish.
        ssoHandler = new SsoHandler(getActivity());

        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                SNSLog.debug("onComplete");
                if (!isContextValid()) {
                    return;
                }
                // The raw token goes to AccessTokenKeeper unconditionally. WeiboPrefs receives the
                // rebuilt token below only if that token is valid.
                AccessTokenKeeper.writeAccessToken(getActivity(), token);
                String access_token = token.getToken();
                // This converts the absolute expiry time into seconds remaining. For example, an
                // expiry 3,600,000 ms after now gives 3600, which is passed as a string into the
                // rebuilt token.
                long expires_in = (token.getExpiresTime() - System.currentTimeMillis()) / 1000;
                String uid = token.getUid();
                String refresh_token = token.getRefreshToken();
                Bundle values = token.getBundle();
                String userName = values.getString("userName");

                Oauth2AccessToken oauthToken = new Oauth2AccessToken(access_token, String.valueOf(expires_in));
                oauthToken.setRefreshToken(refresh_token);
                // An invalid session only shows a long toast and returns, so no status is sent and
                // activityCallback.onReady is not called.
                if (oauthToken.isSessionValid()) {
                    WeiboPrefs.saveToken(getActivity(), oauthToken, uid);
                    if (userName != null) {
                        WeiboPrefs.saveUserName(getActivity(), userName);
                    }
                } else {
                    String code = values.getString("code");
                    String message = getActivity().getString(StringResources.weibosdk_demo_toast_auth_failed);
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    return;
                }

                // Success, cancel and failure are all reported under the fixed code 65537, not
                // params.getCode(), which is used only on the missing-app path.
                notifyDefaultStatus(65537, new ErrorInfo(0, getActivity().getString(StringResources.login_success)));
                // onReady runs only after the token has been saved, so isValidated is already true
                // when the callback fires.
                if(activityCallback != null) {
                    activityCallback.onReady();
                }
            }

            @Override
            public void cancel() {
                SNSLog.debug("onCancel");
                if (!isContextValid()) {
                    return;
                }

                notifyCancelDefault(65537);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                SNSLog.debug("onWeiboException");
                if (!isContextValid()) {
                    return;
                }

                // Failures are reported as -1006 with the SDK's own error message.
                notifyDefaultStatus(65537, new ErrorInfo(-1006, errorMessage.getErrorMessage()));
            }
        });
    }

    @Override
    public void onStop() {
        // Nulling the receiver after unregistering lets the next setActivity create and register a
        // new one.
        Context context = getActivity();
        if(context != null && resultReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught and logged here, and resultReceiver then stays non-null.
            try {
                context.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the latest SsoHandler so it can complete the
        // authorization and fire the WbAuthListener set in executeWithCallback.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
