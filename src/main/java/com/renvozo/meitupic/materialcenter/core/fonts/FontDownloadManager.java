/*
 * Manages font downloads for a list of FontInfo entries, held as shared state in a process-wide
 * singleton that addresses each font by its position in that list. The list comes from
 * FontDownloadManager2, either on the calling thread in getFontList or on a background executor in
 * loadFontListAsync, and setFontList announces it with a ListLoadedEvent on EventBus. A download
 * request goes through downloadFontWithNetworkCheck, which checks connectivity and, off Wi-Fi,
 * asks for confirmation before downloadFontInternal fetches the zip and thumbnail through
 * HttpManager. Callbacks update the FontInfo state and progress in place and post ProgressEvent or
 * DownloadStateEvent so the UI can redraw. Two SparseArrays of live requests let pause and resume
 * find those requests by position.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvozo.analytics.EventLogger;
import com.renvozo.common.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.materialcenter.core.common.StatisticsKeys;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;

public class FontDownloadManager {
    /**
     * Fixed once at class load from the application's external files directory; every thumbnail,
     * temporary zip and renamed zip path below is built by appending to it.
     */
    public static final String FONT_DIR = getExternalDir(BaseApplication.getApplication()) + "/material/assets/fonts/";
    private static final String TAG = FontDownloadManager.class.getSimpleName();
    private static FontDownloadManager instance;
    /**
     * Optional tip used by downloadFontWithNetworkCheck for the no-network message; when null, the
     * plain toast is used instead.
     */
    protected AnimatedTextTip toastCallback;
    /**
     * Read from HTTP callback threads, hence volatile. While it is false, progress updates are
     * dropped and errors leave the font's state and progress untouched, but a finishing download
     * still unzips and posts its result.
     */
    private volatile boolean downloadEnabled = true;
    /**
     * Every position argument indexes this list, so it must be set through setFontList,
     * getFontList or loadFontListAsync before any download, pause or lookup, since those methods
     * dereference it.
     */
    private List<FontInfo> fontList = null;
    /**
     * Live font requests keyed by list position: added in onStart and removed only in onFinish, so
     * pauseAll(false) keeps them and resumeAllDownloads can restart exactly those positions.
     */
    private SparseArray<HttpRequest> fontDownloads = new SparseArray<>();
    /**
     * Thumbnail requests keyed the same way, added in onStart and removed on finish, so that
     * pauses can cancel them alongside the font request.
     */
    private SparseArray<HttpRequest> thumbnailDownloads = new SparseArray<>();
    /**
     * Set once the user accepts the non-Wi-Fi dialog; nothing in this class resets it, so later
     * downloads on mobile data skip the prompt.
     */
    private boolean wifiConfirmed = false;
    /**
     * The one dialog shared by the resume flow and the single-download flow. While it is non-null,
     * a second request only re-shows it instead of building another, and its button handlers set
     * it back to null.
     */
    private CommonDialog networkDialog = null;

    /**
     * Builds and shows a dialog with no close button. The negative button is added only for
     * non-empty negativeString; create(1) is used when that text is empty and create(2) when it is
     * not, matching whether the button was added.
     */
    public static CommonDialog createAndShowDialog(Context context, String title, String message, String positiveString, DialogInterface.OnClickListener positiveListener,
                                                   String negativeString, DialogInterface.OnClickListener negativeListener) {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(context);
        builder.setMessage(message).setPositiveButton(positiveString, positiveListener);
        if (!TextUtils.isEmpty(negativeString)) {
            builder.setNegativeButton(negativeString, negativeListener);
        }
        builder.setTitle(title);
        builder.setShowCloseButton(false);
        CommonDialog dialog;
        if (TextUtils.isEmpty(negativeString)) {
            dialog = builder.create(1);
        } else {
            dialog = builder.create(2);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls still share one
     * instance.
     */
    public static FontDownloadManager getInstance() {
        synchronized (FontDownloadManager.class) {
            if (instance == null) {
                instance = new FontDownloadManager();
            }
            return instance;
        }
    }

    /**
     * Returns null only for a null context. When the system gives no external files dir, the path
     * is rebuilt by hand under the external storage root and created with mkdirs, whose result is
     * not checked.
     */
    public static String getExternalDir(Context context) {
        if (null == context) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (null == dir) {
            dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/files/");
            dir.mkdirs();
        }
        return dir != null ? dir.getPath() : null;
    }

    /**
     * Fetches the font's blue thumbnail into FONT_DIR + downloadUrl + "_blue.png", e.g.
     * downloadUrl "abc" gives .../fonts/abc_blue.png. The font's unzipDir field acts as the
     * marker: a non-empty value means a thumbnail path is already stored and nothing is fetched.
     * onFinish stores the path there, and onError resets it to "" so a later call retries.
     */
    private void downloadThumbnail(final int position) {
        final FontInfo font = fontList.get(position);
        final String thumbnailPath = FONT_DIR + font.getDownloadUrl() + "_blue" + ".png";
        String thumbnailUrl = font.getThumbnailBlue();
        if (!font.getUnzipDir().equals("")) {
            return;
        }
        final HttpRequest request = new HttpRequest();
        request.setUrl(thumbnailUrl);
        request.setContext(BaseApplication.getApplication());
        HttpManager.getInstance().enqueueDefault(request, new FileDownloadCallback(thumbnailPath) {
            @Override
            public void onStart(long total, long current) {
                // Registered only once the transfer starts, so a pause issued before this point
                // finds no thumbnail request to cancel.
                thumbnailDownloads.put(position, request);
            }

            @Override
            public void onProgress(long total, long resume, long current) {
            }

            @Override
            public void onError(HttpRequest request, int statusCode, Exception e) {
                font.setUnzipDir("");
            }

            @Override
            public void onFinish(long total, long resume, long current) {
                thumbnailDownloads.remove(position);
                font.setUnzipDir(thumbnailPath);
            }
        });
    }

    // Font state codes: 0 not downloaded, 1 downloaded and unzipped, 2 downloading, 3 paused, 4 unzipping
    private void downloadFontInternal(final int position, boolean showToast) {
        // Calls downloadThumbnail first on every call, whatever the font state, and then acts on
        // the int state code. State 1 only logs. State 4 returns because the unzip in onFinish is
        // already running. Any other code (0, 2 or 3) starts a new request to the same temp path,
        // so a paused font is restarted here rather than through a separate resume call.
        Debug.log(TAG, "进入downloadFontInner逻辑，下载字体");
        final FontInfo font = fontList.get(position);
        downloadThumbnail(position);

        if (font.getDownloadState() == 1) {
            Debug.log(TAG, "字体已下载解压完成，直接返回");
        } else if (font.getDownloadState() == 4) {
            Debug.log(TAG, "字体已下载完成正在解压，直接返回");
            return;
        } else {
            // State 2 and DOWNLOAD_STARTED are set before enqueueing, so the UI shows the font as
            // busy before the first callback arrives.
            font.setDownloadState(2);
            EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.DOWNLOAD_STARTED));
            // Example: with downloadUrl "abc" the zip is written to FONT_DIR + "abc_temp.zip" and
            // renamed to "abc.zip" on finish; the directory is created first so that the callback
            // has somewhere to write.
            final String tempPath = FONT_DIR + font.getDownloadUrl() + "_temp" + ".zip";
            File dir = new File(FONT_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            final HttpRequest request = new HttpRequest();
            request.setUrl(font.getFontUrl());
            request.setContext(BaseApplication.getApplication());
            HttpManager.getInstance().enqueueDefault(request, new FileDownloadCallback(tempPath) {
                @Override
                public void onStart(long total, long current) {
                    // The request is stored only when the transfer starts; until then,
                    // pauseDownload finds no entry for this position.
                    fontDownloads.put(position, request);
                }

                @Override
                public void onProgress(long total, long resume, long current) {
                    // Percent of the whole file: with total 1000, resume 400 and current 300 this
                    // gives (1000 - 400 + 300) / 1000 * 100 = 90. The float cast keeps the
                    // division from truncating to 0.
                    int percent = (int) ((float) (total - resume + current) / total * 100.0F);
                    // Only increases are posted, so repeated or lower callbacks do not move the
                    // bar backwards; the stored progress keeps the last value posted.
                    if (percent > font.getDownloadProgress() && downloadEnabled) {
                        font.setDownloadProgress(percent);
                        EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.DOWNLOAD_PROGRESSING, percent));
                    }
                }

                @Override
                public void onError(HttpRequest request, int statusCode, Exception e) {
                    Debug.log(TAG + " grace_error", statusCode + " " + e.toString());
                    if (downloadEnabled) {

                        // Only a timeout zeroes the stored progress. Other errors keep it, so a
                        // retry posts progress only once it passes the old value.
                        if (e instanceof SocketTimeoutException) {
                            font.setDownloadProgress(0);
                        }
                        // UNDOWNLOADED.ordinal() is 0, the same as the not-downloaded int code;
                        // the other enum ordinals do not line up with the int codes stored on
                        // FontInfo.
                        font.setDownloadState(FontDownloadState.UNDOWNLOADED.ordinal());
                        EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.UNDOWNLOADED));
                    }
                }

                @Override
                public void onFinish(long total, long resume, long current) {
                    Debug.log(TAG, "onWriteFinish");
                    Debug.log(TAG, "正在解压");

                    // State 4 is set before the rename and unzip, so a concurrent
                    // downloadFontInternal for this position returns early instead of starting
                    // another request.
                    font.setDownloadState(4);

                    // Removing the entry here means pauseAll and resumeAllDownloads no longer
                    // touch this position.
                    fontDownloads.remove(position);
                    //重命名下载文件为不带temp版本
                    File tempFile = new File(tempPath);
                    // replace strips every "_temp" occurrence in the path, not only the one in the
                    // suffix.
                    String originalPath = tempPath.replace("_temp", "");
                    tempFile.renameTo(new File(originalPath));
                    //调用解压方法
                    FontDownloadManager2.DownloadResult result = FontDownloadManager2.unzipFont(originalPath);
                    // Code 0 stores result.filePath as the font path, takes the display name from
                    // that file's name table (PostScript name, falling back to full or family
                    // name), and marks the font downloaded at 100%. Code -2 resets the font to not
                    // downloaded with progress 0 and posts DOWNLOAD_ERROR. Any other non-zero code
                    // leaves state 4 in place, so later downloadFontInternal calls for this
                    // position return early.
                    if (result.resultCode == 0) {
                        EventLogger.logEvent(StatisticsKeys.SOURCE_DOWNLOAD, "字体", font.getFontName());
                        font.setFontPath(result.filePath);
                        FontNameParser nameParser = new FontNameParser();
                        nameParser.load(result.filePath);
                        font.setDisplayName(nameParser.getPostscriptName());
                        font.setDownloadState(1);
                        font.setDownloadProgress(100);
                        EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.DOWNLOAD_COMPLETED));
                    } else {
                        Debug.log(TAG, "zip包损坏，需要重新下载");
                        if (result.resultCode == -2) {
                            font.setFontPath(null);
                            font.setDownloadState(FontDownloadState.UNDOWNLOADED.ordinal());
                            font.setDownloadProgress(0);
                            EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.DOWNLOAD_ERROR));
                        }
                    }
                }
            });

            // The toast appears once the request is enqueued, not when it succeeds; every caller
            // in this class passes false.
            if (showToast) {
                ToastUtil.show(BaseApplication.getApplication().getString(AppResources.MaterialCenterStrings.start_download));
            }
        }
    }

    /**
     * Returns the first font in list order whose fontName equals the argument exactly or whose
     * displayName contains it, ignoring case; e.g. "sans" matches a display name "OpenSans-Bold".
     * An empty argument matches the first font, a null argument throws unless the list is empty,
     * and null is returned when nothing matches.
     */
    public FontInfo findFontByName(String fontName) {

        for (FontInfo font : fontList) {
            if (font.getFontName().equals(fontName) || font.getDisplayName().toLowerCase().contains(fontName.toLowerCase())) {
                return font;
            }
        }
        return null;
    }

    /**
     * Cancels the font request registered for this position and, when postEvent is true, marks the
     * font paused (state 3) and posts DOWNLOAD_PAUSED. If no request is registered yet, the lookup
     * returns null and the NullPointerException is caught, so neither the state nor the event
     * changes. The thumbnail request is cancelled independently in its own try.
     */
    public void pauseDownload(final int position, boolean postEvent) {
        final FontInfo font = fontList.get(position);
        try {
            HttpRequest downloadRequest = fontDownloads.get(position);
            downloadRequest.cancel();

            if (postEvent) {
                font.setDownloadState(3);
                EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.DOWNLOAD_PAUSED));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            HttpRequest thumbnailRequest = thumbnailDownloads.get(position);
            thumbnailRequest.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeDownloads(Activity activity) {
        // Acts only for a live activity on a non-Wi-Fi connection that the user has not yet
        // approved; on Wi-Fi or after approval it does nothing.
        if (activity == null || activity.isFinishing() || "wifi".equals(NetworkUtil.getNetworkType(activity)) || wifiConfirmed || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        // Active downloads are paused on the executor without clearing their entries, so
        // resumeAllDownloads can later restart the same positions. An empty network type means
        // there is no connection, so only the paused state is posted and no dialog is shown.
        if (fontDownloads.size() > 0) {
            pauseAll(false);
            if (NetworkUtil.getNetworkType(activity).equals("")) {
                EventBus.getDefault().post(new DownloadStateEvent(FontDownloadState.DOWNLOAD_PAUSED));
                return;
            }
            // Continue approves mobile data and restarts every registered download; Cancel leaves
            // them paused and posts DOWNLOAD_PAUSED. An existing dialog is only re-shown, and it
            // keeps whichever flow's handlers it was built with.
            if (networkDialog == null) {
                networkDialog = createAndShowDialog(activity, activity.getString(AppResources.MaterialCenterStrings.network_alert), activity.getString(AppResources.MaterialCenterStrings.non_wifi_alert),
                        activity.getString(AppResources.MaterialCenterStrings.continue_download), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wifiConfirmed = true;
                                resumeAllDownloads();
                                dialog.dismiss();
                                networkDialog = null;
                            }
                        }, activity.getString(AppResources.MaterialCenterStrings.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                networkDialog = null;
                                EventBus.getDefault().post(new DownloadStateEvent(FontDownloadState.DOWNLOAD_PAUSED));
                            }
                        });
            } else {
                networkDialog.show();
            }
        }
    }

    /**
     * Entry point for a user-requested download at one position. It checks that the activity is
     * alive, then checks connectivity, then checks whether Wi-Fi is in use or mobile data was
     * already approved, and otherwise asks first.
     */
    public void downloadFontWithNetworkCheck(Activity activity, final int position) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        // With no network, UNDOWNLOADED is posted for this position and no request is made.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            if (toastCallback != null) {
                toastCallback.showText(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
            } else {
                ToastUtil.show(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
            }
            EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.UNDOWNLOADED));
            return;
        }

        if ("wifi".equals(NetworkUtil.getNetworkType(activity)) || wifiConfirmed) {
            downloadFontInternal(position, false);
        } else {
            // Continue records approval and downloads this position; Cancel posts UNDOWNLOADED for
            // it. If a dialog already exists, it is only re-shown, so its handlers, possibly those
            // from the resume flow, stay in force and this position is not queued.
            if (networkDialog == null) {
                networkDialog = createAndShowDialog(activity, activity.getString(AppResources.MaterialCenterStrings.network_alert),
                        activity.getString(AppResources.MaterialCenterStrings.non_wifi_alert),
                        activity.getString(AppResources.MaterialCenterStrings.continue_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wifiConfirmed = true;
                                downloadFontInternal(position, false);
                                dialog.dismiss();
                                networkDialog = null;
                            }
                        }, activity.getString(AppResources.MaterialCenterStrings.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                networkDialog = null;
                                EventBus.getDefault().post(new ProgressEvent(position, FontDownloadState.UNDOWNLOADED));
                            }
                        });
            } else {
                networkDialog.show();
            }

        }

    }

    public void setToastCallback(AnimatedTextTip toastCallback) {
        this.toastCallback = toastCallback;
    }

    /**
     * Synchronized on the manager so concurrent loads replace the list one at a time. It posts
     * ListLoadedEvent(true) only for a non-empty list, and false for a null or empty one.
     */
    public void setFontList(List<FontInfo> list) {
        synchronized (this) {
            fontList = list;
            if (fontList != null && fontList.size() > 0) {
                EventBus.getDefault().post(new ListLoadedEvent(true));
            } else {
                EventBus.getDefault().post(new ListLoadedEvent(false));
            }
        }
    }

    /**
     * Cancels, on the executor thread, the font and thumbnail requests for positions 0 to
     * fontList.size() - 1. With clearAll false the entries stay so resumeAllDownloads can restart
     * them; with true, both maps are emptied. Nothing happens when no font request is registered,
     * even if thumbnail requests are.
     */
    public void pauseAll(final boolean clearAll) {
        if (fontDownloads.size() > 0 && fontList.size() > 0) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fontList.size(); ++i) {
                        HttpRequest downloadRequest = fontDownloads.get(i);
                        HttpRequest thumbnailRequest = thumbnailDownloads.get(i);
                        if (downloadRequest != null) {
                            downloadRequest.cancel();
                        }
                        if (thumbnailRequest != null) {
                            thumbnailRequest.cancel();
                        }
                    }
                    if (clearAll) {
                        fontDownloads.clear();
                        thumbnailDownloads.clear();
                    }
                }
            });
        }
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it loads the list on the calling
     * thread and stores it through setFontList, which also posts ListLoadedEvent, so the result is
     * whatever the loader returned.
     */
    public List<FontInfo> getFontList() {
        if (fontList != null && fontList.size() > 0) {
            return fontList;
        }

        List<FontInfo> list = FontDownloadManager2.getFontList(BaseApplication.getApplication());
        setFontList(list);
        return fontList;
    }

    public void setDownloadEnabled(boolean enable) {
        downloadEnabled = enable;
    }

    /**
     * The dialog is dismissed and dropped only while it is showing; a hidden dialog stays
     * referenced and is re-shown by the next request. FontDownloadManager2.cancelOnlineRequest is
     * called in both cases.
     */
    public void releaseDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        FontDownloadManager2.cancelOnlineRequest();
    }

    /**
     * Only releases the dialog and calls cancelOnlineRequest; registered downloads and the
     * singleton itself are left as they are.
     */
    public void destroy() {
        releaseDialog();
    }

    /**
     * Restarts, on the executor thread, every position that still has a registered font request by
     * calling downloadFontInternal again, which re-checks the state and starts a new request for
     * the same temp path. The old entry is overwritten once the new request starts.
     */
    public void resumeAllDownloads() {
        if (fontDownloads.size() > 0 && fontList.size() > 0) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fontList.size(); ++i) {
                        HttpRequest downloadRequest = fontDownloads.get(i);
                        if (downloadRequest != null) {
                            downloadFontInternal(i, false);
                        }
                    }

                }
            });
        }
    }

    /**
     * Loads the list on the executor thread; listeners learn of the result through the
     * ListLoadedEvent that setFontList posts.
     */
    public void loadFontListAsync() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setFontList(FontDownloadManager2.getFontList(BaseApplication.getApplication()));
            }
        });
    }

    /**
     * States carried by events to the UI; they are separate from the int codes stored on FontInfo.
     */
    public enum FontDownloadState {
        UNDOWNLOADED,
        DOWNLOAD_STARTED,
        DOWNLOAD_COMPLETED,
        DOWNLOAD_PROGRESSING,
        DOWNLOAD_ERROR,
        DOWNLOAD_PAUSED
    }

    public class ListLoadedEvent {
        public boolean loaded = false;

        public ListLoadedEvent(boolean loaded) {
            this.loaded = loaded;
        }
    }

    /**
     * progress is set only by the three-argument constructor, which is used only for
     * DOWNLOAD_PROGRESSING; other events carry 0.
     */
    public class ProgressEvent {
        public int position = 0;
        public int progress = 0;
        public FontDownloadState state = FontDownloadState.UNDOWNLOADED;

        public ProgressEvent(int position, FontDownloadState state) {
            this.position = position;
            this.state = state;
        }

        public ProgressEvent(int position, FontDownloadState state, int progress) {
            this.position = position;
            this.state = state;
            this.progress = progress;
        }
    }

    /**
     * Posted without a position when the resume flow reports all downloads as paused at once.
     */
    public class DownloadStateEvent {
        public FontDownloadState state = FontDownloadState.UNDOWNLOADED;

        public DownloadStateEvent(FontDownloadState state) {
            this.state = state;
        }
    }
}
