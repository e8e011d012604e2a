/*
 * Wraps Sina Weibo open API calls. Each method builds one HttpRequest for a fixed endpoint, either
 * from a parameter map or from a query string appended to the URL, and hands it with the caller's
 * listener to the NetworkProxy singleton. Tokens come either from WeiboPrefs or from the caller,
 * so a session must be saved first. The async flag picks executeAsync or executeSync. Every method
 * returns void, so results reach the caller only through the listener.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;

import com.renvozo.libmtsns.SinaWeibo.session.WeiboPrefs;
import com.renvozo.libmtsns.net.callback.NetworkListener;
import com.renvozo.libmtsns.net.http.NetworkProxy;
import com.renvozo.libmtsns.net.request.HttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

/* package */class WeiboRequests {

    /**
     * The token is read from WeiboPrefs, so an empty string is sent when no session is stored; the
     * user to follow goes in as the uid parameter.
     */
    protected static void createFriendship(
            Context context,
            PlatformSinaWeibo.FollowRequest request,
            NetworkListener listeners
    ) {
        // 获取授权信息
        String pToken = WeiboPrefs.readAccessToken(context);
        // 拼接请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", pToken);
        params.put("uid", request.userId);
        // 构造请求
        HttpRequest pRequest = new HttpRequest("https://api.weibo.com/2/friendships/create.json", params);
        // 执行请求
        if (request.async) {
            NetworkProxy.getInstance().executeAsync(listeners, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listeners, pRequest);
        }
    }

    protected static void showFriendship(
            Context context,
            PlatformSinaWeibo.FriendshipQuery request,
            NetworkListener listeners
    ) {
        // 获取授权信息
        String pToken = WeiboPrefs.readAccessToken(context);
        // The stored uid of the signed-in account becomes target_id and request.userId becomes
        // source_id, so the other user is the source and the current account the target.
        String uid = WeiboPrefs.getUid(context);
        // 构造请求URL
        String pUrl = "https://api.weibo.com/2/friendships/show.json?access_token=" +
                pToken + "&source_id=" + request.userId + "&target_id=" + uid;
        // 构造请求
        HttpRequest pRequest = new HttpRequest(pUrl, null);
        // 执行请求
        if (request.async) {
            NetworkProxy.getInstance().executeAsync(listeners, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listeners, pRequest);
        }
    }

    /**
     * The token is passed in rather than read from WeiboPrefs. Only the keyword is URL-encoded, so
     * "a b" goes out as q=a+b, while count, type and range are fixed at 50, 0 and 2.
     */
    protected static void getSuggestions(
            String token,
            PlatformSinaWeibo.SearchRequest request,
            NetworkListener listener
    ) {
        // 构造请求URL
        String pUrl = "https://api.weibo.com/2/search/suggestions/at_users.json?" +
                "access_token=" + token +
                "&q=" + URLEncoder.encode(request.keyword) +
                "&count=" + 50 +
                "&type=" + 0 +
                "&range=" + 2;
        // 构造请求
        HttpRequest pRequest = new HttpRequest(pUrl, null);
        // 执行请求
        if (request.async) {
            NetworkProxy.getInstance().executeAsync(listener, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listener, pRequest);
        }
    }

    /**
     * This only sends the token to the revoke endpoint and does not remove it from WeiboPrefs, so
     * clearing local state is a separate step.
     */
    protected static void logout(
            String token,
            PlatformSinaWeibo.LogoutRequest request,
            NetworkListener listener
    ) {
        // 拼接请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        // 构造请求
        final HttpRequest pRequest = new HttpRequest(
                "https://api.weibo.com/oauth2/revokeoauth2", params
        );
        // 执行请求
        if (request.async) {
            NetworkProxy.getInstance().executeAsync(listener, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listener, pRequest);
        }
    }

    protected static void upload(
            String token,
            PlatformSinaWeibo.StatusUploadRequest request,
            NetworkListener listener
    ) {
        // 拼接请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        params.put("status", request.text);
        // The picture goes in as a File object, not a path string; a null imagePath makes new File
        // throw NullPointerException before any request is built.
        params.put("pic", new File(request.imagePath));

        // Location is sent only when both coordinates are set; with just one present, neither lat
        // nor long is added.
        if (request.latitude != null && request.longitude != null) {
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }
        // 构造请求
        final HttpRequest pRequest = new HttpRequest(
                "https://upload.api.weibo.com/2/statuses/upload.json", params
        );
        // 执行请求
        if (request.async) {
            NetworkProxy.getInstance().executeAsync(listener, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listener, pRequest);
        }
    }

    /**
     * Takes the token, uid and async flag as plain arguments instead of a request object.
     */
    protected static void getUserInfo(
            final String pToken,
            String uid,
            boolean isAsync,
            NetworkListener listener
    ) {
        // 构建URL
        String pUrl = "https://api.weibo.com/2/users/show.json?access_token=" + pToken + "&uid=" + uid;
        // 构造请求
        final HttpRequest pRequest = new HttpRequest(pUrl, null);
        // 执行请求
        if (isAsync) {
            NetworkProxy.getInstance().executeAsync(listener, pRequest);
        } else {
            NetworkProxy.getInstance().executeSync(listener, pRequest);
        }
    }
}
