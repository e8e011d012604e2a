/*
 * Screen where the user paints a highlight onto the image with a brush, then saves the result back
 * or discards it. onCreate wires the buttons and the pen-size slider, shows a cover image at once,
 * builds an AltScrawlPresenter on the GL surface, and loads the source image on a background task.
 * The cover is hidden when the first GL frame is drawn. The source comes from a live procedure
 * found by id in ImageProcessCache or, failing that, from a cache path in the launching Intent,
 * and saveResult returns the captured bitmap by the same two routes. Stroke ends and undo refresh
 * the undo and compare buttons from the presenter's step state.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.core.processor.TeethBeautyProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.callback.StrokeListener;
import com.renvozo.library.opengl.MTGLRenderer.RenderListener;
import com.renvozo.library.opengl.presenter.AltScrawlPresenter;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.WindowUtil;
import com.renvozo.view.ChooseThumbView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 高光笔
 */
public class HighlightPenActivity extends MTFragmentActivity implements View.OnClickListener {
    private AltScrawlPresenter drawController;
    private UpShowView upShowView;
    private ImageView coverView;

    /**
     * Both flags feed isExiting and are volatile; saving also stops a second save from starting
     * while one is running.
     */
    private volatile boolean exitRequested;
    private volatile boolean saving;

    private boolean firstFocus = true;

    /**
     * Only a finished stroke matters here: it changes the step state, so the buttons are
     * refreshed.
     */
    private StrokeListener surfaceListener = new StrokeListener() {
        @Override
        public void onPress() {
        }

        @Override
        public void onStrokeEnd() {
            updateButtons();
        }

        @Override
        public void onZoomGesture() {
        }

        @Override
        public void onStrokeBegin() {
        }

        @Override
        public void onRelease() {
        }
    };

    /**
     * Both value callbacks go through setPenSize and show the size preview, which is hidden again
     * when the drag ends.
     */
    private class PenSizeListener implements ChooseThumbView.OnCheckedPositionListener {
        @Override
        public void onValueChanged(float f) {
            setPenSize(f);
            upShowView.show();
        }

        @Override
        public void onPositionChecked(int index) {
            // The index is split into quarters, so index 2 gives 0.5, which is the 15 dp the pen
            // starts with.
            setPenSize(index / 4f);
            upShowView.show();
        }

        @Override
        public void onDragEnd() {
            upShowView.hide();
        }
    }

    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_ok) {
            saveResult();
        } else if (id == R.id.btn_cancel) {
            cancelAndExit();
            AnalyticsAgent.onEvent(AnalyticsConfig.HIGHLIGHT_PEN_CANCEL);
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_highlight__activity_highlightpen);
        WindowUtil.setupDecorView(getWindow().getDecorView());

        MTGLSurfaceView surfaceView = (MTGLSurfaceView) findViewById(R.id.gl_surface_view);

        upShowView = (UpShowView) findViewById(R.id.up_show_view);
        ((TextView) findViewById(R.id.txt_name)).setText(R.string.brush_size);
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_highlightpen);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        // Holding this button shows the untouched image and releasing it restores the painted one;
        // every event is consumed so the view keeps receiving the touch stream.
        findViewById(R.id.pic_contrast).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        drawController.showOriginal();
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        drawController.showRedraw();
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });

        coverView = (ImageView) findViewById(R.id.img_cover_view);
        // A thumbnail left in the shared cache is shown at once; otherwise the source is loaded
        // synchronously just to fill the cover.
        if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
            coverView.setImageBitmap(ImageProcessCache.thumbnail);
        } else {
            NativeBitmap sourceBitmap = loadSourceBitmap();
            if (sourceBitmap != null) {
                coverView.setImageBitmap(sourceBitmap.getImage());
            }
        }

        MagnifierFrameView magnifierView = (MagnifierFrameView) findViewById(R.id.magnifier_frame_view);
        drawController = new AltScrawlPresenter(this, surfaceView, upShowView);
        // The presenter must be fully set up here, before the slider listener and the background
        // load below use it.
        drawController.createFboStack(5, false);
        drawController.setMagnifierView(magnifierView);
        drawController.setPenMetrics(120, 0, 45, 2);
        drawController.setPenSize(DensityUtils.dip2px(15));
        drawController.setStrokeListener(surfaceListener);

        ChooseThumbView chooseThumbView = (ChooseThumbView) findViewById(R.id.sb_penSize);
        // Position 2 matches the initial 15 dp pen size set above.
        chooseThumbView.setmPosition(2);
        chooseThumbView.setOnCheckedPositionListener(new PenSizeListener());

        // Loading and whitening run off the UI thread; drawController must already exist because
        // loadPreviewBitmap uses it.
        TaskExecutor.getInstance().execute(() -> loadPreviewBitmap());

        // Sets the starting enabled state of undo and compare from the presenter.
        updateButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared thumbnail so a later launch builds its cover from the source instead.
        ImageProcessCache.thumbnail = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as cancel and goes through the same guarded exit as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsAgent.onEvent(AnalyticsConfig.HIGHLIGHT_PEN_CANCEL);
            cancelAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hint toast appears only the first time the window gains focus.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            toastOnUIThread(getResources().getString(R.string.meitu_highlight__touch_to_highlight), Toast.LENGTH_SHORT);
        }
    }

    private void saveResult() {
        AnalyticsAgent.onEvent(AnalyticsConfig.HIGHLIGHT_PEN_SAVE);
        // With no painted steps nothing has changed, so the screen closes without setting a
        // result.
        if (drawController.hasSteps()) {
            new BaseDialog(this, false) {
                @Override
                public void execute2() {
                    // saving blocks a second run while this one is active; the finally block
                    // always dismisses the dialog, finishes the activity and clears the flag, even
                    // after an exception.
                    if (!saving) {
                        try {
                            saving = true;
                            NativeBitmap finalBitmap = drawController.captureBitmap();
                            final String sourceProcId = getIntent().getStringExtra(
                                    "extra_process_source_procedure_id");
                            WeakReference<ImageProcessProcedure> ref =
                                    ImageProcessCache.procedureCache.get(sourceProcId);
                            // A live source procedure takes the bitmap directly. Otherwise the
                            // stale key is removed and, only when the caller passed an original
                            // cache path, the bitmap is written to a new cache entry in the app
                            // cache directory, named from a fixed prefix plus the PROCESSED state,
                            // and returned in the result Intent. If neither holds, no result is
                            // set.
                            if (ref != null && ref.get() != null) {
                                ImageProcessProcedure sourceProc = ref.get();
                                sourceProc.accept(finalBitmap);
                                setResult(RESULT_OK);
                            } else {
                                ImageProcessCache.procedureCache.remove(sourceProcId);
                                if (getIntent()
                                        .getStringExtra("extra_cache_path_as_original") !=
                                        null) {
                                    CacheIndex cacheIndex = CacheIndex.createDelegated
                                            (AppConstants.CACHE_PATH +
                                                    File.separator +
                                                    "\u9ad8\u5149\u7b14" + "_" +
                                                    ImageState.PROCESSED.name());
                                    cacheIndex.cacheBitmap(finalBitmap);
                                    Intent retData = new Intent();
                                    retData.putExtra("extra_cache_path_as_process_result",
                                            cacheIndex);
                                    setResult(RESULT_OK, retData);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismiss();
                            finish();
                            saving = false;
                        }
                    }
                }
            }.show2();
        } else {
            finish();
        }
    }

    private void setPenSize(float f) {
        // Maps the slider value f to a pen width of 20f + 5 dp, so 0 gives 5 dp, 0.5 gives 15 dp
        // and 1 gives 25 dp, then converts that to pixels.
        float realSize = DensityUtils.dip2px(20 * f + 5);
        Debug.debug("HighlightPenActivity", "setPenSize: float f: " + f);
        drawController.setPenSize(realSize);
        Debug.debug("HighlightPenActivity", " setPenSize: realSize: " + realSize);
    }

    private void cancelAndExit() {
        // Returns early if the activity is finishing, saving or already asked to exit, so only the
        // first request calls finish.
        if (isExiting() || exitRequested) {
            return;
        }
        exitRequested = true;
        finish();
    }

    private void showHelp() {
        HelpLauncher.openHelp(this, 1609);
    }

    private void undo() {
        drawController.undo();
        updateButtons();
    }

    /**
     * Uses the same lookup order as saving: the live procedure's processed image, else the bitmap
     * at the cache path from the Intent, else null.
     */
    private NativeBitmap loadSourceBitmap() {
        final String sourceProcId = getIntent().getStringExtra(
                "extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> ref =
                ImageProcessCache.procedureCache.get(sourceProcId);
        if (ref != null && ref.get() != null) {
            ImageProcessProcedure sourceProc = ref.get();
            return sourceProc.mProcessPipeline.processed();
        } else {
            ImageProcessCache.procedureCache.remove(sourceProcId);
            String path = getIntent().getStringExtra(
                    "extra_cache_path_as_original");
            if (path != null) {
                CacheIndex cache = CacheIndex.fromPath(path);
                return cache.getBitmap();
            }
        }
        return null;
    }

    /**
     * Called on a background thread. The copy, not the source bitmap, is passed to updateImage,
     * whitened by TeethBeautyProcessor, then loaded without recycling and rendered.
     */
    final void loadPreviewBitmap() {
        NativeBitmap result = loadSourceBitmap();
        if (result != null) {
            NativeBitmap cache = result.copy();
            drawController.updateImage(cache);
            TeethBeautyProcessor.whiteProc(cache);
            drawController.loadBitmapWithoutRecycle(cache);
            drawController.requestRender();
            drawController.setRenderListener(new RenderListener() {
                @Override
                public void onImageLoaded() {

                }

                @Override
                public void onFilterChanged() {

                }

                // Hides the cover on the UI thread once the first frame is drawn, and only while
                // the activity is still available.
                @Override
                public void onFirstFrame() {
                    if (getSafeActivity() != null) {
                        getSafeActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                coverView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // Without a source image there is nothing to paint on, so the screen closes.
            Debug.error("HighlightPenActivity", "fail to load preview bitmap");
            finish();
        }
    }

    private boolean isExiting() {
        return isFinishing() || saving || exitRequested;
    }

    /**
     * Undo follows canUndo, and compare is enabled only once at least one step exists.
     */
    private void updateButtons() {
        findViewById(R.id.btn_undo).setEnabled(drawController.canUndo());
        findViewById(R.id.pic_contrast).setEnabled(drawController.hasSteps());
    }
}
