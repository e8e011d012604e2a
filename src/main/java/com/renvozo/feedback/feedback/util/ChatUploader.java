/*
 * Sends an image feedback message in the background. send marks the chat as sending, saves it to
 * the database and posts it on the EventBus; a pooled thread then requests an upload token,
 * uploads the local file and submits a feedback entry carrying the returned key. Two shared
 * synchronized maps link these steps: pendingChats maps a local image path to its Chat, and
 * uploadedUrlToPath maps the resolved remote URL back to that path. A failure marks the chat
 * failed and posts it. A success updates the Chat with server data, deletes its saved record and
 * removes the local file.
 */
package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.feedback.bean.UploadTokenBean;
import com.renvozo.feedback.network.FeedbackInfo;
import com.renvozo.feedback.network.SuggestRequest;
import com.renvozo.feedback.network.UploadRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.pushagent.getui.api.ApiCallback;
import com.renvozo.pushagent.getui.api.BaseRequest;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.mtxx.UserManager;
import com.renvozo.pushagent.getui.oauth.AuthManager;
import com.renvozo.pushagent.getui.oauth.OauthBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChatUploader {
    private static final String TAG = ChatUploader.class.getSimpleName();

    /**
     * The pool has one thread per available processor, so that many uploads can run at once; the
     * maps below are synchronized because send, the worker tasks and the request callbacks all
     * read and write them.
     */
    private static final int CORE_COUNT   = Runtime.getRuntime().availableProcessors();
    private static final int THREAD_COUNT = CORE_COUNT;

    private static Executor executor = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * Replaced with a new instance on every uploadImage call and passed to both the token request
     * and the file upload; being static, it is shared by all uploads in flight.
     */
    private static OauthBean oauthBean;

    private static int sendStatus = -1;

    /**
     * Set to the current user id just before each token request and passed as that request's token
     * argument.
     */
    private static String currentToken = "";

    /**
     * Keyed by local image path; an entry lives from send until a failure callback or a matching
     * submit completion removes it, and a second send with the same path replaces the earlier
     * Chat.
     */
    private static Map<String, Chat>   pendingChats      = Collections.synchronizedMap(new HashMap<String, Chat>());
    /**
     * Keyed by BaseRequest.resolveUrl of the fixed image host prefix plus the upload key plus
     * "!X1"; filled after a successful file upload and read by the submit callbacks to get back to
     * the local path.
     */
    private static Map<String, String> uploadedUrlToPath = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * 将数据库中发送中、但不在当前发送队列里的记录的上传状态置为2
     */
    public static void resumeSending(boolean isMeYin) {
        List<ChatFiled> chatFileds = DBHelper.getAllSendingChatFiled(UserManager.getUserId(BaseApplication.getApplication()), isMeYin);
        if (chatFileds != null && chatFileds.size() > 0) {
            for (ChatFiled chatFiled : chatFileds) {
                String localPath = chatFiled.getImagePath();
                // Records whose path is still in pendingChats are left alone because a queued or
                // running task still owns them; the rest get state 2, the same value markFailed
                // stores.
                if (!pendingChats.containsKey(localPath)) {
                    chatFiled.setUploadState(2);
                    chatFiled.setIsMeiYin(isMeYin);
                    DBHelper.insertOrUpdateChatFiled(chatFiled);
                }
            }
        }
    }

    /**
     * 开启一个线程发送反馈图片
     *
     * @param isMeiYin
     *            是否为MeiYin反馈
     * @param localPath
     *            图片本地地址
     * @param text
     *            反馈文字内容
     */
    public static void send(final boolean isMeiYin, final String localPath, final String text, Chat localChat) {
        // An empty path or a null chat is ignored: nothing is saved, posted or queued.
        if (TextUtils.isEmpty(localPath) || localChat == null) {
            return;
        }
        // Registering before queuing lets the worker's containsKey check pass, unless the entry is
        // removed in between, for example by a failure callback of an earlier send with the same
        // path.
        pendingChats.put(localPath, localChat);
        // State 1 marks the chat as sending; it is saved and posted so listeners can show it
        // before the upload starts.
        localChat.setUploadState(1);
        saveChatLocally(isMeiYin, localChat);
        EventBus.getDefault().post(localChat);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the upload if the path left pendingChats while the task waited in the
                // queue.
                if(pendingChats.containsKey(localPath)) {
                    uploadImage(isMeiYin, localPath, text);
                }
            }
        });
    }

    /**
     * Sets the fail flag and state 2, then saves and posts the chat; a null chat, as when the path
     * is no longer pending, does nothing. Callers remove the pendingChats entry themselves, except
     * the no-network branch of uploadImage.
     */
    private static void markFailed(boolean isMeiYin, Chat failed) {
        if (failed == null) {
            return;
        }
        failed.setChatFail(true);
        failed.setUploadState(2);
        saveChatLocally(isMeiYin, failed);
        EventBus.getDefault().post(failed);
    }

    /**
     * Builds a new ChatFiled from the Chat: its content becomes the stored image path and the
     * current user id fills both the token and uid fields. Database errors are logged and
     * swallowed so the upload flow goes on.
     */
    private static void saveChatLocally(boolean isMeiYin, Chat chat) {
        ChatFiled filed = new ChatFiled();
        filed.setImagePath(chat.getContent());
        filed.setUploadState(chat.getUploadState());
        filed.setIsMeiYin(isMeiYin);
        filed.setToken(UserManager.getUserId(BaseApplication.getApplication()));
        filed.setUid(UserManager.getUserId(BaseApplication.getApplication()));
        try {
            DBHelper.insertOrUpdateChatFiled(filed);
        } catch (Exception e) {
            Debug.error(TAG, "发送中或发送失败的消息存入数据库异常" + e);
        }
    }

    private static void uploadImage(final boolean isMeiYin, final String localPath, final String text) {
        // Without network the chat is marked failed at once and no request is made; its
        // pendingChats entry stays in place.
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
            Chat chat = pendingChats.get(localPath);
            markFailed(isMeiYin, chat);
            return;
        }
        oauthBean = new OauthBean();
        currentToken = UserManager.getUserId(BaseApplication.getApplication());

        // First step: request an upload token; its callback starts the second step, the file
        // upload, with the returned token and key.
        new UploadRequest(oauthBean).requestUploadToken(0, currentToken, null, new ApiCallback<UploadTokenBean>() {

            @Override
            public void onComplete(int statusCode, final UploadTokenBean bean) {
                // A null token bean is handled like onError and onFailure: mark failed, then drop
                // the pending entry.
                if (bean != null) {
                    Debug.debug("Test", "start upload feedback localImg:" + localPath + ", token:" + bean.getUpload_token());
                    new UploadRequest(oauthBean).uploadFile(localPath, bean.getUpload_token(), bean.getKey(), new ApiCallback<UploadTokenBean>() {

                        @Override
                        public void postComplete(int statusCode, UploadTokenBean result) {
                            Debug.debug(TAG, "### onCompelete: status code: " + statusCode + " bean key: " + (result != null ? result.getKey() : null));
                            // Success needs a non-empty key. The resolved image URL is stored
                            // against the local path before the submit starts, so the submit
                            // callbacks can find this chat by rebuilding the same URL from the
                            // key.
                            if (result != null && !TextUtils.isEmpty(result.getKey())) {
                                Debug.debug("Test", "start upload feedback:http://feedbackimg.meitudata.com/" + result.getKey());
                                uploadedUrlToPath.put(BaseRequest.resolveUrl("http://feedbackimg.meitudata.com/" + result.getKey() + "!X1"), localPath);
                                sendChatMessage(isMeiYin, result.getKey(), text);
                            } else {
                                Chat failed = pendingChats.get(localPath);
                                markFailed(isMeiYin, failed);
                                pendingChats.remove(localPath);
                            }
                        }

                        @Override
                        public void onError(ErrorBean errorBean) {
                            super.onError(errorBean);
                            Chat failed = pendingChats.get(localPath);
                            markFailed(isMeiYin, failed);
                            pendingChats.remove(localPath);
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            Chat failed = pendingChats.get(localPath);
                            markFailed(isMeiYin, failed);
                            pendingChats.remove(localPath);
                        }
                    });
                } else {
                    Chat failed = pendingChats.get(localPath);
                    markFailed(isMeiYin, failed);
                    pendingChats.remove(localPath);
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                Chat failed = pendingChats.get(localPath);
                markFailed(isMeiYin, failed);
                pendingChats.remove(localPath);
                Debug.log(errorBean.getError());
            }

            @Override
            public void onFailure() {
                Chat failed = pendingChats.get(localPath);
                markFailed(isMeiYin, failed);
                pendingChats.remove(localPath);
            }
        });
    }

    /**
     * Submits an entry with an empty remark, the upload key as image and the user's text,
     * authorised by the stored OAuth bean from AuthManager rather than the static oauthBean.
     */
    private static void sendChatMessage(final boolean isMeiYin, final String uploadKey, final String text) {
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.init();
        feedbackInfo.setRemark("");
        feedbackInfo.setImage(uploadKey);
        feedbackInfo.setContent(text);

        new SuggestRequest(AuthManager.getOauthBean(BaseApplication.getApplication())).submit(feedbackInfo, isMeiYin, new ApiCallback<Chat>() {

            @Override
            public void postComplete(int statusCode, Chat result) {
                // The server's Chat is saved tagged with isMeiYin; an insert error is logged and
                // the callback ends without touching either map.
                if (result != null) {
                    try {
                        result.setIsMeiYin(isMeiYin);
                        DBHelper.insertChat(result);
                    } catch (Exception e) {
                        Debug.error(TAG, ">>>>DBUserHelper insert chat error ");
                        Debug.logException(e);
                        return;
                    }
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                super.onError(errorBean);
                // The map key is rebuilt from uploadKey exactly as uploadImage built it. If no
                // entry exists, localPath is null, the lookup gives null and markFailed does
                // nothing.
                String localPath = uploadedUrlToPath.get(BaseRequest.resolveUrl("http://feedbackimg.meitudata.com/" + uploadKey + "!X1"));
                Chat failed = pendingChats.get(localPath);
                markFailed(isMeiYin, failed);
                uploadedUrlToPath.remove(BaseRequest.resolveUrl("http://feedbackimg.meitudata.com/" + uploadKey + "!X1"));
                pendingChats.remove(localPath);
            }

            @Override
            public void onComplete(int statusCode, Chat result) {
                if (result != null) {
                    // The local path is found through the server's content, so the chat is updated
                    // only when that content equals a URL stored in uploadedUrlToPath; otherwise
                    // localChat is null and both maps keep their entries.
                    String remoteUrl = result.getContent();
                    String localPath = uploadedUrlToPath.get(remoteUrl);
                    Chat localChat = pendingChats.get(localPath);
                    if (localChat != null) {
                        // A null server id becomes 0; the local Chat takes the remote URL as
                        // content, the server time, state 2 and a cleared fail flag.
                        localChat.setId(NullDefaults.floatOrDefault(result.getId(), 0));
                        localChat.setContent(remoteUrl);
                        localChat.setTime(result.getTime());
                        localChat.setChatFail(false);
                        localChat.setUploadState(2);

                        // Both map entries and the saved sending record are dropped before the
                        // post, and the local image file is deleted only after it.
                        uploadedUrlToPath.remove(remoteUrl);
                        pendingChats.remove(localPath);
                        DBHelper.deleteChatFiled(localPath);

                        EventBus.getDefault().post(localChat);
                        Debug.info("Test", "upload feedback over, delete imgLocal:" + localPath);
                        DirectoryUtils.deleteFile(localPath);
                    }
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                String localPath = uploadedUrlToPath.get(BaseRequest.resolveUrl("http://feedbackimg.meitudata.com/" + uploadKey + "!X1"));
                Chat failed = pendingChats.get(localPath);
                markFailed(isMeiYin, failed);
                uploadedUrlToPath.remove(BaseRequest.resolveUrl("http://feedbackimg.meitudata.com/" + uploadKey + "!X1"));
                pendingChats.remove(localPath);
            }
        });
    }
}
