/*
 * Connects an Android host to Sina Weibo: it signs in through the Weibo SDK's SsoHandler, keeps
 * the session in WeiboPrefs, and runs Weibo API calls to post statuses, search users, check and
 * create follows, revoke authorization and load the user profile. A caller hands a PlatformParams
 * subclass to doExecute, which picks a private handler by its runtime type. Most handlers check
 * their input, send a -1001 status, then start a request whose NetworkListener turns the JSON
 * reply into notifyStatus calls keyed by the request's result code. The lazily built AuthInfo and
 * the SsoHandler from the latest login are the only instance state. The host must forward
 * onActivityResult so that a login can finish.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.renvozo.libmtsns.SinaWeibo.model.WeiboUserInfo;
import com.renvozo.libmtsns.SinaWeibo.session.WeiboPrefs;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.net.callback.NetworkListener;
import com.renvozo.libmtsns.net.request.HttpRequest;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on Platform for the notify helpers, isContextValid and getPlatformConfig.
 * getPlatformConfig must return a PlatformSinaWeiboConfig, because getAuthInfo and requestUserInfo
 * cast it without a check.
 */
public class PlatformSinaWeibo extends Platform {

    /**
     * Null until getAuthInfo first runs, which the constructor triggers. After that the same
     * instance is reused for the life of this object.
     */
    private AuthInfo authInfo;
    /**
     * Replaced on every login. Until the first login it stays null, so onActivityResult forwards
     * nothing.
     */
    private SsoHandler ssoHandler;

    public PlatformSinaWeibo(Activity activity) {
        super(activity);
        // getAuthInfo reads the platform config here, so that config must already be reachable
        // once the super constructor returns.
        WbSdk.install(getActivity(), getAuthInfo());
    }

    @Override
    public int[] getSupportedCodes() {
        return PlatformWeiboSSOShare.SUPPORTED_SHARE_TYPES;
    }

    @Override
    public void logout() {
        // With an invalid context nothing is cleared and no status is sent.
        if(!isContextValid()) {
            return;
        }
        // The sync manager is created before all WebView cookies are removed. This drops any web
        // sign-in state, so a later login cannot silently reuse it.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        // Only the locally stored token is removed; no request reaches the server.
        // revokeAuthorization handles the server-side revoke.
        WeiboPrefs.clearToken(getActivity());
        // Reported under 65538, the same code that revokeAuthorization uses when no session
        // exists.
        notifyDefaultStatus(65538, new ErrorInfo(0, getActivity().getString(R.string.logout_success)));
    }

    @Override
    public void cancel(int resultCode) {
        // Maps a result code to the endpoint URL whose requests NetworkProxy should cancel. For
        // example, 2004, the UserInfoRequest code, cancels users/show.json, and 2002
        // (LogoutRequest) and 65538 both cancel the revoke URL. Codes not listed are ignored.
        switch (resultCode){
            case 2004:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://api.weibo.com/2/users/show.json");
                break;
            case 2006:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://api.weibo.com/2/friendships/create.json");
                break;
            case 2003:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://api.weibo.com/2/search/suggestions/at_users.json");
                break;
            case 2002:
            case 65538:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://api.weibo.com/oauth2/revokeoauth2");
                break;
            case 65536:
                // Passes the literal tag "ALL" instead of an endpoint URL.
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("ALL");
                break;
            case 2001:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://upload.api.weibo.com/2/statuses/upload.json");
                break;
            case 2005:
                com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().cancel("https://api.weibo.com/2/friendships/show.json");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isValidated() {
        // The session check is delegated entirely to WeiboPrefs; the Oauth2AccessToken fields are
        // not read here.
        return WeiboPrefs.hasValidSession(getActivity());
    }

    @Override
    public void login() {
        // Because the callback is null, a successful login only notifies listeners and runs no
        // onReady step.
        onCallback((Callback) null);
    }

    @Override
    protected void onCallback(final Callback callback) {
        if(!isContextValid()) {
            return;
        }

        // Cookies are wiped before authorization starts, so the web sign-in page cannot reuse an
        // older Weibo session.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();

        // The handler is kept in the field because onActivityResult must pass the SSO result back
        // to this same instance.
        ssoHandler = new SsoHandler(getActivity());
        ssoHandler.authorize(new WbAuthListener() {

            @Override
            public void onSuccess(Oauth2AccessToken value) {
                SNSLog.debug("onComplete");
                // The callback can arrive after the activity has gone away; in that case it
                // returns without saving anything.
                if(!isContextValid()) {
                    return;
                }

                // The token is written through the SDK's AccessTokenKeeper here and again through
                // WeiboPrefs.saveToken below.
                AccessTokenKeeper.writeAccessToken(getActivity(), value);
                String accessToken = value.getToken();
                long expiresIn = value.getExpiresTime();
                String uid = value.getUid();
                String refreshToken = value.getRefreshToken();
                Bundle bundle = value.getBundle();
                // The SDK bundle may lack userName, so the name is saved only when it is present.
                String userName = bundle.getString("userName");
                // Builds a fresh token from the SDK result, keeping its absolute expiry time and
                // carrying over the refresh token. The uid is saved separately in WeiboPrefs.
                Oauth2AccessToken mAccessToken = new Oauth2AccessToken(accessToken, String.valueOf(expiresIn));
                mAccessToken.setExpiresTime(expiresIn);
                mAccessToken.setRefreshToken(refreshToken);

                // Only a valid session is saved and reported. An invalid one shows a toast and
                // sends no status, and the callback is not run.
                if (mAccessToken.isSessionValid()) {
                    WeiboPrefs.saveToken(getActivity(), mAccessToken, uid);
                    if (null != userName) {
                        WeiboPrefs.saveUserName(getActivity(), userName);
                    }
                    // 65537 is the code for every login outcome in this listener: success, cancel
                    // and failure.
                    notifyDefaultStatus(65537, new ErrorInfo(0, getActivity().getString(R.string.login_success)));
                    if (null != callback) {
                        // Runs after the success status is sent, so listeners see the login before
                        // the callback's follow-up work starts.
                        callback.onReady();
                    }

                } else {
                    // The bundle's "code" value, if any, is appended to the toast text so the
                    // failure shows what the SDK returned.
                    String code = bundle.getString("code");
                    String message = getActivity().getString(R.string.weibosdk_demo_toast_auth_failed);
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void cancel() {
                SNSLog.debug("onCancel");
                if(!isContextValid()) {
                    return;
                }
                // A user cancel goes through notifyCancelDefault, not notifyDefaultStatus, and
                // carries no ErrorInfo.
                notifyCancelDefault(65537);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                SNSLog.debug("onWeiboException");
                if(!isContextValid()) {
                    return;
                }
                // An SDK failure becomes -1006, carrying the SDK's own error message text.
                notifyDefaultStatus(65537, new ErrorInfo(-1006, errorMessage.getErrorMessage()));
            }
        });
    }

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        // None of the request classes shown here extends another, so the branch order does not
        // change which handler runs. A params type that matches no branch is dropped without any
        // status.
        if (params instanceof StatusUploadRequest) {
            uploadStatus((StatusUploadRequest) params);
        } else if (params instanceof FriendshipQuery) {
            queryFriendship((FriendshipQuery) params);
        } else if (params instanceof FollowRequest) {
            followUser((FollowRequest) params);
        } else if (params instanceof SearchRequest) {
            execute((SearchRequest) params);
        } else if (params instanceof UserInfoRequest) {
            requestUserInfo((UserInfoRequest) params);
        } else if (params instanceof LogoutRequest) {
            revokeAuthorization((LogoutRequest) params);
        }
    }

    public static class StatusUploadRequest extends PlatformParams {
        /**
         * Used only when imagePath is empty. Each entry is uploaded on its own to collect a pic_id
         * before the text is posted.
         */
        public ArrayList<String> imagePaths;
        /**
         * Sent only by postStatusText, and only when both latitude and longitude are non-null.
         */
        public String latitude;
        public String longitude;
        /**
         * Chooses executeAsync or executeSync in postStatusText and uploadImages.
         * sendStatusWithImage does not read it directly.
         */
        public boolean asyncUpload = false;//同步

        @Override
        protected int getResultCode() {
            // Besides tagging statuses, 2001 is the key that cancel maps to the upload.json URL.
            return 2001;
        }
    }

    /**
     * 设置写微博
     */
    private void uploadStatus(final StatusUploadRequest request) {
        // Rejects the request with -1004 when there is neither an imagePath nor any of imagePaths, or
        // when the text is empty. Text is required in every case.
        if ((TextUtils.isEmpty(request.imagePath) && (request.imagePaths == null || request.imagePaths.size() <= 0))
                ||TextUtils.isEmpty(request.text)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
            return;
        }
        // Sent before the file check below, so a missing file yields -1001 followed by -1004.
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        // When an imagePath is given, it takes precedence and imagePaths are ignored. That single
        // file goes through WeiboRequests.upload instead of the two-step pic_id flow.
        if (!TextUtils.isEmpty(request.imagePath)) {
            File file = new File(request.imagePath);
            // Only the single imagePath is checked here. Missing entries in imagePaths are skipped
            // later, in uploadImages.
            if (!file.exists()) {
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
                return;
            } else {
                sendStatusWithImage(request);
            }
        } else {
            uploadImages(request);
        }
    }

    /**
     * The final step of the multi-image flow, called from uploadImages' onFinish with the
     * comma-joined pic ids. A null or empty picId posts the text with no image.
     */
    private void postStatusText(String picId, String accessToken, final StatusUploadRequest request) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        params.put("status", request.text);
        if (!TextUtils.isEmpty(picId)) {
            params.put("pic_id", picId);
        }
        // The two coordinates go together: if either is null, neither is sent.
        if (request.latitude != null && request.longitude != null){
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }
        HttpRequest http = new HttpRequest("https://api.weibo.com/2/statuses/upload_url_text.json", params);

        NetworkListener taskListener = new NetworkListener() {

            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()) {
                    return false;
                }

                // A null reply returns false without sending a status.
                if (result == null) {
                    return false;
                }

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("id")){
                        notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener);
                        return true;
                    }else {
                        notifyStatus(request.getResultCode(), getError(jo.getInt("error_code")), request.listener);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;

            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()) {
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }

            @Override
            public void onProgress(String tag, long taskID, int progress) {
                if(!isContextValid()) {
                    return;
                }
                // Only completion is reported for this step. Partial progress was already scaled
                // and reported during the image uploads.
                if (progress < 100) {
                    return;
                }
                notifyProgress(request.getResultCode(), progress, request.listener);
            }
        };

        // Makes the same sync or async choice as the image uploads so the whole post follows one
        // mode.
        if (request.asyncUpload) {
            com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().executeAsync(taskListener, http);
        } else {
            com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().executeSync(taskListener, http);
        }
    }

    /**
     * The single-file path. It parses the reply exactly as postStatusText does, but sends the
     * request through WeiboRequests.upload with the token read from WeiboPrefs at call time.
     */
    private void sendStatusWithImage(final StatusUploadRequest request) {

        NetworkListener listener = new NetworkListener() {
            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()) {
                    return false;
                }

                if (result == null) {
                    return false;
                }

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("id")){
                        notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener);
                        return true;
                    }else {
                        notifyStatus(request.getResultCode(), getError(jo.getInt("error_code")), request.listener);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onProgress(String tag, long taskID, int progress) {
                if(!isContextValid()) {
                    return;
                }
                // As with the text post, progress below 100 is not forwarded.
                if (progress < 100) {
                    return;
                }
                notifyProgress(request.getResultCode(), progress, request.listener);
            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()) {
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }
        };
        WeiboRequests.upload(WeiboPrefs.readAccessToken(getActivity()), request, listener);
    }

    /**
     * The two-step post. Each existing file in imagePaths is uploaded to upload_pic.json to get a
     * pic_id. When the batch finishes, onFinish joins the ids and hands them to postStatusText
     * along with the text.
     */
    private void uploadImages(final StatusUploadRequest request) {
        List<String> strImgList = new ArrayList<String>();
        if (request.imagePaths != null && request.imagePaths.size() > 0) {
            strImgList.addAll(request.imagePaths);
        }

        final int count = strImgList.size();
        List<HttpRequest> list = new ArrayList<HttpRequest>();
        // The token is read once, and the same value is used by every image upload and by the
        // final text post.
        final String token = WeiboPrefs.readAccessToken(getActivity());
        Map<String, Object> params = null;
        for (int i = 0; i < count; i++) {
            File picture = new File(strImgList.get(i));
            // Missing files are skipped. For example, three paths with one missing produce two
            // requests, so size is 2.
            if (!picture.exists()) {
                continue;
            }
            // Each request gets its own map holding the token and the File to send as "pic".
            params = new HashMap<String, Object>();
            params.put("access_token", token);
            params.put("pic", picture);
            HttpRequest http = new HttpRequest("https://api.weibo.com/2/statuses/upload_pic.json",
                    params);
            list.add(http);
        }
        // The number of requests actually built. It sets the share of total progress given to the
        // image uploads.
        final int size = list.size();

        // Shared by all callbacks of the batch. Ids are kept in the order their replies arrive,
        // and only successful uploads add one.
        final ArrayList<String> picIds = new ArrayList<String>();
        NetworkListener listener = new NetworkListener() {

            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()) {
                    return false;
                }

                // Stays -1006 when the reply is null or is not valid JSON.
                int errorCode = -1006;
                if(result != null){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(object != null){
                        if(object != null && object.has("pic_id")){
                            picIds.add(object.optString("pic_id"));
                            errorCode = 0;
                        }else{
                            // A reply without pic_id falls back to -1006 when it carries no
                            // error_code either.
                            errorCode = object.optInt("error_code", -1006);
                        }
                    }
                }
                if(errorCode==0){
                    return true;
                }else{
                    // A failed image reports its mapped error. picIds keeps only the successful
                    // uploads for the final post.
                    ErrorInfo error = getError(errorCode);
                    notifyStatus(request.getResultCode(), error, request.listener);
                    return false;
                }
            }

            @Override
            public void onProgress(String tag, long taskID, int progress) {
                if(!isContextValid()) {
                    return;
                }
                // 图片上传只占总进度的 size/(size+1), 剩余部分留给发布文字
                int total = (int) (progress * (1.0f * size / (1 + size)));
                notifyProgress(request.getResultCode(), total, request.listener);
            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()) {
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }

            @Override
            public void onFinish() {
                if(!isContextValid()) {
                    return;
                }
                // Stays null when no pic_id was collected, so postStatusText posts the text alone.
                String ids = null;
               if(picIds.size()>0){
                   StringBuilder builder = new StringBuilder();
                   for (String id : picIds) {
                       // Null ids are skipped and a trailing comma follows each kept id. For
                       // example, ids a and b build "a,b," and the last comma is then removed.
                       if (id != null) {
                           builder.append(id);
                           builder.append(",");
                       }
                   }
                   // Guards deleteCharAt when every id was null and nothing was appended.
                   if (builder.length() > 0) {
                       builder.deleteCharAt(builder.length() - 1);
                   }
                   ids = builder.toString();
               }
                // Runs with the token captured before the uploads started, not a freshly read one.
                postStatusText(ids, token, request);
            }
        };

        // The list is turned into an array because NetworkProxy takes the requests as an array for
        // the batch.
        HttpRequest[] list2 = new HttpRequest[list.size()];
        list.toArray(list2);
        if (request.asyncUpload) {
            com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().executeAsync(listener, list2);
        } else {
            com.renvozo.libmtsns.net.http.NetworkProxy.getInstance().executeSync(listener, list2);
        }
    }

    /*************************** Search  *********************************/
    public static class SearchRequest extends PlatformParams {
        /**
         * Required: an empty keyword is rejected with -1004 before any request is made.
         */
        public String keyword;
        /**
         * Not read in this class. The whole request is passed to WeiboRequests.getSuggestions.
         */
        public boolean skipCache = false;
        @Override
        protected int getResultCode() {
            return 2003;
        }
    }

    /**
     * Expects the reply to be a JSON array of objects, each carrying "nickname". Matching
     * nicknames are returned as a List of strings in the final notifyStatus argument.
     */
    private void execute(final SearchRequest request) {
        if(request==null || TextUtils.isEmpty(request.keyword)) {
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        NetworkListener taskListener = new NetworkListener() {
            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()){
                    return false;
                }

                List<String> names = new ArrayList<String>();
                if (result != null) {
                    try {
                        // Example: [{"nickname":"a"},{"nickname":"b"}] yields names [a, b] with
                        // code 0. An element without nickname throws, and the -1006 status below
                        // then carries the names collected before it.
                        JSONArray array = new JSONArray(result);
                        for (int j = 0; j < array.length(); j++) {
                            names.add(array.getJSONObject(j).getString("nickname"));
                        }
                        notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener, names);
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a null reply or a parse failure. The listener still receives a list,
                // which may be empty.
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1006), request.listener, names);
                return false;
            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()){
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }
        };
        WeiboRequests.getSuggestions(WeiboPrefs.readAccessToken(getActivity()), request, taskListener);
    }

    /*************************** Query Friendship *********************************/
    public static class FriendshipQuery extends PlatformParams {
        /**
         * Required: an empty userId is rejected with -1004.
         */
        public String userId;
        /**
         * Not read in this class; the request is passed whole to WeiboRequests.showFriendship.
         */
        public boolean followed = false;

        @Override
        protected int getResultCode() {
            return 2005;
        }
    }

    /**
     * Reads source.followed_by from the reply and sends it with code 0. The listener's return
     * value is that same flag, so a successful query can return false.
     */
    private void queryFriendship(final FriendshipQuery request) {
        if(request==null
                || TextUtils.isEmpty(request.userId)){
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        NetworkListener taskListener = new NetworkListener() {
            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()){
                    return false;
                }
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("source")) {
                            // optBoolean gives false when followed_by is absent, so a source
                            // object without it reports false with code 0.
                            Boolean followed = object.getJSONObject("source").optBoolean("followed_by");
                            if(followed!=null){
                                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener, followed);
                                return followed.booleanValue();
                            }
                        }
                        // Nothing returns here, so the mapped error status is followed by the
                        // -1006 status below.
                        if(object.has("error_code")){
                            int errorCode = object.getInt("error_code");
                            ErrorInfo error = getError(errorCode);
                            notifyStatus(request.getResultCode(), error, request.listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1006), request.listener, false);
                return false;
            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()){
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }
        };
        WeiboRequests.showFriendship(getActivity(), request, taskListener);
    }

    /*************************** Follow  *********************************/
    public static class FollowRequest extends PlatformParams {
        /**
         * Not read in this class; the request is passed whole to WeiboRequests.createFriendship.
         */
        public boolean forceFollow = false;
        public String userId;

        @Override
        protected int getResultCode() {
            return 2006;
        }
    }

    /**
     * Creates a follow of userId. A reply containing "id" counts as success and sends true. A
     * reply carrying both error_code and error sends the mapped error with false. Anything else
     * sends -1006 with false.
     */
    private void followUser(final FollowRequest request) {
        if(request==null
                || TextUtils.isEmpty(request.userId)){
            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1004), request.listener);
            return;
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        NetworkListener taskListener = new NetworkListener() {

            @Override
            public boolean onResult(String tag, long taskID, String result) {
                SNSLog.debug(" taskCallback: " + result);
                if(!isContextValid()){
                    return false;
                }
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("id")) {
                            notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener, true);
                            return true;
                        }
                        // Both keys must be present. A reply with error_code alone falls through
                        // to the generic -1006.
                        if(object.has("error_code") && object.has("error")){
                            int error_code = object.optInt("error_code");
                            ErrorInfo error = getError(error_code);
                            notifyStatus(request.getResultCode(), error, request.listener, false);
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1006), request.listener, false);
                return false;
            }

            @Override
            public void onError(String tag, long taskID, int statusCode,
                          Exception e) {
                if(!isContextValid()){
                    return;
                }
                SNSLog.debug("onError:" + statusCode + " e:" + e);
                // Logs the HTTP status and exception first, then reports the generic -1005 network
                // error.
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }
        };
        WeiboRequests.createFriendship(getActivity(), request, taskListener);
    }

    /*************************** Logout  *********************************/
    public static class LogoutRequest extends PlatformParams {
        @Override
        protected int getResultCode() {
            // Also used by cancel, where 2002 aborts requests to the revoke URL.
            return 2002;
        }

        /**
         * Not read in this class. The local token is cleared only after the server confirms the
         * revoke.
         */
        public boolean clearLocalData = false;
    }

    /**
     * Revokes the stored token on the server and clears it locally only when the reply's "result"
     * is the string "true", compared without case. Unlike the other handlers, it sends no -1001
     * status before the request.
     */
    public void revokeAuthorization(final LogoutRequest request) {
        Oauth2AccessToken mAccessToken = WeiboPrefs.loadToken(getActivity());
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            NetworkListener taskListener = new NetworkListener() {
                @Override
                public boolean onResult(String tag, long taskID, String result) {
                    SNSLog.debug("taskCallback:" + result);

                    if(!isContextValid()){
                        return false;
                    }

                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject object = new JSONObject(result);
                            // optString gives an empty string when "result" is missing, which
                            // leads to the error path below.
                            String value = object.optString("result");
                            SNSLog.debug("value " + value);
                            if ("true".equalsIgnoreCase(value)) {
                                WeiboPrefs.clearToken(getActivity());
                                notifyStatus(request.getResultCode(), new ErrorInfo(0, getActivity().getString(R.string.weibosdk_demo_logout_success)), request.listener);
                                return true;
                            }
                            // optInt gives 0 when error_code is missing. getError(0) then hits no
                            // case and returns the unknown-error text with "(0)" appended. The
                            // -1006 status below is sent after it.
                            int errorCode = object.optInt("error_code");
                            ErrorInfo error = getError(errorCode);
                            notifyStatus(request.getResultCode(), error, request.listener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1006), request.listener);
                    return false;
                }

                @Override
                public void onError(String tag, long taskID, int statusCode, Exception e) {
                    if(!isContextValid()){
                        return;
                    }
                    // Network failure here uses -1003 and a logout-specific message instead of the
                    // -1005 used by the other handlers.
                    notifyStatus(request.getResultCode(), new ErrorInfo(-1003, getActivity().getString(R.string.weibosdk_demo_logout_failed)), request.listener);
                }
            };
            WeiboRequests.logout(mAccessToken.getToken(), request, taskListener);
        } else {
            // The status code is 65538, not the request's own 2002, so a listener that filters on
            // 2002 will not see this branch.
            notifyStatus(65538, new ErrorInfo(-1003, getActivity().getString(R.string.login_first)), request.listener);
        }
    }

    /*************************** User Profile *********************************/

    public static class UserInfoRequest extends PlatformParams {
        @Override
        protected int getResultCode() {
            // Also used by cancel, where 2004 aborts requests to users/show.json.
            return 2004;
        }

        /**
         * Passed through to WeiboRequests.getUserInfo as its third argument. This class does not
         * read it.
         */
        public boolean cachedOnly = false;
        /**
         * 当缓存检查有效时, 是否继续向网络查询
         */
        public boolean continueOnCache = true;
        /**
         * 是否跳过缓存检查, 直接向网络查询
         */
        public boolean forceUpdate = false;
    }

    /**
     * Unless forceUpdate is set, a stored profile is sent first with code 0. The network is then
     * queried only if continueOnCache allows it and WeiboPrefs says the refresh interval has
     * passed. For example, with a cached profile, continueOnCache true and the interval passed,
     * the listener gets the cached profile, then -1001, then the fresh result.
     */
    private void requestUserInfo(final UserInfoRequest request) {
        if (!request.forceUpdate) {
            WeiboUserInfo userInfo = WeiboPrefs.getStoredUserInfo(getActivity());
            if (null != userInfo) {
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener, userInfo);
                // With continueOnCache false, the cached profile is the only status. When no
                // profile is stored, this check is skipped.
                if (!request.continueOnCache) {
                    SNSLog.info("You choose no check data lately");
                    return;
                }
            }
            // The interval comes from the config, which must be a PlatformSinaWeiboConfig. If no
            // refresh is due and nothing was cached, the method returns without sending any
            // status.
            if(!WeiboPrefs.needsUserInfoRefresh(getActivity(), ((PlatformSinaWeiboConfig)getPlatformConfig()).getUserInterval())) {
                SNSLog.info("No need to update UserInfo");
                return;
            }
        }
        notifyStatus(request.getResultCode(), new ErrorInfo(-1001, ""), request.listener);

        NetworkListener taskListener = new NetworkListener() {
            @Override
            public boolean onResult(String tag, long taskID, String result) {
                if(!isContextValid()){
                    return false;
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A reply without screen_name is treated as an error. Since nothing
                        // returns here, the -1006 status below follows the mapped error.
                        if (!obj.has("screen_name")) {
                            int errorCode = obj.optInt("error_code");
                            ErrorInfo error = getError(errorCode);
                            notifyStatus(request.getResultCode(), error, request.listener);
                        } else {
                            // Parsing and saving must both succeed for code 0. The raw JSON text
                            // is what gets stored, not the parsed object.
                            WeiboUserInfo userInfo = WeiboPrefs.parseUserInfo(result);
                            if (null != userInfo) {
                                if (WeiboPrefs.saveUserInfo(getActivity(), result)) {
                                    notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), 0), request.listener, userInfo);
                                    return true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1006), request.listener);
                return false;
            }

            @Override
            public void onError(String tag, long taskID, int statusCode, Exception e) {
                if(!isContextValid()){
                    return;
                }
                notifyStatus(request.getResultCode(), ErrorInfo.create(getActivity(), -1005), request.listener);
            }
        };
        // The token and uid are both read from WeiboPrefs, so they come from the last saved login.
        WeiboRequests.getUserInfo(WeiboPrefs.readAccessToken(getActivity()), WeiboPrefs.getUid(getActivity()), request.cachedOnly, taskListener);
    }

    /**
     * Builds the SDK's AuthInfo once, from the config's app key and redirect URL. Later changes to
     * the config are not picked up, because the cached instance is returned from then on.
     */
    private AuthInfo getAuthInfo() {
        if(authInfo==null){
            PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) getPlatformConfig();
            String scope = config.getScope();
            // An empty config scope falls back to this fixed comma-separated list of permission
            // names.
            if(TextUtils.isEmpty(scope)){
                scope = "email," +
                        "direct_messages_read," +
                        "direct_messages_write," +
                        "friendships_groups_read," +
                        "friendships_groups_write," +
                        "statuses_to_me_read," +
                        "invitation_write";
            }
            authInfo = new AuthInfo(getActivity(), config.getAppKey(), config.getRediretUrl(), scope);
        }
        return authInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SNSLog.debug("requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data + " mSsoHandler:" + ssoHandler);
        // The host Activity must call this from its own onActivityResult, or the SsoHandler never
        // receives the result and the login callbacks do not fire.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected ErrorInfo getError(int errorCode) {
        int errorCodeRes = R.string.share_error_unknow;
        switch(errorCode) {
            // These seven codes all collapse into the same ErrorInfo.create(-1002) result, and the
            // Weibo code itself is not kept.
            case 21314:
            case 21315:
            case 21316:
            case 21317:
            case 21327:
            case 21332:
            case 21501:
                return ErrorInfo.create(getActivity(), -1002);
            case 10001:
                errorCodeRes = R.string.sina_error_1;
                break;
            case 10002:
                errorCodeRes = R.string.sina_error_2;
                break;
            case 10003:
                errorCodeRes = R.string.sina_error_3;
                break;
            case 10004:
                errorCodeRes = R.string.sina_error_4;
                break;
            case 10005:
                errorCodeRes = R.string.sina_error_5;
                break;
            case 10006:
                errorCodeRes = R.string.sina_error_6;
                break;
            case 10007:
                errorCodeRes = R.string.sina_error_7;
                break;
            case 10008:
                errorCodeRes = R.string.sina_error_8;
                break;
            case 10009:
                errorCodeRes = R.string.sina_error_9;
                break;
            case 10010:
                errorCodeRes = R.string.sina_error_10;
                break;
            case 10011:
                errorCodeRes = R.string.sina_error_11;
                break;
            case 10012:
                errorCodeRes = R.string.sina_error_12;
                break;
            case 10013:
                errorCodeRes = R.string.sina_error_13;
                break;
            case 10014:
                errorCodeRes = R.string.sina_error_14;
                break;
            case 10016:
                errorCodeRes = R.string.sina_error_15;
                break;
            case 10017:
                errorCodeRes = R.string.sina_error_16;
                break;
            case 10018:
                errorCodeRes = R.string.sina_error_17;
                break;
            case 10020:
                errorCodeRes = R.string.sina_error_18;
                break;
            case 10021:
                errorCodeRes = R.string.sina_error_19;
                break;
            case 10022:
                errorCodeRes = R.string.sina_error_20;
                break;
            case 10023:
                errorCodeRes = R.string.sina_error_21;
                break;
            case 10024:
                errorCodeRes = R.string.sina_error_22;
                break;
            case 20001:
                errorCodeRes = R.string.sina_error_23;
                break;
            case 20002:
                errorCodeRes = R.string.sina_error_24;
                break;
            case 20003:
                errorCodeRes = R.string.sina_error_25;
                break;
            case 20005:
                errorCodeRes = R.string.sina_error_26;
                break;
            case 20006:
                errorCodeRes = R.string.sina_error_27;
                break;
            case 20007:
                errorCodeRes = R.string.sina_error_28;
                break;
            case 20008:
                errorCodeRes = R.string.sina_error_29;
                break;
            case 20009:
                errorCodeRes = R.string.sina_error_30;
                break;
            case 20012:
                errorCodeRes = R.string.sina_error_31;
                break;
            case 20013:
                errorCodeRes = R.string.sina_error_32;
                break;
            case 20014:
                errorCodeRes = R.string.sina_error_33;
                break;
            case 20015:
                errorCodeRes = R.string.sina_error_34;
                break;
            case 20016:
                errorCodeRes = R.string.sina_error_35;
                break;
            case 20017:
                errorCodeRes = R.string.sina_error_36;
                break;
            case 20018:
                errorCodeRes = R.string.sina_error_37;
                break;
            case 20019:
                errorCodeRes = R.string.sina_error_38;
                break;
            case 20020:
                errorCodeRes = R.string.sina_error_39;
                break;
            case 20021:
                errorCodeRes = R.string.sina_error_40;
                break;
            case 20022:
                errorCodeRes = R.string.sina_error_41;
                break;
            case 20031:
                errorCodeRes = R.string.sina_error_42;
                break;
            case 20032:
                errorCodeRes = R.string.sina_error_43;
                break;
            case 20101:
                errorCodeRes = R.string.sina_error_44;
                break;
            case 20102:
                errorCodeRes = R.string.sina_error_45;
                break;
            case 20103:
                errorCodeRes = R.string.sina_error_46;
                break;
            case 20104:
                errorCodeRes = R.string.sina_error_47;
                break;
            case 20109:
                errorCodeRes = R.string.sina_error_48;
                break;
            case 20111:
                errorCodeRes = R.string.sina_error_49;
                break;
            case 20201:
                errorCodeRes = R.string.sina_error_50;
                break;
            case 20203:
                errorCodeRes = R.string.sina_error_51;
                break;
            case 20204:
                errorCodeRes = R.string.sina_error_52;
                break;
            case 20046:
                errorCodeRes = R.string.sina_error_53;
                break;
            case 21311:
                errorCodeRes = R.string.sina_error_54;
                break;
            case 21313:
                errorCodeRes = R.string.sina_error_55;
                break;
            case 21312:
                errorCodeRes = R.string.sina_error_56;
                break;
            case 21318:
                errorCodeRes = R.string.sina_error_58;
                break;
            case 21319:
                errorCodeRes = R.string.sina_error_59;
                break;
            case 21320:
                errorCodeRes = R.string.sina_error_60;
                break;
            case 21321:
                errorCodeRes = R.string.sina_error_61;
                break;
            case 20506:
                errorCodeRes = R.string.sina_error_62;
                break;
        }
        String errorMessage = getActivity().getString(errorCodeRes);
        // Only unmapped codes get the number appended. For example, 99999 yields the unknown-error
        // text followed by "(99999)".
        if(errorCodeRes==R.string.share_error_unknow){
            errorMessage += "(" + errorCode +")";
        }
        // Apart from the -1002 group, the returned ErrorInfo keeps the Weibo code itself as its
        // code.
        return new ErrorInfo(errorCode, errorMessage);
    }
}
