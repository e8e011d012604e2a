/*
 * Shows a dialog asking the user to update the app and, on confirmation, starts an asynchronous
 * update check through UpdateHelper, with this controller set as its static callback. Results come
 * back in onError or onUpdate, which post to a Handler to clear the busy flag. When an update is
 * found and the activity is still alive, onUpdate opens the update link. The activity is held
 * weakly so the controller does not keep it alive. isVersionSupported separately decides whether a
 * material entity fits the running app version.
 */
package com.renvozo.meitupic.materialcenter.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.meitupic.framework.dialog.listener.UpdateHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.mtxx.global.config.AppSettings;
import com.mt.common.util.VersionUtil;
import com.renvozo.pushagent.bean.UpdateData;

import java.lang.ref.WeakReference;

public class MaterialUpdateController implements UpdateHelper.UpdateCallback {
    /**
     * Read once when the class loads, from the application's version code.
     */
    public static final int currentVersion = VersionUtil.getVersionCode(BaseApplication.getApplication());
    // 当前Activity
    private WeakReference<Activity> activityRef;
    // 异步版本更新帮助类
    private UpdateHelper updateController;

    // 更新的Dialog
    private CommonDialog dialog;

    private static final String logTag = MaterialUpdateController.class.getSimpleName();

    public MaterialUpdateController(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public static boolean isVersionSupported(MaterialEntity entity) {
        if (entity != null) {
            int minVersion = entity.getMinVersion();
            int maxVersion = entity.getMaxVersion();

            // Both bounds are exclusive: with min 100 and max 200, version 150 passes while 100 or
            // 200 fail; an entity that is not online passes regardless.
            return (minVersion < currentVersion && currentVersion < maxVersion) || !entity.isOnline();
        }
        return false;
    }

    // 是否正在请求更新
    private boolean updating = false;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing this
     * controller; that thread must have one or construction throws.
     */
    final private Handler handler = new Handler();

    /**
     * The dialog is built once and reused by later showDialog calls; with no live activity nothing
     * is built.
     */
    private void createUpdateDialog() {
        if (dialog != null) {
            return;
        }
        final Context context = activityRef.get();
        if (context == null) {
            return;
        }
        dialog = new CommonDialog.CommonDialogBuilder(context)
                .setCancelable(false)
                .setMessage(
                        context.getResources().getString(
                                com.renvozo.res.AppResources.MaterialCenterStrings.material_center__update_version_dialog_content))
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(
                        context.getResources().getString(com.renvozo.res.AppResources.MaterialCenterStrings.material_version_tip_update_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Taps are ignored while a fetch is pending or when app settings
                                // disallow updates.
                                if (updating || !AppSettings.isUpdateAllowed()) {
                                    return;
                                }

                                if (updateController == null) {
                                    updateController = new UpdateHelper();
                                }

                                // Registration happens before the activity and network checks, so
                                // the callback stays set even when those checks return early.
                                registerUpdateListener();
                                final Activity activity = activityRef.get();
                                if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                                    return;
                                }
                                if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                                    // With no network, updating stays false, so the user can tap
                                    // again.
                                    ToastUtil.showToast(
                                            com.renvozo.res.AppResources.MaterialCenterStrings.material_center_feedback_error_network);
                                    return;
                                }
                                updating = true;
                                updateController.fetchUpdateAsync();
                            }
                        })
                .setNegativeButton(com.renvozo.res.AppResources.MaterialCenterStrings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the callback first keeps a later result from reaching this
                        // controller after the user cancels.
                        unregisterUpdateListener();
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Debug.log(logTag, "onUpdateVersionDialogDismiss");
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the dialog despite setCancelable(false) and consumes the key;
                    // unlike the cancel button, it leaves the update callback registered.
                    MaterialUpdateController.this.dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void registerUpdateListener() {
        // The callback is set through a static call on UpdateHelper, not on the updateController
        // instance.
        UpdateHelper.setCallback(this);
    }

    @Override
    public void onError(final int error) {
        Debug.log(logTag, "onUpdateControllerRequestError: " + error);
        // Posting moves the flag change to the handler's thread, whatever thread the error arrives
        // on; the dialog stays as it is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updating = false;
            }
        });
    }

    @Override
    public void onUpdate(final UpdateData data) {
        Debug.log(logTag, "onUpdateControllerHasUpdate");
        handler.post(new Runnable() {
            @Override
            public void run() {
                updating = false;
                final Activity activity = activityRef.get();
                // isDestroyed exists only from API 17, hence the version guard before calling it.
                if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    return;
                }
                UpdateHelper.openUpdateUrl(data, activity);
            }
        });
    }

    public void unregisterUpdateListener() {
        // Setting null detaches this controller from UpdateHelper.
        UpdateHelper.setCallback(null);
    }

    public void showDialog() {
        createUpdateDialog();
        dialog.show();
    }
}
