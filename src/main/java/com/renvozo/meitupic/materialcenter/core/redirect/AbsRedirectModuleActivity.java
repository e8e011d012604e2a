/*
 * Reads a redirect target from the launching intent or from a returned result, and delivers it
 * once to a RedirectCallback or to the activity's own redirectToMaterial. The target is a
 * category, a sub-category, material ids and a validation flag. Subclasses call startRedirect once
 * their module is known. Without validation the target is posted straight to the UI thread. With
 * validation, a listener on RedirectMaterialControl feeds state changes into handleMaterialState,
 * which shows a waiting dialog with a 30-second timeout until the materials finish or fail. The
 * target fields are guarded by synchronizing on the activity and are cleared by
 * resetRedirectState, which also sets redirected so the redirect does not repeat.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.renvozo.common.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.meitupic.materialcenter.ui.callback.MaterialSelectionListener;
import com.renvozo.meitupic.materialcenter.ui.callback.RedirectCallback;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类用于跳转到素材中心后：
 * - 提供重定向的主逻辑
 * - 负责校验素材以及显示重定向等待提示框
 */
public abstract class AbsRedirectModuleActivity extends PermissionCompatActivity implements RedirectCallback {
    private long categoryId = 0;// 模块级ID，若不为0，代表必须重定向到该categoryId下
    private long subCategoryId;// 子分类ID，若不为0，代表必须重定向到该subCategoryId下
    private long[] materialIds = null;// 素材ID，若不为空，代表必须下载并选中
    /**
     * Copied from the intent extra. When true and material ids are present, redirectMaterials
     * waits for material state instead of redirecting at once, and onDestroy only cleans up when
     * it is true.
     */
    private boolean needValidation = false;
    private RedirectCallback callback;
    private AlertDialog waitingDialog;
    /**
     * Created together with the waiting dialog; its task fires once after 30000 ms on the timer's
     * own thread, not the UI thread.
     */
    private Timer timeoutTimer = null;
    /**
     * Set by resetRedirectState only when a target was pending; once true, startRedirect no longer
     * redirects, though onActivityResult still does.
     */
    boolean redirected = false;

    /**
     * Fires only when a category id is set and the activity implements MaterialSelectionListener;
     * it runs on intent handling and again in every redirectTo, so a listener may receive the same
     * id twice.
     */
    private void dispatchCategoryId() {
        if (categoryId != 0 && this instanceof MaterialSelectionListener) {
            ((MaterialSelectionListener) this).onCategorySelected(categoryId);
        }
    }

    /**
     * The materialIds parameter comes from the state listener and shadows the field. The lock only
     * covers posting the work, which runs later on the UI thread and is dropped if the activity is
     * finishing or destroyed by then.
     */
    private void handleMaterialState(final RedirectMaterialState state, final long[] materialIds) {
        synchronized (AbsRedirectModuleActivity.this) {
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    if (getActiveActivity() == null) return;// Activity已结束或已销毁
                    if (state == null) return;

                    switch (state) {
                        case FINISHED:
                            Debug.log("MaterialCenter", "\u5f00\u59cb\u9009\u4e2d\u6307\u5b9a\u7d20\u6750");

                            // Redirects with the ids reported by the state change, then closes the
                            // dialog if it is showing.
                            redirectTo(materialIds);
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            break;
                        case PREPARE:
                        case DOWNLOADING:
                            // The dialog and its timeout are built only on the first PREPARE or
                            // DOWNLOADING; later states only change the title, so the 30 s limit
                            // counts from that first state and is not restarted.
                            if (waitingDialog == null) {
                                Debug.log("MaterialCenter", "\u7d20\u6750\u8fd8\u672a\u51c6\u5907\u597d\uff0c\u5f39\u7a97");
                                waitingDialog = new RedirectWaitingDialog(AbsRedirectModuleActivity.this);
                                waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Any cancel, whether by button, back key or timeout,
                                        // clears the material control's state.
                                        RedirectMaterialControl.getInstance().reset();
                                    }
                                });
                                timeoutTimer = new Timer();
                                final TimerTask timeoutTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            Debug.log("MaterialCenter", "\u7d20\u6750\u5904\u7406\u4e2d\u53d1\u73b0\u4e0b\u8f7d\u5931\u8d25");
                                            ToastUtil.showToast(R.string.material_download_failed);
                                            // cancel, unlike dismiss, invokes the cancel listener
                                            // above, so a timeout also resets the material
                                            // control.
                                            waitingDialog.cancel();
                                        }
                                    }
                                };
                                timeoutTimer.schedule(timeoutTask, 30000);
                            }
                            if (state == RedirectMaterialState.PREPARE) {
                                waitingDialog.setTitle(R.string.material_processed);
                                Debug.log("MaterialCenter", "\u7d20\u6750\u8fd8\u672a\u51c6\u5907\u597d\uff0c\u51c6\u5907\u4e2d...");
                            } else {
                                waitingDialog.setTitle(R.string.material_downloading);
                                Debug.log("MaterialCenter", "\u7d20\u6750\u8fd8\u672a\u51c6\u5907\u597d\uff0c\u4e0b\u8f7d\u4e2d...");
                            }
                            // Called on every such state, so the one dialog stays up showing the
                            // latest title.
                            waitingDialog.show();
                            break;
                        case NONE:
                        case FAILED:
                            // No material ids are passed, but redirectTo still dispatches the
                            // category and hands over the sub-category id, so the module is opened
                            // without selecting materials.
                            redirectTo(null);
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }

                            if (state == RedirectMaterialState.FAILED) {
                                RedirectMaterialControl.getInstance().reset();
                                // On failure the toast tells a missing network apart from a
                                // download failure.
                                if (!NetworkUtil.isNetworkAvailable(AbsRedirectModuleActivity.this)) {
                                    Debug.log("MaterialCenter", "\u7d20\u6750\u5904\u7406\u4e2d\u53d1\u73b0\u65e0\u7f51\u7edc");
                                    ToastUtil.showToast(R.string.material_center_feedback_error_network);
                                } else {
                                    Debug.log("MaterialCenter", "\u7d20\u6750\u5904\u7406\u4e2d\u53d1\u73b0\u4e0b\u8f7d\u5931\u8d25");
                                    ToastUtil.showToast(R.string.material_download_failed);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * The result goes to the callback given to startRedirect, or to this activity's own
     * redirectToMaterial when none is set. A true return clears the redirect state.
     */
    private void redirectTo(long[] materialIds) {
        dispatchCategoryId();
        if (materialIds != null) {
            Debug.log("MaterialCenter", "\u91cd\u5b9a\u5411\u5305\u542b\u7684\u7d20\u6750\u4e2a\u6570:" + materialIds.length);
        } else if (subCategoryId > 0) {
            Debug.log("MaterialCenter", "\u91cd\u5b9a\u5411\u5230\u5177\u4f53\u5b50\u5206\u7c7b:" + subCategoryId);
        } else {
            Debug.log("MaterialCenter", "\u6ca1\u6709\u91cd\u5b9a\u5411");
        }

        if (callback != null) {
            boolean unknownModule = callback.redirectToMaterial(subCategoryId, materialIds);
            if (unknownModule) {
                resetRedirectState();
            }
        } else {
            boolean unknownModule = redirectToMaterial(subCategoryId, materialIds);
            if (unknownModule) {
                resetRedirectState();
            }
        }
    }

    /**
     * @return 是否包含重定向信息
     */
    private boolean readIntentExtras(Intent data) {
        // Every call overwrites all four fields, so a missing extra resets its field to 0, null or
        // false. A sub-category id alone does not count: with only sub-category 5 this returns
        // false, yet the field is still set and startRedirect will redirect to it.
        categoryId = data.getLongExtra("extra_function_on_category_id", 0);
        subCategoryId = data.getLongExtra("extra_function_sub_category_id", 0);
        materialIds = data.getLongArrayExtra("extra_function_material_ids");
        needValidation = data.getBooleanExtra("extra_function_need_validation", false);
        return categoryId != 0 || materialIds != null;
    }

    private void resetRedirectState() {
        synchronized (AbsRedirectModuleActivity.this) {
            // redirected is set only when something was actually pending, so resetting an empty
            // state does not block a later redirect.
            if (categoryId != 0 || subCategoryId > 0 || (materialIds != null && materialIds.length > 0)) {
                redirected = true;
            }

            categoryId = 0;
            subCategoryId = 0;
            materialIds = null;
            // Detaching the listener stops further state changes from reaching
            // handleMaterialState.
            RedirectMaterialControl.getInstance().setStateListener(null);
        }
    }

    /**
     * Passing null skips the module check, so this is true exactly when material ids are present
     * and non-empty.
     */
    public boolean hasRedirectTarget() {
        return isRedirectInModule(null);
    }

    /**
     * Called from onCreate; only the category is dispatched here, while the materials wait for
     * startRedirect.
     */
    protected void handleIntent() {
        Intent data = getIntent();
        if (readIntentExtras(data)) {
            dispatchCategoryId();
        }
    }

    protected Activity getActiveActivity() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (AbsRedirectModuleActivity.this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AbsRedirectModuleActivity.this.isDestroyed())) {
            return null;
        } else {
            return this;
        }
    }

    public void setCallback(RedirectCallback callback) {
        this.callback = callback;
    }

    public void startRedirect(SubModule redirectModule, RedirectCallback callback) {
        // 判断当前模块是否是重定向模块
        if (categoryId != 0 && redirectModule != null) {
            // For example, with categoryId 101 and a module whose categories are 100 and 102, the
            // method returns early and leaves the previous callback in place; with no category id
            // or no module, the check is skipped.
            boolean contained = false;
            for (Category category : redirectModule.getSubCategoryTypes()) {
                if (categoryId == category.getCategoryId()) {
                    contained = true;
                    break;
                }
            }
            if (!contained) return;
        }

        this.callback = callback;
        // Redirects only once. A target counts as pending when any of the three ids is set, unlike
        // readIntentExtras, which ignores a lone sub-category.
        if (!redirected && (categoryId != 0 || subCategoryId > 0 || (materialIds != null && materialIds.length > 0))) {
            redirectMaterials(needValidation);
        }
    }

    protected void runOnActivity(Runnable runnable) {
        Activity activity = getActiveActivity();
        if (activity != null) {
            // Work posted while the activity is finishing or destroyed is discarded, not queued.
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Returning false means redirectTo never calls resetRedirectState, so the target fields stay
     * set and redirected stays false.
     */
    @Override
    public boolean redirectToMaterial(long categoryId, long[] materialIds) {
        // 外部需要加入该功能重定向，请实现上述方法
        return false;
    }

    public boolean isRedirectInModule(SubModule redirectModule) {
        return isRedirectInModules(redirectModule, null);
    }

    /**
     * A module matches when categoryId equals one of its category ids; then, as with a null
     * module, the answer is whether material ids are non-empty. For example, categoryId 7 with
     * materials {3} gives true for a module holding category 7 and false for one holding only 8
     * when otherModules is null.
     */
    public boolean isRedirectInModules(SubModule redirectModule, SubModule[] otherModules) {
        // 判断当前Module是否需要重定向
        if (redirectModule != null) {
            for (Category category : redirectModule.getSubCategoryTypes()) {
                if (categoryId == category.getCategoryId()) {
                    return materialIds != null && materialIds.length > 0;
                }
            }
            if (otherModules != null) {
                for (SubModule subModule : otherModules) {
                    for (Category category : subModule.getSubCategoryTypes()) {
                        if (categoryId == category.getCategoryId()) {
                            return materialIds != null && materialIds.length > 0;
                        }
                    }
                }
            }

            return false;
        }

        return materialIds != null && materialIds.length > 0;
    }

    protected void redirectMaterials(boolean needValidation) {
        synchronized (AbsRedirectModuleActivity.this) {
            // Validation waits for material state only when there are ids to validate; otherwise
            // the redirect is posted directly.
            if (needValidation && materialIds != null && materialIds.length > 0) {
                RedirectMaterialControl.getInstance().setStateListener(new MaterialStateListener() {
                    @Override
                    public void onStateChanged(final RedirectMaterialState state, final long[] materialIds) {
                        handleMaterialState(state, materialIds);
                    }
                });
            } else {
                // The runnable reads the materialIds field when it runs, not when it is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redirectTo(materialIds);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking keeps the low 16 bits, so a request code carrying extra bits in its upper half
        // still matches 237.
        if ((requestCode & 0x0000ffff) == 237) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Extras from the result replace the current target and redirect at once,
                // regardless of the redirected flag.
                if (readIntentExtras(data)) {
                    redirectMaterials(needValidation);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are printed and swallowed instead of
        // propagating.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and state listener are only created on the validation path, so cleanup is
        // skipped otherwise; clearing the listener stops the material control from calling into
        // this destroyed activity.
        if (needValidation) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            RedirectMaterialControl.getInstance().setStateListener(null);
        }
    }

}
