/*
 * Connects the GL pen surface, the pen list fragment and the color picker, and moves work between
 * threads. Surface and list events post small runnables to the UI thread, and those runnables call
 * the static helpers here. A pen chosen before onSurfaceChanged waits in pendingPen until loadPen
 * applies it. Saving runs from the surface to handleSavedBitmap, then to a worker that runs
 * applyBitmap: it replaces the processed image, builds the result intent, then posts the progress
 * hide and a delayed message 1 to the handler.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvozo.core.magicpen.IMtPenCallback;
import com.renvozo.core.magicpen.MagicPenJNIConfig;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;
import com.renvozo.meitupic.materialcenter.ui.callback.MaterialSelectionListener;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Id;
import com.renvozo.meitupic.modularembellish.EmbellishResources.Layout;
import com.renvozo.meitupic.modularembellish.pen.color.SnapPenColorController;
import com.renvozo.meitupic.modularembellish.pen.util.MagicPenUtils;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.config.path.AppPaths;
import com.renvozo.util.BitmapUtil;

/**
 * The magic pen editor: strokes drawn with a pen picked in MagicPenFragment go onto the picture
 * through the native pen on a GL surface. Pens whose color can be adjusted show a color snap
 * button that opens the color picker (SnapPenColorController). Undo and redo step through the
 * strokes; OK saves the drawn picture into the procedure and returns it, cancel leaves the picture
 * as it was.
 */
public class IMGMagicPenActivity extends MTImageProcessActivity
        implements View.OnClickListener,
        IMtPenCallback,
        OverlayHost,
        MaterialSelectionListener,
        MagicPenFragment.MagicPenCallback {

    /**
     * The tag lets onCreate find the list fragment the fragment manager restored after recreation,
     * so the list is added only once.
     */
    private static final String fragmentTag = MagicPenFragment.class.getSimpleName();

    MTXXGLSurfaceView glSurfaceView;
    MagicPenFragment materialFragment;
    private AnimatedTextTip tipView;
    private SnapPenColorController colorController;
    private View colorSnapView;
    private ImageView coverView;
    private View undoButton;
    private View redoButton;
    /**
     * True when the cached thumbnail was shown at startup. setProcessedBitmap then leaves the
     * cover as it is.
     */
    private boolean hasCoverImage = false;
    /** A pen chosen before the GL surface can draw; applied once it can (loadPen). */
    volatile MagicPen pendingPen;
    MagicPen currentPen;
    /**
     * Written in onSurfaceChanged and read in onPenChosen. Once it is true, a chosen pen goes
     * straight to currentPen instead of waiting in pendingPen.
     */
    private volatile boolean surfaceReady;
    /**
     * The same handler is returned by getUiHandler and receives message 1 from runStepThree.
     */
    final Handler handler = new MagicPenMessageHandler(this);

    static View getColorSnapView(IMGMagicPenActivity activity) {
        return activity.colorSnapView;
    }

    static AnimatedTextTip getTipView(IMGMagicPenActivity activity) {
        return activity.tipView;
    }

    /** The brush size bar gives 0 to 1; the native pen draws 5 to 40 (before density). */
    static float computePenSize(float ratio) {
        // Examples: ratio 0 gives 5, ratio 0.5 gives 5 + 17.5 = 22.5, and ratio 1 gives 40.
        return 5 + 35 * ratio;
    }

    /** The cover shows the picture until the first touch, then gives the touches to the surface. */
    static boolean onPenTouch(View cover, MotionEvent event) {
        // Returning false leaves the event unconsumed, so it can reach the view below. Nothing in
        // this class shows the cover again.
        cover.setVisibility(View.GONE);
        return false;
    }

    static void setPenColor(IMGMagicPenActivity activity, int argb) {
        // Color splits the packed ARGB int into 0–255 channels, passed in RGBA order. For example,
        // 0x80FF0000 gives 255, 0, 0, 128.
        activity.glSurfaceView.setMtPenColor(Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb));
    }

    /** Undo and redo follow what the surface can still step through. */
    static void resetPen(IMGMagicPenActivity activity) {
        activity.undoButton.setEnabled(activity.glSurfaceView.isCanUndo());
        activity.redoButton.setEnabled(activity.glSurfaceView.isCanRedo());
    }

    static void onUndoFinished(IMGMagicPenActivity activity) {
        activity.postToUi(PenResetRunnable.create(activity));
    }

    static void onRedoFinished(IMGMagicPenActivity activity) {
        activity.postToUi(PenClearRunnable.create(activity));
    }

    /** The surface can draw now: the pen chosen meanwhile is applied. */
    static void loadPen(IMGMagicPenActivity activity) {
        // Taking and then clearing pendingPen means a second loadPen, for example after another
        // surface change, does nothing.
        if (activity.pendingPen != null) {
            activity.currentPen = activity.pendingPen;
            activity.pendingPen = null;
            updatePen(activity);
        }
    }

    static void updatePen(IMGMagicPenActivity activity) {
        MagicPenUtils.applyPen(activity.currentPen, activity.glSurfaceView);
        // The saved color is looked up by material id, so each adjustable pen returns with its own
        // last color. The null check only guards that lookup.
        if (activity.currentPen != null && activity.currentPen.isColorAdjustable()) {
            setPenColor(activity, SnapPenColorController.getSavedColor(activity.currentPen.getMaterialId()));
        }
    }

    static void refreshPen(IMGMagicPenActivity activity) {
        activity.glSurfaceView.renderPen();
    }

    /** A pen whose color can be adjusted shows the color snap button; any other hides the picker. */
    static void selectPen(IMGMagicPenActivity activity, boolean colorAdjustable) {
        if (colorAdjustable) {
            // With an adjustable pen, the snap button is shown only while the picker is closed, so
            // the button and the picker never appear together.
            activity.setSnapVisible(!activity.colorController.isVisible());
        } else {
            // The picker is dismissed first, so a picker opened for the previous pen does not stay
            // up over a pen that has no color.
            activity.colorController.dismiss();
            activity.setSnapVisible(false);
        }
    }

    static void setPenTime(IMGMagicPenActivity activity, long functionCode) {
        activity.onCategorySelected(functionCode);
    }

    static void setPenVisible(IMGMagicPenActivity activity, boolean loading) {
        activity.showProgress(loading);
    }

    /**
     * The save flow's UI steps: step one shows progress when the bitmap arrives, step two hides
     * it, and step three sends message 1 to the handler after 10 ms.
     */
    static void runStepOne(IMGMagicPenActivity activity) {
        activity.showProgress(true);
    }

    static void runStepTwo(IMGMagicPenActivity activity) {
        activity.showProgress(false);
    }

    static void runStepThree(IMGMagicPenActivity activity) {
        activity.handler.sendEmptyMessageDelayed(1, 10L);
    }

    /** The drawn picture is back from the GL thread; it is committed on a worker. */
    static void handleSavedBitmap(IMGMagicPenActivity activity, NativeBitmap bitmap) {
        // Posted instead of called directly, because views may only be touched on the UI thread.
        activity.postToUi(MagicPenStepOneRunnable.create(activity));
        // Committing the bitmap runs on the shared executor, off both the UI thread and the GL
        // thread.
        TaskExecutor.getInstance().execute(PenBitmapRunnable.create(activity, bitmap));
    }

    static void applyBitmap(IMGMagicPenActivity activity, NativeBitmap bitmap) {
        try {
            // With no procedure nothing is committed, but the finally block still posts steps two
            // and three, so the progress is always hidden.
            if (activity.procedure != null) {
                // The pipeline is moved to its PROCESSED state before the drawn bitmap replaces
                // the image there. setImageProcessed then marks the change before the result
                // intent is built.
                activity.procedure.mProcessPipeline.pipeline_to_state__fast(ImageState.PROCESSED)
                        .pipeline_replace(bitmap, null);
                activity.procedure.setImageProcessed(true, false);
                activity.buildResultIntent();
            }
        } catch (Exception e) {
            // A failure is only logged. The finally block still runs steps two and three.
            Debug.e("IMGMagicPenActivity", e);
        } finally {
            activity.postToUi(MagicPenStepTwoRunnable.create(activity));
            activity.postToUi(MagicPenStepThreeRunnable.create(activity));
        }
    }

    void setSnapVisible(boolean visible) {
        // A 200 ms fade. The show listener makes the view visible when the fade starts, and the
        // hide listener makes it invisible only when the fade-out ends.
        colorSnapView.animate()
                .alpha(visible ? 1f : 0f)
                .setDuration(200)
                .setListener(visible ? new ColorSnapShowListener(this) : new ColorSnapHideListener(this))
                .start();
    }

    void releasePen() {
        glSurfaceView.hideCursor();
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美化-魔幻笔", AppConstants.EMBELLISH_MODULE, 130, 0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native pen is set up before the layout that holds the GL surface is inflated, with
        // the app data directory passed with a trailing slash.
        MagicPenJNIConfig.instance().ndkInit(this, AppPaths.getDataDir() + "/");
        setContentView(Layout.meitu_magic_brush__activity_magic_pen);
        tipView = new AnimatedTextTip<>(this, Id.state_prompt);
        coverView = (ImageView) findViewById(Id.img_cover_view);
        coverView.setOnTouchListener(PenTouchListener.getInstance());
        // A valid cached thumbnail is shown at once. Otherwise the cover waits for
        // setProcessedBitmap.
        if (BitmapUtil.isValid(ImageProcessCache.thumbnail)) {
            coverView.setImageBitmap(ImageProcessCache.thumbnail);
            hasCoverImage = true;
        }
        glSurfaceView = (MTXXGLSurfaceView) findViewById(Id.gl_surface_view);
        glSurfaceView.setCursorEnabled(true);
        glSurfaceView.setPenSizeMatcher(PenSizeScaleListener.getInstance());
        // The surface reports touches, its lifecycle and cancellations back through this
        // activity's IMtPenCallback methods.
        glSurfaceView.setCallback(this);

        colorController = new SnapPenColorController(this);
        colorController.setListener(new MagicPenColorPickerCallback(this));
        colorSnapView = findViewById(Id.iv_color_chooser);
        colorSnapView.setOnClickListener(this);

        undoButton = findViewById(Id.btn_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled. resetPen later enables them from what the surface can undo
        // and redo.
        undoButton.setEnabled(false);
        redoButton = findViewById(Id.btn_redo);
        redoButton.setOnClickListener(this);
        redoButton.setEnabled(false);
        findViewById(Id.btn_ok).setOnClickListener(this);
        findViewById(Id.btn_cancel).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the list fragment is found by tag instead of added again.
        // commitAllowingStateLoss avoids an exception if the state was already saved.
        materialFragment = (MagicPenFragment) fm.findFragmentByTag(fragmentTag);
        if (materialFragment == null) {
            materialFragment = (MagicPenFragment) MagicPenFragment.newInstance();
            fm.beginTransaction().replace(Id.fl_fragment_magic_pen_list, materialFragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void setProcessedBitmap(android.graphics.Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        // The full bitmap becomes the cover only when no thumbnail was shown.
        if (!hasCoverImage && bitmap != null) {
            coverView.setImageBitmap(bitmap);
        }
        // The surface takes the procedure's image as its background. setLoadingVisible posts the
        // change to the UI thread.
        glSurfaceView.setBackgroundImage(procedure);
        setLoadingVisible(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GL resources go only when leaving for good; otherwise the pen is drawn again on return.
        if (isFinishing()) {
            glSurfaceView.releaseGL();
        } else {
            glSurfaceView.renderPen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tipView != null) {
            tipView.destroy();
        }
        // The thumbnail cache is static, so it is cleared here and a later session does not show
        // this picture.
        ImageProcessCache.thumbnail = null;
    }

    @Override
    public boolean shouldConfirmExit() {
        // Exit needs confirming only once something has been drawn. Before onCreate sets the
        // surface, nothing is asked.
        return glSurfaceView != null && glSurfaceView.getIsOperated();
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    private void confirmSave() {
        // Nothing drawn leaves the picture as it was.
        if (!glSurfaceView.getIsOperated()) {
            finish();
            return;
        }
        // Saving is asynchronous. The surface hands the drawn bitmap to MagicPenSaveCallback, and
        // the activity stays open until then.
        glSurfaceView.save2NativeBitmap(MagicPenSaveCallback.create(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Id.btn_ok) {
            // A click within 400 ms of the previous one is ignored, so a double tap cannot start
            // two saves.
            if (!isFastClick(400L)) {
                confirmSave();
            }
        } else if (id == Id.btn_cancel) {
            // When tryShowExitDialog returns false, no dialog is shown and the activity closes at
            // once.
            if (!tryShowExitDialog()) {
                onExitConfirmed();
            }
        } else if (id == Id.btn_undo) {
            glSurfaceView.undo(PenUndoListener.create(this));
        } else if (id == Id.btn_redo) {
            glSurfaceView.redo(PenRedoListener.create(this));
        } else if (id == Id.iv_color_chooser) {
            if (colorController.isVisible()) {
                colorController.dismiss();
            } else {
                // When the picker is closed, refreshColor is called, as in onColorAdjustRequested.
                colorController.refreshColor();
            }
        }
    }

    // ---- the pen surface ----

    @Override
    public void onTouchBegan() {
        glSurfaceView.showCursor();
    }

    @Override
    public void onCancelDrawing() {
        // Posted rather than run, and the two keep their posting order on the UI thread.
        postToUi(PenApplyRunnable.create(this));
        postToUi(PenReleaseRunnable.create(this));
    }

    @Override
    public void onCancelScrawlOperate() {
        postToUi(PenPauseRunnable.create(this));
    }

    @Override
    public void onSurfaceCreated() {
        postToUi(PenRefreshRunnable.create(this));
    }

    @Override
    public void onSurfaceChanged() {
        // Set before the post, so any pen chosen from now on skips pendingPen. The posted load
        // then applies a pen that was waiting.
        surfaceReady = true;
        postToUi(PenLoadRunnable.create(this));
    }

    // ---- the pen list ----

    @Override
    public void onPenChosen(MagicPen pen) {
        if (surfaceReady) {
            currentPen = pen;
            postToUi(PenUpdateRunnable.create(this));
        } else {
            // Before the surface is ready only the latest choice is kept, and earlier ones are
            // overwritten.
            pendingPen = pen;
        }
    }

    @Override
    public void onMaterialSelected(long materialId) {
        // The picker learns which pen's color it edits before the snap button is updated.
        colorController.setSnapId(materialId);
        postToUi(PenSelectRunnable.create(this, true));
    }

    @Override
    public void onColorAdjustRequested(long materialId) {
        colorController.setSnapId(materialId);
        colorController.refreshColor();
    }

    @Override
    public void onColorAdjustDisabled() {
        postToUi(PenSelectRunnable.create(this, false));
    }

    @Override
    public void onBrushSizeTouchStart(SeekBar seekBar) {
        glSurfaceView.showCursor();
    }

    @Override
    public void onBrushSizeChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 50 of max 100 gives ratio 0.5. The surface gets 0.5, and the native
        // pen gets 22.5 / 22.5 = 1, so the middle of the bar is the native pen's unit size. Ratio
        // 1 gives 40 / 22.5 ≈ 1.78, and ratio 0 gives 5 / 22.5 ≈ 0.22.
        float ratio = progress / (float) seekBar.getMax();
        glSurfaceView.setPenSize(ratio);
        glSurfaceView.setMtPenSize(computePenSize(ratio) / computePenSize(0.5f));
    }

    @Override
    public void onBrushSizeTrackingStopped() {
        // The cursor shown when the size drag started is hidden when the drag stops.
        releasePen();
    }

    // ---- host of the material list ----

    @Override
    public void onCategorySelected(long functionCode) {
        Debug.d("IMGMagicPenActivity", "### Function code: " + functionCode);
    }

    public void selectFunctionAsync(long functionCode) {
        // setPenTime passes the code on to onCategorySelected, which only logs it.
        runOnUiThread(PenTimeRunnable.create(this, functionCode));
    }

    public void notifyMaterialId(long materialId) {
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // runOnUiThread runs the runnable at once when already on the UI thread, and posts it
        // otherwise.
        runOnUiThread(PenVisibilityRunnable.create(this, visible));
    }

    @Override
    public void showLoading(boolean show, @Nullable String message) {
        showProgressWithMessage(show, message);
    }

    @Override
    public void showLoadingDelayed(long delayInMs) {
        showProgressAfterDelay(delayInMs);
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // The overlay is hidden later through the same step-two runnable the save flow uses.
        handler.postDelayed(MagicPenStepTwoRunnable.create(this), delayInMs);
    }

    public void onImageSaved(boolean altered, @Nullable String path) {
    }

    @Override
    public Handler getUiHandler() {
        // Callers post through the activity's own handler, which is also the one that receives
        // message 1.
        return handler;
    }
}
