/*
 * Shows the material center home screen: it loads the home catalog in the background, hands it to
 * a list fragment and may forward straight to one sub module named by the launching intent.
 * onCreate builds the toolbar and a CategoryLoadController. It registers three launch-time popup
 * controllers in a fixed order, restores or creates the fragment and starts loadModuleData. When
 * the catalog arrives, the redirect runs first, then at most one popup, then the fragment is
 * attached; returning from a redirected screen runs the popups again. The push preview image is
 * downloaded to a fixed file, and completion comes back through CategoryHandler and
 * dispatchMessage into PushPreviewController.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.RoundedBitmapDrawable;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.dialog.listener.MaterialPushCache;
import com.renvozo.meitupic.framework.dialog.listener.PushDataHelper;
import com.renvozo.meitupic.framework.dialog.PushDialogFactory;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.DimenRes;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.DrawableIds;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.IdRes2;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.LayoutIds;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.StringIds;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources.StyleIds;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;
import com.renvozo.pushagent.bean.PushData;
import com.renvozo.pushagent.getui.mtxx.ExternalPushCache;
import com.renvozo.pushagent.getui.mtxx.ExternalPushNotifier;
import com.renvozo.pushagent.getui.mtxx.bean.ExternalPushBean;
import com.renvozo.util.BackPressHelper;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ActivityMaterialCategory---sucai列表
 */
public class ActivityMaterialCategory extends AbsWebviewH5Activity implements
        View.OnClickListener, OnLoadedListener {

    /**
     * The single instance made in onCreate; it owns the wait dialog and the ordered popup list,
     * and loadModuleData and onActivityResult both go through it.
     */
    private CategoryLoadController loadController;

    /**
     * Shows and hides the blocking wait dialog and, once data is ready, gives the registered popup
     * controllers a chance to run. Controllers are tried in addListener order and at most one
     * handles per runLaunchActions call. The onPush hooks are empty and are only called by
     * PushPreviewController.
     */
    public class CategoryLoadController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView {
        private Dialog loadingDialog;
        /**
         * Order matters: onCreate adds the update tip, the push preview and then the external push
         * controller, so an earlier one wins when several would handle.
         */
        private List<PushDialogController> listeners = new ArrayList<PushDialogController>();

        public CategoryLoadController(@NonNull Activity activity) {
            super(activity);
            loadingDialog = new WaitingDialog(activity);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the wait dialog drops the cached module data for id 0, the same
                    // id loadModuleData requests with, so a later load does not reuse it.
                    MaterialCenterDataManager.clearModuleCache(0L);
                }
            });
            loadingDialog.setCancelable(true);
            // Back while loading cancels the dialog, which fires the cancel listener above, and
            // then closes the whole activity rather than leaving an empty screen; returning false
            // lets the dialog still see the key.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (loadingDialog.isShowing()) {
                            // cancel is wrapped so that an exception from the dialog is only
                            // printed and the activity is still finished.
                            try {
                                loadingDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ActivityMaterialCategory.this.finish();
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Set by runLaunchActionsOnce so a catalog load triggers popups one time only, even if
         * onModuleUpdated fires again.
         */
        private boolean loaded;

        /**
         * 启动回调
         */
        public void runLaunchActions() {
            // Skips when the activity is no longer alive, since the handlers open dialogs on it.
            if (!ActivityUtils.isAlive(ActivityMaterialCategory.this)) {
                return;
            }
            // Stops at the first controller that claims the launch; for example, an intent with
            // the external push dialog extra makes PushPreviewController decline, so
            // ExternalPushController handles it.
            for (PushDialogController each : listeners) {
                if (each.shouldHandle()) {
                    each.handle();
                    break;
                }
            }
        }

        /**
         * 同runLaunchActions方法，但只会被调用一次
         */
        public void runLaunchActionsOnce() {
            // While a redirect to a sub module is in progress, popups wait for onActivityResult,
            // which calls runLaunchActions directly; loaded then stays false.
            if (!loaded && !isRedirectShowSubModule) {
                runLaunchActions();
                loaded = true;
            }
        }

        /**
         * Hiding only dismisses a showing dialog and swallows dismissal errors, so a repeated hide
         * does nothing.
         */
        public void setLoadingVisible(boolean visible) {
            if (visible) {
                loadingDialog.show();
            } else {
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void onPushCancel() {
        }

        /**
         * push dismiss
         */
        public void onPushDismiss() {
        }

        /**
         * push show
         */
        public void onPushShown() {
        }

        /**
         * loadModuleData passes true only when the catalog has at least one module entity, so an
         * empty or missing catalog never triggers the redirect.
         */
        public void onDataReady(boolean equals) {
            if (equals) {
                redirectToSubModule();
            }
        }

        public void addListener(PushDialogController client) {
            listeners.add(client);
        }
    }


    /**
     * Contract for launch popups: shouldHandle only checks state and handle shows the popup;
     * runLaunchActions calls handle only after shouldHandle returned true.
     */
    private interface PushDialogController {
        boolean shouldHandle();

        void handle();
    }

    /**
     * Checks network, a live activity and a stored preference flag, but shouldHandle returns false
     * on every path, so runLaunchActions never reaches its empty handle and always moves on.
     */
    private class MaterialUpdateTipController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView implements PushDialogController {

        public MaterialUpdateTipController(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldHandle() {
            if (!NetworkUtil.isNetworkAvailable(ActivityMaterialCategory.this)) {
                return false;
            }
            if (!ActivityUtils.isAlive(getActivity())) {
                return false;
            }
            if (!SharedPrefs.getBoolean(getActivity(), "6.1_material_update_tip_dialog_tried")) {
                return false;
            }
            // 条件都满足时也不弹出更新提示
            return false;
        }

        @Override
        public void handle() {

        }
    }


    /**
     * Kept as a field because dispatchMessage must route the download message to the same instance
     * that built the dialog views.
     */
    private PushPreviewController pushPreviewController;


    /**
     * Shows a push dialog when the activity was started with the external push dialog extra, built
     * from the bean cached for the open-material push type.
     */
    private class ExternalPushController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView implements PushDialogController {

        public ExternalPushController(@NonNull Activity activity) {
            super(activity);
        }

        /**
         * Copies the cached bean into a PushData with open type 1, records it through
         * PushDataHelper and lets PushDialogFactory show it; both callbacks are empty, so confirm
         * and dismiss need no follow-up here.
         */
        private void openExternalPush(ExternalPushBean messagePushBean) {
            PushData data = new PushData();
            data.id = messagePushBean.id;
            data.button = messagePushBean.btnTextList;
            data.content = messagePushBean.content;
            data.openType = 1;
            data.title = messagePushBean.title;
            data.url = messagePushBean.url;
            PushDataHelper.recordPush(BaseApplication.getApplication(), data);
            PushDialogFactory.createDialog(getActivity(), data, new PushDialogFactory.PushDialogCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onDismiss() {

                }
            });
        }

        @Override
        public boolean shouldHandle() {
            return ActivityMaterialCategory.this.getIntent().getBooleanExtra("extra_external_push_dialog", false);
        }

        @Override
        public void handle() {
            // Re-checks the extra that shouldHandle tested, so a call without it does nothing.
            if (ActivityMaterialCategory.this.getIntent().getBooleanExtra("extra_external_push_dialog", false)) {
                openExternalPush(ExternalPushCache.getPushBean(ExternalPushNotifier.PushType.OPEN_MATERIAL.getValue()));
            }
        }
    }


    /**
     * Callback from the list fragment; removes the top bar shadow once content is loaded, if the
     * bar is in the layout.
     */
    @Override
    public void onLoaded() {
        if (findViewById(IdRes2.Material_Top) == null) {
            return;
        }
        // setElevation exists only from API 21; KITKAT_WATCH is API 20, so older devices return
        // here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }
        findViewById(IdRes2.Material_Top).setElevation(0);
    }


    /**
     * 素材push预览弹窗
     */
    private class PushPreviewController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView implements PushDialogController {

        /**
         * The root storage dir and one fixed file inside it; every preview download writes to the
         * same sucaiPic path and replaces the previous image.
         */
        private final String cacheDir;
        private final String sucaiPicPath;
        private CategoryLoadController loadController;
        /**
         * A CategoryHandler bound to the activity; download completion is posted here and reaches
         * showPreviewImage through the activity's dispatchMessage.
         */
        private Handler handler;
        /**
         * The decoded preview, recycled by the dialog's cancel listener.
         */
        private Bitmap resultBitmap;
        /**
         * emptyView and costumBg are looked up in handle before the download starts, so they are
         * set by the time the completion message arrives.
         */
        private View emptyView;
        private Dialog resultDialog;
        private View costumBg;

        {
            cacheDir = StorageUtils.getRootDir(BaseApplication.getApplication());
            sucaiPicPath = cacheDir + "/sucaiPic";
        }

        public PushPreviewController(@NonNull ActivityMaterialCategory activity, CategoryLoadController loadController) {
            super(activity);
            this.loadController = loadController;
            this.handler = new CategoryHandler(activity);
        }

        /**
         * Creates the cache directory if needed and queues an HTTP download of the icon to the
         * fixed path. Only onFinish acts, posting message 1 with the file path, so on an error the
         * placeholder stays visible.
         */
        private void downloadPreviewImage(String url) {
            try {
                // Without a UI context nothing could show the image, so no download starts.
                if (getSecureContextForUI() == null) {
                    return;
                }
                File cacheDirFile = new File(cacheDir);
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdirs();
                }
                final String tempPath = sucaiPicPath;
                HttpRequest request = new HttpRequest();
                request.setUrl(url);
                HttpManager.getInstance().enqueueDefault(request, new FileDownloadCallback(tempPath) {

                    @Override
                    public void onStart(long offset, long totalLength) {

                    }

                    @Override
                    public void onProgress(long offset, long totalLength, long speed) {

                    }

                    @Override
                    public void onError(HttpRequest request, int statusCode, Exception e) {

                    }

                    @Override
                    public void onFinish(long offset, long totalLength, long speed) {
                        handler.sendMessage(handler.obtainMessage(1, tempPath));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles message 1 from downloadPreviewImage: it decodes the file and, if the bitmap is
         * valid, shows it with rounded corners and hides the placeholder. A decode failure caught
         * as Throwable, including out-of-memory, skips the assignment and is only logged.
         */
        public void showPreviewImage(Message message) {
            switch (message.what) {
                case 1:
                    String downPicPath = (String) message.obj;
                    try {
                        resultBitmap = BitmapFactory.decodeFile(downPicPath);
                    } catch (Throwable th) {
                        Debug.printException(th);
                    }
                    if (BitmapUtil.isValid(resultBitmap)) {
                        // 10 dp converted to pixels for the corner radius; at density 3.0 this is
                        // 30 px, truncated by the int cast.
                        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ActivityMaterialCategory.this.getResources().getDisplayMetrics());
                        RoundedBitmapDrawable mRoundedBitmapDrawable = new RoundedBitmapDrawable(resultBitmap, radius, true);
                        costumBg.setBackgroundDrawable(mRoundedBitmapDrawable);
                        emptyView.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }

        /**
         * Lets the preview popup appear at most once per controller, even when runLaunchActions
         * runs again after a sub module returns.
         */
        private boolean pushShown = false;

        @Override
        public boolean shouldHandle() {
            // Needs a cached icon URL and declines for intents from either external push path,
            // leaving those to other handling.
            return !pushShown
                    && MaterialPushCache.hasIconUrl()
                    && !getActivity().getIntent().getBooleanExtra("extra_external_push_material_center", false)
                    && !getActivity().getIntent().getBooleanExtra("extra_external_push_dialog", false);
        }

        @Override
        public void handle() {
            // Saves the current push id as shown and sets the flag first, so later launch passes
            // skip this controller.
            MaterialPushCache.saveSucaiPushId(MaterialPushCache.lastPushId);
            pushShown = true;
            resultDialog = new Dialog(
                    getActivity(),
                    StyleIds.meitu_material_center__style_material_previewdialog
            );
            resultDialog
                    .setContentView(LayoutIds.meitu_material_center__material_push_dialog);
            resultDialog.setCanceledOnTouchOutside(false);
            // Each cancel path ends here, whether it is the back key, the download button or the
            // close button; the bitmap is freed and the shared push cache is reset.
            resultDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            BitmapUtil.recycle(resultBitmap);
                            MaterialPushCache.reset();
                            if (loadController != null) {
                                loadController.onPushDismiss();
                                loadController.onPushCancel();
                            }
                        }
                    });

            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {

                    // Reacts only on key release, so one press is handled once; the cancel event
                    // is logged here because the cancel listener logs nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        reportPushCancel();
                        try {
                            resultDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            emptyView = resultDialog.findViewById(IdRes2.iv_empty);
            final ImageButton closeBtn = (ImageButton) resultDialog
                    .findViewById(IdRes2.btn_material_preview_close);
            Button downloadBtn = (Button) resultDialog
                    .findViewById(IdRes2.btn_material_preview_download);
            // Keeps the layout's default label when the push supplies no button name.
            if (!TextUtils.isEmpty(MaterialPushCache.buttonName)) {
                downloadBtn.setText(MaterialPushCache.buttonName);
            }
            costumBg = resultDialog.findViewById(IdRes2.material_preview_bg);

            int width = ActivityMaterialCategory.this.getResources().getDimensionPixelSize(DimenRes.meitu_material_center__material_preview_width);
            // Keeps the image's aspect ratio at a fixed width, in floating point: imageWidth 600,
            // imageHeight 800 and a 900 px width give 800/600*900 = 1200 px.
            int height = (int) (1.0f * MaterialPushCache.imageHeight / MaterialPushCache.imageWidth * width);
            ViewGroup.LayoutParams temp = costumBg.getLayoutParams();
            temp.width = width;
            temp.height = height;
            costumBg.requestLayout();
            // Opens the push's scheme link through CommandDispatcher, logs the confirm event with
            // the push id, then cancels the dialog; the field is cleared in finally even if cancel
            // throws.
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommandDispatcher.dispatchUrlSimple(ActivityMaterialCategory.this,
                            MaterialPushCache.scheme);
                    EventLogger.logEvent(AnalyticsConfig.EVENT_MATERIAL_PUSH_CONFIRM, "素材首页push确定", String.valueOf(MaterialPushCache.lastPushId));
                    if (resultDialog != null && resultDialog.isShowing()) {
                        try {
                            resultDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            resultDialog = null;
                        }
                    }
                }
            });
            // Only acts while the dialog is showing, so a tap after it closed logs no cancel.
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (resultDialog != null && resultDialog.isShowing()) {
                        reportPushCancel();
                        try {
                            resultDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (loadController != null) {
                            loadController.onPushDismiss();
                            loadController.onPushCancel();
                        }
                    }
                }
            });
            // 初始化图片加载
            downloadPreviewImage(MaterialPushCache.iconUrl);
            // The dialog shows at once with its placeholder; the downloaded image replaces it
            // later when message 1 arrives.
            resultDialog.show();
            if (loadController != null) {
                loadController.onPushShown();
            }
        }
    }

    /**
     * Logs the cancel event with the current push id; both the back key and the close button of
     * the preview dialog call it.
     */
    private void reportPushCancel() {
        EventLogger.logEvent(AnalyticsConfig.EVENT_MATERIAL_PUSH_CANCEL, "素材首页push取消", String.valueOf(MaterialPushCache.lastPushId));
    }


    /**
     * Asks the list fragment to select the sub module, so it is highlighted when the user comes
     * back.
     */
    private void showSubModule(long id) {
        moduleListFragment.selectSubModule(id);
    }

    /**
     * Target from the REDIRECT_SUB_MODULE extra; it may be a sub module id, a category id or the
     * NON_EXIST sentinel, which means no redirect.
     */
    private long redirectSubModuleId;
    /**
     * Set whenever a redirect starts another activity; it blocks further redirects, defers the
     * launch popups and survives recreation through onSaveInstanceState.
     */
    private boolean isRedirectShowSubModule = false;

    /**
     * Resolves redirectSubModuleId to a sub module and, where it matches, a tab, then opens that
     * screen for a result. The id is first tried as a sub module id, then as a category inside
     * one, and otherwise passed on as it is.
     */
    private void redirectToSubModule() {
        // Returns when a redirect already ran or no target was given.
        if (isRedirectShowSubModule || redirectSubModuleId == SubModule.NON_EXIST.getSubModuleId()) {
            return;
        }
        // The filter category goes straight to the filter material center with request code 128.
        if (redirectSubModuleId == Category.FILTER.getCategoryId()) {
            Intent mIntent = ModuleLauncher.obtainMaterialCenterIntent(ActivityMaterialCategory.this, Category.FILTER, true);
            isRedirectShowSubModule = true;
            startActivityForResult(mIntent, 128);
            return;
        }
        SubModule mSubModule = SubModule.getSubModule(redirectSubModuleId);
        Long mSubModuleId;
        Integer tabbarSelected = 0;
        Integer enterFrom = 0;
        // The id is not a sub module, so it is looked up as a category that belongs to some sub
        // module.
        if (mSubModule == null || SubModule.NON_EXIST.equals(mSubModule)) {
            mSubModule = SubModule.getSubModuleByCategoryId(redirectSubModuleId);
            if (mSubModule != null && !SubModule.NON_EXIST.equals(mSubModule)) {
                mSubModuleId = mSubModule.getSubModuleId();
                int i = 0;
                Integer enterFrom1 = null;
                // Finds the category's tab index: for tabs [A, B, C] and an id equal to B, i ends
                // at 1 and enterFrom becomes 0.
                for (Category c : mSubModule.getSubCategoryTypes()) {
                    if (c.getCategoryId() == redirectSubModuleId) {
                        enterFrom1 = 0;
                        break;
                    }
                    i++;
                }
                tabbarSelected = i;
                enterFrom = enterFrom1;
                // With no match, i equals the tab count, for example 3 for three tabs, so the
                // first tab is used and enterFrom stays null.
                if (tabbarSelected >= mSubModule.getSubCategoryTypes().length) {
                    tabbarSelected = 0;
                }
            } else {
                // Neither a sub module nor a known category: the raw id is passed on with
                // enterFrom 2 and no selected tab.
                mSubModuleId = redirectSubModuleId;
                enterFrom = 2;
                tabbarSelected = null;
            }
        } else {
            mSubModuleId = mSubModule.getSubModuleId();
        }
        if (mSubModuleId != null) {
            showSubModule(mSubModuleId);
        }
        // The null check comes first so the Long is never unboxed while null. The filter sub
        // module opens the filter center with request code 237 and clears its new marker;
        // onActivityResult then reselects it.
        if (mSubModuleId != null && mSubModuleId == SubModule.FILTER.getSubModuleId()) {
            Intent intent = ModuleLauncher.obtainMaterialCenterIntent(ActivityMaterialCategory.this, Category.FILTER, true);
            isRedirectShowSubModule = true;
            startActivityForResult(intent, 237);
            MaterialCenterDataManager.updateSubModuleNew(mSubModuleId, false);
            return;
        }
        // Other targets open ActivityMaterialsView; the new puzzle poster sub module asks for a
        // scrollable tab bar. enterFrom and tabbarSelected go in as boxed values and may be null.
        Intent intent = new Intent(ActivityMaterialCategory.this, ActivityMaterialsView.class);
        if (mSubModuleId != null && mSubModuleId == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            intent.putExtra("intent_extra_use_scrollable_tab", true);
        }
        intent.putExtra("key_enter_from_value_for_show_type", enterFrom);
        intent.putExtra("tabbarSelected", tabbarSelected);
        intent.putExtra("intent_extra_sub_module_id", mSubModuleId);
        if (mSubModule != null) {
            intent.putExtra("extra_title", getString(mSubModule.getSubModuleNameId()));
        }
        // Set before starting the activity, so a later onDataReady or restored instance will not
        // redirect again.
        isRedirectShowSubModule = true;
        startActivityForResult(intent, 128);
    }

    /**
     * Set once a catalog arrives; after that, error results no longer show the offline view.
     */
    private boolean dataLoaded = false;
    /**
     * Read once per activity instance; initToolbar uses it to choose the button set.
     */
    private boolean useNewToolbar = AppSettings.isNewToolbarEnabled();
    /**
     * Assigned in initToolbar, which onCreate calls before loadModuleData, so showErrorState
     * always finds it.
     */
    private View unnetworkView;

    /**
     * @param state 不同状态为不同的异常提示
     */
    private void showErrorState(int state) {
        if (dataLoaded) {
            return;
        }
        // Code 1 adds the network error prompt and code 2 a generic error toast; any other code
        // only shows the offline view.
        switch (state) {
            case 1:
                showUnnetworkView();
                NetworkUtil.showNetworkError(this, -2);
                break;
            case 2:
                showUnnetworkView();
                ToastUtil.showToast(StringIds.meitu_material_center__unkwonError);
                break;
            default:
                showUnnetworkView();
                break;
        }
    }

    /**
     * 显示无网络提示
     */
    private void showUnnetworkView() {
        unnetworkView.setVisibility(View.VISIBLE);
    }


    private void showModuleList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag matches the lookup in onCreate, so a restored activity reuses the same fragment;
        // commitAllowingStateLoss lets this run from the async callback even after the state was
        // saved.
        transaction.replace(IdRes2.sucai_list, moduleListFragment, "fragment_tag_module_list");
        transaction.commitAllowingStateLoss();
    }

    private void loadModuleData() {
        // Shows the wait dialog and requests the home catalog in the background; both result
        // callbacks hop to the UI thread before touching views.
        loadController.setLoadingVisible(true);
        MaterialCenterDataManager.runInBackground(new HomeCatalog(), 1, 0L, new MaterialCenterDataManager.MaterialCenterListener() {
            @Override
            public void onNewStatusChanged(boolean hasNew) {

            }

            @Override
            public void onResult(final int errorCode) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the error view unless data already loaded, then hides the dialog.
                        showErrorState(errorCode);
                        loadController.setLoadingVisible(false);
                    }
                });
            }

            @Override
            public void onModuleUpdated(final MaterialCatalog catalog) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        dataLoaded = true;
                        // A result that is not a HomeCatalog is treated as no data, and the
                        // fragment gets null.
                        if (catalog instanceof HomeCatalog) {
                            moduleCategory = (HomeCatalog) catalog;
                        } else {
                            moduleCategory = null;
                        }

                        // 更新标题
                        if (null != moduleCategory) {
                            // Replaces each entity's name with the localized module name when its
                            // module id is known; unknown ids keep their name.
                            for (ModuleEntity entity : moduleCategory.getModuleEntities()) {
                                Module module = Module.getModuleByModuleId(entity.getModuleId());
                                if (null != module) {
                                    entity.setName(ResourceUtils.getString(module.getModuleNameResId()));
                                }
                            }
                            moduleListFragment.setHomeCatalog(moduleCategory);
                        } else {
                            moduleListFragment.setHomeCatalog(null);
                        }

                        if (moduleCategory != null && moduleCategory.getModuleEntities() != null && moduleCategory.getModuleEntities().size() > 0) {
                            // Order matters here: onDataReady may start a redirect and set
                            // isRedirectShowSubModule, so runLaunchActionsOnce then skips the
                            // popups; the fragment is attached last.
                            loadController.onDataReady(true);
                        } else {
                            loadController.onDataReady(false);
                        }
                        loadController.setLoadingVisible(false);
                        loadController.runLaunchActionsOnce();
                        showModuleList();
                    }
                });
            }
        });
    }

    private void initToolbar() {
        // Wires the back button, title and right-side buttons, and caches the offline view for
        // showErrorState.
        View backBtn = findViewById(IdRes2.btn_back);
        TextView title = ((TextView) findViewById(IdRes2.tv_toolbar_title));
        title.setText(StringIds.material_center);
        backBtn.setOnClickListener(new BackClickListener());
        ImageButton rightNaviBtn = (ImageButton) findViewById(IdRes2.btn_toolbar_right_navi);
        // The new toolbar hides the original right button and uses navi_2 instead, plus a member
        // center button in navi_1; the old toolbar only swaps the icon.
        if (useNewToolbar) {
            rightNaviBtn.setVisibility(View.GONE);
            rightNaviBtn = (ImageButton) findViewById(IdRes2.btn_toolbar_right_navi_2);
            rightNaviBtn.setVisibility(View.VISIBLE);
            ImageButton goVipBtn = (ImageButton) findViewById(IdRes2.btn_toolbar_right_navi_1);
            goVipBtn.setVisibility(View.VISIBLE);
            goVipBtn.setOnClickListener(this);
        } else {
            rightNaviBtn.setImageResource(DrawableIds.meitu_material_center__icon_material_manage_a_dark);
        }
        // Either way the chosen button reports to onClick, which treats navi and navi_2 alike.
        rightNaviBtn.setOnClickListener(this);
        unnetworkView = findViewById(IdRes2.unnetwork);
    }

    /**
     * The latest catalog; null when the result was not a HomeCatalog.
     */
    private HomeCatalog moduleCategory;

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Logs the back event, then uses the same back handling as the system key.
            EventLogger.onEvent(AnalyticsConfig.EVENT_MATERIAL_CENTER_BACK);
            ActivityMaterialCategory.this.onBackPressed();
        }
    }

    /**
     * Restored by tag after recreation or newly made; showModuleList attaches this same instance.
     */
    private MaterialCenterController moduleListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.meitu_material_center__material_main);
        BackPressHelper.initPageState(this, getIntent(), null);
        // Defaults to the NON_EXIST sentinel, which redirectToSubModule treats as no redirect.
        redirectSubModuleId = getIntent().getLongExtra("REDIRECT_SUB_MODULE", SubModule.NON_EXIST.getSubModuleId());
        // 横竖屏切换保留状态
        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated activity from redirecting a second time.
            isRedirectShowSubModule = savedInstanceState.getBoolean("save_key_is_redirect_show_sub_module");
        }
        SharedPrefs.putInt(BaseApplication.getApplication(), "function_module", 4);

        initToolbar();

        // Popup controllers are registered in priority order; PushPreviewController gets the load
        // controller for its show and dismiss hooks.
        loadController = new CategoryLoadController(this);
        MaterialUpdateTipController materialUpdateTipController = new MaterialUpdateTipController(this);
        pushPreviewController = new PushPreviewController(this, loadController);
        ExternalPushController externalPushController = new ExternalPushController(this);
        loadController.addListener(materialUpdateTipController);
        loadController.addListener(pushPreviewController);
        loadController.addListener(externalPushController);
        if (null != savedInstanceState) {
            // On restore the fragment manager may already hold the fragment, so it is reused
            // rather than duplicated.
            moduleListFragment = (MaterialCenterController) getSupportFragmentManager().findFragmentByTag("fragment_tag_module_list");
        }
        if (moduleListFragment == null) {
            moduleListFragment = new MaterialCenterController();
        }
        // The listener is set before loading starts, so onLoaded can reach this activity.
        moduleListFragment.setListener(this);
        loadModuleData();
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialCategory(Activity activity, Intent intent, Bundle extra) {
        intent.setClass(activity, ActivityMaterialCategory.class);
        if (null != extra) {
            ContextCompat.startActivity(activity, intent, extra);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the redirect flag that onCreate restores.
        outState.putBoolean("save_key_is_redirect_show_sub_module", isRedirectShowSubModule);
    }

    public void dispatchMessage(Message message) {
        // Entry point for CategoryHandler; every message goes to the push preview controller.
        pushPreviewController.showPreviewImage(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (moduleListFragment != null) {
            // Any returning activity refreshes the list first, since materials may have changed
            // there.
            moduleListFragment.refresh();
        }
        // 237 is the filter sub module redirect: rerun popups, clear the filter marker and
        // reselect it. 128 covers the other redirects and only reruns popups.
        switch (requestCode) {
            case 237:
                loadController.runLaunchActions();
                MaterialCenterDataManager.updateSubModuleNew(Category.FILTER.getSubModuleId(), false);
                showSubModule(SubModule.FILTER.getSubModuleId());
                break;
            case 128:
                loadController.runLaunchActions();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When BackPressHelper blocks back, the press is ignored.
        if (!BackPressHelper.isBackBlocked()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                super.onBackPressed();
            } else {
                // From API 21 the helper may handle the press using the main view; otherwise the
                // activity just finishes.
                boolean handled = BackPressHelper.handleBackPress(this, findViewById(IdRes2.material_main), getIntent());
                if (!handled) {
                    finish();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so the target screens are not opened twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Both manage buttons open the material manager; navi_1 opens the member center.
        if (id == IdRes2.btn_toolbar_right_navi || id == IdRes2.btn_toolbar_right_navi_2) {
            EventLogger.onEvent(AnalyticsConfig.EVENT_MATERIAL_MANAGE);
            Intent intent = new Intent(this, ActivityMaterialManager.class);
            startActivity(intent);
        } else if (id == IdRes2.btn_toolbar_right_navi_1) {
            EventLogger.onEvent(AnalyticsConfig.EVENT_MEMBER_CENTER);
            ModuleLauncher.startMemberCenter(this);
        }
    }

    /**
     * 将预览图下载完成的消息转交给activity处理
     */
    private static final class CategoryHandler extends ActivityHandler<ActivityMaterialCategory> {
        public CategoryHandler(ActivityMaterialCategory category) {
            super(category);
        }

        @Override
        protected void onMessage(ActivityMaterialCategory category, Message message) {
            // Forwards the message to the activity that ActivityHandler passes in.
            category.dispatchMessage(message);
        }
    }
}
