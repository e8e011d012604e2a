/*
 * Hosts the filter screen on top of the image-process activity. On creation it copies the source
 * procedure's image classification into FilterImageClassificationHolder, inflates the layout,
 * wires cancel and confirm, and builds a preview controller, a parameter controller and a
 * FilterListFragment that are linked to one another. Preview and apply results arrive as messages
 * on FilterHandler, which reports data loss, shows a missing-material prompt, or passes the
 * applied FilterEntity to reportFilterResult. That method updates the procedure, builds the result
 * intent, logs an analytics event and finishes. Cancel, back and confirm do nothing while the
 * preview controller reports that it is processing.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.TopicEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ActivityFilter extends MTImageProcessActivity
        implements View.OnClickListener, OverlayHost {

    /**
     * Also used as the fragment tag when adding FilterListFragment, so setUpFragments can find and
     * reuse a fragment that already exists when the activity is recreated.
     */
    private static final String TAG = FilterListFragment.class.getSimpleName();

    /**
     * Returned by getUiHandler; it receives the preview controller's messages and routes them to
     * this activity.
     */
    private final FilterHandler uiHandler = new FilterHandler(this);

    // Controllers of modules.
    private FilterPreviewController presenter;
    private FilterParamController contrastController;
    private AnimatedTextTip statePrompt;

    /**
     * Small scaled copy written only by scaleThumbnail; it stays null until a valid bitmap has
     * been scaled.
     */
    private Bitmap thumbnail;

    /**
     * Called from FilterHandler on MSG_APPLY_FILTER; a null entity is treated as lost data and the
     * screen is not finished here.
     */
    private void reportFilterResult(FilterEntity filterEntity) {
        if (filterEntity == null) {
            onDataLost();
            return;
        }

        // The caller may flag the input image as already processed.
        int processedStateFlag = getIntent().getIntExtra("extra_processed_state_flag_as_original", 0);
        // Only bit 0 of the flag matters: a flag of 3 gives 3 & 1 = 1, so hasProcessed is true,
        // while a flag of 2 gives 0.
        boolean hasProcessed = (processedStateFlag & 1) != 0;
        // Filter index 0 is the original effect.
        if (hasProcessed || (filterEntity.filterIndex != 0 &&
                filterEntity.getActuallyUsedBeautyIntensity() > 0)) {
            // The image is marked processed if the caller flagged it, or if a non-original filter
            // was applied with a beauty intensity above zero; the original effect without the flag
            // leaves the state unchanged.
            procedure.appendImageProcessedState(1);
        }

        // Capacity 1 matches the single material extra that is stored.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("image_process_extra__material",
                new TopicEntity().processTopicScheme(filterEntity.getTopicScheme()));
        procedure.appendExtraData(bundle);
        // Runs only after the processed state and the material extra have been appended to the
        // procedure.
        buildResultIntent();

        if (filterEntity.filterIndex != 0) {
            final HashMap<String, String> map = new HashMap<>();
            final String specialEffects;
            // With several inner filters, the value is the material id, a dot, and the one-based
            // inner index; for example id 123 with inner index 1 gives "123.2".
            if (filterEntity.maxInnerFilterCount > 1) {
                specialEffects = String.valueOf(filterEntity.getMaterialId())
                        + "."
                        + String.valueOf(
                        1 + filterEntity.getCurrentInnerFilterIndex(false));
            } else {
                specialEffects = String.valueOf(filterEntity.getMaterialId());
            }

            // Every value is stored as a string, because the event API takes a String-to-String
            // map.
            map.put("应用特效(6.0后)", specialEffects);
            map.put("特效滑竿值(6.0后)", String.valueOf(filterEntity.getFilterAlpha()));
            map.put("美颜滑竿值(6.0后)", String.valueOf(filterEntity.getUserAdjustedBeautyIntensity()));
            map.put("识别类别", String.valueOf(procedure.mProcessPipeline.getImageClassification()));
            EventLogger.logEventWithParams(AnalyticsConfig.EVENT_FILTER_APPLY, map);
        } else {
            // The original effect logs fixed placeholder values, the same ones the confirm handler
            // logs when no valid processing exists.
            final HashMap<String, String> map = new HashMap<>();
            map.put("应用特效(6.0后)", "1010");
            map.put("特效滑竿值(6.0后)", "无");
            map.put("美颜滑竿值(6.0后)", "无");
            map.put("识别类别", String.valueOf(procedure.mProcessPipeline.getImageClassification()));
            EventLogger.logEventWithParams(AnalyticsConfig.EVENT_FILTER_APPLY, map);
        }

        // The activity finishes on both branches once the result has been prepared.
        finish();
    }

    @Override
    protected void setProcessedBitmap(Bitmap processed) {
        // The presenter is null until setUpFragments runs, so a bitmap delivered before then
        // reaches only the base class.
        super.setProcessedBitmap(processed);

        if (!BitmapUtil.isBitmapValid(thumbnail) && !BitmapUtil.isBitmapValid(processed)) {
            scaleThumbnail(processed);
        }

        if (presenter != null) {
            presenter.setPreviewBitmap(processed);
        }
    }

    /**
     * An invalid or null bitmap leaves thumbnail unchanged. Otherwise the target size comes from
     * BitmapUtils.calculateFitSize against a 66 dp by 66 dp bound, and the final true requests
     * filtered scaling.
     */
    private void scaleThumbnail(@Nullable Bitmap bitmap) {
        if (BitmapUtil.isBitmapValid(bitmap)) {
            final int[] size = BitmapUtils.calculateFitSize(bitmap.getWidth(),
                    bitmap.getHeight(),
                    DensityUtils.dip2px(66.0F),
                    DensityUtils.dip2px(66.0F));
            thumbnail = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }
    }

    @Override
    public void showProgressWithMessage(boolean visibility, @Nullable String message) {
        // Not used by the filter module.
    }

    @Override
    public void showLoading(boolean show, @Nullable String message) {
        // Delegates to showProgressWithMessage, which is empty in this class, so the call has no
        // visible effect here.
        showProgressWithMessage(show, message);
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // The lambda is posted to uiHandler, so showProgress(false) runs on that handler's thread
        // after delayInMs milliseconds.
        getUiHandler().postDelayed(() -> showProgress(false), delayInMs);
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        // Builds the filter procedure with its label and filter procedure type, and asks it to
        // need a presupposed initial face count.
        return new ImageProcessProcedure("美化-特效",
                AppConstants.FILTER_PROCEDURE_TYPE, 1186, 0, true)
                .setNeedPresupposedInitialFaceCount(true);
    }

    @Override
    public void showLoadingDelayed(long delay) {
        // The delay is carried by DelayedIdRunnable, which calls showProgressAfterDelay on the UI
        // thread.
        runOnUiThread(DelayedIdRunnable.create(this, delay));
    }

    @Override
    protected boolean isPreviewDisabled() {
        // Fits the original image to the screen size, asks the procedure to generate a preview at
        // that size, and then always returns true.
        final int[] size = BitmapUtils.calculateBitmapFitSize(procedure.getOriginalImage(),
                DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
        procedure.generatePreview(size[0], size[1]);
        return true;
    }

    @Override
    public void setLoadingVisible(boolean inProgress) {
        // Wraps showProgress in ActivityStateRunnable so it runs on the UI thread, whatever thread
        // calls this method.
        runOnUiThread(ActivityStateRunnable.create(this, inProgress));
    }

    public boolean isAutoCloseActivity() {
        // Always true for this screen.
        return true;
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Cancel finishes only when no preview processing is running; otherwise the click is
            // ignored.
            if (presenter == null || !presenter.isProcessing()) {
                EventLogger.onEvent(AnalyticsConfig.EVENT_FILTER_CANCEL); // 滤镜取消按钮点击数
                finish();
            }
        } else if (id == R.id.btn_ok) {
            if (presenter == null || presenter.isProcessing()) {
                return;
            }

            // Reports the confirm event to an external analytics service before any of the checks
            // below.
            ModuleLauncher.reportAppsFlyerEvent(this, "mh_effectsyes");

            boolean isProcessedState = procedure != null
                    && procedure.hasValidProcessFromPreview()
                    && presenter != null;
            // With valid processing, this branch does not finish. The screen closes later in
            // reportFilterResult, when FilterHandler receives MSG_APPLY_FILTER.
            if (isProcessedState) {
                final FilterEntity filterEntity = presenter.getCurrentFilter();
                if (filterEntity != null) {
                    presenter.applyFilter(filterEntity);
                }
            } else {
                // Without valid processing, no result intent is built. Only the original effect is
                // logged, and the screen then finishes.
                final FilterEntity filterEntity = presenter.getCurrentFilter();
                if (filterEntity != null && filterEntity.filterIndex == 0) {
                    // 原效果只统计识别类别
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("应用特效(6.0后)", "1010");
                    map.put("特效滑竿值(6.0后)", "无");
                    map.put("美颜滑竿值(6.0后)", "无");
                    map.put("识别类别", String.valueOf(procedure.mProcessPipeline.getImageClassification()));
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_FILTER_APPLY, map);
                }
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the image classification is stored before the base class
        // creation code runs.
        onOpenMaterialCenter();
        super.onCreate(savedInstanceState);
        // Both later steps look up views, so they must run after the layout has been set.
        setContentView(R.layout.meitu_filters__activity_filter);
        onStickerSwitch();
        setUpFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (statePrompt != null) {
            statePrompt.destroy();
        }

        if (presenter != null) {
            presenter.destroy();
        }

        if (contrastController != null) {
            contrastController.destroy();
        }

        // 资源释放
        ImageProcessCache.thumbnail = null;
        FilterImageClassificationHolder.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when the fragment back stack is empty; otherwise super pops
        // the top fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (presenter == null || !presenter.isProcessing()) {
                EventLogger.onEvent(AnalyticsConfig.EVENT_FILTER_CANCEL); // 滤镜取消按钮点击数
                finish();
            }
            // Back is consumed even while processing, so the screen stays open until processing
            // ends.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is swallowed so that no menu opens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.clearMakeup();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Degree views are aligned only when focus is gained and firstStart, which is inherited,
        // is set.
        if (hasFocus && firstStart) {
            if (presenter != null) {
                presenter.alignDegreeViews();
            }
        }
    }

    /**
     * Looks up the source procedure in ImageProcessCache.procedureCache, keyed by the intent's
     * procedure id. If there is no entry, or the weak reference has been cleared, the holder is
     * left as it was.
     */
    private void onOpenMaterialCenter() {
        String id = getIntent().getStringExtra("extra_process_source_procedure_id");
        final ImageProcessProcedure procedure;
        WeakReference<ImageProcessProcedure> reference = ImageProcessCache.procedureCache.get(id);
        if (reference != null) {
            procedure = reference.get();
        } else {
            procedure = null;
        }
        if (procedure != null) {
            FilterImageClassificationHolder.setImageClassification(procedure.mProcessPipeline.getImageClassification());
        }
    }

    /**
     * Returns the shared cached thumbnail itself, not the scaled copy, and also fills the
     * thumbnail field from it; returns null when the cache holds no valid bitmap.
     */
    public Bitmap afterCreate() {
        if (BitmapChecker.isValid(ImageProcessCache.thumbnail)) {
            scaleThumbnail(ImageProcessCache.thumbnail);
            return ImageProcessCache.thumbnail;
        } else {
            return null;
        }
    }

    private void onStickerSwitch() {
        // Cancel and confirm both go to onClick, which tells them apart by view id.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.mainmenu_effect);
    }

    private void setUpFragments() {
        // Created first, because it is handed to the fragment's tipHelper at the end of this
        // method.
        statePrompt = new AnimatedTextTip<>(this, R.id.state_prompt);

        presenter = new FilterPreviewController<>(this, procedure);
        // In async-initialize mode the presenter first gets the cached thumbnail, which may be
        // null. If the processed bitmap is not ready yet, a condition lock is registered on the
        // presenter's display-initialized condition; otherwise the real bitmap replaces the
        // thumbnail.
        if (procedure.isModeAsyncInitialize()) {
            presenter.setPreviewBitmap(afterCreate());
            if (!isBitmapReady()) {
                setConditionLock(presenter.newCondition("condition__display_image_initialized"),
                        presenter.getConditionCoordinateLock());
            } else {
                presenter.setPreviewBitmap(getProcessedBitmap());
            }
        } else {
            presenter.setPreviewBitmap(getProcessedBitmap());
        }

        // Wraps the parameter, alpha, name, prompt and contrast views in one container, each with
        // its own boolean flag, and sends the parameter callbacks to the presenter.
        contrastController = new FilterParamController<>(this,
                new SubViewContainer(FilterPreviewController.class.getSimpleName())
                        .wrapUi(findViewById(R.id.rl_adjustable_params), true)
                        .wrapUi(findViewById(R.id.ll_show_filter_alpha), true)
                        .wrapUi(findViewById(R.id.tv_show_filter_name), false)
                        .wrapUi(findViewById(R.id.state_prompt), false)
                        .wrapUi(findViewById(R.id.btn_contrast), false));
        contrastController.setCallback(presenter);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FilterListFragment materialFragment = (FilterListFragment) fragmentManager.findFragmentByTag(TAG);

        // A new fragment gets its arguments and is committed with commitAllowingStateLoss, so the
        // commit does not throw if state has already been saved.
        if (materialFragment == null) {
            materialFragment = new FilterListFragment();
            Bundle args = new Bundle();
            args.putLong("long_arg_key_involved_sub_module",
                    SubModule.FILTER.getSubModuleId());
            args.putBoolean("arg_key_material_use_single_list", true);
            args.putBoolean("arg_key_support_quick_scroll_end", true);
            args.putBoolean("arg_key_resolve_initial_material_lazy", true);
            materialFragment.setArguments(args);

            fragmentManager.beginTransaction()
                    .replace(R.id.fl_fragment_filter_list, materialFragment, TAG)
                    .commitAllowingStateLoss();
        }

        // Uses the same bit-0 test as reportFilterResult, and applies to both a reused fragment
        // and a new one.
        int effectId = getIntent().getIntExtra("extra_processed_state_flag_as_original", 0);
        materialFragment.setProcessedAsOriginal((effectId & 1) != 0 ? true : false);

        // Two-way wiring: the presenter sends fling events to the fragment, and the fragment
        // drives the presenter and the parameter controller.
        presenter.setFlingListener(materialFragment);
        materialFragment.setPreviewController(presenter);
        materialFragment.tipHelper.setStatePrompt(statePrompt);
        materialFragment.setParamController(contrastController);
    }

    /**
     * Receives the activity as an argument in onMessage; each message id maps to one action below.
     */
    private static class FilterHandler extends ActivityHandler<ActivityFilter> {

        public FilterHandler(ActivityFilter activity) {
            super(activity);
        }

        @Override
        protected void onMessage(ActivityFilter activity, Message msg) {
            if (msg.what == FilterPreviewController.MSG_PREVIEW_FAILED) {
                // A failed preview is handled the same way as a null applied filter.
                activity.onDataLost();
            } else if (msg.what == FilterPreviewController.MSG_APPLY_FILTER) {
                if (msg.obj instanceof FilterEntity) {
                    activity.reportFilterResult((FilterEntity) msg.obj);
                }
            } else if (msg.what == FilterPreviewController.MSG_FILTER_APPLIED) {
                // The filter-applied message is only logged here.
                Debug.d("ActivityFilter", "Message not cared.");
            } else if (msg.what == MaterialBaseFragment.MESSAGE_WHAT
                    && activity.statePrompt != null) {
                // A positive arg1 shows the online-missed text; zero or a negative value shows the
                // inline-missed text.
                activity.statePrompt.showText(msg.arg1 > 0 ?
                        R.string.material_online_missed :
                        R.string.material_inline_missed);
            }
        }
    }
}
