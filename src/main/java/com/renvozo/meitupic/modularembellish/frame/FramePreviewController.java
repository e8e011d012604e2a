/*
 * Manages the frame preview screen. It takes a source photo, builds a default photo-only
 * PatchedWorld from it, and applies a chosen PatchedWorldEntity in one of two modes: a preview
 * render when delay is true, or a full-size result appended to the ImageProcessProcedure.
 * applyEntityWithDelay checks the isApplying flag, shows loading and runs
 * processEntityInBackground on TaskExecutor; the outcome reaches the UI handler as
 * MSG_ENTITY_READY, MSG_ENTITY_APPLIED or MSG_APPLY_FAILED. Filtered copies of sourceBitmap are
 * cached by filter path, so the popup panel can switch a checked photo patch between original and
 * filtered without rendering again. The EventBus subscriber is registered in the constructor and
 * unregistered in destroy.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.MteImageFrameProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.library.uxkit.widget.HorizontalColorPicker;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.FilterSimpleFrame;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrame;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.resolution.ImageResampler;
import com.renvozo.mtxx.global.config.AppSettings;
import com.mt.mtxx.config.DisplayConfig;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * 智能边框预览控制器.
 * <p/>
 * <p/>
 * 功能:
 * <p/>
 * 原图/滤镜选择;<br>
 * 应用当前 {@link PatchedWorldEntity};<br>
 * 渲染结果图;<br>
 */
public class FramePreviewController<ActivityAsCentralController extends Activity & OverlayHost>
        extends BaseActivityView
        implements PatchedWorldView.OnCheckedChangeListener {

    /**
     * 实体已就绪
     */
    public final static int MSG_ENTITY_READY = allocateUniqueMessageWhat();

    /**
     * 实体已完成应用
     */
    public final static int MSG_ENTITY_APPLIED = allocateUniqueMessageWhat();
    /**
     * 应用失败
     */
    public final static int MSG_APPLY_FAILED = allocateUniqueMessageWhat();

    /* 滤镜切换面板宽度 */
    public static final int POPUP_WIDTH = DensityUtils.dip2px(102.0F);
    /**
     * Height reserved for the switch panel when calcPopupYOffset checks whether it fits above or
     * below the checked patch. It is in pixels converted from dp, so the real room it takes
     * depends on screen density.
     */
    public static final int POPUP_MARGIN = DensityUtils.dip2px(56.0F);
    /**
     * Gap in pixels between the checked patch's edge and the switch panel. calcPopupYOffset adds
     * it to POPUP_MARGIN when it measures free space.
     */
    public static final int POPUP_SPACING = DensityUtils.dip2px(4.0F);

    private static boolean sFlag = false;

    /**
     * These drawables are loaded once per class from the application context and shared by every
     * instance. updateToggleState puts them on the original/filter selectors to show which option
     * is selected.
     */
    private static final Drawable filterToggleBg =
            ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_frames__filter_toggle_bg);
    private static final Drawable originalToggleBg =
            ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_frames__original_toggle_bg);
    /**
     * Placed behind the label of whichever option is not selected, while the selected option gets
     * its own toggle background.
     */
    private static final Drawable whiteTextSafeBg =
            ContextCompat
                    .getDrawable(BaseApplication.getApplication(), R.drawable.meitu_frames__white_text_safe_bg);
    /**
     * Dismisses tipPopup if it is showing. cancelPendingUpdate removes this exact instance from
     * the UI handler, so the same object must be kept for the controller's whole life.
     */
    private final Runnable hideRunnable;
    /**
     * This same instance is registered with EventBus in the constructor and unregistered in
     * destroy; unregistering needs the object that was registered.
     */
    private final FrameEventSubscriber eventSubscriber;
    /**
     * Held weakly, so every use re-reads it and gives up when the procedure has already been
     * collected.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;
    /**
     * The photo being framed. setSourceBitmap recycles the previous one before replacing it, and
     * renderResultBitmap overwrites it with the procedure's full-size original image.
     */
    Bitmap sourceBitmap;
    /**
     * Maps a filter file path to the filtered copy of sourceBitmap made during a preview render.
     * It is cleared at the start of each preview, and readers fall back to an unfiltered bitmap
     * when an entry is missing or invalid.
     */
    HashMap<String, Bitmap> filterBitmapCache;
    /* 当前实体 */
    private PatchedWorldEntity currentEntity;
    /* 场景实体 */
    private PatchedWorldEntity originalEntity;
    /* 原图 */
    private ImageView originalImageView;
    /* 原图选择器 */
    private ViewGroup originalSelector;

    /**
     * Shows the current PatchedWorld. Its checked patch index drives the switch panel through
     * onCheckedChanged.
     */
    PatchedWorldView frameView;
    /**
     * Background color strip. Its current color is copied into entities by applyColorToEntity and
     * returned as hex by getCurrentColorHex.
     */
    private HorizontalColorPicker colorPicker;
    /* 滤镜预览 */
    ImageView filterImageView;
    /* 滤镜选择器 */
    private ViewGroup filterSelector;

    /**
     * Container of the color picker, faded in and out by animateColorChooser.
     */
    private View colorChooserLayout;

    PopupWindow tipPopup;
    /* 选择器切换面板 */
    PopupWindow switchPanelPopup;
    /**
     * Passed to the PatchedWorld text and image location updates during a preview render; it stays
     * null unless something assigns it.
     */
    Weather locationInfo = null;
    /**
     * Switches the checked photo patch back to the unfiltered source photo. The checked PatchView
     * is invalidated so it redraws with the new photo. The toggle UI is updated even when no photo
     * patch matches the checked id.
     */
    private View.OnClickListener originalClickListener = v -> {
        if (frameView != null) {
            PosterPhotoPatch patch = getPhotoPatch(frameView.getCheckedId());
            if (patch != null) {
                patch.enableFilter(false);
                patch.setPhoto(sourceBitmap);
                PatchView checkedPatchView = frameView.getCheckedPatchView();
                if (checkedPatchView != null) {
                    checkedPatchView.invalidate();
                }
            }
            updateToggleState(false);
        }
    };
    /**
     * Turns filtering on for the checked photo patch and shows the cached filtered bitmap for its
     * filter path. The cache only holds paths whose filter was enabled during the last preview
     * render, so a patch rendered unfiltered falls back to sourceBitmap here.
     */
    private View.OnClickListener filterClickListener = v -> {
        if (frameView != null) {
            PosterPhotoPatch patch = getPhotoPatch(frameView.getCheckedId());
            if (patch != null) {
                patch.enableFilter(true);
                Bitmap bitmap = filterBitmapCache.get(patch.getFilterFilePath());
                if (!BitmapHelper.isValid(bitmap)) {
                    bitmap = sourceBitmap;
                }
                patch.setPhoto(bitmap);
                PatchView checkedPatchView = frameView.getCheckedPatchView();
                if (checkedPatchView != null) {
                    checkedPatchView.invalidate();
                }
            }
            updateToggleState(true);
        }
    };
    // 处理中
    boolean isApplying = false;

    /**
     * The order matters: hideRunnable and the subscriber are built first, and originalEntity
     * exists before initViews. setSourceBitmap later fills originalEntity's world and uses
     * frameView, which initViews assigns.
     */
    public FramePreviewController(@NonNull ActivityAsCentralController centralController,
                                  @NonNull ImageProcessProcedure procedure) {
        super(centralController);
        filterBitmapCache = new HashMap<>();
        tipPopup = null;
        hideRunnable = () -> {
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        };
        eventSubscriber = new FrameEventSubscriber(this);
        procedureRef = new WeakReference<>(procedure);
        // Starts empty. setSourceBitmap gives it the photo-only PatchedWorld, applyPendingEntity
        // swaps it back in, and hasPendingChanges compares against it.
        originalEntity = new PatchedWorldEntity();
        initViews();
        /* 注册事件订阅者 */
        EventBus.getDefault().register(eventSubscriber);
    }

    /**
     * Returns the y offset for showAsDropDown, which is measured from the patch's bottom edge.
     * Positive values place the panel below the patch; subtracting the patch height moves it up to
     * the patch's top. Example at density 1 (margin 56, spacing 4) with frame height 1000: a patch
     * from 100 to 500 leaves 440 px below, so the offset is 4. A patch from 700 to 980 leaves -40
     * below and 640 above, so the offset is -280-56-4 = -340. Returns 0 when frameView is null.
     */
    private int calcPopupYOffset(@NonNull PatchView patchView) {
        int offset = 0;

        if (frameView != null) {
            final int top = patchView.getTop();
            final int bottom = patchView.getBottom();
            // True only when half the patch height exceeds 61.8% of the frame height, that is,
            // when the patch is taller than about 1.236 frame heights. Then the space above is
            // tried first.
            boolean topIfNoRoom = ((bottom - top) / 2) > frameView.getHeight() * 0.618f;
            final int topSpaceSize = top - POPUP_MARGIN - POPUP_SPACING;
            final int bottomSpaceSize = frameView.getHeight() - (bottom + POPUP_MARGIN + POPUP_SPACING);

            if (!topIfNoRoom) {
                if (bottomSpaceSize > 0) {
                    offset = POPUP_SPACING;
                } else if (topSpaceSize > 0) {
                    offset = -patchView.getHeight() - POPUP_MARGIN - POPUP_SPACING;
                } else {
                    // Neither side has room. This places the panel just inside the patch,
                    // POPUP_SPACING below its top edge.
                    offset = -patchView.getHeight() + POPUP_SPACING;
                }
            } else {
                if (topSpaceSize > 0) {
                    offset = -patchView.getHeight() - POPUP_MARGIN - POPUP_SPACING;
                } else if (bottomSpaceSize > 0) {
                    offset = POPUP_SPACING;
                } else {
                    // Neither side has room. This lifts the panel back inside the patch so that it
                    // sits just above the patch's bottom edge.
                    offset = -POPUP_SPACING - POPUP_MARGIN;
                }
            }
        }

        return offset;
    }

    /**
     * The selected option gets its toggle background and a visible check mark, and its label loses
     * the white-text background; the other option gets the opposite. The selectors exist only if
     * initViews had an activity.
     */
    private void updateToggleState(boolean filterSelected) {
        if (filterSelected) {
            originalSelector.setBackgroundDrawable(null);
            originalSelector.findViewById(R.id.original_label)
                    .setBackgroundDrawable(whiteTextSafeBg);
            originalSelector.findViewById(R.id.original_checked).setVisibility(View.INVISIBLE);

            filterSelector.setBackgroundDrawable(filterToggleBg);
            filterSelector.findViewById(R.id.filter_label).setBackgroundDrawable(null);
            filterSelector.findViewById(R.id.filter_checked).setVisibility(View.VISIBLE);
        } else {
            originalSelector.setBackgroundDrawable(originalToggleBg);
            originalSelector.findViewById(R.id.original_label).setBackgroundDrawable(null);
            originalSelector.findViewById(R.id.original_checked).setVisibility(View.VISIBLE);

            filterSelector.setBackgroundDrawable(null);
            filterSelector.findViewById(R.id.filter_label).setBackgroundDrawable(whiteTextSafeBg);
            filterSelector.findViewById(R.id.filter_checked).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the entity as current before posting MSG_ENTITY_READY, so a handler calling
     * getCurrentEntity sees it. It also hides the loading indicator. It runs from the UI runnable
     * at the end of a preview render.
     */
    final void notifyEntityReady(PatchedWorldEntity entity) {
        currentEntity = entity;
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_ENTITY_READY).sendToTarget();
        }
    }

    /**
     * Reports the final-result path. The entity travels in message.obj with MSG_ENTITY_APPLIED,
     * and currentEntity is left unchanged.
     */
    final void sendEntityMessage(PatchedWorldEntity entity) {
        Message message = Message.obtain();
        message.what = MSG_ENTITY_APPLIED;
        message.obj = entity;
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().sendMessage(message);
        }
    }

    final void dismissPopup() {
        if (switchPanelPopup != null && switchPanelPopup.isShowing()) {
            switchPanelPopup.dismiss();
        }
    }

    /**
     * Used by both render paths for any failure or a null result. It hides the loading indicator
     * and posts MSG_APPLY_FAILED.
     */
    final void notifyFailure() {
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_APPLY_FAILED).sendToTarget();
        }
    }

    /**
     * Looks up a photo patch by the index that frameView reports as checked. Returns null when
     * there is no current entity or world, or when the world has no photo patch at that index.
     */
    @Nullable
    public PosterPhotoPatch getPhotoPatch(int patchIndex) {
        if (currentEntity != null) {
            PatchedWorld patchedWorld = currentEntity.getPatchedWorld();
            if (patchedWorld != null) {
                return patchedWorld.getPhotoPatchByPatchIndex(patchIndex);
            }
        }
        return null;
    }

    public void cancelPendingUpdate() {
        Handler handler = getUiHandler();
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }


    /* 初始化视图 */
    private void initViews() {
        // The picker is set up before the frame view. Each color item's width is the screen width
        // divided by the color count, so the items fill the screen; for example, 1080 px and 12
        // colors give 90 px items.
        colorChooserLayout = findViewById(R.id.ll_color_chooser);
        colorPicker = (HorizontalColorPicker) findViewById(R.id.background_color_picker);
        colorPicker.setColorIndex(1);
        colorPicker.setColorPreviewMode(2);
        colorPicker.setColorArray(BaseApplication.getApplication().getResources()
                .obtainTypedArray(R.array.horizontal_color_picker_colors));
        colorPicker.setColorItemWidth(DensityUtils.getScreenWidth() / colorPicker.getColorCount());
        colorPicker.setColorItemXOffset(0);
        colorPicker.setColorItemHeight(HorizontalColorPicker.DEFAULT_WIDTH);
        colorPicker.setColorItemMagnifyHeight(DensityUtils.dip2px(4f));
        // The index passed to onColorSelected is read with getColorAt, and the color is applied to
        // the current entity's root background through setBackgroundColor2.
        colorPicker.setListener(new HorizontalColorPicker.ColorPickerListener() {
            @Override
            public void onPreviewDismissed() {
                Debug.log("FramePreviewController", "onTextColorSelected");
            }

            @Override
            public void onColorSelected(HorizontalColorPicker view, int previousIndex) {
                Debug.log("FramePreviewController", "onTextColorChanged: colorIndex: " + previousIndex);
                int backgroundColor = colorPicker.getColorAt(previousIndex);
                setBackgroundColor2(backgroundColor);
            }
        });
        // 智能边框
        frameView = (PatchedWorldView) findViewById(R.id.frameView);
        frameView.setSupportSwapPatchPhoto(false);
        frameView.setExpressionAmount(1);
        frameView.setUseWorldMaskView(true);
        frameView.setPhotoAmount(1);
        // Registering this controller makes every checked-patch change go through
        // onCheckedChanged, which shows or hides the switch panel.
        frameView.setOnCheckedChangeListener(this);
        // When no activity is available, the panel views and switchPanelPopup stay null.
        // onCheckedChanged checks switchPanelPopup for null before it uses the panel.
        final Activity activity = getSecureContextForUI();
        if (activity != null) {
            final View contentView =
                    View.inflate(activity, R.layout.meitu_frames__filter_switch_panel, null);

            originalImageView =
                    ((ImageView) contentView.findViewById(R.id.original_image));

            originalSelector =
                    ((ViewGroup) contentView.findViewById(R.id.original_image_selector));
            originalSelector.setOnClickListener(originalClickListener);

            filterImageView = ((ImageView) contentView.findViewById(R.id.filter_image));

            filterSelector =
                    ((ViewGroup) contentView.findViewById(R.id.filter_image_selector));
            filterSelector.setOnClickListener(filterClickListener);

            // The panel does not take focus. Its non-null ColorDrawable background, together with
            // outside-touchable, lets a touch outside the panel dismiss it.
            switchPanelPopup = new PopupWindow(activity, null, R.style.meitu_alertdialog);
            switchPanelPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            switchPanelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            switchPanelPopup.setContentView(contentView);
            switchPanelPopup.setAnimationStyle(R.style.animationFadeFast);
            switchPanelPopup.setFocusable(false);
            switchPanelPopup.setBackgroundDrawable(new ColorDrawable());
            switchPanelPopup.setOutsideTouchable(true);
        }
    }

    /**
     * Invalid bitmaps are ignored and the current source is kept. A valid one replaces the source
     * after the previous one is recycled, so any reference to the old bitmap is unusable
     * afterwards. A new photo-only PatchedWorld, sized to the photo, becomes the original entity's
     * world and is shown at once. Its root background type matches the value that
     * processEntityInBackground checks to take the root background from the photo.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (BitmapHelper.isValid(bitmap)) {
            if (BitmapHelper.isValid(sourceBitmap)) {
                sourceBitmap.recycle();
            }
            sourceBitmap = bitmap;
            if (originalImageView != null) {
                originalImageView.setImageBitmap(sourceBitmap);
            }
            /* 使用照片创建默认的 PatchedWorld */
            PatchedWorld patchedWorld = new PatchedWorld(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            patchedWorld.getRootPatch().setBackgroundType(2).setBackgroundImage(sourceBitmap);
            patchedWorld.getRootPatch().setDelegatedImage(sourceBitmap);

            /* 用照片初始化场景实体 */
            originalEntity.setPatchedWorld(patchedWorld);

            /* 应用场景实体 */
            frameView.swapPatchedWorld(patchedWorld);
        }
    }

    /**
     * The final-result path: the loading indicator appears at once and the result is appended to
     * the procedure.
     */
    public void applyEntity(PatchedWorldEntity entity) {
        applyEntityWithDelay(entity, false);

    }

    /**
     * The delay flag picks both the loading style (shown after 200 ms or at once) and the mode
     * (preview render or final result). The call returns silently when the entity, procedure,
     * activity or host is missing, or when a render is already running. Calls made during a render
     * are dropped, not queued. isApplying is set on the calling thread before the background task
     * is handed off.
     */
    public void applyEntityWithDelay(final PatchedWorldEntity entity, final boolean delay) {
        final WeakReference<ImageProcessProcedure> ref = procedureRef;
        final ImageProcessProcedure procedure = (ref != null) ? ref.get() : null;
        final Activity context = getSecureContextForUI();
        final OverlayHost centralController = getCentralController();
        if (entity == null || procedure == null || context == null || centralController == null || isApplying)
            return;
        if (delay) {
            centralController.showLoadingDelayed(200L);
        } else {
            centralController.setLoadingVisible(true);
        }
        isApplying = true;
        TaskExecutor.getInstance().execute(() -> processEntityInBackground(context, procedure, delay, entity));
    }

    /**
     * 后台线程: delay 为 true 时渲染预览, 否则渲染结果图并追加到处理流程
     */
    @SneakyThrows
    private void processEntityInBackground(Activity context, ImageProcessProcedure procedure, boolean delay,
                                           PatchedWorldEntity entity) {
        // When the activity initializes its image asynchronously and the bitmap is not ready yet,
        // the background thread blocks in waitCondition for at most 10000 ms. @SneakyThrows lets a
        // checked exception from that wait pass on without a throws clause.
        if (context instanceof MTImageProcessActivity && procedure.isModeAsyncInitialize()) {
            MTImageProcessActivity processActivity = (MTImageProcessActivity) context;
            if (!processActivity.isBitmapReady()) {
                waitCondition(processActivity.getBackPressChecker(), "condition__display_image_initialized", 10000L,
                        TimeUnit.MILLISECONDS);
            }
        }
        // An interrupted sleep is only logged, and the render goes on.
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Log.e("FramePreviewController", e.toString());
        }
        if (delay) {
            try {
                // Cleared first so filtered bitmaps from the previous entity are never shown for
                // this one.
                filterBitmapCache.clear();
                PatchedWorld patchedWorld = entity.getPatchedWorld();
                // A SimpleFrame is rendered only when needsRender says so. A FilterSimpleFrame
                // uses the source itself, or a filtered copy when its path is set and filtering is
                // enabled. Any other SimpleFrame gets a color frame drawn onto a mutable copy.
                if (patchedWorld instanceof SimpleFrame) {
                    SimpleFrame simpleFrame = (SimpleFrame) patchedWorld;
                    if (simpleFrame.needsRender()) {
                        Bitmap rendered;
                        if (patchedWorld instanceof FilterSimpleFrame) {
                            rendered = sourceBitmap;
                            String filterPath = simpleFrame.getFilterPath();
                            if (!TextUtils.isEmpty(filterPath) && simpleFrame.isFilterEnabled()) {
                                // Filters are rendered into a mutable ARGB_8888 copy, so
                                // sourceBitmap stays unfiltered for the original toggle and for
                                // other patches.
                                rendered = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FilterProcessor.renderProc_online(rendered, filterPath, !entity.isOnline(), 1f);
                                filterBitmapCache.put(filterPath, rendered);
                            }
                        } else {
                            rendered = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            String multiplyImagePath = simpleFrame.getFrameConfig().getMultiplyImagePath();
                            // Offline entities load the frame image from assets; for example, the
                            // path "frame_a" becomes "assets/frame_a.jpg".
                            if (!entity.isOnline()) {
                                multiplyImagePath = "assets/" + multiplyImagePath + ".jpg";
                            }
                            int rotateMode = simpleFrame.getFrameConfig().rotateMultiplyImageIfNeed() ? 1 : 2;
                            MteImageFrameProcessor.drawColorFrame(rendered, multiplyImagePath, rotateMode);
                        }
                        simpleFrame.setRenderedImage(rendered);
                    }
                } else {
                    // Any other PatchedWorld first refreshes its text and image patches from
                    // locationInfo, then gets the photo as the root's delegated image.
                    patchedWorld.updateTextPatchByLocationInfo(getSecureContextForUI(), locationInfo);
                    patchedWorld.updateImagePatchByLocationInfo(getSecureContextForUI(), locationInfo);
                    VisualPatch rootPatch = patchedWorld.getRootPatch();
                    rootPatch.setDelegatedImage(sourceBitmap);
                    // A photo-based root background is chosen in this order: a gauss-blur config
                    // path if one is set, otherwise the filter material with the given id looked
                    // up in the material center, otherwise the plain source. If reading the
                    // filter's first effect config path throws, the error is logged and the plain
                    // source is used.
                    if (rootPatch.getBackgroundType() == 2) {
                        Bitmap background = sourceBitmap;
                        if (!TextUtils.isEmpty(rootPatch.getBackgroundGaussBlurConfigPath())) {
                            background = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            FilterProcessor.renderProc_online(background,
                                    rootPatch.getBackgroundGaussBlurConfigPath(), false, 1f);
                        } else {
                            long backgroundFilterMaterialId = rootPatch.getBackgroundFilterMaterialId();
                            if (backgroundFilterMaterialId > 0L) {
                                FilterEntity filterEntity = (FilterEntity) MaterialCenterDataManager
                                        .queryMaterial(Category.FILTER, backgroundFilterMaterialId);
                                if (filterEntity != null) {
                                    filterEntity.initExtraFieldsIfNeed();
                                    String filterConfigPath = null;
                                    try {
                                        filterConfigPath = filterEntity.getEffectDict(0).getConfigPath();
                                    } catch (Throwable e) {
                                        Debug.logError("FramePreviewController", e);
                                    }
                                    if (!TextUtils.isEmpty(filterConfigPath)) {
                                        background = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        FilterProcessor.renderProc_online(background, filterConfigPath,
                                                !filterEntity.isOnline(), 1f);
                                    }
                                }
                            }
                        }
                        rootPatch.setBackgroundImage(background);
                    }
                    // Every layered patch gets the source as its delegated image. A photo patch
                    // gets a filtered copy only when its filter path is set and enabled, and that
                    // copy is cached under the path for the switch panel.
                    LinkedList<VisualPatch> patches = patchedWorld.getLayeredPatches();
                    for (int i = 0; i < patches.size(); i++) {
                        VisualPatch patch = patches.get(i);
                        patch.setDelegatedImage(sourceBitmap);
                        if (patch instanceof PosterPhotoPatch) {
                            PosterPhotoPatch photoPatch = (PosterPhotoPatch) patch;
                            Bitmap photo = sourceBitmap;
                            final String filterPath = photoPatch.getFilterFilePath();
                            if (!TextUtils.isEmpty(filterPath) && photoPatch.isFilterEnabled()) {
                                photo = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FilterProcessor.renderProc_online(photo, filterPath, !entity.isOnline(), 1f);
                                filterBitmapCache.put(filterPath, photo);
                            }
                            photoPatch.setPhoto(photo);
                        }
                    }
                }
                // The swap returns the world that was on screen. Its child bitmaps are unloaded on
                // the UI thread after the edit animations and zoom reset. notifyEntityReady then
                // makes the entity current.
                final PatchedWorld previousWorld = frameView.swapPatchedWorld(patchedWorld);
                securelyRunOnUiThread(() -> {
                    frameView.playEditAnimations();
                    frameView.resetZoom(true);
                    if (previousWorld != null) {
                        previousWorld.unloadChildPatchManagedBitmapAndDrawables();
                    }
                    notifyEntityReady(entity);
                });
            } catch (Throwable e) {
                e.printStackTrace();
                notifyFailure();
            } finally {
                isApplying = false;
            }
            return;
        }
        // The final-result path. A null render counts as a failure. Otherwise the bitmap is
        // wrapped in a NativeBitmap of the same size, appended to the pipeline as the PROCESSED
        // state, and MSG_ENTITY_APPLIED is sent.
        try {
            final Bitmap bitmap = renderResultBitmap();
            if (bitmap != null) {
                procedure.appendProcess(pipeline -> {
                    NativeBitmap nativeBitmap = NativeBitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight());
                    nativeBitmap.setImage(bitmap);
                    pipeline.pipeline_append(ImageState.PROCESSED, nativeBitmap);
                });
                sendEntityMessage(entity);
            } else {
                notifyFailure();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyFailure();
        } finally {
            // isApplying is always cleared, so later applyEntityWithDelay calls are not blocked.
            isApplying = false;
        }
    }

    /**
     * Runs on the UI thread. An index of -1 means nothing is checked, and a photo patch without a
     * filter path gets no panel. Otherwise the preview shows the cached filtered bitmap, or the
     * patch image when none is cached. The panel is centered under the patch: with a 400 px wide
     * patch and a 102 px panel at density 1, x = 200 - 51 = 149.
     */
    @Override
    public void onCheckedChanged(@NonNull PatchedWorldView pwv, int index) {
        securelyRunOnUiThread(() -> {
            if (index == -1) {
                dismissPopup();
            } else {
                PosterPhotoPatch patch = getPhotoPatch(index);
                if (patch == null || TextUtils.isEmpty(patch.getFilterFilePath())) {
                    dismissPopup();
                    return;
                }
                PatchView checkedPatchView = pwv.getCheckedPatchView();
                if (checkedPatchView != null && switchPanelPopup != null) {
                    Bitmap bitmap = filterBitmapCache.get(patch.getFilterFilePath());
                    ImageView preview = filterImageView;
                    if (!BitmapHelper.isValid(bitmap)) {
                        bitmap = patch.getImage();
                    }
                    preview.setImageBitmap(bitmap);
                    updateToggleState(patch.isFilterEnabled());
                    int yOffset = calcPopupYOffset(checkedPatchView);
                    switchPanelPopup.showAsDropDown(checkedPatchView,
                            checkedPatchView.getWidth() / 2 - POPUP_WIDTH / 2, yOffset);
                }
            }
        });
    }

    /**
     * Fades the layout over 200 ms. It becomes VISIBLE when a fade-in starts and INVISIBLE when a
     * fade-out ends, so the hidden layout takes no touches. Each call replaces the listener on the
     * view's shared animator.
     */
    public void animateColorChooser(boolean show) {
        if (colorChooserLayout != null) {
            ViewPropertyAnimator animator = colorChooserLayout.animate();
            animator.alpha(show ? 1f : 0f)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        colorChooserLayout.setVisibility(View.INVISIBLE);
                    }
                }


                @Override
                public void onAnimationStart(Animator animation) {
                    if (show) {
                        colorChooserLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Sets the root background color of the current entity's world. postInvalidate lets this
     * redraw be requested from any thread. Nothing happens when there is no current entity or
     * world.
     */
    public void setBackgroundColor2(int backgroundColor) {
        if (currentEntity != null && frameView != null) {

            PatchedWorld patchedWorld = currentEntity.getPatchedWorld();
            if (patchedWorld != null) {
                patchedWorld.getRootPatch().setBackgroundColor(backgroundColor);
                frameView.postInvalidate();
            }
        }
    }

    /**
     * The preview path. The loading indicator is requested with a 200 ms delay.
     */
    public void applyEntityDelayed(PatchedWorldEntity entity) {
        applyEntityWithDelay(entity, true);
    }

    public boolean isApplying() {
        return isApplying;
    }

    /**
     * Copies the picker's current color into the given entity's root background without redrawing.
     * A null entity, picker or world is ignored.
     */
    public void applyColorToEntity(@Nullable PatchedWorldEntity entity) {
        if (entity != null && colorPicker != null) {
            final PatchedWorld patchedWorld = entity.getPatchedWorld();
            if (patchedWorld != null) {
                patchedWorld.getRootPatch().setBackgroundColor((colorPicker.getCurrentColor()));
            }
        }
    }

    /**
     * Cancels the translation of the first patch view found moving and returns true. Returns false
     * when no patch view is translating or when there are no views.
     */
    public boolean dismissActivePatchView() {
        if (frameView != null) {
            final SparseArray<PatchView> patchSparseArray = frameView.getPatchViews();
            if (patchSparseArray != null) {
                for (int i = 0; i < patchSparseArray.size(); i++) {
                    PatchView patchView = patchSparseArray.get(i);
                    if (patchView.isTranslating()) {
                        patchView.cancelTranslation();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts the photo-only original world back on screen, resets zoom, unloads the replaced world's
     * child bitmaps and makes originalEntity current again. After this, hasPendingChanges returns
     * false.
     */
    public void applyPendingEntity() {
        if (originalEntity != null) {
            PatchedWorld pwToSwap = frameView.swapPatchedWorld(originalEntity.getPatchedWorld());
            frameView.resetZoom(true);
            if (pwToSwap != null) {
                pwToSwap.unloadChildPatchManagedBitmapAndDrawables();
            }
            currentEntity = originalEntity;
        }
    }

    /**
     * Dismisses the switch panel, removes any queued hideRunnable and unregisters the same
     * subscriber instance the constructor registered.
     */
    @Override
    public void destroy() {
        super.destroy();
        dismissPopup();
        cancelPendingUpdate();
        EventBus.getDefault().unregister(this.eventSubscriber);
    }

    /**
     * Shows the color chooser only when the current entity's material id equals the fixed id
     * checked here and the chooser is not already visible.
     */
    public void showColorChooserIfNeeded() {
        if (currentEntity != null && currentEntity.getMaterialId() == 10099000L) {
            if (colorChooserLayout != null) {
                if (colorChooserLayout.getVisibility() != View.VISIBLE) {
                    animateColorChooser(true);
                }
            }
        }
    }

    public void hideColorChooser() {
        if (colorChooserLayout != null) {
            if (colorChooserLayout.getVisibility() == View.VISIBLE) {
                animateColorChooser(false);
            }
        }
    }

    /**
     * The mask drops the alpha byte and the format gives six uppercase hex digits; for example,
     * 0xFF3366CC becomes "#3366CC".
     */
    @Nullable
    public String getCurrentColorHex() {
        return String.format("#%06X", colorPicker.getCurrentColor() & 0xFFFFFF);
    }

    /**
     * True once an entity other than originalEntity, by equals, is current. It is false while no
     * entity has been made current.
     */
    public boolean hasPendingChanges() {
        return currentEntity != null && !currentEntity.equals(originalEntity);
    }

    public PatchedWorldEntity getCurrentEntity() {
        return currentEntity;
    }


    /**
     * 渲染结果
     */
    public Bitmap renderResultBitmap() {
        // Without quality-based saving, the output uses the root patch's intrinsic size. With it,
        // the output size is scaled from the original image and the root patch's aspect ratio.
        // Returns null when frameView is null or the procedure has been collected.
        int width = 0;
        int height = 0;

        if (frameView != null) {
            if (!currentEntity.getPatchedWorld().getRootPatch().isSaveAccordingToQuality()) {
                // 使用自带图尺寸进行渲染
                width = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicWidth();
                height = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicHeight();

                return frameView.renderBitmapSized(width, height);
            } else {
                // 按照原图长宽进行动态缩放
                final WeakReference<ImageProcessProcedure> ref = procedureRef;
                final ImageProcessProcedure procedure = (ref != null) ? ref.get() : null;
                if (procedure != null) {
                    final int originalWidth = procedure.getOriginalImage().getWidth();
                    final int originalHeight = procedure.getOriginalImage().getHeight();


                    final int patchWidth = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicWidth();
                    final int patchHeight = currentEntity.getPatchedWorld().getRootPatch().getIntrinsicHeight();

                    int maxResolution = 0;


                    // 计算最大输出尺寸
                    ImageResampler res = new ImageResampler(DisplayConfig.screenWidth, DisplayConfig.screenHeight,
                            AppSettings.getInstance().getQuality(BaseApplication.getApplication()).ordinal(),
                            DisplayConfig.memoryLevel);
                    // Example: original 4000x3000, a resampler limit of 2048 and a patch of
                    // 1080x1440 give max(1080, min(2048, 4000)) = 2048. The original is landscape,
                    // so width is 2048 and height is (int)(1440/1080*2048) = 2730. A 3000x4000
                    // original gives width (int)(1080/1440*2048) = 1536 and height 2048.
                    maxResolution = Math.max(Math.min(patchWidth, patchHeight), // 自带图的短边
                            Math.min(res.getMaxSize(), // 允许的最大尺寸
                                    Math.max(originalWidth, originalHeight))); // 原图的长边

                    if (originalWidth >= originalHeight) {
                        // 原图为横向
                        width = maxResolution;
                        height = (int) (patchHeight * 1.0 / patchWidth * maxResolution);

                    } else {
                        width = (int) (patchWidth * 1.0 / patchHeight * maxResolution);
                        height = maxResolution;
                    }
                    Debug.log("FramePreviewController", "width: " + width + " ;height: " + height);
                    // Replaces sourceBitmap with the procedure's original image, so the final
                    // render uses full-resolution pixels. The filter is applied only when a
                    // path exists and filtering is enabled for the patch.
                    sourceBitmap = procedure.getOriginalImage().getImage();
                    // Photo patches are refilled from the full-size image. Filtered copies made
                    // here are not put into filterBitmapCache.
                    LinkedList<VisualPatch> patches = currentEntity.getPatchedWorld().getLayeredPatches();
                    for (int i = 0; i < patches.size(); i++) {
                        VisualPatch patch = patches.get(i);
                        patch.setDelegatedImage(sourceBitmap);
                        if (patch instanceof PosterPhotoPatch) {
                            PosterPhotoPatch photoPatch = (PosterPhotoPatch) patch;
                            // 应用滤镜
                            Bitmap photo = sourceBitmap;
                            final String filterPath = photoPatch.getFilterFilePath();
                            if (!TextUtils.isEmpty(filterPath) && photoPatch.isFilterEnabled()) {
                                photo = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FilterProcessor.renderProc_online(photo, filterPath, !currentEntity.isOnline(), 1f);
                            }
                            photoPatch.setPhoto(photo);
                        }
                    }

                    return frameView.renderBitmapSized(width, height);
                }
            }
        }
        return null;
    }

    /**
     * 播放 patchView 编辑动画
     */
    public void resetPatchView() {
        // Does nothing when frameView is null.
        if (frameView != null) {
            frameView.playEditAnimations();
        }
    }
}
