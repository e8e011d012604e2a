/*
 * Renders filter results for a photo editing screen and shows them in a picture view, with a
 * filter name fade and a picture transition. Both public apply calls go through processFilter. On
 * a TaskExecutor thread it makes sure the procedure's pipeline has skin-care base states,
 * alpha-mixes them with the unbeautified image, then runs makeup and filter processors. In preview
 * mode those processors are appended to the procedure's preview chain; on a full apply they run at
 * once on the full-size PROCESSED state. Results reach the UI handler as MSG_FILTER_APPLIED,
 * MSG_APPLY_FILTER or MSG_PREVIEW_FAILED, while the processing flag blocks overlapping runs and
 * press-to-compare.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.filter.widget.PictureNormalView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 滤镜预览实现类
 */
public class FilterPreviewController<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView implements PictureNormalView.OnPressStateListener {

    /**
     * A weak reference does not keep the procedure reachable; each use reads it once and returns
     * early when it has been cleared.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;

    /**
     * Posted by showFilteredBitmap after a preview result has been handed to the UI thread; the
     * code comes from BaseActivityView rather than a literal.
     */
    public static final int MSG_FILTER_APPLIED = BaseActivityView.allocateUniqueMessageWhat();

    /**
     * Carries the FilterEntity as obj once the full-size PROCESSED image is valid; the bitmap
     * itself is not displayed by this class on that path.
     */
    public static final int MSG_APPLY_FILTER = BaseActivityView.allocateUniqueMessageWhat();

    /**
     * Posted when a base state is not ready within 7000 ms, when the final image is invalid, or
     * when the worker throws.
     */
    public static final int MSG_PREVIEW_FAILED = BaseActivityView.allocateUniqueMessageWhat();

    /**
     * Reconfigured on every run. In preview mode the configured instance is appended to the
     * procedure's preview chain; on a full apply it is invoked at once on the pipeline.
     */
    final FilterRenderProcedure filterProcessor = new FilterRenderProcedure();

    /**
     * Configured like the filter processor but only when face data and a makeup path exist; its
     * pool is cleared by clearMakeup and it is released in destroy.
     */
    final MakeupFilterProcessor makeupProcessor = new MakeupFilterProcessor();

    /**
     * Entity of the last preview shown; its material id decides whether the name fade plays again
     * for the next result.
     */
    FilterEntity currentFilter;

    PictureNormalView pictureView;

    /**
     * 用来实现图片切换的动画
     */
    private PictureNormalView transitionView;

    /**
     * The filtered result currently on screen; press release, the transition end and
     * resetPreviewBitmaps all put this bitmap back.
     */
    Bitmap originalBitmap = null;
    /**
     * The result that was shown before the latest one, kept only until the UI-thread runnable
     * recycles it.
     */
    Bitmap previousBitmap = null;

    /**
     * 用来指示美化还在进行中
     */
    boolean processing = false;

    /**
     * 用来展示当前滤镜名称的TextView
     */
    TextView filterNameView;

    /**
     * 当前是否正在展示filter name view的出现/消失渐变动画 如果正在显示动画，按住按钮拖动时，不会显示原图
     * 会影响到按住以显示原图的功能
     */
    private boolean filterNameAnimating = false;

    /**
     * 当前是否已经展示过filterName view
     */
    boolean filterNameShown = false;

    /**
     * Built-in parameter dictionary loaded once in the constructor; its sub-dictionaries feed the
     * eye and skin steps of the pipeline callback.
     */
    MteDict beautyDict;

    public FilterPreviewController(@NonNull ActivityAsCentralController activity, @NonNull ImageProcessProcedure imageProcessProcedure) {
        super(activity);
        this.procedureRef = new WeakReference(imageProcessProcedure);
        initViews();
        beautyDict = BuiltinParamsCache.getParams("美化-特效");
    }

    /**
     * 根据当前的Filter 预处理结果与原图，重新处理原图，并展示给用户
     */
    private void processFilter(final FilterEntity entity, final boolean forceReload, final boolean previewMode) {
        // The procedure may already have been collected, in which case the guard below ends the
        // call.
        final ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        final Activity secureContextForUI = getSecureContextForUI();
        final OverlayHost centralController = getCentralController();
        // Requests made while a run is in progress are dropped, not queued, so only the first of
        // several quick taps is rendered.
        if (secureContextForUI == null || procedure == null || entity == null || centralController == null || processing) {
            return;
        }
        // Preview passes a 400 ms delay to the host's loading indicator; a full apply makes it
        // visible at once.
        if (previewMode) {
            centralController.showLoadingDelayed(400);
        } else {
            centralController.setLoadingVisible(true);
        }
        hideFilterNameView(entity);
        // Set on the calling thread before the task is queued, so a second call that arrives
        // before the worker starts is already rejected.
        processing = true;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // For asynchronously initialized procedures the worker blocks for up to 10000 ms
                // until the activity's display image is ready, then continues either way.
                if (secureContextForUI instanceof MTImageProcessActivity) {
                    if (procedure.isModeAsyncInitialize()) {
                        MTImageProcessActivity imageProcessActivity = ((MTImageProcessActivity) secureContextForUI);
                        if (!imageProcessActivity.isBitmapReady()) {
                            waitCondition(imageProcessActivity.getBackPressChecker(), "condition__display_image_initialized", 10000, TimeUnit.MILLISECONDS);
                        }
                    }
                }
                try {
                    // A 50 ms pause before the pipeline is touched; an interrupt is only logged
                    // and the run carries on.
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    Debug.error("FilterPreviewController", e1);
                }

                // Used when branching into a skin-care state: eye brightening (0.6) and
                // dark-circle removal (0.5) run only when the pipeline reports at least one face,
                // and skin smoothing always runs at strength 1.
                ImageProcessProcedure.PipelineCallback pipelineCallback = new ImageProcessProcedure.PipelineCallback() {
                    @Override
                    public void onPipelineReady(ImageProcessPipeline pipeline) {
                        if (pipeline.getFaceCount() > 0) {
                            pipeline
                                    .pipeline_autoBrightEye(beautyDict.dictForKey("亮眼"), 0.6f)
                                    .pipeline_autoRemoveBlackEye(beautyDict.dictForKey("祛黑眼圈"), 0.5f);
                        }
                        pipeline
                                .pipeline_skinBeauty(beautyDict.dictForKey("7级美颜处理"), 1f, true);
                    }
                };

                // The reduced-size skin-care base is built only when PREVIEW_SKIN_CARE holds no
                // valid bitmap, so later previews reuse it; it is waited on below with a 7000 ms
                // timeout.
                if (previewMode && !BitmapUtils.isValid(procedure.mProcessPipeline.fetch(ImageState.PREVIEW_SKIN_CARE))) {
                    procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.FIT_PREVIEW);
                    procedure.mProcessPipeline.branch(ImageState.FIT_PREVIEW, ImageState.PREVIEW_SKIN_CARE, pipelineCallback);
                }

                // The full-size base is branched from ORIGINAL the same way, then the pipeline is
                // moved back to FIT_PREVIEW. This runs in preview mode too, so the first preview
                // also starts the full-size base.
                if (!BitmapUtils.isValid(procedure.mProcessPipeline.fetch(ImageState.PRE_PROCESSED))) {
                    procedure.mProcessPipeline.pipeline_to_state(ImageState.ORIGINAL);
                    procedure.mProcessPipeline.branch(ImageState.ORIGINAL, ImageState.PRE_PROCESSED, pipelineCallback);
                    procedure.mProcessPipeline.pipeline_to_state(ImageState.FIT_PREVIEW);
                }

                try {
                    // forceReload is passed to the entity to pick its inner filter index, which
                    // selects the effect dictionary used below.
                    int innerFilterIndex = entity.getCurrentInnerFilterIndex(forceReload);
                    Debug.debug("FilterPreviewController", "inner filter index: " + innerFilterIndex);
                    // Any non-zero filterIndex needs the effect package directory and a skin-care
                    // base state.
                    if (entity.filterIndex != 0) {
                        String effectPackageDirectory;
                        try {
                            // If the effect dictionary cannot be read, only the loading indicator
                            // is hidden and no message is sent; the outer finally still clears
                            // processing.
                            effectPackageDirectory = entity.getEffectDict(innerFilterIndex).getEffectPackageDirectory();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debug.error("FilterPreviewController", e);
                            // 取不到滤镜资源时直接结束本次处理
                            stopLoading();
                            return;
                        }

                        String makeupFilePath = null;
                        if (previewMode) {
                            // Waits up to 7000 ms for the preview base; a timeout or an invalid
                            // bitmap reports failure.
                            if (!BitmapUtils.isValid(procedure.mProcessPipeline.wait(ImageState.PREVIEW_SKIN_CARE, 7000))) {
                                sendPreviewFailed();
                                return;
                            } else {
                                // Copies the skin-care base into PREVIEW_PROCESSED so the cached
                                // base stays untouched, then alpha-mixes it with FIT_PREVIEW at
                                // the user's beauty intensity divided by 100; an intensity of 70
                                // gives a factor of 0.7.
                                procedure
                                        .mProcessPipeline
                                        .pipeline_to_state__fast(ImageState.PREVIEW_SKIN_CARE)
                                        .pipeline_copyTo(ImageState.PREVIEW_PROCESSED)
                                        .pipeline_to_state__fast(ImageState.PREVIEW_PROCESSED)
                                        .pipeline_alphaMix(procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW), entity.getUserAdjustedBeautyIntensity() / 100.0f);
                                // Records the intensity that was actually baked into this result.
                                entity.setActuallyUsedBeautyIntensity(entity.getUserAdjustedBeautyIntensity());

                                // Makeup runs only when the pipeline has face data and the inner
                                // filter names a makeup file; a failed lookup is logged and makeup
                                // is skipped.
                                if (procedure.mProcessPipeline.getFaceData() != null) {
                                    try {
                                        makeupFilePath = entity.getEffectDict(innerFilterIndex).getMakeupFilePath();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Debug.debug("FilterPreviewController", "no make up files specified.");
                                    }
                                    if (!TextUtils.isEmpty(makeupFilePath)) {
                                        // In preview mode processors are appended to the procedure
                                        // rather than run here, with the last argument true.
                                        procedure.appendProcessOnPreview(
                                                makeupProcessor.setup(procedure, entity, makeupFilePath, true));
                                    }
                                }

                                // Appended after makeup, so the preview order is beauty mix,
                                // makeup, filter; the filter alpha is getFilterAlpha() / 100, so
                                // 80 becomes 0.8.
                                procedure.appendProcessOnPreview(
                                        filterProcessor.configure(
                                                entity.filterIndex,
                                                innerFilterIndex,
                                                entity.getFilterAlpha() / 100f,
                                                effectPackageDirectory,
                                                !entity.isOnline(),
                                                entity.hasFeature(2),
                                                true));
                            }
                        } else {
                            // The full-size path waits on PRE_PROCESSED with the same 7000 ms
                            // timeout.
                            if (!BitmapUtils.isValid(procedure.mProcessPipeline.wait(ImageState.PRE_PROCESSED, 7000))) {
                                sendPreviewFailed();
                                return;
                            } else {
                                // Mirrors the preview steps at full size: the base is copied into
                                // PROCESSED and mixed with ORIGINAL.
                                procedure
                                        .mProcessPipeline
                                        .pipeline_to_state(ImageState.PRE_PROCESSED)
                                        .pipeline_copyTo(ImageState.PROCESSED)
                                        .pipeline_to_state__fast(ImageState.PROCESSED)
                                        .pipeline_alphaMix(procedure.mProcessPipeline.fetch(ImageState.ORIGINAL), entity.getUserAdjustedBeautyIntensity() / 100.0f);
                                entity.setActuallyUsedBeautyIntensity(entity.getUserAdjustedBeautyIntensity());

                                //执行美妆特效
                                if (procedure.mProcessPipeline.getFaceData() != null) {
                                    String makeupDirectory = null;
                                    try {
                                        makeupDirectory = entity.getEffectDict(innerFilterIndex).getMakeupFilePath();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Debug.debug("FilterPreviewController", "no make up files specified.");
                                    }
                                    if (!TextUtils.isEmpty(makeupDirectory)) {
                                        // At full size the makeup step runs immediately through
                                        // onPipelineReady, with the last setup argument false.
                                        makeupProcessor.setup(procedure, entity, makeupDirectory, false).onPipelineReady(procedure.mProcessPipeline);
                                    }
                                }

                                // The filter also runs immediately after makeup, keeping the same
                                // beauty, makeup, filter order as the preview.
                                filterProcessor.configure(
                                        entity.filterIndex,
                                        innerFilterIndex,
                                        entity.getFilterAlpha() / 100f,
                                        effectPackageDirectory,
                                        !entity.isOnline(),
                                        entity.hasFeature(2),
                                        false).onPipelineReady(procedure.mProcessPipeline);
                            }
                        }
                    } else {
                        //IDENTITY means no filtering required, just copy the bitmaps to process queue
                        if (previewMode) {
                            // Drops the processes appended to the preview, so nothing from an
                            // earlier filter is applied.
                            procedure.resetProcessOnPreview();
                        } else {
                            // ORIGINAL is copied unchanged into PROCESSED, so the identity filter
                            // also leaves out the beauty mix.
                            procedure
                                    .mProcessPipeline
                                    .pipeline_to_state(ImageState.ORIGINAL)
                                    .pipeline_copyTo(ImageState.PROCESSED)
                                    .pipeline_to_state__fast(ImageState.PROCESSED);
                        }
                    }

                    if (previewMode) {
                        NativeBitmap resultBitmap = procedure.getPreviewProcessedImage();
                        if (!BitmapUtils.isValid(resultBitmap)) {
                            sendPreviewFailed();
                        } else {
                            // The last argument is true when no filter was shown yet or the
                            // material id differs, so re-rendering the same material only plays
                            // the picture transition.
                            showFilteredBitmap(resultBitmap.getImage(),
                                    entity,
                                    currentFilter == null || currentFilter.getMaterialId() != entity.getMaterialId());
                        }
                    } else {
                        // A full apply only checks the processed image and hands the entity to the
                        // UI handler.
                        if (!BitmapUtils.isValid(procedure.getProcessedImage())) {
                            sendPreviewFailed();
                        } else {
                            sendApplyFilterMessage(entity);
                        }
                    }
                } catch (Exception e) {
                    Debug.error("FilterPreviewController", e);
                    // Any exception in the filter steps is turned into a failure message instead
                    // of ending the worker silently.
                    sendPreviewFailed();
                } finally {
                    // Runs for the return statements inside the try as well, so those early exits
                    // clear the flag too.
                    processing = false;
                }
            }
        });
    }

    /**
     * 隐藏/停止显示滤镜名称动画
     */
    private void hideFilterNameView(final FilterEntity entity) {
        // Posted to the UI thread because processFilter calls this before queuing the worker;
        // INVISIBLE keeps the view's layout space.
        securelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filterNameView != null) {
                    filterNameView.clearAnimation();
                    filterNameView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 发送应用滤镜的消息到UI线程
     */
    final void sendApplyFilterMessage(FilterEntity entity) {
        // The loading indicator is hidden before the message is sent, and the message is dropped
        // if no UI handler exists.
        Message uiMessage = Message.obtain();
        uiMessage.what = MSG_APPLY_FILTER;
        uiMessage.obj = entity;

        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }

        if (getUiHandler() != null) {
            getUiHandler().sendMessage(uiMessage);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The fling listener is set only when the host implements
        // FlingImageView.FlingGestureListener; setFlingListener can replace it later.
        pictureView = (PictureNormalView) findViewById(R.id.photoView_picture);
        final Object centralController = getCentralController();
        if (centralController instanceof FlingImageView.FlingGestureListener) {
            pictureView.setOnFlingGestureListener((FlingImageView.FlingGestureListener) centralController);
        }
        // Registers this controller, whose onPressStateChanged implements press-to-compare.
        pictureView.setOnShowBitmapListener(this);

        pictureView.disable();

        transitionView = (PictureNormalView) findViewById(R.id.imgTransition);
        transitionView.disable();

        filterNameView = (TextView) findViewById(R.id.tv_show_filter_name);
    }

    /**
     * Puts originalBitmap back into the picture view and makes it the original bitmap of both
     * views; runs after the name fade and at the end of the transition.
     */
    private void resetPreviewBitmaps() {
        if (pictureView != null) {
            pictureView.showBitmap(originalBitmap, false, false);
            pictureView.setOriginalBitmap(originalBitmap);
            if (transitionView != null) {
                transitionView.setOriginalBitmap(originalBitmap);
            }
        }
    }

    /**
     * 展示滤镜名称动画
     */
    final void showFilterNameAnimation() {
        filterNameAnimating = true;
        // Both fades are queued on the same view, with 300 given for the fade-in and 1300 for the
        // fade-out.
        AnimationUtils2.playAnimation(filterNameView, R.anim.meitu_filters__anim_fade_in_short_time, 2, null, 300);
        AnimationUtils2.playAnimation(filterNameView, R.anim.meitu_filters__anim_fade_out_medium_time, 1, null, 1300);
        resetPreviewBitmaps();
        // Once set, later results play the picture transition instead of this first-time name
        // fade.
        filterNameShown = true;
        filterNameAnimating = false;
    }

    /**
     * Used from the worker thread on every failure path except a missing effect package.
     */
    final void sendPreviewFailed() {
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }

        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_PREVIEW_FAILED).sendToTarget();
        }
    }

    /**
     * Only hides the indicator; unlike sendPreviewFailed no message is sent, so handlers are not
     * notified.
     */
    final void stopLoading() {
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }
    }

    /**
     * When called from showFilteredBitmap, originalBitmap already points at the new result, so the
     * overlay animates the new image over the main view.
     */
    final void startTransitionAnimation() {
        Activity activity = getSecureContextForUI();
        if (activity == null) {
            return;
        }

        Animation transitionAnim = AnimationUtils.loadAnimation(activity,
                R.anim.meitu_filters__edit_img_transition);

        transitionAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden only after the main view has been reset, so the swap is
                // not visible.
                resetPreviewBitmaps();
                transitionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        transitionView.setBitmap(originalBitmap, true);
        transitionView.setVisibility(View.VISIBLE);
        transitionView.startAnimation(transitionAnim);
    }

    /**
     * 将强度view的宽度设置为与美化view相同
     */
    public void alignDegreeViews() {
        TextView beautifyDegreeView = (TextView) findViewById(R.id.tv_beautify_degree);
        TextView effectDegreeView = (TextView) findViewById(R.id.tv_effect_degree);
        // getWidth returns 0 before layout, so this should be called after the views have been
        // measured.
        final int width = beautifyDegreeView.getWidth();
        effectDegreeView.setWidth(width);
    }

    /**
     * 更新展示的预处理后图片
     *
     * @param bitmap 新的预处理后图片
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        // Invalid bitmaps are ignored, leaving the current image in place.
        if (pictureView != null && BitmapUtil.isBitmapValid(bitmap)) {
            pictureView.setBitmap(bitmap, true);
        }
    }

    /**
     * 设置图片左右滑动监听器
     */
    public void setFlingListener(FlingImageView.FlingGestureListener listener) {
        if (pictureView != null) {
            pictureView.setOnFlingGestureListener(listener);
        }
    }

    public void applyFilter(FilterEntity entity) {
        // Full-size path: no forced reload, and the result is reported through MSG_APPLY_FILTER.
        processFilter(entity, false, false);
    }

    public void applyFilterWithMode(FilterEntity entity, boolean forceReload) {
        // Preview path: the result is displayed and reported through MSG_FILTER_APPLIED.
        processFilter(entity, forceReload, true);
    }

    /**
     * 展示滤镜处理后的图片
     *
     * @param bitmap 需要展示的Bitmap
     * @param entity 应用在bitmap上的滤镜实体
     */
    private void showFilteredBitmap(final Bitmap bitmap,
                                    final FilterEntity entity,
                                    final boolean animate) {
        // The fields are updated on the worker thread before the UI runnable is posted; if no
        // activity is available they still change but nothing is shown and no message is sent.
        currentFilter = entity;

        previousBitmap = originalBitmap;
        originalBitmap = bitmap;
        final Activity secureContext = getSecureContextForUI();
        if (secureContext != null) {
            secureContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pictureView.showBitmap(originalBitmap, false, false);
                    // The old result is recycled only after the new one has been handed to the
                    // view.
                    BitmapUtil.recycleBitmap(previousBitmap);
                    filterNameView.setText(entity.getMaterialName());
                    // 首次选择非恒等变换的滤镜时展示滤镜名称动画，否则播放图片切换动画
                    if (!filterNameShown && entity.filterIndex != 0) {
                        showFilterNameAnimation();
                    } else {
                        startTransitionAnimation();
                        if (animate) {
                            // Same fade in and out as the first-time animation but with the
                            // short2x and short fade resources, played only when the material
                            // changed.
                            AnimationUtils2.playAnimation(filterNameView, R.anim.meitu_filters__anim_fade_in_short2x_time, 2, null, 300);
                            AnimationUtils2.playAnimation(filterNameView, R.anim.meitu_filters__anim_fade_out_short_time, 1, null, 1300);
                        }
                    }
                }
            });

            // These run right after the runnable is posted, not after it has executed.
            if (getCentralController() != null) {
                getCentralController().setLoadingVisible(false);
            }

            if (getUiHandler() != null) {
                getUiHandler().obtainMessage(MSG_FILTER_APPLIED).sendToTarget();
            }
        }
    }

    @Override
    public void onPressStateChanged(boolean pressed) {
        final ImageProcessProcedure procedure = procedureRef != null ? procedureRef.get() : null;
        // Ignored while a filter is rendering or the name is animating; pressing shows the
        // unfiltered FIT_PREVIEW image and release restores originalBitmap.
        if (!filterNameAnimating && pictureView != null && !processing && procedure != null) {
            if (pressed) {
                NativeBitmap previewImage = procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                if (BitmapUtils.isValid(previewImage)) {
                    pictureView.showBitmap(previewImage.getImage(), false, true);
                }
            } else {
                if (BitmapUtil.isBitmapValid(originalBitmap)) {
                    pictureView.showBitmap(originalBitmap, false, false);
                }
            }
        }
    }

    public FilterEntity getCurrentFilter() {
        return currentFilter;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void clearMakeup() {
        if (makeupProcessor != null) {
            // Only clears the makeup processor's GL pool; the processor stays usable until destroy
            // releases it.
            makeupProcessor.clearGlPool();
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the makeup processor's resources are released.
        super.destroy();
        if (makeupProcessor != null) {
            makeupProcessor.release();
        }
    }

}
