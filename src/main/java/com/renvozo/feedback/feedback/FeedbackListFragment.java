/*
 * Drives a two-sided feedback chat list with pull-to-refresh paging. Rows come from a local
 * database, from server fetches and from queued image uploads, and all of them are merged into the
 * shared chatList in ascending id order. Network callbacks post numbered messages to a main-looper
 * handler, and the handler applies the results to the list widget. Row 0 of the adapter is always
 * a generated welcome chat, so every adapter position is one more than its chatList index.
 * Subclasses supply the side flag, the welcome text, the default reply and the loading indicator.
 */
package com.renvozo.feedback.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.feedback.network.ListCallback;
import com.renvozo.feedback.network.ListDataAdapter;
import com.renvozo.feedback.network.RefreshHandler;
import com.renvozo.feedback.network.SuggestRequest;
import com.renvozo.feedback.feedback.util.ChatUploader;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.feedback.feedback.util.NullDefaults;
import com.renvozo.feedback.feedback.util.StringEscapes;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.feedback.util.RequestThrottle;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.uxkit.widget.CircleImageView;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.mtxx.ExternalPushNotifier;
import com.renvozo.pushagent.getui.mtxx.UserManager;
import com.renvozo.pushagent.getui.oauth.AuthManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses must be hosted by FeedbackActivity for input, resend and image viewing to work; with
 * any other host those calls return early, and fetchNewestReplies casts without checking.
 */
public abstract class FeedbackListFragment extends Fragment implements LargeImageFragment.BackPressListener {
    private static final String TAG = FeedbackListFragment.class.getName();
    /**
     * Backing list shared by the fragment and ChatAdapter. It is kept sorted by id ascending, with
     * local rows that have id 0 (unsent images, default replies) appended after the server rows.
     */
    protected ChatAdapter adapter;
    protected List<Chat> chatList = new ArrayList<>();
    /**
     * Built on the main looper, so handleMessage and every list change made from it run on the UI
     * thread, whichever thread posts the message.
     */
    RefreshHandler handler;
    /**
     * 键盘
     */
    private InputMethodManager inputMethodManager = null;
    private PullToRefreshListView listView;
    private View inputArea;
    /**
     * True until the first server page is applied. While true, the next message 1 replaces the
     * list instead of prepending an older page.
     */
    private boolean initialLoad = true;
    /**
     * Cached prompt shown when a resend is tried with an empty brief field. It is cleared when
     * confirmed so that it is rebuilt next time.
     */
    private CommonDialog loadingDialog;
    /**
     * Raw Comparator whose compare(Object, Object) casts and delegates to the typed overload, so
     * both overloads must stay in sync.
     */
    @SuppressWarnings("rawtypes")
    Comparator<Chat> chatComparator;
    private OnScrollListener scrollListener;

    public FeedbackListFragment() {
        // Message codes handled here: 1 carries a chat list to show, 7 ends the pull animation, 23
        // carries a Boolean for pull mode. Code 10, which is sent elsewhere, has no case here, so
        // any effect it has comes from super.handleMessage.
        handler = new RefreshHandler<Chat>(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Stops the refresh spinner before the list swap, so the header does not stay
                    // visible after new rows arrive.
                    case 1:
                        if (listView != null && listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<Chat> chats = (ArrayList<Chat>) msg.obj;
                        if (adapter != null) {
                            // msg.obj may be null when the server returned no list. setChats then
                            // only clears the list if this is the first load.
                            adapter.setChats(chats, initialLoad);
                        }
                        if (initialLoad) {
                            initialLoad = false;
                        }
                        break;
                    // Sent on success, error, finish and when there is no network, so the pull
                    // header is always released.
                    case 7:
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        break;
                    // True enables pulling from the top to load older chats, false disables it. A
                    // null payload is ignored.
                    case 23:
                        Boolean mode = (Boolean) msg.obj;
                        if (mode != null) {
                            updateRefreshMode(mode);
                        }
                        break;
                }
            }
        };
        // Switches transcript mode by scroll position. When the list comes to rest on its last
        // row, new rows keep it pinned to the bottom; otherwise the user's place is kept.
        scrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view,
                    int scrollState) {
                // Only the idle state is checked, so transcript mode changes once per settled
                // scroll and not on every frame.
                switch (scrollState) {
                    // 当不滚动时
                    case OnScrollListener.SCROLL_STATE_IDLE:

                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            Debug.info(TAG, "to the end");
                            setScrollToBottom(true);

                        } else {
                            setScrollToBottom(false);
                            Debug.info(TAG, "un end");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        };
        // Orders chats by id ascending. For example, ids 12.0 and 9.0 give a - b = 3.0, so the
        // result is 1 and 9.0 sorts first.
        chatComparator = new Comparator() {

            public int compare(Chat one, Chat another) {
                if (one != null && another != null && one.getId() != null
                        && another.getId() != null) {
                    float a = one.getId();
                    float b = another.getId();
                    if ((a - b) > 0) {
                        return 1;
                    } else if ((a - b) < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
                // A null chat or a null id compares equal to anything, so such rows keep their
                // relative place under the stable Collections.sort.
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((Chat) o1, (Chat) o2);
            }
        };
    }

    private void initViews(View view) {
        inputArea = view.findViewById(R.id.rl_bottom);
        // Tapping the input area hides the soft keyboard tied to the activity's content field. The
        // tap only acts on ACTION_DOWN.
        inputArea.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = getSafeActivity();
                if (activity == null || !(activity instanceof FeedbackActivity)) {
                    return false;
                }
                if (event != null
                        && event.getAction() == MotionEvent.ACTION_DOWN
                        && inputMethodManager != null
                        && ((FeedbackActivity) activity).contentEdit != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            ((FeedbackActivity) activity).contentEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch unconsumed, so child views of the input area
                // still get their clicks.
                return false;
            }
        });
        listView = (PullToRefreshListView) view
                .findViewById(R.id.mtfb_lv_contents);
        listView.setOnScrollListener(scrollListener);
        listView.hideFooterView();
        // A pull either fails fast offline or fetches a page. Whether it reloads or loads older
        // rows depends on initialLoad.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline, the spinner is released through message 7 and pulling stays enabled, so
                // the user can retry once connected.
                if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                    handler.obtainMessage(7)
                            .sendToTarget();
                    updateRefreshMode(true);
                    showNetworkError();
                    return;
                }
                // After the first page has been applied, initialLoad is false, so later pulls load
                // the page older than the first shown chat.
                loadChats(initialLoad);
            }
        });
        // The list starts pinned to the bottom. Pulling is disabled until a server response sends
        // message 23.
        setScrollToBottom(true);
        updateRefreshMode(false);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // The handler needs the list widget for its own refresh handling, so this must run after
        // listView is assigned.
        handler.setListView(listView);

    }

    /**
     * 更新刷新模式
     */
    private void updateRefreshMode(Boolean enable) {
        // A null argument is treated as false and disables pulling.
        if (enable != null && enable) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Opens the tapped image chat full screen through the host activity. Nothing happens when the
     * host is gone or is not FeedbackActivity.
     */
    private void openChat(Chat chat) {
        Activity activity = getSafeActivity();
        if (activity == null || !(activity instanceof FeedbackActivity)) {
            return;
        }
        ((FeedbackActivity) activity).showLargeImage(chat);
    }

    /**
     * Called with false once a reload has found updates and when newest replies are fetched. The
     * meaning of true is left to subclasses.
     */
    public abstract void setLoading(boolean doLoad);

    /**
     * With reload true, the newest page is requested with id -1, stored locally, and unsent
     * uploads are appended after it. With reload false, the page before the first shown chat is
     * requested and prepended by message 1.
     */
    private void loadChats(boolean reload) {
        float fromChatId = -1;
        // The first chatList entry is the oldest server chat because the list is sorted ascending.
        // If it has a null id, or the list is empty, 0 is sent.
        if (adapter != null && !reload) {
            fromChatId = adapter.getFirstChatId();
        }
        // Lets the shared handler know whether this fetch replaces or extends the list.
        handler.setRefreshing(reload);
        SuggestRequest request = new SuggestRequest(
                AuthManager.getOauthBean(BaseApplication.getApplication()));
        request.fetchChats(fromChatId, isMeiYin(),
                new ListCallback<Chat>(handler) {
                    @Override
                    public void onSuccess(int code, ArrayList<Chat> chats) {

                        if (chats != null) {
                            // A short page means no older chats remain. For example, if
                            // PRELOAD_GAP were 5, a page of 14 chats (below 15) would disable
                            // further pulls and a page of 15 would keep them enabled.
                            if (chats.size() < 20
                                    - ListCallback.PRELOAD_GAP) {
                                handler.obtainMessage(
                                        23,
                                        false).sendToTarget();
                            } else {
                                handler.obtainMessage(
                                        23,
                                        true).sendToTarget();
                            }
                            // Only a full reload stamps the user id and side flag on each chat and
                            // saves the page, so older pages fetched by pulling are not stored.
                            if (reload) {
                                for (Chat chat : chats) {
                                    chat.setUid(UserManager
                                            .getUid(BaseApplication
                                                    .getApplication()));
                                    chat.setIsMeiYin(isMeiYin());
                                }
                                try {
                                    DBHelper.insertChat(chats,
                                            UserManager
                                                    .getUid(BaseApplication
                                                            .getApplication()),
                                            isMeiYin());
                                } catch (Exception e) {
                                    Debug.warn(
                                            TAG,
                                            ">>>DBUserHelper add chat list error");
                                    Debug.printStackTrace(e);
                                }
                                // When the settings report an update, the pending feedback push
                                // notification is cancelled and the loading indicator is turned
                                // off.
                                if (FeedbackSettings.hasAnyUpdate()) {
                                    ExternalPushNotifier
                                            .getInstance()
                                            .cancelNotification(
                                                    ExternalPushNotifier.PushType.OPEN_FEEDBACK
                                                            .getValue());
                                    setLoading(false);
                                }
                            }

                            // Sorted before unsent rows are appended, so the id-0 local image rows
                            // stay at the end and are not moved to the front.
                            Collections.sort(chats, chatComparator);
                            if (reload) {
                                List<Chat> unsent = getUnsentChats();
                                if (unsent != null && unsent.size() > 0) {
                                    chats.addAll(unsent);
                                }
                            }
                        }
                        // Posted even when chats is null, so the handler still runs its spinner
                        // and first-load logic.
                        handler.obtainMessage(1, chats)
                                .sendToTarget();
                    }

                    @Override
                    public void onError(ErrorBean error) {
                        // Errors release the spinner, and on a reload they re-enable pulling so
                        // the user can retry.
                        super.onError(error);
                        handler.obtainMessage(7)
                                .sendToTarget();
                        if (reload) {
                            handler.obtainMessage(
                                    23, true)
                                    .sendToTarget();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Sends the same spinner release and, on reload, the same pull enable as
                        // onError.
                        super.onFinish();
                        handler.obtainMessage(7)
                                .sendToTarget();
                        if (reload) {
                            handler.obtainMessage(
                                    23, true)
                                    .sendToTarget();
                        }
                    }
                });
    }

    private void showNetworkError() {
        // Only the CameraPageFragment subclass shows the offline toast; other subclasses only stop
        // the spinner.
        if (this instanceof CameraPageFragment) {
            ToastUtil.show(BaseApplication.getApplication(), getString(R.string.feedback_net_error));
        }
    }

    /**
     * Shows cached chats at once, before any server reply. The newest 20 rows are shown, followed
     * by unsent uploads. Any failure is printed and leaves the list as it was.
     */
    private void loadLocalData() {
        try {

            List<Chat> chats = DBHelper.getAllChats(UserManager.getUid(BaseApplication.getApplication()), isMeiYin());
            Debug.print(TAG + " ### getLocalData size: ###, " + chats.size());
            // When the database holds no chats, the method returns before unsent uploads are
            // added, so they are not shown from this path.
            if (chats.size() <= 0) {
                return;
            }

            Collections.sort(chats, chatComparator);
            // Keeps the last 20 of the ascending list. For example, 35 stored chats give
            // subList(15, 35), which holds ids from the 16th oldest to the newest.
            if (chats.size() >= 20) {
                chats = chats.subList(chats.size() - 20, chats.size());
            }
            // Add Unsent chats
            List<Chat> unsent = getUnsentChats();
            if (unsent != null && unsent.size() > 0) {
                chats.addAll(unsent);
            }
            if (adapter == null) {
                return;
            }
            // Replaces chatList outright. After that, scrollToLatest redraws the list pinned to
            // the bottom after a short delay.
            adapter.setChats(chats, true);
            scrollToLatest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one image chat per queued upload record, with role 0, hasimg 1 and id 0. The record's
     * image path becomes the content, so later lookups by content can find the row again.
     */
    private List<Chat> getUnsentChats() {
        List<Chat> unsent = new ArrayList<>();
        List<ChatFiled> allChatFiled = DBHelper.getAllChatFiled(UserManager.getUid(BaseApplication.getApplication()), isMeiYin());
        if (allChatFiled != null) {
            Debug.debug(TAG, "## CHAT FILED SIZE: " + allChatFiled.size());
        }
        if (allChatFiled != null && allChatFiled.size() > 0) {
            for (ChatFiled filed : allChatFiled) {
                Chat chat = new Chat();
                chat.setRole(0);
                chat.setHasimg(1);
                chat.setId(0F);
                chat.setIsMeiYin(isMeiYin());
                chat.setContent(filed.getImagePath());
                // A missing state counts as 0. Only state 1 is shown as not failed; 0 and every
                // other value get the failed mark and the resend button.
                int uploadState = NullDefaults.intOrDefault(filed.getUploadState(), 0);
                chat.setUploadState(uploadState);
                if (uploadState == 1) {
                    chat.setChatFail(false);
                } else {
                    chat.setChatFail(true);
                }
                unsent.add(chat);
            }
        }
        return unsent;
    }

    /**
     * Only the brief field is checked, after trimming. Input of only spaces counts as empty, and a
     * missing or non-feedback host returns false.
     */
    private boolean isInputEmpty() {
        Activity activity = getSafeActivity();
        if (activity == null || !(activity instanceof FeedbackActivity)) {
            return false;
        }
        if (TextUtils.isEmpty(((FeedbackActivity) activity).briefEdit
                .getText().toString().trim())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the local auto-reply row that follows each sent message. Its empty time hides the
     * timestamp, and id 0 keeps it out of getLastChatId.
     */
    private Chat createOutgoingChat() {
        Chat chat = new Chat();
        chat.setContent(getDefaultReply());
        chat.setRole(1);
        chat.setId(0F);
        chat.setTime("");
        chat.setHasimg(0);
        return chat;
    }

    /**
     * For example, ids [3, 7, 0, 0] return 7, and [0, 0] return -1.
     */
    protected float getLastChatId(List<Chat> chats) {
        float id = 0;
        Float lastRealId = null;
        // The scan runs from the newest end down to index 0; chats with id 0 are
        // local placeholders and are skipped. It returns -1 when no chat has a real id.
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat chat = chats.get(i);
            // Every chat must have a non-null id here, because the comparison unboxes the Float.
            if (chat.getId() != 0) {
                lastRealId = chat.getId();
                break;
            }
        }
        if (lastRealId != null) {
            id = lastRealId;
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Finds the newest chat whose content equals the given text and returns it. When isChatFail is
     * false and a match exists, a default reply row is inserted right after it. For example, a
     * match at index 2 in a list of 5 puts the reply at index 3.
     */
    protected Chat findChatByContent(String content, boolean isChatFail) {
        Chat result = null;
        int position = -1;
        if (chatList != null && !TextUtils.isEmpty(content)) {
            // The scan runs from the end, so a repeated text matches its latest copy.
            for (int i = chatList.size() - 1; i >= 0; i--) {
                Chat chat = chatList.get(i);
                if (content.equals(chat.getContent())) {
                    result = chat;
                    position = i;
                    break;
                }
            }
        }
        // Once a match is found, position is always a valid index, so the insert position is at
        // most size and add stays in range.
        if (!isChatFail && position >= 0 && position <= chatList.size() - 1) {
            Chat outgoing = createOutgoingChat();
            chatList.add(position + 1, outgoing);
        }
        return result;
    }

    /**
     * Applies upload progress to the list. State 1 appends the chat. State 2 updates the matching
     * row by content as failed or sent. Any other state is ignored.
     */
    public void updateChat(final Chat chat) {

        // A null state is read as 0 and falls through both branches.
        int chatState = NullDefaults.intOrDefault(chat.getUploadState(), 0);

        // Appended on the UI thread because adapter changes must happen on the thread that draws
        // the list.
        if (chatState == 1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.addChat(chat);
                }
            });

        } else if (chatState == 2) {
            // When the upload failed, the matching row gets the failed flag and state 2. The toast
            // and redraw are posted to the UI thread.
            boolean isChatFail = NullDefaults.boolOrDefault(chat.getChatFail(), false);
            if (isChatFail) {
                Chat existedChat = findChatByContent(chat.getContent(), isChatFail);
                if (existedChat != null && chat != existedChat) {
                    existedChat.setChatFail(true);
                    existedChat.setUploadState(2);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(BaseApplication.getApplication(), getString(R.string.feedback_net_error));
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                // When the upload succeeded, the matching row takes the server's time and id (a
                // null id becomes 0). findChatByContent has already inserted the default reply
                // after that row.
                Chat existedChat = findChatByContent(chat.getContent(), isChatFail);
                if (existedChat != null && chat != existedChat) {
                    existedChat.setChatFail(false);
                    existedChat.setUploadState(2);
                    existedChat.setIsMeiYin(isMeiYin());
                    existedChat.setContent(chat.getContent());
                    existedChat.setTime(chat.getTime());
                    existedChat.setId(NullDefaults.floatOrDefault(chat.getId(), 0F));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Drops the runnable silently when the host activity is missing, finishing or destroyed.
     */
    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getSafeActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Decides which side's chats are read, stored and fetched. It is passed to every database and
     * network call so the two lists never mix.
     */
    public abstract boolean isMeiYin();

    protected abstract String getWelcomeContent();

    /**
     * Appends without adding a default reply or storing to the database, unlike sendChat.
     */
    public void addChatItem(Chat chat) {
        if (adapter != null) {
            adapter.addChat(chat);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the list can take the freed space.
     */
    protected void setInputAreaVisible(boolean visible) {
        if (inputArea != null) {
            if (!visible) {
                inputArea.setVisibility(View.GONE);
                return;
            }
            inputArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取默认回复
     */
    protected abstract String getDefaultReply();

    /**
     * Shows the chat and a default reply at once, then stores the chat. A database failure is
     * logged and leaves both rows shown.
     */
    public void sendChat(Chat chat) {
        if (chat != null && adapter != null) {
            adapter.addChat(chat);
            adapter.addChat(createOutgoingChat());
            // These fields are set after addChat on the same object, so the shown row and the
            // stored row match.
            chat.setIsMeiYin(isMeiYin());
            chat.setUid(UserManager.getUid(BaseApplication.getApplication()));
            try {
                DBHelper.insertChat(chat);
            } catch (Exception e) {
                Debug.error(TAG, ">>>>DBUserHelper insert chat error ");
                Debug.printStackTrace(e);
            }
        }
    }

    /**
     * ALWAYS_SCROLL jumps to the end on every data change; NORMAL only follows when the last row
     * is already visible.
     */
    protected void setScrollToBottom(boolean isScrollBottom) {
        if (listView != null) {
            if (!isScrollBottom) {
                ListView actualListView = listView.getRefreshableView();
                actualListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            } else {
                ListView actualListView = listView.getRefreshableView();
                actualListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    /**
     * Fetches the newest page with id -1. onSuccess only stores it; onNewestSuccess appends the
     * support side's new replies to the shown list.
     */
    public void fetchNewestReplies() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        setLoading(false);
        SuggestRequest request = new SuggestRequest(
                AuthManager.getOauthBean(BaseApplication.getApplication()));
        // The unchecked cast needs the host to be FeedbackActivity.
        request.fetchChats(-1, isMeiYin(),
                new ListCallback<Chat>(handler, ((FeedbackActivity) activity).getSupportFragmentManager()) {
                    @Override
                    public void onSuccess(int code, ArrayList<Chat> chats) {
                        // Stores the page without touching the shown list; the side flag is
                        // stamped first so the rows are saved under this side.
                        if (chats != null) {
                            try {
                                for (Chat chat : chats) {
                                    chat.setIsMeiYin(isMeiYin());
                                }
                                DBHelper.insertChat(chats, UserManager.getUid(BaseApplication.getApplication()), isMeiYin());
                            } catch (Exception e) {
                                Debug.logThrowable(e);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorBean error) {
                        super.onError(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onNewestSuccess(int code, ArrayList<Chat> chats) {
                        if (chats != null) {
                            try {
                                Collections.sort(chats, chatComparator);
                                // The highest real id already shown, or -1 when the list has none,
                                // so that every fetched id counts as new.
                                float existLastChatId = getLastChatId(chatList);
                                int len = chats.size() - 1;
                                // Replies are walked from newest to oldest and stop at the user's
                                // own message or at one already shown, so only the support side's
                                // new replies are appended.
                                int start = len + 1;
                                // For example, sorted ids [10 (role 0), 11, 12] with
                                // existLastChatId 10 give start 1, so 11 and 12 are appended. If
                                // the newest chat stops the walk, start stays len + 1 and nothing
                                // is added.
                                for (int i = len; i >= 0; i--) {
                                    Chat chat = chats.get(i);
                                    // 遇到用户自己的消息或本地已有的消息时停止
                                    if ((chat.getRole() != null
                                            && chat.getRole() == 0)
                                            || (chat.getId() != null && chat
                                            .getId() <= existLastChatId)) {
                                        break;
                                    }
                                    start = i;
                                }
                                // The new replies are appended oldest first.
                                for (int i = start; i <= len; i++) {
                                    adapter.addChat(chats.get(i));
                                }
                                // Scrolls after a short delay so the appended rows are laid out
                                // before the list is pinned to the bottom.
                                scrollToLatest();
                            } catch (Exception e) {
                                Debug.warn(
                                        TAG,
                                        ">>>read newest feedback reply error");
                                Debug.printStackTrace(e);
                            }
                        }
                    }
                });
    }

    /**
     * Sets initialLoad to true, so the next list delivered through message 1 replaces the current
     * rows instead of being prepended.
     */
    public void refreshChats() {
        initialLoad = true;
        scrollToLatest();
        handler.obtainMessage(10, true)
                .sendToTarget();
    }

    /**
     * 滑动到最底部
     */
    protected void scrollToLatest() {
        // The 50 ms delay runs after the current layout pass. listView and adapter must already be
        // set up by initViews.
        listView.postDelayed(new Runnable() {

            public void run() {
                setScrollToBottom(true);
                adapter.notifyDataSetChanged();
            }
        }, 50);
    }

    /**
     * Made fresh on each getView for row 0 and never stored in chatList, so changes to
     * getWelcomeContent show on the next redraw.
     */
    public Chat createWelcomeChat() {
        Chat chat = new Chat();
        chat.setContent(getWelcomeContent());
        chat.setRole(1);
        chat.setTime("");
        chat.setId(0F);
        return chat;
    }

    /**
     * Adapter over chatList with a welcome row at position 0. Positions 1..n map to chatList
     * indexes 0..n-1.
     */
    protected class ChatAdapter extends ListDataAdapter<Chat> {
        /**
         * View types 0 to 3 must stay below TYPE_COUNT, because ListView recycles views by type
         * index.
         */
        private final int TYPE_COUNT = 4;
        private final int TYPE_SELF = 0;
        private final int TYPE_TEXT = 1;
        private final int TYPE_IMAGE = 2;
        private final int TYPE_IMAGE_FAILED = 3;

        /**
         * Gives the paging anchor for older loads: the id of the oldest shown chat, or 0 when the
         * list is empty or that id is null.
         */
        private float getFirstChatId() {
            if (chatList != null && chatList.size() > 0) {
                Chat fist = chatList.get(0);
                Float id = fist.getId();
                if (id != null) {
                    return id;
                }
            }
            return 0;
        }

        /**
         * Prepends a page to the current rows, or replaces them when firstTime is true. It then
         * keeps the rows that were already shown in view.
         */
        private void setChats(List<Chat> chats, boolean firstTime) {
            if (chatList == null) {
                chatList = new ArrayList<Chat>();
            }

            if (firstTime) {
                chatList.clear();
            }

            // For example, rows [20..39] plus a page [0..19] become [0..39], because the old rows
            // are copied aside and re-added after the new page.
            if (chats != null && chats.size() > 0) {
                List<Chat> lateChats = new ArrayList<Chat>();
                lateChats.addAll(chatList);
                chatList.clear();
                chatList.addAll(chats);
                chatList.addAll(lateChats);
            }

            notifyDataSetChanged();
            // A zero-distance smooth scroll stops any fling in progress, so the setSelection below
            // is not overridden.
            ListView actualListView = listView.getRefreshableView();
            actualListView.smoothScrollBy(0, 0);
            if (chats != null) {
                try {
                    // The offset of one accounts for the welcome row. For example, with 20 new
                    // chats, position 21 is the first row that was shown before.
                    actualListView.setSelection(chats.size() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Appends at the end, which is where the newest rows belong in the ascending list.
         */
        protected void addChat(Chat chat) {
            if (chatList == null) {
                chatList = new ArrayList<>();
            }
            chatList.add(chat);
            notifyDataSetChanged();
        }

        /**
         * Left empty because rows are managed through chatList and not through the base adapter's
         * data.
         */
        @Override
        public void setData(ArrayList<Chat> responseList) {

        }

        @Override
        public int getCount() {
            // One extra row for the welcome chat. If chatList is null, the count is 0 and even the
            // welcome row is hidden.
            if (chatList == null) {
                return 0;
            }
            return chatList.size() + 1;
        }

        @Override
        public Object getItem(int pos) {
            // Position 0 would give index -1 and throw, so callers must only ask for positions of
            // 1 or more.
            return chatList.get(pos - 1);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Chooses the layout for a row. Row 0 and role 1 use the self layout. An image with
            // hasimg 1 that failed and whose local file is gone uses the failed layout. Other
            // images use the image layout, and everything else is text.
            if (position == 0) {
                return TYPE_SELF;
            }
            Chat item = chatList.get(position - 1);
            int role = NullDefaults.intOrZero(item.getRole());
            if (role == 1) {
                return TYPE_SELF;
            }

            int hasImg = NullDefaults.intOrDefault(
                    ((Chat) getItem(position)).getHasimg(), 0);
            if (hasImg == 1) {
                boolean chatFail = NullDefaults.boolOrFalse(item.getChatFail());
                String content = item.getContent();
                // A failed image whose file still exists keeps the normal image layout, so it can
                // be shown and resent.
                if (chatFail && !DirectoryUtils.isFileExist(content)) {
                    return TYPE_IMAGE_FAILED;
                }
                return TYPE_IMAGE;
            } else {
                return TYPE_TEXT;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views always match the type, so the holder fields filled at inflate time
            // fit this row's layout.
            View view = convertView;
            ViewHolder holder;
            final Chat chat;
            if (position == 0) {
                chat = createWelcomeChat();
            } else {
                chat = chatList.get(position - 1);
            }
            int type = getItemViewType(position);
            // Inflated without a parent, so each layout's root layout params are not applied.
            if (view == null) {
                holder = new ViewHolder();
                if (type == TYPE_SELF) {
                    view = LayoutInflater.from(BaseApplication.getApplication()).inflate(
                            R.layout.mtfb_list_item_me, null);
                    holder.timeText = (TextView) view
                            .findViewById(R.id.mtfb_txt_time);
                    holder.contentText = (TextView) view
                            .findViewById(R.id.mtfb_txt_content);
                } else if (type == TYPE_TEXT) {
                    view = LayoutInflater.from(BaseApplication.getApplication()).inflate(
                            R.layout.mtfb_list_item_others, null);
                    holder.timeText = (TextView) view
                            .findViewById(R.id.mtfb_txt_time);
                    holder.contentText = (TextView) view
                            .findViewById(R.id.mtfb_txt_content);
                    holder.resendButton = (ImageButton) view
                            .findViewById(R.id.mtfb_imgbtn_resend);
                } else if (type == TYPE_IMAGE_FAILED) {
                    // This layout gets an empty holder; the row below returns before any holder
                    // field is used.
                    view = LayoutInflater.from(BaseApplication.getApplication()).inflate(
                            R.layout.mtfb_list_item_image_failed, null);
                } else {
                    // Images reuse the others layout. The loading layout is shown and the text
                    // view is hidden, so only the picture appears.
                    view = LayoutInflater.from(BaseApplication.getApplication()).inflate(
                            R.layout.mtfb_list_item_others, null);
                    holder.timeText = (TextView) view
                            .findViewById(R.id.mtfb_txt_time);
                    holder.contentText = (TextView) view
                            .findViewById(R.id.mtfb_txt_content);
                    holder.resendButton = (ImageButton) view
                            .findViewById(R.id.mtfb_imgbtn_resend);
                    holder.avatarView = (CircleImageView) view
                            .findViewById(R.id.mtfb_img_avatar);
                    holder.avatarView
                            .setForFeedback(DensityUtils.dip2px(11.0F));

                    holder.loadingLayout = (RelativeLayout) view.findViewById(R.id.mtfb_loading_layout);
                    holder.failLayout = (RelativeLayout) view.findViewById(R.id.mtfb_failed_layout);
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Binding a row whose image file is gone also deletes its queued upload record by
            // path, so it is not offered again.
            if (type == TYPE_IMAGE_FAILED) {
                DBHelper.deleteChatFiled(chat.getContent());
                return view;
            }
            // Empty times, used by welcome and default replies, hide the label. Otherwise the
            // format gets shorter for recent times: time only for today, month and day for this
            // year, full date for older times.
            if (TextUtils.isEmpty(chat.getTime())) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                if (TimeFormatter.isToday(chat.getTime())) {
                    holder.timeText.setText(TimeFormatter
                            .formatTime(chat.getTime()));
                } else if (TimeFormatter.isThisYear(chat.getTime())) {
                    holder.timeText.setText(TimeFormatter
                            .formatMonthDayTime(chat.getTime()));
                } else {
                    holder.timeText.setText(TimeFormatter
                            .formatDateTime(chat.getTime()));
                }
            }
            // Only the text and image layouts have a resend button; self rows skip this block.
            if (holder.resendButton != null) {
                // INVISIBLE rather than GONE keeps the row's width the same whether or not it
                // failed.
                if (chat.getChatFail() != null && chat.getChatFail()) {
                    holder.resendButton.setVisibility(View.VISIBLE);
                } else {
                    holder.resendButton.setVisibility(View.INVISIBLE);
                }
                final String content = chat.getContent();
                final int hasImg = NullDefaults.intOrDefault(chat.getHasimg(), 0);
                holder.resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that come within 300 ms of the last one are ignored.
                        if (RequestThrottle.isTooSoon(300)) {
                            return;
                        }
                        Activity activity = getSafeActivity();
                        if (activity == null) {
                            return;
                        }
                        new CommonDialog.CommonDialogBuilder(activity)
                                .setMessage(R.string.mtfb_feedback_resend)
                                .setNegativeButton(R.string.feedback_cancel, null)
                                .setPositiveButton(R.string.mtfb_feedback_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Activity curActivity = getSafeActivity();
                                                if (curActivity == null
                                                        || !(curActivity instanceof FeedbackActivity)) {
                                                    return;
                                                }
                                                // A resend needs the brief field filled; otherwise
                                                // the tip dialog focuses that field and the resend
                                                // stops.
                                                if (isInputEmpty()) {
                                                    if (loadingDialog == null) {
                                                        loadingDialog = new CommonDialog.CommonDialogBuilder(curActivity)
                                                                .setMessage(getString(R.string.mtfb_feedback_experience_tip))
                                                                .setPositiveButton(getString(R.string.confirm),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                loadingDialog.dismiss();
                                                                                loadingDialog = null;
                                                                                Activity activity = getSafeActivity();
                                                                                if (activity != null && activity instanceof FeedbackActivity) {
                                                                                    ((FeedbackActivity) activity).briefEdit.requestFocus();
                                                                                }
                                                                            }
                                                                        })
                                                                .create(1);
                                                    }
                                                    loadingDialog.show();
                                                    return;
                                                }
                                                // The old row is removed before sending again, so
                                                // the resend adds a fresh row instead of a
                                                // duplicate.
                                                chatList.remove(chat);
                                                // An image whose file no longer exists cannot be
                                                // resent, so only its queued record is removed.
                                                if (hasImg == 1) {
                                                    if (!DirectoryUtils.isFileExist(content)) {
                                                        DBHelper.deleteChatFiled(content);
                                                    } else {
                                                        ((FeedbackActivity) curActivity).sendImageMessage(content);
                                                    }
                                                } else {
                                                    ((FeedbackActivity) curActivity).sendFeedback(content, FeedbackSettings.getContactWay());
                                                }
                                                // Pins the list to the bottom and redraws it so the
                                                // removed row disappears.
                                                ListView actualListView = listView.getRefreshableView();
                                                actualListView.smoothScrollBy(0, 0);
                                                setScrollToBottom(true);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                )
                                .create(1)
                                .show();
                    }
                });
            }
            // Tapping the picture opens it full size through openChat.
            if (type == TYPE_IMAGE) {
                if (holder.avatarView != null) {
                    holder.avatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChat(chat);
                        }
                    });
                }
                boolean chatFail = NullDefaults.boolOrDefault(chat.getChatFail(), false);
                // A missing state defaults to 2 here, unlike the 0 used in getUnsentChats, so a
                // row without a state is drawn as finished.
                int uploadState = NullDefaults.intOrDefault(chat.getUploadState(), 2);
                // State 1 shows the fail layout and loads the local path with the disk cache off.
                // All three branches scale the picture to 640 by 640 and use the same placeholder.
                if (uploadState == 1) {
                    if (holder.failLayout != null) {
                        holder.failLayout.setVisibility(View.VISIBLE);
                    }
                    String path = chat.getContent();
                    Debug.info("Test", "展示【正在发送中】的图片路径： " + path);
                    GlideHelper.withRetriever(getContext())
                            .load(path)
                            .apply(new RequestOptions().placeholder(R.drawable.mtfb_pic)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.mtfb_pic)
                            .override(640, 640))
                            .into(holder.avatarView);
                } else if (!chatFail) {
                    // A row that has not failed loads with Glide's default disk cache.
                    if (holder.failLayout != null) {
                        holder.failLayout.setVisibility(View.GONE);
                    }
                    String path = chat.getContent();
                    Debug.info("Test", "展示的图片路径： " + path);

                    GlideHelper.withRetriever(getContext())
                            .load(path)
                            .apply(new RequestOptions().placeholder(R.drawable.mtfb_pic)
                            .error(R.drawable.mtfb_pic)
                            .override(640, 640))
                            .into(holder.avatarView);
                } else {
                    // A failed row hides the fail layout and loads with the disk cache off.
                    if (holder.failLayout != null) {
                        holder.failLayout.setVisibility(View.GONE);
                    }
                    String path = chat.getContent();
                    Debug.info("Test", "展示的图片路径： " + path);
                    GlideHelper.withRetriever(getContext())
                            .load(path)
                            .apply(new RequestOptions().placeholder(R.drawable.mtfb_pic)
                            .error(R.drawable.mtfb_pic)
                            .override(640, 640)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(holder.avatarView);

                }
            } else {
                // Text is shown after unicode escapes in the stored content are turned back into
                // characters.
                holder.contentText.setText(StringEscapes.unescapeUnicode(chat.getContent()));
            }
            return view;
        }

        /**
         * Which fields are set depends on the view type: self rows fill only the time and content
         * views, and image rows fill all six.
         */
        class ViewHolder {
            TextView timeText;
            TextView contentText;
            ImageButton resendButton;
            CircleImageView avatarView;
            RelativeLayout loadingLayout;
            RelativeLayout failLayout;
        }
    }

    /**
     * 刷新
     */
    public void refreshList() {
        // Does nothing before initViews has created the list. After that it stops any fling, pins
        // the list to the bottom and redraws it.
        if (listView == null) {
            return;
        }
        ListView actualListView = listView.getRefreshableView();
        actualListView.smoothScrollBy(0, 0);
        setScrollToBottom(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a detached, finishing or destroyed host, so callbacks that arrive late can
     * return without touching a dead activity.
     */
    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // isDestroyed only exists from API 17, so older devices rely on the isFinishing check
        // alone.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be attached here, because getActivity is used without a null check to
        // get the input method service.
        View view = inflater.inflate(R.layout.mtfb_fragment_chat_list, null, false);
        Activity activity = getActivity();
        // Queued uploads for this side are restarted before the list is built, so their progress
        // goes through updateChat.
        ChatUploader.resumeSending(isMeiYin());
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Must run before loadLocalData, which needs the adapter and the list widget.
        initViews(view);
        initialLoad = true;
        // Cached rows are shown at once, and initialLoad stays true so the first server page
        // replaces them.
        loadLocalData();
        // Sends code 10 with true, the same message that refreshChats sends.
        handler.obtainMessage(10, true)
                .sendToTarget();
        return view;
    }

    @Override
    public void onResume() {
        // Redraws on return so row states changed while the fragment was paused, such as upload
        // results, become visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * When the full-size image reports a back press, the top back-stack entry of the host's
     * fragment manager is popped.
     */
    @Override
    public void onPhotoClicked() {
        Activity activity = getSafeActivity();
        if (activity == null || !(activity instanceof FeedbackActivity)) {
            return;
        }
        ((FeedbackActivity) activity).getSupportFragmentManager().popBackStack();
    }
}
