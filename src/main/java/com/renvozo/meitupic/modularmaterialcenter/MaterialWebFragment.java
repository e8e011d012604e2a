/*
 * Hosts an H5 material-center page in an MTCommonWebView and bridges it to native material data.
 * The page calls native code through script URIs whose host selects postDataCategory, postData or
 * downloadMaterial. Each builds a ModelRequestScript whose ScriptModel callback rebuilds
 * categoryStatus or materialStatus, replies through WebviewJsBridge.postMessage, and re-requests
 * materials on a background thread when MaterialCenterDataManager reports changed data. Downloads
 * only pick materials already listed in materialStatus, so postData has to come first. Status
 * changes go back to the page as javascript: URLs dispatching _updateCategory_ and
 * _updateDownloadProgress_ events, timed through handler, and the page is loaded in onCreateView
 * or later in onFinished.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvozo.debugpanel.TaskCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.delegate.DialogHolder;
import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.common.MaterialSettings;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.fragment.MaterialCenterPrompt;
import com.renvozo.meitupic.modularmaterialcenter.script.ModelRequestScript;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModel;
import com.renvozo.meitupic.modularmaterialcenter.script.ScriptModelCallback;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.SimpleCommonWebViewListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * 素材中心H5界面
 */
public class MaterialWebFragment extends Fragment implements TaskCallback {

    public static final String TAG = MaterialCenterFragment.class.getName();

    private MTCommonWebView webView;

    private ExtendedCommandScriptListener scriptListener;

    private DialogHolder dialogHolder;

    /**
     * When true, non-Wi-Fi downloads start without asking; onCreate seeds it from the FILTER
     * sub-module option and the dialog's positive button sets it.
     */
    private boolean wifiConfirmed = false;

    /**
     * The non-Wi-Fi confirmation dialog, kept so that a second download request while it is
     * showing does not open another one.
     */
    private Dialog dialog;
    /**
     * 该界面的根视图
     */
    private View rootView;
    /**
     * webView是否已经加载
     */
    private boolean viewLoaded = false;
    /**
     * 是否立即加载网页
     */
    private boolean needUpdateImmediately = false;

    /**
     * 记录列表的情况，用于和服务器上的比较
     */
    private final LongSparseArray<Integer> categoryStatus = new LongSparseArray<>();
    /**
     * Material id to entity for the ids the page last sent through postData, with null values
     * where no entity was filled in. It is also the lock shared with MaterialDownloadCallback,
     * which downloads only ids found here with a non-null entity.
     */
    final LongSparseArray<MaterialEntity> materialStatus = new LongSparseArray<>();
    /**
     * 待推送下载进度的素材
     */
    private final LongSparseArray<MaterialEntity> pendingMaterials = new LongSparseArray<>();

    private final MaterialEventListener eventListener = new MaterialEventListener(this);



    /**
     * Time of the latest progress push, stamped when progressRunnable runs.
     */
    private long lastProgressTime;

    /**
     * Time of the latest category push, read by scheduleCategoryRefresh to keep category pushes at
     * least 500 ms apart.
     */
    private long lastCategoryTime;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the fragment; both runnables below run there.
     */
    Handler handler = new Handler();

    /**
     * Sends everything queued in pendingMaterials as one _updateDownloadProgress_ event and then
     * empties it, so each queued change goes out once. When webView is null nothing is sent and
     * the queue is kept.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            MaterialWebFragment.this.lastProgressTime = System.currentTimeMillis();
            if (webView != null) {
                pushDownloadProgress(webView, pendingMaterials);
                pendingMaterials.clear();
            }
        }
    };

    /**
     * Pushes refreshed category statuses and stamps lastCategoryTime before doing so, which fixes
     * the reference point for the next scheduleCategoryRefresh delay.
     */
    Runnable categoryRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.log("MaterialCenter", "分类信息需要更新");
            MaterialWebFragment.this.lastCategoryTime = System.currentTimeMillis();
            if (webView != null) {
                pushCategoryUpdate(webView);
            }
        }
    };


    /**
     * Maps a stored download status to the page's codes: 1 and 2 pass through unchanged, and every
     * other value, including negatives, becomes 0.
     */
    private int mapStatus(int status) {
        switch (status) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Stores the flag in the arguments bundle so it survives fragment re-creation; onCreate reads
     * it back with a default of false.
     */
    public static MaterialWebFragment newInstance(boolean needUpdateImmediately) {
        MaterialWebFragment fragment = new MaterialWebFragment();
        Bundle extra = new Bundle();
        extra.putBoolean("needUpdateImmediately", needUpdateImmediately);
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * Builds a JavaScript object literal with unquoted keys for one material. A null entity gives
     * status 0 and progress 0; id 12 with status 2 and progress 40 gives
     * {materialId:12,status:2,progress:40}.
     */
    private String materialStatusJson(long id, MaterialEntity entity) {
        if (entity == null) {
            return "{materialId:" + id + ",status:" + 0 + ",progress:0}";
        } else {
            return "{materialId:" + id + ",status:" + mapStatus(entity.getDownloadStatus()) + ",progress:" + entity
                    .getDownloadProgress() + "}";
        }
    }

    /**
     * A status that is still null, as left by the placeholders in updateCategories, is sent as 0.
     */
    private String categoryStatusJson(long id, Integer status) {
        return "{categoryId:" + id + ",status:" + (status == null ? 0 : mapStatus(status)) + "}";
    }

    /**
     * Joins entries in the sparse array's ascending key order, so {3:1, 7:null} gives
     * [{categoryId:3,status:1},{categoryId:7,status:0}]. An empty array returns null, so callers
     * check the size first.
     */
    private String categoryStatusArrayJson(@NonNull LongSparseArray<Integer> categories) {
        if (categories.size() <= 0) {
            return null;
        }
        String json = null;
        for (int i = 0; i < categories.size(); i++) {
            if (json == null) {
                json = "[" + categoryStatusJson(categories.keyAt(i), (categories.valueAt(i)));
            } else {
                json += "," + categoryStatusJson(categories.keyAt(i), (categories.valueAt(i)));
            }
        }
        return json + "]";
    }

    /**
     * Unlike materialProgressArrayJson, null entries are skipped and each id comes from the entity
     * itself rather than from a key.
     */
    private String materialStatusArrayJson(@NonNull List<MaterialEntity> materials) {
        if (materials.size() <= 0) {
            return null;
        }
        String json = null;
        for (MaterialEntity entity : materials) {
            if (entity == null) {
                continue;
            }
            if (json == null) {
                json = "[" + materialStatusJson(entity.getMaterialId(), entity);
            } else {
                json += "," + materialStatusJson(entity.getMaterialId(), entity);
            }
        }
        return json + "]";
    }


    /**
     * Picks the page URL from the host Intent. An online HTML extra wins; otherwise a file URI is
     * built from the local modular and index-relative extras. If that yields no index path, the
     * method returns before webView is assigned, leaving it null, and the null checks elsewhere
     * depend on that.
     */
    private void initWebView(View rootView) {
        String url = null;
        String localRelative = null;
        String localModular = null;
        String data = null;
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            String onlineHtmlFilePath = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            if (TextUtils.isEmpty(onlineHtmlFilePath)) {
                localModular = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                localRelative = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");
                String localIndexFile = intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH");
                String htmlFilePath = MTCommandWebH5Utils.getAbsoluteIndexPath(localModular, localIndexFile);
                if (TextUtils.isEmpty(htmlFilePath)) {
                    return;
                }
                url = Uri.fromFile(new File(htmlFilePath)).toString();
            } else {
                url = onlineHtmlFilePath;
            }

            data = intent.getStringExtra("EXTRA_DATA");
        }

        // Listeners are attached before request, so the first load's page-start and script
        // callbacks reach them.
        webView = (MTCommonWebView) rootView.findViewById(R.id.common_web_view);
        webView.setIsCanSaveImageOnLongPress(false);
        webView.setIsNeedShowErrorPage(false);
        webView.setCommonWebViewListener(webViewListener);
        webView.setMTCommandScriptListener(scriptListener);
        webView.request(url, localModular, localRelative, data);
    }


    /**
     * Shows the waiting dialog while a page loads and hides it on success or on error; script URIs
     * are routed by their host.
     */
    CommonWebViewListener webViewListener = new SimpleCommonWebViewListener() {
        @Override
        public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
            Debug.log("MaterialCenter", "onPageFinished");
            showLoadingDialog(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Debug.log("MaterialCenter", "onPageStarted");
            showLoadingDialog(true);
        }

        @Override
        public void onPageSuccess(WebView view, String url) {
            Debug.log("MaterialCenter", "onPageFinished");
            showLoadingDialog(false);
        }

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView view, Uri uri) {
            return false;
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView view, Uri uri) {
            String host = uri.getHost();
            // The three handled hosts return true to claim the URI; any other host returns false
            // and is not claimed here.
            switch (host) {
                case "postDataCategory":
                    // 通知分类的更新信息
                    updateCategories(view, uri);
                    return true;
                case "postData":
                    // 通知素材的更新信息
                    updateMaterials(view, uri);
                    return true;
                case "downloadMaterial":
                    // 下载相应的素材信息
                    handleDownloadMaterial(view, uri);
                    return true;
            }
            return false;
        }

        @Override
        public boolean onInterruptInitJavaScript(CommonWebView view) {
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
            return false;
        }
    };


    /**
     * 推送某几个素材的当前下载进度
     */
    void pushMaterialProgress(CommonWebView webView, List<MaterialEntity> materials) {
        // Called by MaterialDownloadCallback right after a download is started, so the page gets
        // the state these entities hold at that moment.
        String matchJson = materialStatusArrayJson(materials);
        String cmd = "javascript:WebviewJsBridge.dispatchEvent('_updateDownloadProgress_'," + matchJson + ")";
        webView.loadUrl(cmd);
    }

    /**
     * 推送分类的更新信息
     */
    private void pushCategoryUpdate(CommonWebView webView) {
        // Statuses are re-read into categoryStatus just before serializing, so each push reflects
        // current state for the categories the page last listed; nothing is sent when none are
        // known.
        if (webView != null) {
            if (categoryStatus.size() > 0) {
                MaterialCenterDataManager.refreshDownloadStatus(categoryStatus);
                String categoryJson = categoryStatusArrayJson(categoryStatus);
                String cmd = "javascript:WebviewJsBridge.dispatchEvent('_updateCategory_'," + categoryJson + ")";
                webView.loadUrl(cmd);
            }
        }
    }

    /**
     * 下载素材
     */
    private void handleDownloadMaterial(final CommonWebView view, final Uri uri) {
        // Checks run in order: network reachability (with a toast on failure), then Wi-Fi, then
        // the confirmation that is asked only until first accepted.
        if (!checkNetworkAvailable()) {
            return;
        }
        if (NetworkUtil.isWifiConnected(BaseApplication.getApplication())) {
            downloadMaterials(view, uri);
        } else {
            boolean ask = !wifiConfirmed;
            if (ask) {
                // Skips building a dialog while one is already showing, so repeated taps do not
                // stack dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
                    builder.setTitle(R.string.network_alert);
                    builder.setMessage(R.string.non_wifi_alert);
                    builder.setPositiveButton(R.string.meitu_material_center__batch_download_ok, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wifiConfirmed = true;
                            // Stores the acceptance under SubModule.FILTER; onCreate reads this
                            // option to seed wifiConfirmed, so later instances also skip the
                            // dialog.
                            MaterialSettings.SUB_MODULE_SETTINGS.put(
                                    SubModule.FILTER, new Option("key_non_wifi_download_prefix" + SubModule.FILTER.name
                                            (), Boolean.TRUE));
                            downloadMaterials(view, uri);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create(2);
                    dialog.show();
                }
            } else {
                downloadMaterials(view, uri);
            }
        }
    }

    /**
     * Serializes the whole sparse array, so queued ids with null entities are still sent, as
     * status 0.
     */
    private void pushDownloadProgress(CommonWebView view, LongSparseArray<MaterialEntity> materials) {
        // 发送素材的更新进度
        String matchJson = materialProgressArrayJson(materials);
        String cmd = "javascript:WebviewJsBridge.dispatchEvent('_updateDownloadProgress_'," + matchJson + ")";
        view.loadUrl(cmd);
    }

    /**
     * Both handler and data are spliced in unquoted, so the page's handler query value is
     * evaluated as a JavaScript expression.
     */
    private void postMessage(CommonWebView view, String handler, String data) {
        view.loadUrl("javascript:WebviewJsBridge.postMessage({handler: " + handler + ", data: " + data + "});");
    }

    /**
     * Serializes in key order, keeping null values: {4:null, 8:entity with status 1 and progress
     * 50} gives [{materialId:4,status:0,progress:0},{materialId:8,status:1,progress:50}]. It
     * returns null when the array is empty.
     */
    private String materialProgressArrayJson(@NonNull LongSparseArray<MaterialEntity> materials) {
        if (materials.size() <= 0) {
            return null;
        }
        String json = null;
        for (int i = 0; i < materials.size(); i++) {
            if (json == null) {
                json = "[" + materialStatusJson(materials.keyAt(i), materials.valueAt(i));
            } else {
                json += "," + materialStatusJson(materials.keyAt(i), materials.valueAt(i));
            }
        }
        return json + "]";
    }

    /**
     * The script's ScriptModel goes to a new MaterialDownloadCallback, which downloads only
     * materials already in materialStatus; nothing starts when the host activity is gone.
     */
    private void downloadMaterials(CommonWebView webView, Uri uri) {
        Activity activity = getHostActivity();
        if (null == activity) {
            return;
        }
        ModelRequestScript script = new ModelRequestScript(activity, webView, uri, new MaterialDownloadCallback(this,
                uri, webView));
        script.execute();
    }

    /**
     * Needs a live activity and a DialogHolder host. The WaitingDialog is created once, stored in
     * the holder and reused for later loads, and it is only shown or dismissed when its showing
     * state differs.
     */
    private void showLoadingDialog(boolean show) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        if (dialogHolder == null) {
            return;
        }
        Dialog progress = dialogHolder.getDialog();
        if (show) {
            if (progress == null) {
                progress = new WaitingDialog(activity);
                progress.setCancelable(true);
                dialogHolder.setDialog(progress);
            }
            if (!progress.isShowing()) {
                progress.setCancelable(true);
                progress.show();
            }
        } else {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * 更新categories的状态，并通知HTML
     */
    private void updateCategories(final CommonWebView view, final Uri uri) {
        Activity activity = getHostActivity();
        if (null == activity) {
            return;
        }
        ModelRequestScript script = new ModelRequestScript(activity, view, uri, new
                ScriptModelCallback
                        () {
                    @Override
                    public void onModelLoaded(ScriptModel model) {
                        // The handler query parameter names the page function that gets the reply.
                        // Without it, a positive categoryId or a categoryIds list, the request is
                        // ignored.
                        String callback = uri.getQueryParameter("handler");
                        long categoryId = model.categoryId;
                        String updated_at = model.updated_at;
                        List<Long> loadingCategories = model.categoryIds;
                        if (categoryId <= 0 || loadingCategories == null || callback == null) {
                            return;
                        }
                        synchronized (categoryStatus) {
                            // Rebuilds the set from scratch. Only ids above 0 are kept, each with
                            // a null status until refreshDownloadStatus runs; any still null are
                            // sent as 0.
                            categoryStatus.clear();
                            for (long category : loadingCategories) {
                                if (category > 0) {
                                    categoryStatus.put(category, null);
                                }
                            }
                            if (categoryStatus.size() > 0) {
                                MaterialCenterDataManager.refreshDownloadStatus(categoryStatus);
                                postMessage(view, callback, MaterialWebFragment.this.categoryStatusArrayJson
                                        (categoryStatus));
                                // When the category is reported changed, the loading state is
                                // turned on and the rest runs on a TaskExecutor thread. There,
                                // materials are re-requested and statuses refreshed again, then
                                // the category's new count is reset and loading turned off,
                                // whether or not that succeeded.
                                if (MaterialCenterDataManager.isLanguageOrUpdateChanged(categoryId, updated_at)) {
                                    // 如果不一致，获取一次
                                    Debug.log("MaterialCenter", "服务器数据和本地数据不一致，更新" + categoryId + ",具体分类的唯一标识:" + updated_at);
                                    scriptListener.onWebViewLoadingStateChanged(getContext(), true);
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The second refreshDownloadStatus runs only when
                                            // requestMaterials returns 0; a non-zero result or a
                                            // false refresh is only logged.
                                            if (!(MaterialCenterDataManager.requestMaterials(categoryId,
                                                    true) ==
                                                    0 &&
                                                    MaterialCenterDataManager
                                                            .refreshDownloadStatus(categoryStatus))) {
                                                Debug.log("MaterialCenter", "素材列表获取失败或获取到的数据还是不一致");
                                            }
                                            MaterialCenterDataManager.resetCategoryNewCount(categoryId);
                                            scriptListener.onWebViewLoadingStateChanged(getContext(),
                                                    false);
                                        }
                                    });
                                } else {
                                    Debug.log("MaterialCenter", "服务器数据和本地数据一致，不更新");
                                }
                            }
                        }
                    }
                }

        );
        script.execute();
    }

    /**
     * 更新materials的状态，并通知HTML
     */
    private void updateMaterials(final CommonWebView view, final Uri uri) {
        Activity activity = getHostActivity();
        if (null == activity) {
            return;
        }
        ModelRequestScript script = new ModelRequestScript(activity, view, uri, new
                ScriptModelCallback() {
                    @Override
                    public void onModelLoaded(ScriptModel model) {
                        // Same gating as updateCategories, but on the materialIds list.
                        String callback = uri.getQueryParameter("handler");
                        long categoryId = model.categoryId;
                        String updated_at = model.updated_at;
                        List<Long> loadingScripts = model.materialIds;
                        if (categoryId <= 0 || loadingScripts == null || callback == null) {
                            return;
                        }
                        synchronized (materialStatus) {
                            // Clears materialStatus and refills it with null placeholders for ids
                            // above 0, which fillMaterialsById resolves for this category. The
                            // reply uses materialProgressArrayJson, so ids left null are still
                            // reported with status 0.
                            materialStatus.clear();
                            for (long materialId : loadingScripts) {
                                if (materialId > 0) {
                                    materialStatus.put(materialId, null);
                                }
                            }
                            if (materialStatus.size() > 0) {
                                MaterialCenterDataManager.fillMaterialsById(categoryId, materialStatus);
                                postMessage(view, callback, MaterialWebFragment.this.materialProgressArrayJson
                                        (materialStatus));
                                // Same background re-request as updateCategories, except that the
                                // category's new count is not reset.
                                if (MaterialCenterDataManager
                                        .isLanguageOrUpdateChanged(categoryId, updated_at)) {
                                    // 和本地数据不一致，那么需要强制刷新
                                    Debug.log("MaterialCenter", "服务器数据和本地数据不一致，更新" + categoryId + ",具体分类的唯一标识:" + updated_at);
                                    scriptListener.onWebViewLoadingStateChanged(getContext(), true);
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // fillMaterialsById runs a second time only when
                                            // requestMaterials returns 0; either failure is only
                                            // logged.
                                            if (!(MaterialCenterDataManager.requestMaterials(categoryId,
                                                    true) ==
                                                    0 &&
                                                    MaterialCenterDataManager.fillMaterialsById(categoryId,
                                                            materialStatus))) {
                                                Debug.log("MaterialCenter", "素材列表获取失败或获取到的数据还是不一致");
                                            }
                                            scriptListener.onWebViewLoadingStateChanged(getContext(),
                                                    false);
                                        }
                                    });
                                } else {
                                    Debug.log("MaterialCenter", "服务器数据和本地数据一致，不更新");
                                }
                            }
                        }
                    }
                }

        );
        script.execute();
    }

    /**
     * 检测网络可用性
     */
    private boolean checkNetworkAvailable() {
        // Uses the same liveness checks as getHostActivity; only a real lack of network shows the
        // toast.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(R.string.feedback_error_network);
            return false;
        }
        return true;
    }

    /**
     * 刷新分类
     */
    private void scheduleCategoryRefresh() {
        // Waits out the rest of a 500 ms window since the last category push. If the last push was
        // 200 ms ago, delta is 300 and the run is delayed 300 ms; if it was 700 ms ago, delta is
        // -200 and the run is posted at once.
        long delta = 500 - (System.currentTimeMillis() - lastCategoryTime);
        // Removing first leaves at most one queued run however often this is called.
        handler.removeCallbacks(categoryRunnable);
        if (delta <= 0) {
            handler.post(categoryRunnable);
        } else {
            handler.postDelayed(categoryRunnable, delta);
        }
    }

    /**
     * Shows a MaterialCenterPrompt on the host activity; MaterialDownloadCallback reaches it
     * through MaterialRefreshRunnable on the UI thread.
     */
    final void refreshMaterialCenter() {
        Activity activity = getHostActivity();
        if (activity != null) {
            new MaterialCenterPrompt.Builder().show(activity);
        }
    }

    /**
     * Loads the page now if the view exists and onCreateView has not loaded it already; viewLoaded
     * keeps the two load paths from both running. If this fires before onCreateView, rootView is
     * null and nothing loads here.
     */
    @Override
    public void onFinished() {
        if (rootView != null && !viewLoaded) {
            initWebView(rootView);
            viewLoaded = true;
        }
    }

    /**
     * Drops the runnable without running it when the host activity is gone.
     */
    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * WebView能后退时后退并返回true
     */
    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Returns null when detached, finishing, or destroyed (checked only on API 17 and above, where
     * isDestroyed exists); every script handler calls this before building a ModelRequestScript.
     */
    @Nullable
    protected Activity getHostActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only once the page has been loaded, since webView stays null before
        // that.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity nothing below is set, including scriptListener, but eventListener is
        // still registered.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle extra = getArguments();
            if (extra != null) {
                needUpdateImmediately = extra.getBoolean("needUpdateImmediately", false);
            }

            Option option = MaterialSettings.SUB_MODULE_SETTINGS.get(SubModule.FILTER);
            boolean wifiConfirm = option != null && option.getBooleanValue();

            wifiConfirmed = wifiConfirm;
            // dialogHolder is optional; without it showLoadingDialog does nothing.
            if (activity instanceof DialogHolder) {
                dialogHolder = (DialogHolder) activity;
            }

            // scriptListener is mandatory: it comes from the activity, else from the parent
            // fragment, else a ClassCastException ends creation.
            if (activity instanceof ExtendedCommandScriptListener) {
                scriptListener = (ExtendedCommandScriptListener) activity;
            } else if (getParentFragment() != null && getParentFragment() instanceof ExtendedCommandScriptListener) {
                scriptListener = (ExtendedCommandScriptListener) getParentFragment();
            } else {
                throw new ClassCastException(
                        activity.toString() + " must implement OnMTCommandScriptExpandListener"
                );
            }
        }
        // Paired with the unregister at the start of onDestroy.
        EventBus.getDefault().register(eventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_webview_h5, container, false);
        // With the flag set the page loads as soon as the view exists; otherwise loading waits for
        // onFinished.
        if (needUpdateImmediately) {
            initWebView(rootView);
            viewLoaded = true;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        // Queued pushes are removed before webView is destroyed and nulled, so none can reach a
        // dead view; the view is detached from its parent before destroy.
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(categoryRunnable);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // When the page has already listed categories, a throttled push re-sends their current
            // statuses on return.
            if (this.categoryStatus.size() > 0) {
                scheduleCategoryRefresh();
            }
        }
    }
}
