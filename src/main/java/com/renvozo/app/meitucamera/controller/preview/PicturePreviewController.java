/*
 * Drives the still-picture preview screen: it sizes the picture area once at construction, starts
 * filter passes and shows their two resulting bitmaps in two image views. setFilter marks the
 * controller busy through the processing flag and hands an ApplyFilterTask to TaskExecutor. From
 * the worker thread, that task calls applyPreviewBitmaps or onPreviewFailed, which post UI work
 * and send MSG_PREVIEW_DONE or MSG_PREVIEW_FAILED to the UI handler. The filtered view's alpha
 * carries the filter strength. startPreview snapshots the filter and beauty settings, and
 * canTakePicture compares the live values against that snapshot.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.app.meitucamera.widget.PreviewLayoutAdjuster;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.animation.AnimationCallback;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

public class PicturePreviewController<ActivityAsCentralController extends Activity & OverlayHost>
        extends PictureControllerBase {
    /**
     * Message ids are allocated once per class load and sent to the UI handler when a filter pass
     * finishes or fails.
     */
    public static final int MSG_PREVIEW_DONE = BaseActivityView.allocateUniqueMessageWhat();
    public static final int MSG_PREVIEW_FAILED = BaseActivityView.allocateUniqueMessageWhat();
    /**
     * Starts as the session's selected filter and is replaced by applyPreviewBitmaps after each
     * successful pass.
     */
    CameraFilter currentFilter = CameraSession.getInstance().selectedFilter.value;
    /**
     * Shared with ApplyFilterTask: set before a pass is queued and cleared in the task's finally
     * block; while it is true, setFilter ignores new requests.
     */
    boolean processing = false;
    private View rootLayout;
    private View pictureLayout;
    private View placeHolderView;
    private ImageView noFilterView;
    private ImageView filterView;
    private boolean bitmapsLoaded = false;
    private boolean bitmapShown = false;
    private boolean showingOriginal = false; // 若为true：显示原始图
    /**
     * Written from the filter worker thread in applyPreviewBitmaps and read on the UI thread;
     * filterBitmap is the filtered result and originalBitmap the beauty-blended image without
     * filter.
     */
    private Bitmap filterBitmap = null;
    private Bitmap originalBitmap = null;
    /**
     * Each stays -1 until startPreview takes a snapshot; canTakePicture compares the live settings
     * against these.
     */
    private int savedBeautyLevel = -1;
    private int savedFilterIndex = -1;
    private float savedFilterAlpha = -1f;
    /**
     * Package-private so HideFilterNameTask and UpdateFilterNameTask can hide it, or set and
     * animate its text.
     */
    TextView filterNameView;
    /**
     * Set only when the host is ActivityPicturePostProcess; otherwise aspectMode, aspectRatio and
     * wideScreenMode keep 0, 0f and false.
     */
    private int aspectMode;
    private float aspectRatio;
    private boolean wideScreenMode = false;
    /**
     * UpdateFilterNameTask passes these to the fade-in and fade-out animations of filterNameView.
     */
    final AnimationCallback fadeInCallback = new AnimationCallback();
    final AnimationCallback fadeOutCallback = new AnimationCallback();

    /**
     * Without intent extras, aspectMode falls back to 2 and aspectRatio to the session's ratio;
     * views are found and laid out before the constructor returns.
     */
    public PicturePreviewController(@NonNull ActivityAsCentralController host) {
        super(host);
        if (host instanceof ActivityPicturePostProcess) {
            PostProcessIntentExtra extra = ((ActivityPicturePostProcess) host).getIntentExtra();
            aspectMode = extra != null ? extra.state : 2;
            aspectRatio = extra != null ? extra.zoom : CameraSession.getInstance().aspectRatio.value.floatValue();
            wideScreenMode = ((ActivityPicturePostProcess) host).isWideScreenMode();
        }
        initViews(wideScreenMode);
    }

    /**
     * Called on the worker thread. The fields are updated even if the activity is gone, but the
     * name update, the loading hide and MSG_PREVIEW_DONE are issued only while an activity is
     * available.
     */
    final void applyPreviewBitmaps(Bitmap filterBitmap, Bitmap originalBitmap, CameraFilter filter,
            boolean isFilterChanged) {
        currentFilter = filter;
        this.filterBitmap = filterBitmap;
        this.originalBitmap = originalBitmap;
        Activity activity = this.getSecureContextForUI();
        if (activity != null) {
            activity.runOnUiThread(UpdateFilterNameTask.create(this, filter, isFilterChanged));
            if (getCentralController() != null) {
                getCentralController().setLoadingVisible(false);
            }
            if (getUiHandler() != null) {
                getUiHandler().obtainMessage(MSG_PREVIEW_DONE).sendToTarget();
            }
        }
    }

    /**
     * filterProgress is a percentage, so 70 gives the filtered view an alpha of 0.7; an invalid
     * bitmap leaves its view unchanged.
     */
    final void updatePreviewImages(int filterProgress) {
        if (filterView != null) {
            if (BitmapUtil.isBitmapValid(filterBitmap)) {
                filterView.setImageBitmap(filterBitmap);
                filterView.setAlpha(filterProgress / 100f);
            }
        }
        if (noFilterView != null) {
            if (BitmapUtil.isBitmapValid(originalBitmap)) {
                noFilterView.setImageBitmap(originalBitmap);
            }
        }
        if (!bitmapsLoaded) {
            bitmapsLoaded = true;
        }
    }

    private void hideFilterName(CameraFilter filter) {
        // Posts the hide task to the UI thread through the base class; the task also cancels any
        // running fade of the name.
        securelyRunOnUiThread(HideFilterNameTask.create(this));
    }

    private void initViews(boolean wideScreenMode) {
        /*
         * find out view
         */
        rootLayout = findViewById(CameraResources.IdIds.layout_root);
        pictureLayout = findViewById(CameraResources.IdIds.layout_picture);
        placeHolderView = findViewById(CameraResources.IdIds.place_holder_above_picture);

        noFilterView = (ImageView) findViewById(CameraResources.IdIds.photo_preview_view_no_filter);

        filterView = (ImageView) findViewById(CameraResources.IdIds.photo_preview_view_with_filter);

        // The GL variant of the filtered view is always hidden, because this controller renders
        // into the plain ImageView.
        findViewById(CameraResources.IdIds.photo_preview_view_with_filter_gl).setVisibility(View.GONE);

        FlingImageView interactionView =
                (FlingImageView) findViewById(CameraResources.IdIds.photo_interaction_view);
        // The interaction view forwards fling gestures to the host only when the host implements
        // the listener.
        if (interactionView != null
                && getCentralController() instanceof FlingImageView.FlingGestureListener) {
            interactionView.setExternalGestureListener(
                    (FlingImageView.FlingGestureListener) getCentralController());
        }

        filterNameView = (TextView) findViewById(CameraResources.IdIds.tv_show_filter_name);
        // Sizes the picture area from the aspect fields set in the constructor.
        layoutPreview(wideScreenMode);
    }

    private void layoutPreview(boolean wideScreenMode) {
        final boolean hasBottomBar = DisplayUtil.hasBottomBar;
        final boolean isFullScreenMode;
        final boolean isSquareMode;
        final boolean isFourThreeMode;
        final boolean isFixedSixteenNineSize;
        final boolean isFreeRatioMode;
        // aspectMode 1 picks the layout from aspectRatio with a 0.01 tolerance. Any other mode
        // compares the saved photo ratio exactly, so a ratio other than 1, 4/3 or 16/9 leaves
        // every flag false.
        if (aspectMode == 1) {
            //自由比例模式
            if (Math.abs(aspectRatio - 1.f) < 0.01f) {
                //1:1
                isFullScreenMode = false;
                isSquareMode = true;
                isFourThreeMode = false;
                isFixedSixteenNineSize = false;
                isFreeRatioMode = false;
            } else if (Math.abs(aspectRatio - 1.3333334f) < 0.01f) {
                //4:3
                isFullScreenMode = false;
                isSquareMode = false;
                isFourThreeMode = true;
                isFixedSixteenNineSize = false;
                isFreeRatioMode = false;
            } else {
                isFullScreenMode = false;
                isSquareMode = false;
                isFourThreeMode = false;
                // A ratio that is neither 1:1 nor 4:3 becomes the fixed 16:9 box on screens with a
                // bottom bar and the free box otherwise.
                isFixedSixteenNineSize = hasBottomBar;
                isFreeRatioMode = !hasBottomBar;
            }
        } else {
            final float ratio = CameraSettings.photoRatio.getFloatValue();
            final boolean isFourThreeRatio = ratio == (4f / 3f);
            final boolean isSixteenNineRatio = ratio == (16f / 9f);
            // Wide-screen mode turns a 4:3 or 16:9 ratio into the fixed or free box, again split
            // by bottom bar, instead of the plain 4:3 or full-screen layout.
            final boolean isWideScreenRatio = (isFourThreeRatio || isSixteenNineRatio) && wideScreenMode;
            isSquareMode = ratio == 1f;
            isFourThreeMode = isFourThreeRatio && !wideScreenMode;
            isFullScreenMode = isSixteenNineRatio && !wideScreenMode;
            isFixedSixteenNineSize = isWideScreenRatio && hasBottomBar;
            isFreeRatioMode = isWideScreenRatio && !hasBottomBar;
        }

		/*
		 * 注意：layout xml中的view并不是根据真实比例创建的
		 * 它的高宽比可能有别最终的层预览层（由程序放进去的）的高宽比。
		 * 比如：一个类似于16:9的view实际上是16:8.8的，放进去的4:3的预览层也是按其宽度呈现
		 * 所以，必须手动调整两者的高宽比以配合预期的层预览层显示。
		 */
        RelativeLayout.LayoutParams pictureLayoutParams =
                (RelativeLayout.LayoutParams) pictureLayout.getLayoutParams();
        // Passing 0 removes any CENTER_IN_PARENT and BELOW rules left from earlier layouts; the
        // placeholder height is also reset to 0.
        pictureLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        pictureLayoutParams.addRule(RelativeLayout.BELOW, 0);
        pictureLayoutParams.width = DisplayUtil.getInstance().getScreenWidth();

        RelativeLayout.LayoutParams placeholderLayoutParams =
                (RelativeLayout.LayoutParams) placeHolderView.getLayoutParams();
        placeholderLayoutParams.height = 0;

        if (isFullScreenMode) { // 全屏的预览取消半透明的背景，避免过度绘制
            rootLayout.setBackgroundDrawable(null);
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        if (isFreeRatioMode) { // 自由比例的图
            // The free box is capped at a 4:3 height and the picture is centered in it. On a 1080
            // px wide screen with aspectRatio 1.2, the picture is 1296 px tall and the placeholder
            // is (1440 - 1296) / 2 = 72 px. At 1.5, the picture is capped at 1440 px with no
            // placeholder.
            if (aspectRatio > 4f / 3) {
                pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * (4f / 3));
                placeholderLayoutParams.height = 0;
                pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            } else {
                pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * aspectRatio);
                placeholderLayoutParams.height = ((int) (DisplayUtil.getInstance().getScreenWidth() * (4f / 3)) -
                        pictureLayoutParams.height) / 2;
                pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            }
        } else if (isFixedSixteenNineSize) {
            // Same centering inside a 14:9 box: at 1080 px wide and aspectRatio 1.5, the picture
            // is 1620 px and the placeholder is (1680 - 1620) / 2 = 30 px.
            if (aspectRatio > 14f / 9) {
                pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * 14f / 9f);
                placeholderLayoutParams.height = 0;
                pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            } else {
                pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * aspectRatio);
                placeholderLayoutParams.height = ((int) (DisplayUtil.getInstance().getScreenWidth() * 14f / 9f) -
                        pictureLayoutParams.height) / 2;
                pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
            }
        } else if (isFourThreeMode) { // 4:3的预览
            pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * (4f / 3));
            placeholderLayoutParams.height = PreviewLayoutAdjuster.fourThreeTopMargin;
            pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
        } else if (isSquareMode) { // 1:1的预览
            pictureLayoutParams.height = (int) (DisplayUtil.getInstance().getScreenWidth() * (1f));
            placeholderLayoutParams.height = PreviewLayoutAdjuster.squareTopMargin;
            pictureLayoutParams.addRule(RelativeLayout.BELOW, placeHolderView.getId());
        } else if (isFullScreenMode) { //全屏的预览
            // Full screen fills the parent and adds no BELOW rule, so the placeholder does not
            // push the picture down.
            pictureLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        placeHolderView.setLayoutParams(placeholderLayoutParams);
        pictureLayout.setLayoutParams(pictureLayoutParams);
        // The parent is asked to lay out again so the new sizes take effect.
        pictureLayout.getParent().requestLayout();
    }

    private boolean isSquareMode() {
        // True only for aspectMode 1, the same mode that layoutPreview handles through
        // aspectRatio.
        return aspectMode == 1;
    }

    /**
     * Called from the worker thread on an invalid result or an exception; the task resets
     * processing, not this method.
     */
    final void onPreviewFailed() {
        if (getCentralController() != null) {
            getCentralController().setLoadingVisible(false);
        }
        if (getUiHandler() != null) {
            getUiHandler().obtainMessage(MSG_PREVIEW_FAILED).sendToTarget();
        }
    }

    @Override
    public void setFilterIndex(int progress) {
        if (filterView != null) {
            filterView.setAlpha(progress / 100f);
            filterView.invalidate();
        }
    }

    @Override
    public void setPreviewBitmap(Bitmap bitmap) {
        // Only the first valid bitmap is shown; later calls return early because bitmapShown is
        // never cleared here.
        if (filterView == null || bitmapShown || !BitmapUtil.isBitmapValid(bitmap)) {
            return;
        }
        bitmapShown = true;
        filterView.setImageBitmap(bitmap);
    }

    @Override
    public void setFilter(CameraFilter filter) {
        final Activity activity = getSecureContextForUI();
        final OverlayHost centralController = getCentralController();
        // processing is set here, before the task starts, so a second call in the meantime does
        // nothing. A null filter or a missing activity or host also does nothing.
        if (activity != null && centralController != null
                && !processing && filter != null) {
            centralController.setLoadingVisible(true);
            hideFilterName(filter);
            processing = true;
            TaskExecutor.getInstance().execute(ApplyFilterTask.create(this, filter));
        }
    }

    @Override
    public void setRecording(boolean recording) {
        if (recording) {
            // While recording is true, the session's preview bitmap replaces the unfiltered image
            // and the filtered view is hidden, but only in aspectMode 1 or when no image was
            // captured.
            if (BitmapUtil.isBitmapValid(CameraSession.getInstance().previewBitmap.value
            ) && (isSquareMode() || (CameraSession.getInstance().capturedImage == null))
                    ) {
                noFilterView.setImageBitmap(CameraSession.getInstance().previewBitmap.value);
                filterView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Restores the unfiltered result and shows the filtered view again.
            if (BitmapUtil.isBitmapValid(originalBitmap)) {
                noFilterView.setImageBitmap(originalBitmap);
                filterView.setVisibility(View.VISIBLE);
            }
        }
        // Recorded even when neither swap happened; isTakingPicture reports this value.
        this.showingOriginal = recording;
    }

    @Override
    public boolean isTakingPicture() {
        return showingOriginal;
    }

    @Override
    public void setPendingFilter(CameraFilter filter) {
        setFilter(filter);
    }

    @Override
    public void setTextEnabled(boolean enabled) {
        // do nothing
    }


    @Override
    public boolean isBusy() {
        //自由比例不需要转场
        if (aspectMode == 1) {
            return false;
        }
        float ratio = CameraSettings.photoRatio.getFloatValue();
        // True only outside aspectMode 1, for a saved ratio of exactly 16/9 and not in wide-screen
        // mode.
        boolean needTransitions = ratio == (16f / 9);
        return needTransitions && !wideScreenMode;
    }

    @Override
    public CameraFilter getFilter() {
        return currentFilter;
    }

    @Override
    public boolean isCapturing() {
        // Reports the filter-pass flag shared with ApplyFilterTask.
        return processing;
    }

    @Override
    public void startPreview() {
        CameraFilter filter = getFilter();
        if (filter != null) {
            // Snapshots the filter index, filter alpha and beauty level; with no current filter,
            // the previous snapshot is kept.
            savedFilterIndex = filter.getFilterIndex();
            savedFilterAlpha = filter.getFilterAlpha();
            savedBeautyLevel = CameraSettings.beautyLevel.getIntValue();
        }
    }

    @Override
    public boolean canTakePicture() {
        CameraFilter filter = getFilter();
        if (filter != null) {
            int currentBeautyLevel = CameraSettings.beautyLevel.getIntValue();
            // Returns true when any of the three values differs from the snapshot, and then also
            // clears the session's pictureSaved flag; unchanged settings or no filter give false.
            boolean filtersSame = savedBeautyLevel == currentBeautyLevel
                    && filter.getFilterAlpha() == savedFilterAlpha
                    && filter.getFilterIndex() == savedFilterIndex;
            if (!filtersSame) {
                CameraSession.getInstance().pictureSaved.value = false;
            }
            return !filtersSame;
        } else {
            return false;
        }
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public float getZoomLevel() {
        // Returns the stored aspectRatio from the intent extras or session.
        return aspectRatio;
    }
}
