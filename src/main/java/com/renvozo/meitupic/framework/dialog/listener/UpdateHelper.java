/*
 * Decides whether an app-update prompt is shown, and opens the download when the user accepts.
 * fetchUpdateAsync requests update data on the task executor and hands the parsed "update_data"
 * object, or an error code, to the static UpdateCallback. handleUpdateData filters data against
 * the installed version and the largest already-prompted version. Depending on the result it keeps
 * the data in memory, deletes the serialized copy on disk, or, for public beta, writes it there.
 * showUpdateDialog builds a text or web dialog and, for optional non-beta updates, records the id
 * and version so they are not prompted again.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.analytics.EventLogger;
import com.renvozo.resources.AppResources.MaterialCenterStrings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonDialog.CommonDialogBuilder;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.dialog.PushDialogFactory;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.network.http.HttpClient;
import com.renvozo.http.HttpRequest;
import com.renvozo.pushagent.api.request.UpdateRequestFactory;
import com.renvozo.pushagent.bean.UpdateData;
import com.renvozo.pushagent.util.PushUtils;
import com.mt.common.util.AppsTool;
import com.mt.common.util.SerializeUtil;

import org.json.JSONObject;

import java.io.Serializable;

public class UpdateHelper {

    static final String TAG = UpdateHelper.class.getSimpleName();

    private final static String SP_NAME = "push";
    private final static String KEY_MAX_VERSION_CODE = "maxversioncode";

    private UpdateData updateData;

    /**
     * Shared by every fetch; setCallback replaces it, and results are dropped while it is null.
     */
    private static UpdateCallback callback = null;

    /**
     * Returns the shown dialog, or null when pushData is null, when the prompt is skipped, when
     * popType is neither 0 nor 1, or when a web dialog is asked for from a context that cannot
     * create one.
     */
    public static Dialog showUpdateDialog(Context context, UpdateData pushData, PushDialogFactory.PushDialogCallback callback, boolean ignoreBackgroud) {
        Dialog dialog = null;
        if (pushData == null) {
            Debug.error("when create PushDialog, pushData is empty!");
        } else {
            // Skips only when all four hold: not public beta, optional, already prompted for this
            // id, and ignoreBackgroud true; force updates and beta builds are never skipped by
            // this check.
            if (!AppSettings.isPublicBeta() && !pushData.isForceUpdate && hasPushedUpdate(context, pushData) && ignoreBackgroud) {
                return dialog;
            }

            // popType: 0 文本弹窗, 1 网页弹窗
            if (pushData.popType == 0) {
                CommonDialogBuilder commonDialogBuilder = new CommonDialogBuilder(context);
                // For urgent updates the positive button does not dismiss, and cancel, close and
                // negative buttons are not enabled.
                commonDialogBuilder.setDismissOnPositive(!pushData.isUrgent);
                commonDialogBuilder.setTitle(pushData.title);
                commonDialogBuilder.setMessage(pushData.content);
                if (pushData.isUrgent) {
                    commonDialogBuilder.setCancelable(false);
                    commonDialogBuilder.setShowCloseButton(false);
                } else {
                    commonDialogBuilder.setNegativeButton(MaterialCenterStrings.cancel,
                            (dialogInterface, which) -> dialogInterface.cancel());
                }
                commonDialogBuilder.setPositiveButton(context.getString(MaterialCenterStrings.free_download),
                        (dialogInterface, which) -> {
                            Debug.debug(TAG, "onclick ok");
                            // Taps within 600ms of the previous one are ignored; see
                            // isDoubleClick.
                            if (!isDoubleClick()) {
                                // This callback is the method parameter, which shadows the static
                                // UpdateCallback field.
                                if (callback != null) {
                                    callback.onConfirm();
                                }
                                // With an empty url the tap only notifies the callback.
                                if (!TextUtils.isEmpty(pushData.url)) {
                                    // Offline with a network URL shows a toast and returns before
                                    // the dismiss below, so the dialog stays open.
                                    if (!NetworkUtil.isNetworkAvailable(context) && URLUtil.isNetworkUrl(pushData.url)) {
                                        try {
                                            ToastUtil.showToast(MaterialCenterStrings.feedback_error_network);
                                            return;
                                        } catch (Exception e) {
                                            Debug.error(e);
                                            return;
                                        }
                                    }
                                    // Market update mode opens the store page for this app's own
                                    // package instead of pushData.url.
                                    if (AppSettings.isMarketUpdate()) {
                                        try {
                                            String appPackageName = context.getPackageName();
                                            if (!TextUtils.isEmpty(appPackageName)) {
                                                AppsTool.openMarket(context, appPackageName);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AppsTool.openDownloadUrl(context, pushData.url, AppsTool.getDownloadOption());
                                    }
                                    // Non-urgent dialogs are dismissed after the download is
                                    // opened; urgent ones stay up.
                                    if (!pushData.isUrgent) {
                                        dialogInterface.dismiss();
                                    }
                                }
                            }
                        });
                dialog = commonDialogBuilder.create();
                dialog.show();
            } else if (pushData.popType == 1) {

                // Web prompts need the hosting activity to build the dialog; any other context
                // gets no dialog, and null is returned.
                if (context instanceof AbsOperateWebviewActivity) {

                    dialog = ((AbsOperateWebviewActivity) context).createWebDialog(pushData.popUrl,
                            () -> EventLogger.onEvent(AnalyticsConfig.UPDATE_WEB_DIALOG_COMPLETE),
                            dialogInterface -> {
                            }, true);
                } else {
                    Debug.error(TAG, "Context is not a instance of AbsOperateWebviewActivity!");
                }

            }


            if (dialog != null) {


                dialog.setOnCancelListener(dialogInterface -> EventLogger.onEvent(AnalyticsConfig.UPDATE_DIALOG_CANCEL));

                // Only optional non-beta updates are recorded, so force updates and beta builds
                // pass the skip check each time.
                if (!pushData.isForceUpdate && !AppSettings.isPublicBeta()) {
                    // Recorded through the application context, in the "update" preferences that
                    // hasPushedUpdate reads.
                    recordPushedUpdate(BaseApplication.getApplication(), pushData);
                    //非强制更新弹出后，保存最大版本号
                    if (!TextUtils.isEmpty(pushData.version)) {
                        // A non-numeric version makes Integer.parseInt throw NumberFormatException
                        // out of this method after the dialog is already showing.
                        saveMaxVersionCode(context, Integer.parseInt(pushData.version));
                    }
                }
            }
        }
        return dialog;
    }


    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static UpdateHelper instance = null;

    public static UpdateHelper getInstance() {
        if (instance == null) {
            synchronized (UpdateHelper.class) {
                if (instance == null) {
                    instance = new UpdateHelper();
                }
            }
        }

        return instance;
    }


    public static UpdateData loadUpdateData(Context context) {
        // Null unless the object read from the file is an UpdateData.
        Serializable obj = SerializeUtil.readObject(getUpdateDataPath(context));
        if (obj != null && obj instanceof UpdateData) {
            return (UpdateData) obj;
        }
        return null;
    }

    /**
     * Stores the given code as is, replacing any earlier value whether larger or not; beta builds
     * store nothing.
     */
    private static void saveMaxVersionCode(Context context, int versionCode) {
        //非公测版本才记录该极值
        if (!AppSettings.isPublicBeta()) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putInt(KEY_MAX_VERSION_CODE, versionCode).apply();
        }
    }

    /**
     * 获取存储的该设备上一次弹出的更新的最大版本号
     *
     * @param context
     *
     * @return 返回最大版本号
     */
    public static int getMaxVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 when nothing was saved, so on a fresh install any remote version above 0 passes the
        // check in handleUpdateData.
        return sp.getInt(KEY_MAX_VERSION_CODE, 0);
    }

    private static String KEY_PUSHED_UPDATE_DATAID = "pushed_update_data_id_key";

    private static boolean hasPushedUpdate(Context context, UpdateData updateData) {
        boolean result = false;
        if (context != null && updateData != null) {
            SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
            String pushedKey = sp.getString(KEY_PUSHED_UPDATE_DATAID, null);
            Debug.debug(TAG, "has pushed data:" + pushedKey);
            // Same bracketed-id scheme as the push records: with "[7][9]" stored, id 9 matches and
            // id 1 does not.
            if (!TextUtils.isEmpty(pushedKey) && pushedKey.contains("[" + updateData.id + "]")) {
                result = true;
            }
        }
        return result;
    }

    private static String getUpdateDataPath(Context context) {
        return StorageUtils.getDataDirPath(context) + "/updateData";
    }

    private static void recordPushedUpdate(Context context, UpdateData pushData) {
        if (context == null || pushData == null || pushData.id <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        String pushedKey = sp.getString(KEY_PUSHED_UPDATE_DATAID, "");
        // Appends the id in brackets; a repeated id is appended again.
        String KEY_PUSHED = pushedKey + "[" + pushData.id + "]";
        sp.edit().putString(KEY_PUSHED_UPDATE_DATAID, KEY_PUSHED).apply();
        Debug.debug(TAG, "recordThisPush [" + pushData.id + "]");
    }

    private static long lastClickTime;

    public static void setCallback(UpdateCallback callback) {
        UpdateHelper.callback = callback;
    }

    static boolean isDoubleClick() {
        synchronized (UpdateHelper.class) {
            boolean result = false;
            // Each call resets the timestamp, even a rejected one: taps at 0, 500 and 1000ms after
            // a first tap all count as double, since each is within 600ms of the one before.
            if (System.currentTimeMillis() - lastClickTime < 600) {
                result = true;
            }
            lastClickTime = System.currentTimeMillis();
            return result;
        }
    }


    /**
     * Saves the version as the largest prompted one before any checks, so it is stored even when
     * nothing opens: for popType 1, an empty url, or offline with a network URL.
     */
    public static void openUpdateUrl(UpdateData updateData, @NonNull Activity activity) {
        if (updateData != null) {
            if (!TextUtils.isEmpty(updateData.version)) {
                saveMaxVersionCode(BaseApplication.getApplication(), Integer.parseInt(updateData.version));
            }
            if (updateData.popType == 0 && !TextUtils.isEmpty(updateData.url)) {

                if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication()) && URLUtil.isNetworkUrl(updateData.url)) {
                    //非联网状态的网络url，就不支持打开
                    ToastUtil.showToast(MaterialCenterStrings.material_center_feedback_error_network);
                    return;
                }
                if (AppSettings.isMarketUpdate()) {
                    try {
                        String appPackageName = activity.getPackageName();
                        // An empty package name returns without opening anything.
                        if (TextUtils.isEmpty(appPackageName)) {
                            return;
                        }
                        AppsTool.openMarket(activity, appPackageName);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    AppsTool.openDownloadUrl(activity, updateData.url, AppsTool.getDownloadOption());

                }

            }

        }

    }

    /**
     * Valid only when the version parses, is above the installed version code and the time range
     * is accepted by PushUtils.isInTimeRange; for example version "6020" with installed 6010
     * passes the version test, and "abc" returns false.
     */
    public static boolean isValidUpdate(@Nullable UpdateData updateData) {
        if (updateData == null) {
            return false;
        }
        int versionInt = 0;
        try {
            versionInt = Integer.parseInt(updateData.version);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.debug(TAG, "版本号格式错误，无法转换成int值");
            return false;
        }

        boolean versionCodeValid = versionInt > AppSettings.getInstance().getVersionCode();
        boolean timeValid = PushUtils.isInTimeRange(updateData.startTime, updateData.endTime);

        //只有验证该更新数据为版本有效，时间有效的情况下
        return versionCodeValid && timeValid;
    }


    /**
     * Null for empty input or any parse failure.
     */
    private static UpdateData parseUpdateData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        UpdateData updateData = null;
        try {
            updateData = GsonProvider.getGson().fromJson(jsonStr, UpdateData.class);
        } catch (Exception e) {
            Debug.error(TAG, "json parse error");
            e.printStackTrace();
        }
        return updateData;
    }

    /**
     * Null data and force updates clear the stored file and stop here; force data is not kept by
     * this method.
     */
    public void handleUpdateData(Context context, UpdateData updateData) {
        if (updateData == null || updateData.isForceUpdate) {
            clearUpdateData(context);
            return;
        }
        int remoteVersionCode = Integer.parseInt(updateData.version);
        int localVersionCode = PushUtils.getLocalVersionCode(context);
        int maxVersionCode = getMaxVersionCode(context);
        Debug.debug(TAG, "updateData.version=" + updateData.version + " localVersionCode=" + localVersionCode + " maxVersionCode=" + maxVersionCode + " updateData.updateType=" + updateData.updateType);
        if (remoteVersionCode <= localVersionCode) {
            // Only the serialized file is deleted; an updateData held in memory from an earlier
            // call is left in place.
            clearUpdateData(context);
            return;
        } else {
            if (!AppSettings.isPublicBeta()) {
                // With local 6010 and stored max 6020 outside beta, remote 6020 clears the file,
                // while remote 6030 is kept in memory through setValidUpdateData without being
                // written to disk.
                if (remoteVersionCode > maxVersionCode) {
                    setValidUpdateData(updateData);
                } else {
                    //小于getMaxVersionCode的版本号不进行弹出
                    clearUpdateData(context);
                }
            } else {
                // 针对公测版
                updateData.content = context.getString(MaterialCenterStrings.tip_download_of_public_beta);
                // Beta builds drop the title and persist the data to the file instead of holding
                // it in memory; the stored max version is not consulted.
                updateData.title = null;
                saveUpdateData(context, updateData);
            }


        }
    }

    public UpdateData getUpdateData() {
        // updateData is read and written only under this instance's lock: here, in clear and in
        // setValidUpdateData.
        synchronized (this) {
            return updateData;
        }
    }

    public void clear() {
        synchronized (this) {
            updateData = null;
        }
    }

    public static void clearUpdateData(Context context) {
        SerializeUtil.deleteFile(getUpdateDataPath(context));
    }

    public static void saveUpdateData(Context context, UpdateData updateData) {
        SerializeUtil.writeObject(updateData, getUpdateDataPath(context));
    }


    public void fetchUpdateAsync() {
        // Runs the request on the task executor, so the caller's thread is not blocked; results
        // arrive only through the static callback.
        TaskExecutor.getExecutor().execute(() -> dispatchFetchAsync());
    }

    private void setValidUpdateData(UpdateData updateData) {
        synchronized (this) {
            Debug.debug(TAG, "setValidUpdateData: updataData.version = " + updateData.version + " ;id = " + updateData.id);
            this.updateData = updateData;

        }
    }

    private void dispatchFetchAsync() {
        HttpRequest request = UpdateRequestFactory.createUpdateRequest();
        HttpClient.getInstance().enqueue(request, new ResponseCallback<String>() {
            @Override
            public void handleFailure(ResponseBean bean) {
                super.handleFailure(bean);
                if (UpdateHelper.callback != null) {
                    // Request failures report 199 to the current callback.
                    UpdateHelper.callback.onError(199);
                }
            }

            @Override
            public void handleResponseSuccess(String result, boolean isCache) {
                super.handleResponseSuccess(result, isCache);
                try {
                    // Only the nested "update_data" object is parsed; a missing object skips
                    // straight to the 105 error below.
                    JSONObject updateJson = new JSONObject(result).optJSONObject("update_data");
                    if (updateJson != null) {
                        UpdateData fetchedData = UpdateHelper.parseUpdateData(updateJson.toString());
                        // The version must exceed the installed code; a non-numeric version throws
                        // and is caught below, also ending in 105.
                        if (fetchedData != null && UpdateHelper.callback != null
                                && Integer.parseInt(fetchedData.version) > AppSettings.getInstance().getVersionCode()) {
                            UpdateHelper.callback.onUpdate(fetchedData);
                            // Returning here keeps a successful update from also reporting an
                            // error.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (UpdateHelper.callback != null) {
                    UpdateHelper.callback.onError(105);
                }
            }

            protected boolean isNeedCache() {
                return false;
            }
        });
    }


    /**
     * onUpdate receives data already checked to be newer than the installed version; onError
     * receives 199 for failed requests and 105 for every other outcome.
     */
    public interface UpdateCallback {
        void onUpdate(UpdateData updateData);

        void onError(int statusCode);
    }

}
