/*
 * Screen for choosing a frame for the image being edited and returning the result. onCreate wires
 * the buttons and tab group, then builds a FramePreviewController from the current bitmap and
 * attaches a FrameSelectorFragment that uses the controller as its callback. Tabs switch the
 * fragment presenter's category, and presenter category changes move the tabs back in sync. OK
 * asks the controller to apply the current entity. The controller answers through UiHandler
 * messages, and onFrameSelected then writes the frame into the procedure, builds the result, logs
 * analytics and finishes. Cancel and back are blocked while applying and confirm exit when changes
 * are pending.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.context.PermissionCallbackAdapter;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.weather.WeatherLocator;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.ui.callback.MaterialSelectionListener;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrameWorld;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class ActivityFrame extends MTImageProcessActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OverlayHost, MaterialSelectionListener {
    private static final int DEFAULT_FRAME_ID = R.id.rb_poster_frame;
    private static final String FRAGMENT_TAG = FrameSelectorFragment.class.getSimpleName();
    /**
     * Handed out through getUiHandler so that the controller and the material fragment can post
     * their results to this activity.
     */
    private final UiHandler uiHandler = new UiHandler(this);

    private RadioGroup frameGroup;
    private int checkedId = DEFAULT_FRAME_ID;
    private boolean needsRefresh = false;

    private FrameSelectorFragment frameFragment;
    private FramePreviewController frameController;
    private AnimatedTextTip statePrompt;

    private static class UiHandler extends ActivityHandler<ActivityFrame> {
        public UiHandler(ActivityFrame activity) {
            super(activity);
        }

        @Override
        protected void onMessage(ActivityFrame activity, Message m) {
            // An apply failure goes to onDataLost, an applied entity to onFrameSelected, and a
            // ready entity is only logged. A missing-material message shows the online text when
            // arg1 > 0 and the inline text otherwise.
            if (m.what == FramePreviewController.MSG_APPLY_FAILED) {
                activity.onDataLost();
            } else if (m.what == FramePreviewController.MSG_ENTITY_APPLIED) {
                if (m.obj instanceof PatchedWorldEntity) {
                    activity.onFrameSelected((PatchedWorldEntity) m.obj);
                }
            } else if (m.what == FramePreviewController.MSG_ENTITY_READY) {
                Debug.log("ActivityFrame", "frame process success");
            } else if (m.what == MaterialBaseFragment.MESSAGE_WHAT) {
                if (activity.statePrompt != null) {
                    activity.statePrompt.showText(m.arg1 > 0 ? R.string.material_online_missed : R.string.material_inline_missed);
                }
            }
        }
    }

    /**
     * A null entity counts as lost data. Otherwise the topic scheme is appended to the procedure
     * before buildResultIntent, so the result includes the chosen frame.
     */
    private void onFrameSelected(PatchedWorldEntity entity) {
        if (entity == null) {
            onDataLost();
            return;
        }
        // 向算法层返回选中的相框数据
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("image_process_extra__material",
                new TopicEntity().processTopicScheme(entity.getTopicScheme()));
        procedure.appendExtraData(bundle);

        buildResultIntent();
        // 相框事件统计
        {
            HashMap<String, String> frameMap = new HashMap<>();
            String eventId;
            String eventIdValue;
            // The event key is the category name and the value is the material id. For example,
            // material 42 in the simple category logs {"简单边框": "42"}. No selection, or a category
            // outside the three frame categories, logs "原图" under "原图".
            MaterialEntity materialEntity = frameFragment.getPresenter().getSelectedMaterial();
            if (materialEntity == null) {
                eventId = "原图";
                eventIdValue = "原图";
            } else {
                long frame = materialEntity.getMaterialId();
                eventIdValue = String.valueOf(frame);
                switch (Category.getCategoryBySubCategory(materialEntity.getSubCategoryId())) {
                    case FRAME_COLOR:
                        eventId = "炫彩边框";
                        break;
                    case FRAME_POSTER:
                        eventId = "海报边框";
                        break;
                    case FRAME_SIMPLE:
                        eventId = "简单边框";
                        break;
                    default:
                        eventId = "原图";
                        eventIdValue = "原图";
                }
                // For material id 10099000 the current colour hex from the controller is also
                // logged.
                if (materialEntity.getMaterialId() == 10099000L) {
                    frameMap.put("颜色", frameController.getCurrentColorHex());
                }
                PatchedWorld patchedWorld = entity.getPatchedWorld();
                if (patchedWorld != null) {
                    // For worlds other than SimpleFrameWorld the poster photo patches are scanned.
                    // "分类" becomes "滤镜" once any patch with a filter path has it enabled (the loop
                    // stops there), or "原图" if filters exist but none is enabled. The key is
                    // omitted when no patch has a filter.
                    if (!SimpleFrameWorld.class.isInstance(patchedWorld)) {
                        boolean hasFilter = false;
                        boolean filterEnabled = false;
                        LinkedList<VisualPatch> patchList = patchedWorld.getLayeredPatches();
                        for (int index = 0; index < patchList.size(); index++) {
                            VisualPatch patch = patchList.get(index);
                            if (patch instanceof PosterPhotoPatch) {
                                PosterPhotoPatch photoPatch = (PosterPhotoPatch) patch;
                                if (!TextUtils.isEmpty(photoPatch.getFilterFilePath())) {
                                    hasFilter = true;
                                    if (photoPatch.isFilterEnabled()) {
                                        filterEnabled = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (hasFilter) {
                            frameMap.put("分类", filterEnabled ? "滤镜" : "原图");
                        }
                    }
                }
            }
            frameMap.put(eventId, eventIdValue);
            if (isFromThirdBeautyPlus()) {
                EventLogger.logEventWithParams(AnalyticsConfig.FRAME_APPLY_THIRD_PARTY, frameMap);
            } else {
                EventLogger.logEventWithParams(AnalyticsConfig.FRAME_APPLY, frameMap);
            }
        }
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Returns when the button exists but is not checked. A missing button, such as id -1 from
        // clearing the group, falls through and matches no tab.
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        if (rb != null && !rb.isChecked()) {
            return;
        }
        // Only the poster tab may show the colour chooser; the simple and colourful tabs hide it.
        if (checkedId == R.id.rb_poster_frame) {
            this.checkedId = checkedId;
            if (frameFragment != null) {
                frameFragment.getPresenter().switchCategory(Category.FRAME_POSTER, true);
            }
            if (frameController != null) {
                frameController.showColorChooserIfNeeded();
            }
        } else if (checkedId == R.id.rb_simple_frame) {
            this.checkedId = checkedId;
            if (frameFragment != null) {
                frameFragment.getPresenter().switchCategory(Category.FRAME_SIMPLE, true);
            }
            if (frameController != null) {
                frameController.hideColorChooser();
            }
        } else if (checkedId == R.id.rb_colorful_frame) {
            this.checkedId = checkedId;
            if (frameFragment != null) {
                frameFragment.getPresenter().switchCategory(Category.FRAME_COLOR, true);
            }
            if (frameController != null) {
                frameController.hideColorChooser();
            }
        }
        // Nothing shown here sets needsRefresh, so this refresh runs only if it is set elsewhere.
        if (needsRefresh && frameFragment != null) {
            frameFragment.getPresenter().refreshAdapters(false);
            needsRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // Cancel is ignored while a frame is being applied. When tryShowExitDialog returns false,
        // the screen exits at once.
        if (vid == R.id.btn_cancel) {
            if (frameController != null && frameController.isApplying()) {
                return;
            }
            if (!tryShowExitDialog()) {
                onExitConfirmed();
            }
        } else if (vid == R.id.btn_ok) {
            // OK does nothing without a controller or while an apply is running, which keeps a
            // second tap from starting another apply.
            if (frameController != null && !frameController.isApplying()) {

                ModuleLauncher.reportAppsFlyerEvent(this, "mh_framesyes");

                // 如果当前没有选中任何的边框，那么就采用原图直接返回
                if (frameFragment == null || frameFragment.getPresenter().getSelectedMaterial() == null) {
                    reportOriginalAndFinish();
                    finish();
                    return;
                }
                Category category = frameFragment.getPresenter().getCategory();
                // Only the default branch exists, so every category takes the same path. With no
                // procedure, no controller or no pending changes, the original image is returned.
                // Otherwise the entity is applied, and finishing waits for the applied message to
                // reach onFrameSelected. A null entity leaves the screen open.
                switch (category) {
                    default:
                        // 如果不应该单独执行相框算法的话，那么直接返回图片
                        if (procedure == null || frameController == null || !frameController.hasPendingChanges()) {
                            reportOriginalAndFinish();
                            finish();
                        } else {
                            PatchedWorldEntity entity = frameController.getCurrentEntity();
                            if (entity != null) {
                                frameController.applyEntity(entity);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Logs only the "原图" event; callers call finish() themselves afterwards.
     */
    private void reportOriginalAndFinish() {
        HashMap<String, String> map = new HashMap<>();
        map.put("原图", "原图");
        if (isFromThirdBeautyPlus()) {
            EventLogger.logEventWithParams(AnalyticsConfig.FRAME_APPLY_THIRD_PARTY, map);
        } else {
            EventLogger.logEventWithParams(AnalyticsConfig.FRAME_APPLY, map);
        }
    }

    /**
     * Maps a sub-category id to its tab: 0 picks the default poster tab, and unknown ids give -1,
     * which onCategorySelected ignores.
     */
    private int toRadioId(long subCategoryId) {
        if (subCategoryId == 1009L) {
            return R.id.rb_poster_frame;
        } else if (subCategoryId == 1001L) {
            return R.id.rb_simple_frame;
        } else if (subCategoryId == 1002L) {
            return R.id.rb_colorful_frame;
        } else if (subCategoryId == 0L) {
            return DEFAULT_FRAME_ID;
        } else {
            return -1;
        }
    }

    @Override
    public void onCategorySelected(long subCategoryId) {
        int id = toRadioId(subCategoryId);
        if (id != -1) {
            if (id != checkedId) {
                checkedId = id;
            }
            if (frameGroup != null) {
                // When the tab changes, check() fires onCheckedChanged, which also switches the
                // presenter category and the colour chooser.
                frameGroup.check(id);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the tab state is set before the controller and fragment are built,
        // because the fragment's initial sub-category is read from checkedId. The location
        // permission request comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_frames__activity_frame);
        onOpenMaterialCenter();// 显示边框选择界面
        onStickerSwitch();

        PermissionCallbackAdapter weatherPermissionCallback = new PermissionCallbackAdapter() {
            @Override
            public boolean shouldShowRationale(@NonNull String[] permissions) {
                // Both the rationale path and the granted path start weather location; the
                // rationale path returns false.
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                    new com.renvozo.library.uxkit.util.weather.WeatherLocator().locate(ActivityFrame.this, true);
                }
                return false;
            }

            @Override
            public void onPermissionsGranted(@NonNull String[] permissions) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                    new WeatherLocator().locate(ActivityFrame.this, true);
                }
            }
        };
        checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, weatherPermissionCallback);
    }

    private void onOpenMaterialCenter() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        frameGroup = (RadioGroup) findViewById(R.id.frame_bottom_menu);
        frameGroup.setOnCheckedChangeListener(this);
        RadioButton rb = (RadioButton) findViewById(checkedId);
        // The listener is already set, so checking the tab fires onCheckedChanged. Since the
        // fragment and controller do not exist yet, only checkedId is recorded.
        rb.setChecked(true);
    }

    private void onStickerSwitch() {
        statePrompt = new AnimatedTextTip(this, R.id.state_prompt);
        frameController = new FramePreviewController(this, procedure);
        // 初始化预览
        if (procedure.isModeAsyncInitialize()) {
            if (!isBitmapReady()) {
                frameController.setSourceBitmap(afterCreate());
                setConditionLock(frameController.newCondition(
                        "condition__display_image_initialized"), frameController.getConditionCoordinateLock());
            } else {
                frameController.setSourceBitmap(getProcessedBitmap());
            }
        } else {
            frameController.setSourceBitmap(getProcessedBitmap());
        }
        FragmentManager manager = getSupportFragmentManager();
        // A fragment kept by the FragmentManager is reused by tag. Only a new fragment gets
        // arguments: no sub-category list, the frame sub-module, and the sub-category of the
        // checked tab.
        frameFragment = (FrameSelectorFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (frameFragment == null) {
            frameFragment = new FrameSelectorFragment();
            Bundle contents = new Bundle();
            contents.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
            contents.putLong("long_arg_key_involved_sub_module", SubModule.FRAME.getSubModuleId());
            long defaultSubCategory = Category.FRAME_POSTER.getDefaultSubCategoryId();
            if (checkedId == R.id.rb_simple_frame) {
                defaultSubCategory = Category.FRAME_SIMPLE.getDefaultSubCategoryId();
            } else if (checkedId == R.id.rb_colorful_frame) {
                defaultSubCategory = Category.FRAME_COLOR.getDefaultSubCategoryId();
            } else if (checkedId == R.id.rb_poster_frame) {
                defaultSubCategory = Category.FRAME_POSTER.getDefaultSubCategoryId();
            }
            contents.putLong("arg_key_initial_selected_subcategory_id", defaultSubCategory);
            frameFragment.setArguments(contents);
            manager.beginTransaction().replace(R.id.fl_fragment_frame_list, frameFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // Done for both a new and a reused fragment, so a re-created activity rewires its new
        // controller and prompt.
        frameFragment.setCallback(frameController);
        frameFragment.viewModel.messageView = statePrompt;
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        if (frameController != null) {
            // Keeps the preview source in step with a processed bitmap that arrives after
            // creation.
            frameController.setSourceBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statePrompt != null) {
            statePrompt.destroy();
        }
        if (frameController != null) {
            frameController.destroy();
        }
    }

    @Override
    protected boolean isPreviewDisabled() {
        // Generates a preview sized to fit 2500×2500 from the original image before reporting
        // true.
        int[] size = BitmapUtils.calculateBitmapFitSize(procedure.getOriginalImage(), 2500, 2500);
        procedure.generatePreview(size[0], size[1]);
        return true;
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void showLoadingDelayed(long materialId) {
        // The overlay callbacks may arrive off the main thread, so each one is wrapped in a small
        // Runnable and run on the UI thread.
        runOnUiThread(SelectMaterialRunnable.create(this, materialId));
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        runOnUiThread(ShowStateRunnable.create(this, visible));
    }

    @Override
    public void showLoading(boolean show, @Nullable String message) {
        runOnUiThread(StatusRunnable.create(this, show, message));
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // The hide is posted through the UI handler, so it runs on the main thread after the
        // delay.
        getUiHandler().postDelayed(() -> showProgress(false), delayInMs);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure(
                "边框",
                AppConstants.PROCESS_SOURCE,
                162,
                0,
                true);
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    protected void onBeforeBack() {
        super.onBeforeBack();
        if (isFromThirdBeautyPlus()) {
            EventLogger.onEvent(AnalyticsConfig.FRAME_BACK_THIRD_PARTY);
        } else {
            EventLogger.onEvent(AnalyticsConfig.FRAME_BACK);
        }
    }

    @Override
    public void onExitConfirmed() {
        // The back event is logged before finishing, so confirmed exits are counted the same way
        // as back presses.
        onBeforeBack();
        finish();
    }

    @Override
    public boolean shouldConfirmExit() {
        // Exit needs confirmation only when the controller reports changes that have not been
        // applied.
        if (procedure != null && frameController != null && frameController.hasPendingChanges()) {
            return true;
        }
        return false;
    }

    public Bitmap afterCreate() {
        // Returns the debug cache thumbnail only when BitmapUtil judges it valid; otherwise
        // returns null.
        if (BitmapUtil.isValid(ImageProcessCache.thumbnail)) {
            return ImageProcessCache.thumbnail;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no fragment back stack, Back is consumed while applying or when it closed an open
        // patch view. The menu key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (frameController != null) {
                if (frameController.isApplying() || frameController.dismissActivePatchView()) {
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 禁用Menu按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
