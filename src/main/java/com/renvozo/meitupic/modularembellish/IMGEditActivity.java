/*
 * Hosts the photo edit screen with three tools, crop, rotate and correct, each a fragment shown in
 * bottom_sub_men and chosen through a radio group. Tab changes pass through onCheckedChanged. If
 * the tool being left has changes, SwitchTabDialog applies them first; otherwise MainHandler
 * message 0 is sent directly, and that message replaces the fragment for selectedTabId and updates
 * currentTabId. The OK button runs ConfirmDialog, which applies the checked tool, builds the
 * result when the procedure holds a valid change from the original, logs toolUsage and finishes.
 * onStart schedules closing when storage is short and finishes at once when there is no current
 * image.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.renvozo.analytics.EventLogger;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.edit.CropFragment;
import com.renvozo.meitupic.modularembellish.edit.ImageCorrectFragment;
import com.renvozo.meitupic.modularembellish.edit.MTCorrectGLSurfaceView.BitmapCallback;
import com.renvozo.meitupic.modularembellish.edit.RotateFragment;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.ViewUtils;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.config.DisplayConfig;
import com.mt.mtxx.common.StorageHelper;

import java.util.HashMap;

public class IMGEditActivity extends MTImageProcessActivity implements OnCheckedChangeListener {
    /**
     * Tab whose fragment is on screen. SwitchTabDialog reads it to know which tool to apply when
     * that tab is left.
     */
    volatile int currentTabId;
    RadioGroup bottomMenu;
    CropFragment cropFragment;
    RotateFragment rotateFragment;
    ImageCorrectFragment correctFragment;
    /**
     * Maps each tool name to a usage flag and is sent as the parameters of the EDIT_CONFIRM event.
     * resetToolUsage seeds all three keys with the unused value, so every report carries each
     * tool.
     */
    final HashMap<String, String> toolUsage = new HashMap<>();
    /**
     * One instance is reused for every tab switch that has changes to apply.
     */
    private final BaseDialog switchTabDialog = new SwitchTabDialog(this, false);
    /**
     * Tab the user asked for. MainHandler builds its fragment, so it must be set before message 0
     * is sent.
     */
    private int selectedTabId;
    /**
     * Hint on the correct tab, shown until that tab is first picked; the choice is kept in the
     * correct_tip preference.
     */
    private ImageView tipView;
    final Handler handler = new MainHandler(this);

    // Applies the open tool before the fragment of the newly selected tab is shown.
    class SwitchTabDialog extends BaseDialog {
        final IMGEditActivity activity;

        SwitchTabDialog(IMGEditActivity activity, boolean cancelable) {
            super(activity, cancelable);
            this.activity = activity;
        }

        @Override
        public void execute2() {
            try {
                // The branch follows currentTabId, the tool being left, not the new selection held
                // in selectedTabId.
                if (this.activity.currentTabId == EmbellishResources.Id.rbtn_edit_cut) {
                    // Crop is applied here only if the user actually cropped.
                    this.activity.cropFragment.applyCropIfCropped();
                    dismiss();
                    // Message 0 then swaps in the fragment for selectedTabId.
                    this.activity.handler.sendEmptyMessage(0);
                } else if (this.activity.currentTabId == EmbellishResources.Id.rbtn_edit_rotate) {
                    this.activity.rotateFragment.apply();
                    dismiss();
                    this.activity.handler.sendEmptyMessage(0);
                } else if (this.activity.currentTabId == EmbellishResources.Id.rbtn_edit_correct) {
                    // Correct returns its result through a callback, so dismissal and the tab
                    // change wait for the bitmap. The outer dialog is captured because this inside
                    // the anonymous class refers to the callback.
                    final BaseDialog baseDialog = this;
                    this.activity.correctFragment.setCorrectListener(new BitmapCallback() {
                        @Override
                        public void onBitmapReady(final Bitmap bitmap) {
                            SwitchTabDialog.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread because it touches the fragment and
                                    // the dialog.
                                    SwitchTabDialog.this.activity.correctFragment.setPreviewBitmap(bitmap);
                                    SwitchTabDialog.this.activity.handler.sendEmptyMessage(0);
                                    baseDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // On failure the dialog is still closed and the new tab still shown, so the user
                // is not left stuck on the old tool.
                dismiss();
                this.activity.handler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }
    }

    // Applies the open tool, reports the used tools and closes the editor.
    class ConfirmDialog extends BaseDialog {
        final IMGEditActivity activity;

        /**
         * Completes confirm for the correct tool once its bitmap is ready, with the same result,
         * logging and finish steps as the crop and rotate branches.
         */
        class ConfirmCorrectCallback implements BitmapCallback {
            final ConfirmDialog dialog;

            ConfirmCorrectCallback(ConfirmDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (this.dialog.activity.procedure.hasValidProcessFromOriginal()) {
                    this.dialog.activity.buildResultIntent();
                }
                EventLogger.logEventWithParams(AnalyticsConfig.EDIT_CONFIRM, this.dialog.activity.toolUsage);
                this.dialog.dismiss();
                this.dialog.activity.finish();
            }
        }

        ConfirmDialog(IMGEditActivity activity, boolean cancelable) {
            super(activity, cancelable);
            this.activity = activity;
        }

        @Override
        public void execute2() {
            try {
                // The branch follows the radio button checked now, so whichever tool is open gets
                // applied.
                if (this.activity.bottomMenu.getCheckedRadioButtonId() == EmbellishResources.Id.rbtn_edit_cut) {
                    // Crop is always recorded as used, whereas rotate and correct are recorded
                    // only when they were changed.
                    this.activity.toolUsage.put("裁剪", "使用");
                    this.activity.cropFragment.applyCrop();
                    // A result intent is built only when the procedure holds a valid change from
                    // the original; otherwise none is built before finishing.
                    if (this.activity.procedure.hasValidProcessFromOriginal()) {
                        this.activity.buildResultIntent();
                    }
                    EventLogger.logEventWithParams(AnalyticsConfig.EDIT_CONFIRM, this.activity.toolUsage);
                    dismiss();
                    this.activity.finish();
                } else if (this.activity.bottomMenu.getCheckedRadioButtonId() == EmbellishResources.Id.rbtn_edit_rotate) {
                    if (this.activity.rotateFragment.isModified()) {
                        this.activity.toolUsage.put("旋转", "使用");
                    }
                    this.activity.rotateFragment.apply();
                    if (this.activity.procedure.hasValidProcessFromOriginal()) {
                        this.activity.buildResultIntent();
                    }
                    EventLogger.logEventWithParams(AnalyticsConfig.EDIT_CONFIRM, this.activity.toolUsage);
                    dismiss();
                    this.activity.finish();
                } else if (this.activity.bottomMenu.getCheckedRadioButtonId() == EmbellishResources.Id.rbtn_edit_correct) {
                    if (this.activity.correctFragment.getApplyEnabled()) {
                        this.activity.toolUsage.put("矫正", "使用");
                    }
                    // Confirm for correct completes in ConfirmCorrectCallback, so dismissal and
                    // finish happen only when the bitmap arrives.
                    this.activity.correctFragment.setCorrectListener(new ConfirmCorrectCallback(this));
                }
            } catch (Exception e) {
                Debug.b(e);
            }
        }
    }

    private class CancelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancel goes through afterCreate, which logs the cancel event and finishes.
            IMGEditActivity.this.afterCreate();
        }
    }

    private class ConfirmClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // OK starts confirmation through a new ConfirmDialog.
            IMGEditActivity.this.onOpenMaterialCenter();
        }
    }

    // Message 0 shows the fragment of the selected tab, message 18 closes the editor.
    private static class MainHandler extends ActivityHandler<IMGEditActivity> {
        public MainHandler(IMGEditActivity owner) {
            super(owner);
        }

        @Override
        protected void onMessage(IMGEditActivity owner, Message msg) {
            if (msg.what == 0) {
                // Each switch creates a fresh fragment, so a tool reopened later starts without
                // its earlier unapplied state. commitAllowingStateLoss lets the commit go through
                // even after the activity state was saved.
                FragmentTransaction ft = owner.getSupportFragmentManager().beginTransaction();
                if (owner.selectedTabId == EmbellishResources.Id.rbtn_edit_cut) {
                    owner.cropFragment = new CropFragment();
                    ft.replace(EmbellishResources.Id.bottom_sub_men, owner.cropFragment).commitAllowingStateLoss();
                    // currentTabId changes only after the new fragment is committed, here, in
                    // onCreate and when onCheckedChanged adds the first crop fragment.
                    owner.currentTabId = EmbellishResources.Id.rbtn_edit_cut;
                } else if (owner.selectedTabId == EmbellishResources.Id.rbtn_edit_rotate) {
                    owner.rotateFragment = new RotateFragment();
                    ft.replace(EmbellishResources.Id.bottom_sub_men, owner.rotateFragment).commitAllowingStateLoss();
                    owner.currentTabId = EmbellishResources.Id.rbtn_edit_rotate;
                } else if (owner.selectedTabId == EmbellishResources.Id.rbtn_edit_correct) {
                    owner.correctFragment = new ImageCorrectFragment();
                    ft.replace(EmbellishResources.Id.bottom_sub_men, owner.correctFragment).commitAllowingStateLoss();
                    owner.currentTabId = EmbellishResources.Id.rbtn_edit_correct;
                }
            } else if (msg.what == 18) {
                // Message 18 comes from the storage check in onStart after a 2000 ms delay.
                owner.finish();
                StorageHelper.release();
            }
        }
    }

    /**
     * Sets tool 0, 1 or 2 to used, under the same keys that the crop, rotate and correct branches
     * of ConfirmDialog use; other values change nothing. It is called when a tab is left with
     * changes, so the report counts tools applied before confirm.
     */
    private void markToolUsed(int toolId) {
        switch (toolId) {
            case 0:
                this.toolUsage.put("裁剪", "使用");
                return;
            case 1:
                this.toolUsage.put("旋转", "使用");
                return;
            case 2:
                this.toolUsage.put("矫正", "使用");
                return;
            default:
                return;
        }
    }

    private void resetToolUsage() {
        this.toolUsage.put("裁剪", "未使用");
        this.toolUsage.put("旋转", "未使用");
        this.toolUsage.put("矫正", "未使用");
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("编辑", AppConstants.PROCEDURE_CONFIG, 131, 0, false);
    }

    /**
     * The tool was shown before the worker had copied the hub's picture (the crop tool always is,
     * from onStart): message 0 shows the selected tool anew, now with the picture.
     */
    @Override
    protected void onProcedureReady(ImageProcessProcedure procedure) {
        handler.sendEmptyMessage(0);
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Leaving rotate: a modified rotation is recorded and applied through the dialog;
        // otherwise the crop fragment is shown directly.
        if (checkedId == EmbellishResources.Id.rbtn_edit_cut) {
            this.selectedTabId = EmbellishResources.Id.rbtn_edit_cut;
            if (this.currentTabId == EmbellishResources.Id.rbtn_edit_rotate && this.rotateFragment != null) {
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "裁剪");
                if (this.rotateFragment.isModified()) {
                    markToolUsed(1);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.handler.sendEmptyMessage(0);
                return;
            } else if (this.currentTabId != EmbellishResources.Id.rbtn_edit_correct || this.correctFragment == null) {
                if (this.cropFragment == null) {
                    this.cropFragment = new CropFragment();
                    getSupportFragmentManager().beginTransaction().replace(EmbellishResources.Id.bottom_sub_men, this.cropFragment).commitAllowingStateLoss();
                    this.currentTabId = EmbellishResources.Id.rbtn_edit_cut;
                    return;
                }
                return;
            } else {
                // Leaving correct with changes applies them through the dialog. Without changes
                // its preview is cleared, and the fragment switch follows after 50 ms.
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "裁剪");
                if (this.correctFragment.getApplyEnabled()) {
                    markToolUsed(2);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.correctFragment.setPreviewBitmap((Bitmap) null);
                this.handler.sendEmptyMessageDelayed(0, 50);
                return;
            }
        } else if (checkedId == EmbellishResources.Id.rbtn_edit_rotate) {
            this.selectedTabId = EmbellishResources.Id.rbtn_edit_rotate;
            // Rotate reacts only when leaving crop or correct; in any other case nothing changes
            // beyond selectedTabId.
            if (this.currentTabId == EmbellishResources.Id.rbtn_edit_cut && this.cropFragment != null) {
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "旋转");
                if (this.cropFragment.isCropped()) {
                    markToolUsed(0);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.handler.sendEmptyMessage(0);
                return;
            } else if (this.currentTabId != EmbellishResources.Id.rbtn_edit_correct || this.correctFragment == null) {
                return;
            } else {
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "旋转");
                if (this.correctFragment.getApplyEnabled()) {
                    markToolUsed(2);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.correctFragment.setPreviewBitmap((Bitmap) null);
                this.handler.sendEmptyMessageDelayed(0, 50);
                return;
            }
        } else if (checkedId == EmbellishResources.Id.rbtn_edit_correct) {
            // Picking correct hides the hint and stores false under correct_tip, so it stays
            // hidden on later launches.
            SharedPrefs.putBoolean(this, "correct_tip", false);
            this.tipView.setVisibility(View.GONE);
            this.selectedTabId = EmbellishResources.Id.rbtn_edit_correct;
            if (this.currentTabId == EmbellishResources.Id.rbtn_edit_cut && this.cropFragment != null) {
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "矫正");
                if (this.cropFragment.isCropped()) {
                    markToolUsed(0);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.handler.sendEmptyMessage(0);
                return;
            } else if (this.currentTabId == EmbellishResources.Id.rbtn_edit_rotate && this.rotateFragment != null) {
                EventLogger.logEvent(AnalyticsConfig.EDIT_TAB_CLICK, "点击", "矫正");
                if (this.rotateFragment.isModified()) {
                    markToolUsed(1);
                    this.switchTabDialog.executeAsync();
                    return;
                }
                this.handler.sendEmptyMessage(0);
                return;
            } else {
                // Selecting correct while correct is already current, or while no other fragment
                // exists, does nothing more.
                return;
            }
        } else {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EmbellishResources.Layout.meitu_edit__activity_cut);
        ViewUtils.setupDecorView(getWindow().getDecorView());
        System.gc();
        resetToolUsage();
        this.tipView = (ImageView) findViewById(EmbellishResources.Id.tip_img);
        findViewById(EmbellishResources.Id.btn_cancel).setOnClickListener(new CancelClickListener());
        findViewById(EmbellishResources.Id.btn_ok).setOnClickListener(new ConfirmClickListener());
        // The check call below runs after the listener is attached, so it routes through
        // onCheckedChanged, whose crop branch adds the first crop fragment when none exists.
        this.currentTabId = EmbellishResources.Id.rbtn_edit_cut;
        this.bottomMenu = (RadioGroup) findViewById(EmbellishResources.Id.bottom_menu);
        this.bottomMenu.setOnCheckedChangeListener(this);
        this.bottomMenu.check(EmbellishResources.Id.rbtn_edit_cut);
        // The hint defaults to shown until correct_tip is stored as false.
        if (SharedPrefs.getBoolean(this, "correct_tip", true)) {
            this.tipView.setVisibility(View.VISIBLE);
        } else {
            this.tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            System.gc();
        } catch (Exception e) {
            Debug.b(e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is logged as a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.onEvent(AnalyticsConfig.EDIT_CANCEL);
        }
        // Menu is consumed so it has no effect.
        if (keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        long numBytes = StorageHelper.getAvailableSpace();
        Message msg;
        // A negative value is treated as unavailable storage and anything under 20480 bytes as not
        // enough. For example, 10000 bytes shows the not-enough toast, and message 18 closes the
        // editor 2000 ms later.
        if (numBytes < 0) {
            ToastUtil.show(getString(EmbellishResources.Strings.img_storage_unavailable));
            msg = Message.obtain();
            msg.what = 18;
            this.handler.sendMessageDelayed(msg, 2000);
        } else if (numBytes < 20480) {
            ToastUtil.show(getString(EmbellishResources.Strings.img_storage_notenough));
            msg = Message.obtain();
            msg.what = 18;
            this.handler.sendMessageDelayed(msg, 2000);
        }
        // Without a current image the editor has nothing to edit, so it finishes at once rather
        // than after the delay used for storage.
        if (DisplayConfig.currentImage == null) {
            ToastUtil.show(getString(EmbellishResources.Strings.cant_load_pic));
            finish();
            StorageHelper.release();
        }
    }

    public void afterCreate() {
        // Logs the same cancel event as the back key before finishing.
        EventLogger.onEvent(AnalyticsConfig.EDIT_CANCEL);
        try {
            finish();
        } catch (Exception e) {
            Debug.b(e);
        }
    }

    public void onOpenMaterialCenter() {
        // A new dialog is made for each tap, unlike the single shared switchTabDialog.
        new ConfirmDialog(this, false).executeAsync();
    }
}
