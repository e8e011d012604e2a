/*
 * Adapts the Facebook Android SDK to the library's Platform contract. doExecute sends each request
 * object to a handler that checks its input and permissions, reports progress through
 * notifyStatus, and then starts a Graph request, a share, an invite dialog or a login. Every
 * asynchronous SDK callback is wrapped in a CallbackWrapper and kept in pendingCallbacks under its
 * request code, so a newer call with the same code, onFailure2 or onStop can cancel the older one
 * and stop its result from reaching listeners. Login runs in two passes, write permissions first
 * and then read permissions, and ends by fetching and caching the user's profile. Login and
 * invite-dialog results arrive through onActivityResult, which forwards them to the shared
 * CallbackManager.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.renvozo.libmtsns.Facebook.cache.FacebookUserCache;
import com.renvozo.libmtsns.Facebook.model.FacebookUser;
import com.renvozo.libmtsns.Facebook.model.FacebookPage;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.ImageData;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.libmtsns.framwork.ui.ToastHelper;
import com.renvozo.libmtsns.framwork.util.AppUtils;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformFacebook extends Platform {

    /**
     * Permission names checked against the current access token's granted set and asked for in
     * publish logins.
     */
    private static final String PUBLISH_AUTH = "publish_actions";
    private static final String MANAGE_PAGES_AUTH = "manage_pages";
    private static final String PUBLISH_PAGES_AUTH = "publish_pages";
    /**
     * Key in pendingCallbacks and status code for every step of the login flow, including the
     * final user-info request. A new login pass therefore cancels whatever login step is still
     * pending.
     */
    static final int LOGIN_CODE = 65537;
    /**
     * Graph fields asked for by the "me" request in requestUserInfo. The profile is cached only if
     * the response carries a non-empty USERNAME field.
     */
    static final String FIELDS = "name,location,id,gender,link";
    static final String USERNAME = "name";
    /**
     * Each request code doubles as the key in pendingCallbacks, so at most one request per code is
     * in flight at a time. INVITE_CODE is shared by both invite request types.
     */
    private static final int INVITE_CODE = 6003;
    private static final int SHARE_CODE = 6004;
    private static final int FETCH_PAGES_CODE = 6006;
    private static final int PUBLISH_PAGES_CODE = 6007;
    private static final int CLEAR_LOGIN_CODE = 6008;
    /**
     * Used only by ensurePublishActions, whose outcome goes to notifyDefaultStatus rather than to
     * a request listener.
     */
    private static final int AUTHORIZE_PUBLISH_CODE = 6009;

    /**
     * Created on first use by getCallbackManager. Until a login or invite dialog needs it, it
     * stays null and onActivityResult has nothing to forward to.
     */
    private CallbackManager callbackManager;

    /**
     * Maps a request code to the wrapper still waiting for its SDK result. Entries are removed
     * when a callback fires (in beforeCallback or in the Graph callback itself) and replaced
     * through storeCallback, which cancels the old wrapper first.
     */
    SparseArray<CallbackWrapper> pendingCallbacks = new SparseArray<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The SDK is initialised before anything else, so later AccessToken and LoginManager calls see
     * the configured app id. The constructor also sets the theme used by the SDK's web dialogs.
     */
    public PlatformFacebook(final Activity activity) {
        super(activity);
        initSdk();
        WebDialog.setWebDialogTheme(R.style.sns_progressdialog);
    }

    public void initSdk() {
        // The platform config must be a PlatformFacebookConfig, or this cast throws. The app id is
        // set before sdkInitialize so the SDK starts with it.
        String appId = ((PlatformFacebookConfig) getPlatformConfig()).getAppKey();
        Log.d("facebooklog", "PlatformFacebook: appKey " + appId);
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }

    @Override
    public int[] getSupportedCodes() {
        return PlatformFacebookSSOShare.requestCodes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the context is no longer valid are dropped without reaching
        // the SDK.
        if (!isContextValid()) {
            return;
        }
        // Only flows registered on the CallbackManager, which here are the login and the invite
        // dialog, are completed through this call.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the cached user. setListener answers from FacebookUserCache and starts a fresh
     * login when that cache is stale or empty.
     */
    public static class AuthorizeRequest extends PlatformParams {
        @Override
        protected int getResultCode() {
            return 6002;
        }
    }

    /**
     * Input for a photo share: every usable entry in images plus an optional bitmap. The caption
     * comes from the inherited text field.
     */
    public static class PendingGraphRequest extends PlatformParams {
        public List<ImageData> images;
        public Bitmap image;

        @Override
        protected int getResultCode() {
            return 6005;
        }
    }

    /**
     * Input for the app invite dialog. applinkUrl must be non-empty; previewImageUrl may be null.
     */
    public static class PendingInviteRequest extends PlatformParams {
        public String applinkUrl;
        public String previewImageUrl;

        @Override
        protected int getResultCode() {
            return INVITE_CODE;
        }
    }

    @Override
    protected ErrorInfo getError(int resultCode) {
        return null;
    }

    /**
     * Input for a link share. contentUrl is required, while imageUrl, title and description are
     * optional.
     */
    public static class PendingShareRequest extends PlatformParams {
        public String contentUrl;
        public String imageUrl;
        public String title;
        public String description;

        @Override
        protected int getResultCode() {
            return SHARE_CODE;
        }
    }

    /**
     * Lists the pages the user manages. The request needs the manage_pages permission on the user
     * token.
     */
    public static class FetchAccountsRequest extends PlatformParams {
        @Override
        protected int getResultCode() {
            return FETCH_PAGES_CODE;
        }
    }

    /**
     * A post to a page's feed, authorised with the page's own access token held in account, as
     * fetchAccounts fills it. Empty string fields are left out of the post.
     */
    public static class PublishFeedRequest extends PlatformParams {
        public FacebookPage account;
        public String message;
        public String link;
        public String picture;
        public String name;
        public String caption;
        public String description;

        @Override
        protected int getResultCode() {
            return PUBLISH_PAGES_CODE;
        }
    }

    /**
     * Short form of the invite request. doExecute converts it into a PendingInviteRequest before
     * sending.
     */
    public static class AppInviteLinkRequest extends PlatformParams {
        public String applinkUrl;

        @Override
        protected int getResultCode() {
            return INVITE_CODE;
        }
    }

    /**
     * Deletes the app's permissions for the current user through the Graph API.
     */
    public static class RevokePermissionsRequest extends PlatformParams {
        @Override
        protected int getResultCode() {
            return CLEAR_LOGIN_CODE;
        }
    }

    @Override
    protected void doExecute(@NonNull final PlatformParams param) {
        if (!isContextValid()) {
            return;
        }
        if (param instanceof PendingGraphRequest) {
            sharePhotos((PendingGraphRequest) param);
        } else if (param instanceof AuthorizeRequest) {
            setListener((AuthorizeRequest) param);
        } else if (param instanceof PendingInviteRequest) {
            sendAppInvite((PendingInviteRequest) param);
        } else if (param instanceof AppInviteLinkRequest) {
            // This uses the same INVITE_CODE as PendingInviteRequest, so starting either kind of
            // invite cancels one still pending. The request's imagePath becomes the preview image URL.
            PendingInviteRequest request = new PendingInviteRequest();
            request.applinkUrl = ((AppInviteLinkRequest) param).applinkUrl;
            request.previewImageUrl = param.imagePath;
            sendAppInvite(request);
        } else if (param instanceof PendingShareRequest) {
            shareLink((PendingShareRequest) param);
        } else if (param instanceof FetchAccountsRequest) {
            fetchAccounts((FetchAccountsRequest) param);
        } else if (param instanceof PublishFeedRequest) {
            publishFeed((PublishFeedRequest) param);
        } else if (param instanceof RevokePermissionsRequest) {
            revokePermissions((RevokePermissionsRequest) param);
        }
    }

    // 退出后使用配置的权限重新登录
    @Override
    protected void onCallback(Callback mCallback) {
        // The error paths and setListener call this with null, in which case no onReady follows
        // the new login.
        this.relogin(mCallback, true);
    }

    @Override
    public void onStop() {
        // Acts as a logout. It cancels every pending request, clears the cached user and the SDK
        // session, then reports 65538 with the logout message.
        Activity activity = getValidActivity();
        if (null == activity) {
            return;
        }
        // Iterates over a copy because cancel() runs a wrapper's beforeCallback, which can remove
        // that wrapper's own entry from pendingCallbacks and shift the indices of the live array.
        SparseArray<CallbackWrapper> pending = pendingCallbacks.clone();
        int len = pending.size();
        for (int i = 0; i < len; i++) {
            pending.valueAt(i).cancel();
        }
        FacebookUserCache.clearAll(activity);
        LoginManager.getInstance().logOut();
        notifyDefaultStatus(65538, new ErrorInfo(0,
                getActivity().getString(R.string.logout_success)), new Object[0]);
    }

    @Override
    public void onFailure2(int requestCode) {
        // Cancels whatever is pending under requestCode. A code with nothing pending is ignored.
        CallbackWrapper callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public boolean isAuthorized() {
        // Requires both an SDK token and a cached token string. If either is missing it also logs
        // out of the SDK, so a half-present session is cleared before returning false.
        if (AccessToken.getCurrentAccessToken() != null
                && !TextUtils.isEmpty(FacebookUserCache.getAccessToken(getActivity()))) {
            return true;
        }
        LoginManager.getInstance().logOut();
        return false;
    }

    private void revokePermissions(final RevokePermissionsRequest request) {
        // The Graph callback removes its own entry first. An OAuth error here is reported as -1006
        // without a relogin, because the last argument to reportRequestError is false.
        CallbackWrapper callback = new CallbackWrapper<GraphResponse>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                pendingCallbacks.remove(request.getResultCode());
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                if (response.getError() != null) {
                    reportRequestError(request.getResultCode(), response.getError(), request.listener, false);
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(activity, 0), request.listener);
                return;
            }
        });
        storeCallback(request.getResultCode(), callback);
        // Sends a DELETE on me/permissions with the current user token and no parameters.
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me/permissions", null, HttpMethod.DELETE, callback);
        graphRequest.executeAsync();
    }

    private void fetchAccounts(final FetchAccountsRequest request) {
        final Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // When manage_pages is missing it reports -1002 and starts a publish login for it with no
        // callback. Nothing re-runs this request after the grant.
        if (!hasPermissions(Arrays.asList(MANAGE_PAGES_AUTH))) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1002), request.listener);
            requestPublishPermissions(Arrays.asList(MANAGE_PAGES_AUTH), null);
            return;
        }
        // -1001 with an empty message is sent before the asynchronous call, ahead of the final
        // status.
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);
        Bundle bundle = new Bundle(1);
        // Each page's own access_token is requested so that publishFeed can later post as that
        // page.
        bundle.putString("fields", "access_token,category,name,id");
        CallbackWrapper callback = new CallbackWrapper<GraphResponse>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                pendingCallbacks.remove(request.getResultCode());
                // The error is checked before the activity, so reportRequestError still runs when
                // the context is gone and does its own activity check. OAuth errors here lead to a
                // relogin.
                if (response.getError() != null) {
                    reportRequestError(request.getResultCode(), response.getError(), request.listener, true);
                    return;
                }
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                try {
                    // If the data array is missing, jsonArray is null and the length call throws;
                    // the same happens for a non-object element. Both land in the catch, which
                    // reports -1006. Missing fields become empty strings through optString.
                    JSONArray jsonArray = response.getJSONObject().optJSONArray("data");
                    List<FacebookPage> list = new ArrayList<>(jsonArray.length());
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        FacebookPage account = new FacebookPage();
                        account.accessToken = obj.optString("access_token");
                        account.category = obj.optString("category");
                        account.id = obj.optString("id");
                        account.name = obj.optString("name");
                        list.add(account);
                    }
                    // The page list is passed as extra data with success code 0.
                    notifyStatus(request.getResultCode(), ErrorInfo.create(activity, 0), request.listener, list);
                } catch (Exception e) {
                    SNSLog.error(e.getMessage());
                    notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1006), request.listener);
                }
            }
        });
        storeCallback(request.getResultCode(), callback);
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me/accounts", bundle, HttpMethod.GET, callback);
        graphRequest.executeAsync();
    }

    private void publishFeed(final PublishFeedRequest request) {
        // 使用 page 的 access token 发布
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // Without a page token the post cannot be authorised, so it fails with -1004 before any
        // permission check.
        if (request.account == null || TextUtils.isEmpty(request.account.accessToken)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1004), request.listener);
            return;
        }
        // The user token must also hold publish_pages. Otherwise it follows the same
        // report-and-request pattern as fetchAccounts, and the post is not retried.
        if (!hasPermissions(Arrays.asList(PUBLISH_PAGES_AUTH))) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1002), request.listener);
            requestPublishPermissions(Arrays.asList(PUBLISH_PAGES_AUTH), null);
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        // Only non-empty fields are sent. For example, a request with just message and link yields
        // a bundle of those two entries plus access_token.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(request.message)) {
            bundle.putString("message", request.message);
        }
        if (!TextUtils.isEmpty(request.link)) {
            bundle.putString("link", request.link);
        }
        if (!TextUtils.isEmpty(request.picture)) {
            bundle.putString("picture", request.picture);
        }
        if (!TextUtils.isEmpty(request.name)) {
            bundle.putString("name", request.name);
        }
        if (!TextUtils.isEmpty(request.caption)) {
            bundle.putString("caption", request.caption);
        }
        if (!TextUtils.isEmpty(request.description)) {
            bundle.putString("description", request.description);
        }
        // The page token is sent only as the access_token parameter, and the GraphRequest below
        // gets a null AccessToken. The post is therefore made with the page token rather than the
        // user's.
        bundle.putString("access_token", request.account.accessToken);
        CallbackWrapper callback = new CallbackWrapper<GraphResponse>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                pendingCallbacks.remove(request.getResultCode());
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                if (response.getError() != null) {
                    reportRequestError(request.getResultCode(), response.getError(), request.listener, true);
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(activity, 0), request.listener);
            }
        });
        storeCallback(request.getResultCode(), callback);
        // With a page token, me/feed resolves to that page's feed.
        GraphRequest graphRequest = new GraphRequest(null, "me/feed", bundle, HttpMethod.POST, callback);
        graphRequest.executeAsync();
    }

    private void shareLink(final PendingShareRequest request) {
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // contentUrl is checked before permissions, so a request without it never triggers a
        // permission prompt.
        if (TextUtils.isEmpty(request.contentUrl)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1004), request.listener);
            return;
        }
        // Without publish_actions it reports -1002 and runs ensurePublishActions. That outcome
        // arrives under AUTHORIZE_PUBLISH_CODE, not this request's code, and the share itself is
        // not retried.
        if (!hasPublishActions()) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1002), request.listener);
            ensurePublishActions();
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentDescription(request.description).setContentTitle(request.title);
        if (!TextUtils.isEmpty(request.imageUrl)) {
            builder.setImageUrl(Uri.parse(request.imageUrl));
        }
        if (!TextUtils.isEmpty(request.contentUrl)) {
            builder.setContentUrl(Uri.parse(request.contentUrl));
        }
        ShareLinkContent content = builder.build();

        // ShareApi.share posts without a dialog, so this callback does not depend on
        // onActivityResult.
        CallbackWrapper callback = new CallbackWrapper<Sharer.Result>(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), new ErrorInfo(0,
                        activity.getString(R.string.share_success)), request.listener);
            }

            @Override
            public void onCancel() {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), new ErrorInfo(-1008,
                        activity.getString(R.string.share_cancel)), request.listener);
            }

            @Override
            public void onError(FacebookException error) {
                // OAuth failures while sharing trigger a relogin, because the logout flag is true.
                reportError(request.getResultCode(), error, request.listener, true);
            }
        }) {
            // Runs before any forwarded result and also from cancel(), so the SHARE_CODE slot is
            // cleared either way.
            @Override
            public void beforeCallback() {
                pendingCallbacks.remove(request.getResultCode());
            }
        };
        storeCallback(request.getResultCode(), callback);
        ShareApi.share(content, callback);
    }

    private void sendAppInvite(final PendingInviteRequest request) {
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // An empty applinkUrl fails with -1004 before the dialog is built.
        if (TextUtils.isEmpty(request.applinkUrl)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1004), request.listener);
            return;
        }
        AppInviteDialog dialog = new AppInviteDialog(activity);
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(request.applinkUrl)
                .setPreviewImageUrl(request.previewImageUrl)
                .build();

        // A cancel reports -1008 with the SDK's request-canceled text rather than the share-cancel
        // text used by the share handlers.
        CallbackWrapper callback = new CallbackWrapper<AppInviteDialog.Result>(new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(activity, 0), request.listener);
            }

            @Override
            public void onCancel() {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), new ErrorInfo(-1008,
                        activity.getString(R.string.com_facebook_request_canceled)), request.listener);
            }

            @Override
            public void onError(FacebookException error) {
                // OAuth errors here are reported as -1006 without a relogin.
                reportError(request.getResultCode(), error, request.listener, false);
            }

        }) {
            @Override
            public void beforeCallback() {
                pendingCallbacks.remove(request.getResultCode());
            }
        };
        storeCallback(request.getResultCode(), callback);

        // The callback is registered before show, so the dialog's activity result, forwarded
        // through onActivityResult, reaches this wrapper.
        dialog.registerCallback(getCallbackManager(), callback);
        dialog.show(content);
    }

    private void setListener(AuthorizeRequest request) {
        // Answers an AuthorizeRequest from the cache without any network call. It succeeds with
        // code 0 and the cached FacebookUser. Otherwise it reports -1002 and starts a relogin with
        // no onReady callback.
        final Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // Expiry is measured against the configured user interval, and an expired cache is wiped
        // before the relogin.
        if (FacebookUserCache.isUserInfoExpired(activity, ((PlatformFacebookConfig) getPlatformConfig()).getUserInterval())) {
            FacebookUserCache.clearAll(activity);
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1002), request.listener);
            // A relogin logs out of the SDK and runs the two-pass login again with the configured
            // scopes.
            onCallback(null);
            return;
        }
        FacebookUser loginInfo = FacebookUserCache.getUserInfo(activity);
        if (loginInfo == null) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(activity, -1002), request.listener);
            onCallback(null);
            return;
        }
        notifyStatus(request.getResultCode(), ErrorInfo.create(activity, 0), request.listener, loginInfo);
    }

    /**
     * 包装 SDK 回调，调用 cancel() 后不再转发后续回调。
     *
     * @param <RESULT> SDK 回调的结果真实数据
     */
    class CallbackWrapper<RESULT> implements FacebookCallback<RESULT>, GraphRequest.Callback {

        /**
         * Exactly one of these is set, by whichever constructor ran, so each wrapper forwards only
         * the kind of callback it was built for.
         */
        private FacebookCallback<RESULT> sdkCallback;
        private GraphRequest.Callback graphCallback;
        /**
         * Set only by cancel(). Once it is true, every later SDK callback still runs
         * beforeCallback but is no longer forwarded.
         */
        private boolean finished = false;

        public CallbackWrapper(FacebookCallback<RESULT> realCallback) {
            this.sdkCallback = realCallback;
        }

        public CallbackWrapper(GraphRequest.Callback realCallback) {
            this.graphCallback = realCallback;
        }

        /**
         * Hook run first in every callback method, even after cancel. Subclasses override it to
         * remove their entry from pendingCallbacks.
         */
        public void beforeCallback() {
        }

        // 模拟完成，但结果取消
        public void cancel() {
            // onCancel runs before finished is set, so a FacebookCallback-based wrapper still
            // tells its real callback about the cancellation once. Graph-based wrappers forward
            // nothing here.
            this.onCancel();
            this.finished = true;
        }

        @Override
        public void onCancel() {
            this.beforeCallback();
            if (!finished && sdkCallback != null) {
                sdkCallback.onCancel();
            }
        }

        @Override
        public void onCompleted(GraphResponse response) {
            this.beforeCallback();
            if (!finished && graphCallback != null) {
                graphCallback.onCompleted(response);
            }
        }

        @Override
        public void onError(FacebookException e) {
            this.beforeCallback();
            if (!finished && sdkCallback != null) {
                sdkCallback.onError(e);
            }
        }

        @Override
        public void onSuccess(RESULT result) {
            this.beforeCallback();
            if (!finished && sdkCallback != null) {
                sdkCallback.onSuccess(result);
            }
        }
    }

    private boolean isOAuthException(FacebookException error) {
        // Only a FacebookGraphResponseException carries a Graph error to inspect. A null response
        // along that chain is caught and treated as not OAuth.
        if (error instanceof FacebookGraphResponseException) {
            try {
                return isOAuthError(((FacebookGraphResponseException) error).getGraphResponse().getError());
            } catch (NullPointerException e) {
                return false;
            }
        }
        return false;
    }

    private boolean isOAuthError(FacebookRequestError error) {
        // The error type is compared case-insensitively, so "oauthexception" also matches.
        return error != null && "OAuthException".equalsIgnoreCase(error.getErrorType());
    }

    private boolean isNetworkError(FacebookException error) {
        return (error != null && isNetworkErrorMessage(error.getMessage()));
    }

    private boolean isNetworkErrorMessage(String errorMessage) {
        // Matches known connection-failure substrings in the message. A null or empty message
        // never counts as a network error.
        return (!TextUtils.isEmpty(errorMessage) && (errorMessage.contains("CONNECTION_FAILURE") || errorMessage
                .contains("Connection timed out") || errorMessage.contains("could not construct request body")
                || errorMessage.contains("java.net.ConnectException") || errorMessage.contains("java.net.UnknownHostException")));
    }

    private void reportError(int resultCode, FacebookException error, PlatformListener listener, boolean logout) {
        // Maps an SDK exception to a status in fixed order: OAuth, then user cancel (-1008), then
        // network (-1005), and otherwise -1006 with the raw message. With logout true, OAuth
        // errors report -1002 and trigger a relogin instead. error must not be null, because its
        // message is logged first.
        SNSLog.error("facebook error,message:" + error.getMessage());
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        if (isOAuthException(error)) {
            if (logout) {
                notifyStatus(resultCode, ErrorInfo.create(activity, -1002), listener);
                onCallback(null);
            } else {
                notifyStatus(resultCode, new ErrorInfo(-1006, error.getMessage()), listener);
            }
        } else if (error instanceof FacebookOperationCanceledException) {
            notifyStatus(resultCode, new ErrorInfo(-1008, activity.getString(R.string.com_facebook_request_canceled)), listener);
        } else if (isNetworkError(error)) {
            notifyStatus(resultCode, new ErrorInfo(-1005, activity.getString(R.string.com_facebook_network_error)), listener);
        } else {
            notifyStatus(resultCode, new ErrorInfo(-1006, error.getMessage()), listener);
        }
    }

    /**
     * @param epilogueByLogout OAuth 错误时是否重新登录。
     */
    private void reportRequestError(int resultCode, FacebookRequestError error, PlatformListener listener, boolean epilogueByLogout) {
        // Uses the same mapping as reportError for a Graph response error, without the cancel
        // branch. Each caller passes the error only after checking it is non-null.
        SNSLog.error("facebook error,message:" + error.getErrorMessage());
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        if (isOAuthError(error)) {
            if (epilogueByLogout) {
                notifyStatus(resultCode, ErrorInfo.create(activity, -1002), listener);
                onCallback(null);
            } else {
                notifyStatus(resultCode, new ErrorInfo(-1006, error.getErrorMessage()), listener);
            }
        } else if (isNetworkErrorMessage(error.getErrorMessage())) {
            notifyStatus(resultCode, new ErrorInfo(-1005, activity.getString(R.string.com_facebook_network_error)), listener);
        } else {
            notifyStatus(resultCode, new ErrorInfo(-1006, error.getErrorMessage()), listener);
        }
    }

    private List<String> getConfiguredScopes() {
        // Splits the configured comma list without trimming, so "email, public_profile" yields "
        // public_profile" with a leading space. An empty or null scope gives null.
        String scope = ((PlatformFacebookConfig) getPlatformConfig()).getScope();
        if (!TextUtils.isEmpty(scope)) {
            String[] scopes = scope.split(",");

            return Arrays.asList(scopes);
        }
        return null;
    }

    private CallbackManager getCallbackManager() {
        // One CallbackManager is shared by the login and the invite dialog, and onActivityResult
        // forwards to this same instance.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    private void relogin(final Callback callback, final boolean publish) {
        if (!isContextValid()) {
            return;
        }
        // The cache and SDK session are cleared first, so the new login starts with no token. It
        // then begins the write-permission pass with the configured scopes, using native login
        // with web fallback.
        FacebookUserCache.clearAll(getActivity());
        LoginManager.getInstance().logOut();
        login(callback, getConfiguredScopes(), false, true);
    }

    private void loginOnUiThread(final Callback callback, final Collection<String> scopes, final boolean interactive) {
        // The third argument becomes login's readPublish, so the retry repeats the same pass with
        // web-only behaviour on the UI thread.
        final Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                login(callback, scopes, true, interactive);
            }
        });
    }

    /**
     * 登录流程：先请求 publish 权限，成功后再请求 read 权限，最后获取用户信息。
     *
     * @param callback    结果回调
     * @param scopes      需要的权限范围
     * @param webOnly     是否仅使用网页方式登录
     * @param readPublish 为 true 时请求 publish 权限，否则请求 read 权限
     */
    private void login(final Callback callback, final Collection<String> scopes, final boolean webOnly, final boolean readPublish) {
        Set<String> scopeInUse;
        // Each pass sends only the subset of scopes FacebookPermissions assigns to it. Only the
        // read pass stops early on an empty subset; the write pass always starts a login.
        if (readPublish) {
            scopeInUse = FacebookPermissions.filterWritePermissions(scopes);
        } else {
            scopeInUse = FacebookPermissions.filterReadPermissions(scopes);
            // 没有需要请求的读权限时直接获取用户信息
            if (scopeInUse.isEmpty()) {
                requestUserInfo(callback);
                return;
            }
        }

        CallbackWrapper loginCallback = new CallbackWrapper<LoginResult>(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {

                // The result arrives after an activity round trip, so the context is checked
                // again.
                if (!isContextValid()) {
                    return;
                }
                // The granted set is checked against what this pass asked for. A partial grant
                // ends the flow with -1011 instead of moving on to the next step.
                if (hasPermissions(scopeInUse)) {
                    if (readPublish) {
                        // 已获取 publish 权限，继续请求 read 权限
                        login(callback, scopes, webOnly, false);
                    } else {
                        // 已获取 read 权限，获取用户信息
                        requestUserInfo(callback);
                    }
                } else {
                    Activity activity = getValidActivity();
                    if (activity != null) {
                        notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1011, activity.getString(R.string.login_fail)));
                    }
                }
            }

            @Override
            public void onCancel() {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1008, activity.getString(R.string.login_cancel)));
            }

            @Override
            public void onError(FacebookException error) {
                SNSLog.debug(" exception? " + (error != null ? (error.getMessage() + " class:(" + error.getClass() + ")") : " null "));

                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                // A cancel whose message mentions publish permissions shows a prompt and retries
                // the same pass. Any other cancel ends with -1008.
                if (error instanceof FacebookOperationCanceledException) {
                    String errMsg = error.getMessage();
                    if (errMsg != null && errMsg.contains("publish permissions")) {
                        ToastHelper.prepare(activity);
                        ToastHelper.showMessage(R.string.sns_authorize_need);
                        PlatformFacebook.this.loginOnUiThread(callback, scopes, readPublish);
                    } else {
                        notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1008, activity.getString(R.string.login_cancel)));
                    }
                } else if (isNetworkError(error)) {
                    notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1005, activity.getString(R.string.com_facebook_network_error)));
                } else {
                    notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1006, error.getMessage()));
                }
            }
        }) {
            // Clears the LOGIN_CODE slot before each result and on cancel.
            @Override
            public void beforeCallback() {
                pendingCallbacks.remove(LOGIN_CODE);
            }
        };
        // Stored under LOGIN_CODE, which cancels any earlier pass or user-info request still
        // pending under that code.
        storeCallback(LOGIN_CODE, loginCallback);
        // The wrapper is registered on the shared manager before logging in, so the activity
        // result reaching onActivityResult is delivered to it.
        LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback);
        // LoginManager is a singleton, so this behaviour also applies to later logins started
        // elsewhere, such as requestPublishPermissions.
        if (webOnly) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }
        if (readPublish) {
            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), scopeInUse);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), scopeInUse);
        }
    }

    /**
     * Adds every usable ImageData (with its bitmap and URL) and then the extra bitmap, all with
     * the same caption. A null images list counts as empty. For example, two usable images plus a
     * usable bitmap give three photos in that order.
     */
    SharePhotoContent buildContent(List<ImageData> images, Bitmap bitmap, String caption) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        SharePhoto photo;
        // share 多图，直接循环 add
        for (ImageData imageData : images != null ? images : new ArrayList<ImageData>()) {
            if (AppUtils.isImageDataUsable(imageData)) {
                photo = new SharePhoto.Builder().setBitmap(imageData.bitmap).setImageUrl(imageData.imageUrl)
                        .setCaption(caption).build();
                builder.addPhoto(photo);
            }
        }
        if (AppUtils.isBitmapUsable(bitmap)) {
            photo = new SharePhoto.Builder().setBitmap(bitmap)
                    .setCaption(caption).build();
            builder.addPhoto(photo);
        }
        return builder.build();
    }

    private void sharePhotos(final PendingGraphRequest request) {
        // Fails with -1004 when neither images nor the bitmap has usable media, before any
        // permission check.
        if (!AppUtils.hasAnyMedia(request.images) && !AppUtils.isBitmapUsable(request.image)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(),
                    -1004), request.listener);
            return;
        }
        // Follows the same permission pattern as shareLink. The status for the grant arrives under
        // AUTHORIZE_PUBLISH_CODE, and the photos are not shared afterwards.
        if (!hasPublishActions()) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(),
                    -1002), request.listener);
            ensurePublishActions();
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        // request.text becomes the caption of every photo.
        SharePhotoContent content = buildContent(request.images, request.image, request.text);

        CallbackWrapper callback = new CallbackWrapper<Sharer.Result>(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), new ErrorInfo(0,
                        activity.getString(R.string.share_success)), request.listener);
            }

            @Override
            public void onCancel() {
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                notifyStatus(request.getResultCode(), new ErrorInfo(-1008,
                        activity.getString(R.string.share_cancel)), request.listener);
            }

            @Override
            public void onError(FacebookException error) {
                // OAuth failures while sharing photos trigger a relogin.
                reportError(request.getResultCode(), error, request.listener, true);
            }

        }) {
            @Override
            public void beforeCallback() {
                pendingCallbacks.remove(request.getResultCode());
            }
        };
        storeCallback(request.getResultCode(), callback);
        ShareApi.share(content, callback);
    }

    private void requestUserInfo(final Callback callback) {
        // This is the final login step. It reports -1009, saves the current token string to the
        // cache, then fetches "me" with FIELDS. A current AccessToken must exist, because getToken
        // is called on it directly.
        notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1009, ""));
        AccessToken token = AccessToken.getCurrentAccessToken();
        FacebookUserCache.saveAccessToken(getActivity(), token.getToken());

        // Only the Graph wrapper below calls this adapter directly, using it to split a response
        // into success and failure.
        Utility.GraphMeRequestWithCacheCallback meCallback = new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                SNSLog.debug("executeMeRequestAsync ---- onCompleted:" + object);
                Activity activity = getValidActivity();
                if (activity == null) {
                    return;
                }
                // A response without a non-empty name counts as a failed login.
                if (object == null || TextUtils.isEmpty(object.optString(USERNAME))) {
                    notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1006, activity.getString(R.string.login_fail)));
                } else {
                    //缓存用户基本信息
                    FacebookUserCache.saveUserName(activity, object.optString(USERNAME));
                    String info = object.toString();
                    // 能解析后才缓存
                    if (FacebookUserCache.parseUser(info) == null || !FacebookUserCache.saveUserInfo(activity, info)) {
                        notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1006, activity.getString(R.string.login_fail)));
                    } else {
                        notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(0, activity.getString(R.string.login_success)));
                        // onReady fires only on full success, and the relogin paths pass null.
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                }
            }

            @Override
            public void onFailure(FacebookException error) {
                // Failures are reported under LOGIN_CODE with no listener and no relogin.
                reportError(LOGIN_CODE, error, null, false);
            }
        };

        Bundle parmaBundle = new Bundle(1);
        parmaBundle.putString("fields", FIELDS);

        CallbackWrapper wrapper = new CallbackWrapper<GraphResponse>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // -1010 is reported as soon as the response arrives, before the outcome is known.
                notifyDefaultStatus(LOGIN_CODE, new ErrorInfo(-1010, ""));
                // This wrapper has no beforeCallback override, so its entry is removed here.
                pendingCallbacks.remove(LOGIN_CODE);
                if (response.getError() != null) {
                    meCallback.onFailure(response.getError().getException());
                } else {
                    meCallback.onSuccess(response.getJSONObject());
                }
            }

        });
        storeCallback(LOGIN_CODE, wrapper);

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parmaBundle, HttpMethod.GET, wrapper);
        graphRequest.executeAsync();
    }

    private void storeCallback(int requestCode, CallbackWrapper wrapper) {
        // 清空以前的
        CallbackWrapper previous = pendingCallbacks.get(requestCode);
        if (previous != null) {
            previous.cancel();
        }
        // 放置新的
        pendingCallbacks.put(requestCode, wrapper);
    }

    public void requestPublishPermissions(Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        // If the permissions are already granted, onSuccess is called at once with a null
        // LoginResult. Otherwise the callback is registered on the shared manager and a publish
        // login starts, using whatever login behaviour was last set.
        if (this.hasPermissions(permissions)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            LoginManager.getInstance().registerCallback(getCallbackManager(), callback);
            Activity activity = getValidActivity();
            if (activity != null) {
                LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
            }
        }
    }

    public boolean hasPermissions(Collection<String> permissions) {
        // Returns true only when a current token exists and its granted set contains every entry.
        // A null collection gives false and an empty one gives true.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Set<String> permissionSet = accessToken.getPermissions();
            if (permissions != null && permissionSet.containsAll(permissions)) {
                return true;
            }
        }
        return false;
    }

    public void ensurePublishActions() {
        // The result goes only to notifyDefaultStatus under AUTHORIZE_PUBLISH_CODE: 0 if
        // publish_actions is granted after the login, and -1008 if it is declined or cancelled.
        // When it is already granted, requestPublishPermissions calls onSuccess at once and this
        // check reports 0.
        CallbackWrapper<LoginResult> callback = new CallbackWrapper<LoginResult>(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (!isContextValid()) {
                    return;
                }
                // The grant is checked again because the login can succeed without the user
                // granting the permission.
                if (PlatformFacebook.this.hasPublishActions()) {
                    notifyDefaultStatus(AUTHORIZE_PUBLISH_CODE, new ErrorInfo(0, null));
                } else {
                    notifyDefaultStatus(AUTHORIZE_PUBLISH_CODE, new ErrorInfo(-1008, null));
                }
            }

            @Override
            public void onCancel() {
                notifyDefaultStatus(AUTHORIZE_PUBLISH_CODE, new ErrorInfo(-1008, null));
            }

            @Override
            public void onError(FacebookException error) {
                // Errors go to default status with no listener and no relogin.
                reportError(AUTHORIZE_PUBLISH_CODE, error, null, false);
            }

        }) {
            @Override
            public void beforeCallback() {
                pendingCallbacks.remove(AUTHORIZE_PUBLISH_CODE);
            }
        };
        storeCallback(AUTHORIZE_PUBLISH_CODE, callback);
        requestPublishPermissions(Arrays.asList(PUBLISH_AUTH), callback);
    }

    public void logAppActivation() {
        // Records an app activation event for the configured app id. It is skipped when there is
        // no valid activity.
        final Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        AppEventsLogger.activateApp(activity, getPlatformConfig().getAppKey());
    }

    public boolean hasPublishActions() {
        // Checks publish_actions alone; shareLink and sharePhotos gate on this.
        return this.hasPermissions(Arrays.asList(PUBLISH_AUTH));
    }

    public enum PermissionsState {
        NO, READ, PUBLISH, ALL
    }

}
