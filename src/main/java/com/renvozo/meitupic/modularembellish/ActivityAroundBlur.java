/*
 * Drives an edit screen that blurs a picture around a focus area, in a ring, a straight-band or a
 * human-shape mode, with five blur styles and two seek bars. The processing base class delivers
 * the working bitmap through setProcessedBitmap, and the preview view reports readiness through
 * onPreviewReady. Both feed numbered messages into one handler, and the first full load runs only
 * once a bitmap is cached and the preview is ready. UI listeners then push mode, radius and
 * defocus changes into the MaskEffect, which re-blurs asynchronously and calls back to enable the
 * buttons. Confirming runs the final pass, builds the result and closes the screen.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.overlay.OverlayController;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.modularembellish.blur.AroundBlurRenderer;
import com.renvozo.meitupic.modularembellish.blur.BlurShapeDownloadController;
import com.renvozo.meitupic.modularembellish.blur.EffectAlphaMap;
import com.renvozo.meitupic.modularembellish.blur.MaskEffect;
import com.renvozo.meitupic.modularembellish.blur.ModelDownloadController;
import com.renvozo.meitupic.modularembellish.blur.ModelDownloadDialog;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.StatusBarUtil;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.util.StorageUtils;

import java.util.HashMap;

/**
 * 环形模糊
 */

public class ActivityAroundBlur extends MTImageProcessActivity implements View.OnClickListener, CompoundEffectPreview.OnPreviewListener, OverlayHost, OverlayConfig {
    /**
     * Blur shape passed to MaskEffect.setMode: 0 ring, 1 straight band, 2 human shape. It also
     * picks the shape label in buildStatsParams.
     */
    int shapeType;
    /**
     * Holds the checked radio button id, not a shape number. It is compared against R.id values
     * when switching modes and when deciding whether the range controls show.
     */
    int blurMode;
    /**
     * Current style number, one of 1, 2, 4, 6 or 7 as set by the style buttons. It is reported in
     * the stats and re-sent as arg1 with message 7.
     */
    int blurLevel = 1;
    /**
     * Working bitmap from setProcessedBitmap; it feeds the full load and is recycled in onDestroy.
     */
    private Bitmap cachedBitmap = null;
    private boolean hasCachedBitmap = false; //是否已经获取过预览的图片
    /**
     * Set once the cached bitmap has gone through the full load. It makes later forced loads
     * (message 3) return early until message 5 clears it.
     */
    private boolean bitmapApplied = false;
    private AroundBlurRenderer blurSessionStore;
    /**
     * Single handler for all screen messages; getUiHandler also returns it, so overlay delays run
     * through it.
     */
    final Handler messageHandler = new BlurHandler(this);
    CompoundEffectPreview previewView;    // 预览区域view
    MaskEffect blurPreviewEngine;
    /**
     * Maps a style number to the fraction of the defocus bar that the style starts at.
     */
    final EffectAlphaMap blurLevelPresets = new EffectAlphaMap();
    private OverlayConfig uiCallback;
    /**
     * Set by onPreviewReady; no bitmap is loaded into the effect before that.
     */
    private boolean previewReady = false;
    AnimatedTextTip tipsDisplay;

    private BlurShapeDownloadController shapeController;
    private ModelDownloadController materialDownloadManager;

    //在圆形模式和直线模式下存储的progress
    int ringProgress = 50;
    int linearProgress = 50;

    /**
     * Reported as the scale-adjusted stat. A touch down on the preview in ring or linear mode sets
     * it, and so does dragging the range bar; nothing clears it.
     */
    boolean scaleChanged;
    // 按下时滑竿是否可见，抬起时据此恢复
    boolean controlsShownOnTouch = false;

    /**
     * Routes work back to the activity by message code. 1 fails and closes, 2 and 3 lead to a
     * forced load, 4 loads the thumbnail, 5 re-arms and forces a load after a preview reset, 6
     * resumes rendering, 7 finishes a blur and stores the style from arg1, and 8 closes.
     */
    private static class BlurHandler extends ActivityHandler<ActivityAroundBlur> {
        public BlurHandler(ActivityAroundBlur ownerActivity) {
            super(ownerActivity);
        }

        @Override
        protected void onMessage(ActivityAroundBlur activity, Message msg) {

            switch (msg.what) {
                case 1:
                    DisplayConfig.sourceImage = null;
                    activity.toastOnUIThread(activity.getString(R.string.beauty_unable_to_load_the_image_and_reload_app));
                    activity.finish();
                    return;
                case 2:
                    // requestRender posts message 3, so this becomes a forced load on the next
                    // loop.
                    activity.requestRender();
                    return;
                case 3: //设置effect的数据
                    activity.loadPreviewBitmap(activity.cachedBitmap, true);
                    if (activity.previewView != null) {
                        activity.previewView.invalidate();
                    }
                    return;
                case 4: //从imageprocesscache获取图片
                    activity.loadPreviewBitmap(ImageProcessCache.thumbnail, false);
                    if (activity.previewView != null) {
                        activity.previewView.invalidate();
                    }
                    return;
                case 8:
                    activity.finish();
                    return;
                case 5:
                    // Clearing the flag first lets the forced load below get past
                    // loadPreviewBitmap's early return and redo the full load after the preview
                    // resets.
                    activity.bitmapApplied = false;
                    activity.loadPreviewBitmap(activity.cachedBitmap, true);
                    if (activity.previewView != null) {
                        activity.previewView.invalidate();
                    }
                    return;
                case 6:
                    if (activity.blurPreviewEngine != null && activity.previewView != null) {
                        // Ends the pause set by scheduleRefresh or applyBlurWithProgress; this
                        // message is posted 700 ms after the pause.
                        activity.blurPreviewEngine.setRenderPaused(false);
                        activity.previewView.invalidate();
                    }
                    return;
                case 7:
                    if (activity.previewView != null) {
                        activity.previewView.invalidate();
                        // Re-enables confirming once a style change or a defocus drag has finished
                        // its blur.
                        activity.okButton.setEnabled(true);
                    }
                    activity.blurLevel = msg.arg1;
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_blur__activity_edit_around_blur);
        StatusBarUtil.applyImmersive(getWindow().getDecorView());
        // Creates the renderer first, because onStickerSwitch passes it to the MaskEffect.
        onOpenMaterialCenter();
        onStickerSwitch();
        // The tip bar and overlay controller are created here, after the preview listeners, which
        // null-check tipsDisplay.
        afterCreate();
        // Posts message 3. Until setProcessedBitmap has cached a bitmap and the preview is ready,
        // that load returns without effect.
        requestRender();
    }


    private void afterCreate() {
        // Backs getController and register; before this runs they return null or do nothing.
        uiCallback = new OverlayController(this);
        tipsDisplay = new AnimatedTextTip<>(this, this, R.id.state_prompt);  // 提示栏

        shapeController = new BlurShapeDownloadController(this, new SubViewContainer("ActivityAroundBlur").wrapUi(findViewById(R.id.fl_blur_shape), true));
        materialDownloadManager = new ModelDownloadController(this);

    }

    private void onOpenMaterialCenter() {
        blurSessionStore = new AroundBlurRenderer(AppConstants.processTag);
        // procedure comes from the base class, and the renderer shares it.
        blurSessionStore.setProcedure(procedure);
    }

    private void onStickerSwitch() {
        previewView = findViewById(R.id.view_around_blur);
        // Only the scale-begin hook acts: in human-shape mode (2) it shows a tip that pinching is
        // not supported, then defers to the default.
        previewView.setScaleGestureListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Debug.log("ActivityAroundBlur", "onScaleBegin");
                if (shapeType == 2 && tipsDisplay != null) {
                    tipsDisplay.showText(R.string.meitu_blur__smart_mode_not_support_pinch_mode_tips);
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Debug.log("ActivityAroundBlur", "onScaleEnd");
            }
        });
        // Hides the seek bars while a finger is on the preview and restores them on lift only if
        // they were visible at touch down. Every branch returns false.
        previewView.setExtraOnTouchListener((view, event) -> {
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                controlsShownOnTouch = defocusSeekBar.getVisibility() == View.VISIBLE;
                hideControls();
                // Touching in ring or linear mode counts as a scale adjustment for the stats, even
                // without a pinch.
                if (shapeType != 2) {
                    scaleChanged = true;
                }
            } else if (actionMasked == MotionEvent.ACTION_UP && controlsShownOnTouch) {
                showControlsForMode();
                controlsShownOnTouch = false;
                return false;
            }
            return false;
        });
        // The effect draws into previewView and reads from the shared renderer and the
        // style-to-ratio table.
        blurPreviewEngine = new MaskEffect(this, previewView, blurSessionStore, blurLevelPresets, false, true);
        previewView.addEffect(blurPreviewEngine);
        previewView.setOnPreviewListener(this);

        View contrastButton = findViewById(R.id.btn_contrast);
        // Holding the button shows the untouched picture and hides the bars. Releasing restores
        // the blurred view and, if they were visible at press time, the bars. Every event is
        // consumed and also fires performClick.
        contrastButton.setOnTouchListener((view, event) -> {
            view.performClick();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    blurPreviewEngine.setShowOriginal(true);
                    previewView.invalidate();
                    controlsShownOnTouch = defocusSeekBar.getVisibility() == View.VISIBLE;
                    hideControls();
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setPressed(false);
                    blurPreviewEngine.setShowOriginal(false);
                    previewView.invalidate();
                    if (controlsShownOnTouch) {
                        controlsShownOnTouch = false;
                        showControlsForMode();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
        this.contrastButton = contrastButton;
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        // Stays disabled until the first blur pass completes in applyBlurWithProgress.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        View popupView = View.inflate(this, R.layout.seekbar_tip_content, null);
        tipText = popupView.findViewById(R.id.pop_text);
        // Popup for the percentage tip above a bar; the bar listeners only reposition it while it
        // is already showing.
        tipPopup = new PopupWindow(popupView, PopupHelper.popupWidth, PopupHelper.popupHeight);


        RadioGroup topMenu = findViewById(R.id.around_blur_bottom_menu_2);
        // Starts in ring mode with matching shapeType and blurMode, so a later check of ring does
        // not re-apply the radius.
        topMenu.check(R.id.button_blur_ring);
        shapeType = 0;
        blurMode = R.id.button_blur_ring;
        previewView.setNeedTouchEditHelper(true);
        topMenu.setOnCheckedChangeListener(checkedListener);


        // 中部几个光环按钮
        findViewById(R.id.btn_classic).setSelected(true);
        findViewById(R.id.btn_classic).setOnClickListener(shapeClickListener);
        findViewById(R.id.btn_spin).setOnClickListener(shapeClickListener);
        findViewById(R.id.btn_pulse).setOnClickListener(shapeClickListener);
        findViewById(R.id.btn_spot_light).setOnClickListener(shapeClickListener);
        findViewById(R.id.btn_heart).setOnClickListener(shapeClickListener);

        defocusLabel = findViewById(R.id.tv_defocus_size);
        defocusSeekBar = findViewById(R.id.seek_bar_defocus_size);
        // Starts halfway; a style preset overwrites it when a different style button is picked.
        defocusSeekBar.setProgress(defocusSeekBar.getMax() / 2);


        // seekbar
        defocusSeekBar.setOnSeekBarChangeListener(defocusSeekListener);
        // Both bars stay disabled until the first full load in loadPreviewBitmap enables them.
        defocusSeekBar.setEnabled(false);
        rangeLabel = findViewById(R.id.tv_blur_range);
        rangeSeekBar = findViewById(R.id.seek_bar_blur_range);
        rangeSeekBar.setProgress((rangeSeekBar.getMax()) / 2);
        rangeSeekBar.setOnSeekBarChangeListener(rangeSeekListener);
        rangeSeekBar.setEnabled(false);

        // 处理首张图片
        if (BitmapUtil.isValid(ImageProcessCache.thumbnail)) {
            // Posts message 4 early when a thumbnail is already cached. It is only used once
            // previewReady is set; before that the load returns.
            Message msg = Message.obtain();
            msg.what = 4;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Switching to ring or linear restores that mode's saved range progress and turns it into an
     * outer radius: percent × maxScale × maxRadius + minInnerRadius. For example, 50 of max 100
     * puts half of maxScale × maxRadius above the inner minimum. Human shape needs the whole-body
     * module; without it the group is checked back to the previous mode and a download dialog
     * appears.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == R.id.button_blur_ring) {
                // The radius and shape are only re-applied on a real mode change; re-entering the
                // same mode only refreshes the controls.
                if (blurMode != R.id.button_blur_ring) {
                    float percent = (float) (ringProgress) / rangeSeekBar.getMax();
                    float actRadius = percent * blurPreviewEngine.getMaxScale() * blurPreviewEngine.getMaxRadius() + blurPreviewEngine.getMinInnerRadius();
                    blurPreviewEngine.setOuterRadius(actRadius, true);  // UI需设置
                    rangeSeekBar.setProgress(ringProgress);
                    setShapeType(0);
                }
                blurMode = R.id.button_blur_ring;
                previewView.setNeedTouchEditHelper(true);
                setRangeControlsVisible(true);
                setDefocusControlsVisible(true);
            } else if (checkedId == R.id.button_blur_linear) {
                if (blurMode != R.id.button_blur_linear) {
                    float percent = (float) (linearProgress) / rangeSeekBar.getMax();
                    float actRadius = percent * blurPreviewEngine.getMaxScale() * blurPreviewEngine.getMaxRadius() + blurPreviewEngine.getMinInnerRadius();
                    blurPreviewEngine.setOuterRadius(actRadius, true);  // UI需设置
                    rangeSeekBar.setProgress(linearProgress);
                    setShapeType(1);
                }
                blurMode = R.id.button_blur_linear;
                previewView.setNeedTouchEditHelper(true);
                setRangeControlsVisible(true);
                setDefocusControlsVisible(true);
            } else if (checkedId == R.id.button_blur_human_shape) {
                if (ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_WHOLE_BODY})) {
                    Debug.log("ActivityAroundBlur", "onCheckedChanged--> human shape");
                    // The human shape has no range bar, so only the defocus controls stay visible.
                    setShapeType(2);
                    blurMode = R.id.button_blur_human_shape;
                    previewView.setNeedTouchEditHelper(false);
                    setRangeControlsVisible(false);
                    setDefocusControlsVisible(true);
                } else {
                    // check() re-enters this listener with the old id. Because blurMode already
                    // equals that id, this pass only resets the controls.
                    group.check(blurMode);
                    previewView.setNeedTouchEditHelper(true);
                    setRangeControlsVisible(true);
                    setDefocusControlsVisible(true);
                    // The callbacks only log or toast; a finished download does not switch the
                    // mode here.
                    materialDownloadManager.showDownloadDialog(new ModelDownloadDialog.ModelDownloadCallback() {
                        @Override
                        public void onCancel() {
                            Debug.log("ActivityAroundBlur", "onCancelDownload");
                        }

                        @Override
                        public void onError() {
                            Debug.log("ActivityAroundBlur", "onDownloadFailed");
                            ToastUtil.showToast(R.string.download_fail);
                        }

                        @Override
                        public void onComplete() {
                            Debug.log("ActivityAroundBlur", "onDownloadSuccess");
                        }
                    });
                }
            }
        }

    };

    /**
     * Five style buttons map to style numbers: classic 1, pulse 4, spin 6, spot light 2, heart 7.
     * A new style moves the defocus bar to its preset, re-blurs and shows the bars; tapping the
     * already selected button only toggles the bars.
     */
    private final View.OnClickListener shapeClickListener = new View.OnClickListener() {
        // Starts on classic to match the button selected in onStickerSwitch.
        private int selectedId = R.id.btn_classic;

        // Clears all five buttons, then selects the given one, so exactly one stays selected.
        void setSelectedButton(int viewId) {
            View classicView = findViewById(R.id.btn_classic);
            View spinView = findViewById(R.id.btn_spin);
            View pulseView = findViewById(R.id.btn_pulse);
            View spotLightView = findViewById(R.id.btn_spot_light);
            View heartView = findViewById(R.id.btn_heart);
            classicView.setSelected(false);
            spinView.setSelected(false);
            pulseView.setSelected(false);
            spotLightView.setSelected(false);
            heartView.setSelected(false);
            findViewById(viewId).setSelected(true);

        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.btn_classic) {
                if (selectedId != viewId) {
                    // With max 100 and a preset ratio of 0.3, the bar lands on 30; the cast
                    // truncates any fraction.
                    defocusSeekBar.setProgress((int) (defocusSeekBar.getMax() * blurLevelPresets.getRatio(1)));
                    refreshPreview(1);
                    setSelectedButton(viewId);
                    showControlsForMode();
                } else {
                    toggleControls();
                }
                selectedId = viewId;
                // blurLevel is set right away; message 7 sets it again when the blur finishes.
                blurLevel = 1;
            } else if (viewId == R.id.btn_pulse) {
                if (selectedId != viewId) {
                    defocusSeekBar.setProgress((int) (defocusSeekBar.getMax() * blurLevelPresets.getRatio(4)));
                    refreshPreview(4);
                    setSelectedButton(viewId);
                    showControlsForMode();
                } else {
                    toggleControls();
                }
                selectedId = viewId;
                blurLevel = 4;
            } else if (viewId == R.id.btn_spin) {
                if (selectedId != viewId) {
                    defocusSeekBar.setProgress((int) (defocusSeekBar.getMax() * blurLevelPresets.getRatio(6)));
                    refreshPreview(6);
                    setSelectedButton(viewId);
                    showControlsForMode();
                } else {
                    toggleControls();
                }
                selectedId = viewId;
                blurLevel = 6;
            } else if (viewId == R.id.btn_spot_light) {
                if (selectedId != viewId) {
                    defocusSeekBar.setProgress((int) (defocusSeekBar.getMax() * blurLevelPresets.getRatio(2)));
                    refreshPreview(2);
                    setSelectedButton(viewId);
                    showControlsForMode();
                } else {
                    toggleControls();
                }
                selectedId = viewId;
                blurLevel = 2;
            } else if (viewId == R.id.btn_heart) {
                if (selectedId != viewId) {
                    defocusSeekBar.setProgress((int) (defocusSeekBar.getMax() * blurLevelPresets.getRatio(7)));
                    refreshPreview(7);
                    setSelectedButton(viewId);
                    showControlsForMode();
                } else {
                    toggleControls();
                }
                selectedId = viewId;
                blurLevel = 7;
            }


        }
    };

    /**
     * Tells the effect the style and drops the renderer's defocus and human bitmaps so they are
     * rebuilt, then re-blurs. Message 7 carries the style back and enables OK once the blur is
     * done.
     */
    private void refreshPreview(int blurIndex) {
        blurPreviewEngine.notifyMode(blurIndex);

        blurSessionStore.recycleDefocusBitmap();
        blurSessionStore.recycleHumanBitmap();
        blurPreviewEngine.confirm(false, true, () -> {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.arg1 = blurIndex;
            messageHandler.sendMessage(msg);
        });
    }

    /**
     * 加载预览的图片
     *
     * @param blurredPreview 预览图片
     * @param forceReload 是否需要重新加载
     */
    private void loadPreviewBitmap(Bitmap blurredPreview, boolean forceReload) {
        // Non-forced path with a valid thumbnail and a ready preview: it only swaps the source
        // image and runs no blur pass.
        if (BitmapUtil.isValid(blurredPreview) && !forceReload && previewReady) {
            blurPreviewEngine.setSourceBitmap(blurredPreview);
        } else if (forceReload && bitmapApplied || !hasCachedBitmap || !previewReady) {
            return;
        } else {
            // First full load: sets the source, marks it applied so later forced reloads are
            // skipped, runs the blur for the current shape and only then lets the user move either
            // seek bar. It loads the copied picture: message 4 gets here without a thumbnail when the
            // picture was copied before the preview had its size.
            blurPreviewEngine.setSourceBitmap(cachedBitmap);
            bitmapApplied = true;
            applyBlurWithProgress(shapeType);
            defocusSeekBar.setEnabled(true);
            rangeSeekBar.setEnabled(true);
        }
    }

    private void setRangeControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layout space; toggleControls tests for INVISIBLE.
        rangeSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        rangeLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDefocusControlsVisible(boolean visible) {
        defocusLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        defocusSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param blurMode 0:centerRingBlurRenderer 1:straightBlurRenderer 2:humanShapeBlurRenderer
     */
    private void applyBlurWithProgress(int blurMode) {
        // Used only for the duration logged when the blur finishes.
        final long startNanos = System.currentTimeMillis();
        if (blurPreviewEngine != null) {
            // Rendering stays paused until message 6, which scheduleRefresh posts from the
            // completion callback.
            blurPreviewEngine.setRenderPaused(true);
            blurPreviewEngine.setMode(blurMode);
            int size = MaskEffect.getMinSide(blurPreviewEngine.getBitmap());
            // The transition width is a seventh of the bitmap's shorter side; for example, 700
            // gives 100. Below 7 pixels it falls back to the effect's minimum radius.
            int transition = (size / 7) > 0 ? (size / 7) : blurPreviewEngine.getMinRadius();
            float percent = (float) (rangeSeekBar.getProgress()) / (rangeSeekBar.getMax());
            float actRadius = percent * blurPreviewEngine.getMaxScale() * blurPreviewEngine.getMaxRadius() + blurPreviewEngine.getMinInnerRadius();
            blurPreviewEngine.setCropState(transition, actRadius, 0f);
            // The callback enables OK and contrast, which stay disabled before the first blur, and
            // shows the edit tip once for ring mode.
            blurPreviewEngine.confirm(false, false, () -> {
                scheduleRefresh();
                previewView.invalidate();
                okButton.setEnabled(true);
                contrastButton.setEnabled(true);
                // onDestroy resets this flag, so the tip shows at most once per opening of this
                // screen.
                if (!SharedPrefs.getBoolean(BaseApplication.getApplication(), "ring_blur_tried") && blurMode == 0) {
                    if (tipsDisplay != null) {
                        tipsDisplay.showText(R.string.meitu_blur__edit_tips);
                    }
                    SharedPrefs.putBoolean(BaseApplication.getApplication(), "ring_blur_tried", true);
                }
                long currentTimeMillis = System.currentTimeMillis();
                Debug.log("ActivityAroundBlur", "first blur duration: " + (currentTimeMillis - startNanos) + "ms");
            });
        }
    }

    /**
     * Updates the field and the effect's mode, then re-blurs. The callback's shapeType is the
     * parameter; it shows the edit tip once for the straight band.
     */
    private void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        blurPreviewEngine.setMode(this.shapeType);
        blurPreviewEngine.confirm(false, true, () -> {
            scheduleRefresh();
            previewView.invalidate();
            if (!SharedPrefs.getBoolean(BaseApplication.getApplication(), "linear_blur_tried") && shapeType == 1) {
                if (tipsDisplay != null) {
                    tipsDisplay.showText(R.string.meitu_blur__edit_tips);
                }
                SharedPrefs.putBoolean(BaseApplication.getApplication(), "linear_blur_tried", true);
            }
        });
    }

    private final SeekBar.OnSeekBarChangeListener defocusSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Sends the bar position as a 0-to-1 fraction (40 of 100 gives 0.4), then re-blurs
                // for the current shape.
                blurPreviewEngine.updateDefocusSize(seekBar.getProgress() / (1f * seekBar.getMax()));
                applyBlurWithProgress(shapeType);
                // Message 7 re-enables OK and keeps blurLevel unchanged.
                Message msg = Message.obtain();
                msg.what = 7;
                msg.arg1 = blurLevel;
                messageHandler.sendMessage(msg);

                if (tipPopup != null && tipPopup.isShowing()) {
                    // The percentage is truncated: progress 339 of 1000 shows as 33%.
                    tipText.setText((int) ((progress * 1f / seekBar.getMax()) * 100) + "%");
                    // The x offset subtracts the thumb's share of the track width; progress 25 of
                    // 100 on a 400 px track moves it 100 px. The y offset places the popup above
                    // the bar.
                    tipPopup.update(seekBar, PopupHelper.getTipLocationX()
                                    + seekBar.getPaddingLeft()
                                    - (int) ((1f * progress / seekBar.getMax())
                                    * (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd())),
                            -(seekBar.getHeight() + PopupHelper.popupHeight), PopupHelper.popupWidth, PopupHelper.popupHeight
                    );
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Pauses rendering and resumes it 700 ms after the user lets go.
            scheduleRefresh();
        }

    };

    /**
     * While dragging, only the outer radius moves and no blur pass runs. On release the progress
     * is saved for the current mode, so switching back restores it.
     */
    private final SeekBar.OnSeekBarChangeListener rangeSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scheduleRefresh();

            // Human shape saves no range progress, since its bar is hidden.
            if (blurMode == R.id.button_blur_ring) {
                ringProgress = rangeSeekBar.getProgress();
            } else if (blurMode == R.id.button_blur_linear) {
                linearProgress = rangeSeekBar.getProgress();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Uses the same progress-to-radius mapping as mode switching.
                blurPreviewEngine.setOuterRadius(blurPreviewEngine.getMinInnerRadius() + (blurPreviewEngine.getMaxRadius() * blurPreviewEngine.getMaxScale()) * seekBar.getProgress() / (1f * seekBar.getMax()), true);

                if (tipPopup != null && tipPopup.isShowing()) {
                    tipText.setText((int) ((progress * 1f / seekBar.getMax()) * 100) + "%");
                    tipPopup.update(seekBar, PopupHelper.getTipLocationX() + PopupHelper.calculateOffset(seekBar, progress), -(seekBar
                            .getHeight() + PopupHelper.popupHeight), PopupHelper.popupWidth, PopupHelper.popupHeight);
                }

                // Dragging the range bar counts as a scale adjustment in the stats.
                if (!scaleChanged) {
                    scaleChanged = true;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Any id other than cancel and OK goes to the style listener.
        if (vId == R.id.btn_cancel) {
            EventLogger.logEventWithParams(AnalyticsConfig.EVENT_CANCEL, buildStatsParams());
            finish();

        } else if (vId == R.id.btn_ok) {
            // The enabled check blocks a second confirm while the save runs, since applyAndSave
            // keeps the button disabled.
            if (okButton.isEnabled()) {
                okButton.setEnabled(false);
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_OK, buildStatsParams());
                applyAndSave();
            }
        } else {
            shapeClickListener.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   // 监听返回按钮
        switch (keyCode) {
            // Back logs a cancel like the cancel button does; the menu key is swallowed.
            case KeyEvent.KEYCODE_BACK: {
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_CANCEL, buildStatsParams());
                finish();
                return true;
            }
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void showControlsForMode() {
        // The range bar shows in every mode except human shape; the defocus bar always shows.
        boolean showRangeControls = blurMode != R.id.button_blur_human_shape;
        boolean showDefocusControls = true;
        setRangeControlsVisible(showRangeControls);
        setDefocusControlsVisible(showDefocusControls);
    }

    final void hideControls() {
        setRangeControlsVisible(false);
        setDefocusControlsVisible(false);
    }

    private void toggleControls() {
        // Decides from the defocus bar. If it is hidden, both bars show (the range bar only
        // outside human shape); if it is visible, both hide.
        boolean showDefocusControls = defocusSeekBar.getVisibility() == View.INVISIBLE;

        boolean showRangeControls = showDefocusControls && blurMode != R.id.button_blur_human_shape;
        setRangeControlsVisible(showRangeControls);
        setDefocusControlsVisible(showDefocusControls);
    }

    final void scheduleRefresh() {
        // Pauses rendering, then posts message 6 after 700 ms to resume and redraw.
        if (blurPreviewEngine != null) {
            blurPreviewEngine.setRenderPaused(true);
        }
        Message msg = Message.obtain();
        msg.what = 6;
        messageHandler.sendMessageDelayed(msg, 700);
    }

    /**
     * 保存预览区域－点击保存
     */
    private void applyAndSave() {
        okButton.setEnabled(false);
        final long startNanos = System.currentTimeMillis();

        // The final pass runs in the effect. Its callback builds the result if a procedure exists,
        // then message 8 closes the screen.
        blurPreviewEngine.animateTo(true, false, () -> {
            if (procedure != null) {
                applyProcedure();
            }
            Debug.log("ActivityAroundBlur", "### 虚化提交耗时: " + (System.currentTimeMillis() - startNanos));
            Message msg = Message.obtain();
            msg.what = 8;
            messageHandler.sendMessage(msg);
        });
    }

    /**
     * The final blur pass has run on the full picture: the result goes back to the caller.
     */
    private void applyProcedure() {
        // Without a valid process from the original, no result intent is built, yet message 8
        // still closes the screen.
        if (procedure.hasValidProcessFromOriginal()) {
            buildResultIntent();
        }
    }

    /**
     * 发送一个message使得预览区域可以正常工作
     */
    private void requestRender() {
        // Message 3 forces a load, which does work only once before message 5 re-arms it.
        Message msg = Message.obtain();
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * The key is the shape label and the value is the style number; a style outside 1, 2, 4, 6 or
     * 7 adds no shape entry. Human shape records "无" for range and scale because it has no range
     * bar. Other shapes record the range progress and whether scaling happened.
     */
    private HashMap<String, String> buildStatsParams() {
        String statShape;
        HashMap<String, String> lparam = new HashMap<>();

        switch (shapeType) {
            case 0:
                statShape = "圆形";
                break;
            case 1:
                statShape = "直线";
                break;
            case 2:
                statShape = "智能";
                break;
            default:
                statShape = "圆形";
                break;
        }

        switch (blurLevel) {
            case 1:
                lparam.put(statShape, "1");
                break;
            case 2:
                lparam.put(statShape, "2");
                break;
            case 4:
                lparam.put(statShape, "4");
                break;
            case 6:
                lparam.put(statShape, "6");
                break;
            case 7:
                lparam.put(statShape, "7");
                break;
        }
        if (shapeType == 2) {
            lparam.put("过渡滑竿值", "无");
        } else {
            lparam.put("过渡滑竿值", String.valueOf(rangeSeekBar.getProgress()));
        }
        lparam.put("光斑滑竿值", String.valueOf(defocusSeekBar.getProgress()));
        if (shapeType == 2) {
            lparam.put("是否缩放调整", "无");
        } else {
            if (scaleChanged) {
                lparam.put("是否缩放调整", "是");
            } else {
                lparam.put("是否缩放调整", "否");
            }
        }

        return lparam;

    }

    @Override
    public void onDestroy() {
        // Releases the effect before the cached bitmap is recycled and the shared thumbnail
        // dropped.
        blurPreviewEngine.release();
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        ImageProcessCache.thumbnail = null;
        super.onDestroy();
        if (blurSessionStore != null) {
            blurSessionStore.release();
            blurSessionStore = null;
        }
        if (shapeController != null) {
            shapeController.destroy();
        }
        if (tipsDisplay != null) {
            tipsDisplay.destroy();
        }
        // Resetting both flags makes the first-use tips show again the next time the screen opens.
        SharedPrefs.putBoolean(BaseApplication.getApplication(), "ring_blur_tried", false);
        SharedPrefs.putBoolean(BaseApplication.getApplication(), "linear_blur_tried", false);
    }

    @Override
    @Nullable
    public BaseActivityView getController(@NonNull String anchor) {
        // Delegates to the OverlayController from afterCreate and returns null until it exists.
        if (uiCallback != null) {
            return uiCallback.getController(anchor);
        } else {
            return null;
        }
    }

    @Override
    public void register(@NonNull BaseActivityView subview) {
        if (uiCallback != null) {
            uiCallback.register(subview);
        }
    }

    public void onSubViewStateChanged(boolean active, @Nullable String anchor) {
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        // Caches only when a procedure exists, then posts message 3 for the first full load.
        if (procedure != null) {
            cachedBitmap = bitmap;
            hasCachedBitmap = true;  // 标志位
            requestRender();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Closes with the low-storage tip when the available space is negative or below 10240. It
        // does the same when no source image exists.
        long availSpace = StorageUtils.getAvailableSpace();
        // 1、没有SD卡；2、SD卡空间不足
        if (availSpace < 0 || availSpace < 10240) {
            finish();
            StorageUtils.showLowStorageTip();
            return;
        }
        if (DisplayConfig.sourceImage == null) {
            finish();
            StorageUtils.showLowStorageTip();
            return;
        }
    }

    @Override
    protected boolean isPreviewDisabled() {  // decode完原图就生成预览图
        // With early preview on, builds a preview sized to fit the screen right after decoding and
        // reports true.
        if (AppConstants.earlyPreview) {
            int[] size = BitmapUtils.calculateBitmapFitSize(procedure.getOriginalImage(), DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
            procedure.generatePreview(size[0], size[1]);
            return true;
        }
        return false;
    }

    @Override
    public void onPreviewReset(CompoundEffectPreview view) {
        // Message 5 clears bitmapApplied so the full load runs again.
        Message msg = Message.obtain();
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onPreviewReady(CompoundEffectPreview view) {
        previewReady = true;

        // Posts message 4 now that images can be loaded into the effect.
        Message msg = Message.obtain();
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void setLoadingVisible(boolean flag) {
        // Wraps the flag in a runnable posted to the UI thread.
        runOnUiThread(BlurFlagRunnable.create(this, flag));
    }

    @Override
    public void showLoadingDelayed(long time) {
        runOnUiThread(BlurTimeRunnable.create(this, time));
    }

    @Override
    public void showLoading(boolean show, @Nullable String message) {
        showProgressWithMessage(show, message);
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // The delay runs through messageHandler, which getUiHandler returns.
        getUiHandler().postDelayed(() -> showProgress(false), delayInMs);
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        String act = AppConstants.processTag;
        int arg = 0;
        // Flags combine to 2 | 0x80 = 130, or 162 once early preview adds 32.
        arg |= 2 | 0x80;
        if (AppConstants.earlyPreview) arg |= 32;
        return new ImageProcessProcedure("背景虚化", act, arg, 0, false);
    }

    @Override
    public Handler getUiHandler() {
        return messageHandler;
    }

    //region children

    final View.OnTouchListener contrastTouchListener = (view, event) -> {
        view.performClick();
        return true;
    };
    /**
     * Package-private so the handler and listeners above can reach it.
     */
    SeekBar defocusSeekBar;
    private SeekBar rangeSeekBar;
    private TextView rangeLabel;
    private TextView defocusLabel;

    PopupWindow tipPopup;   // 滑竿上方文字显示

    TextView tipText;
    View okButton;
    View contrastButton;
    //endregion
}
