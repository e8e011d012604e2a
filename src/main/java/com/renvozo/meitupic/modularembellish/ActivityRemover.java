/*
 * Lets the user paint a mask over an image with an adjustable brush and applies each mask to the
 * image process pipeline as a remover step, with undo, press-and-hold comparison against the
 * original, apply and cancel. The view's mask goes to applyBrushMask, which runs the step inside a
 * BaseDialog task through the reusable RemoverProcedure callback. Touch, undo, apply and
 * setProcessedBitmap all write the shared currentBitmap, which UiHandler then pushes into the
 * view. The fields progressDialog3, isProcessingOriginal and isExiting act together through isBusy
 * as a guard, so only one apply, finish or cancel runs at a time.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapChecker;
import com.renvozo.util.ScreenUtils;
import com.renvozo.view.ChooseThumbView;
import com.renvozo.view.RemoveWrinkleView;
import com.mt.mtxx.config.DisplayConfig;

public class ActivityRemover extends MTImageProcessActivity implements
        View.OnClickListener, RemoveWrinkleView.OnRemoveBlackEyesListener {

    private static final String TAG = ActivityRemover.class.getSimpleName();

    /**
     * Created when the activity is constructed. Message 0 only redraws currentBitmap, and message
     * 1 also refreshes the undo and compare buttons.
     */
    private final Handler handler = new UiHandler(this);
    /**
     * One instance is reused for every stroke, and withBitmap overwrites its mask before each
     * appendProcess call.
     */
    private final RemoverProcedure removerProcedure = new RemoverProcedure();

    private RemoveWrinkleView removeWrinkleView;
    /**
     * The bitmap shown by the view. It is written by the compare listener, undo, applyBrushMask,
     * setProcessedBitmap and afterCreate, and read only when UiHandler handles a message.
     */
    private Bitmap currentBitmap;

    private View undoButton;

    private View contrastButton;

    /**
     * Non-null exactly while a dialog task is pending, and isBusy treats that as a lock. Each task
     * sets it back to null in its finally block.
     */
    private BaseDialog progressDialog3;
    /**
     * Ensures the function tip is shown only on the first time the window gains focus.
     */
    private boolean isFirstWindowFocus = true;

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美化-消除笔", AppConstants.PROCEDURE_REMOVER, 135, 10, false);
    }

    private class RemoverProcedure implements ImageProcessProcedure.PipelineCallback {
        Bitmap bitmap = null;

        RemoverProcedure withBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // If the pipeline is null or the mask is invalid, nothing is run, and the outcome
            // rests on what appendProcess returns.
            if (pipeline != null && BitmapUtil.isBitmapValid(bitmap)) {
                pipeline.pipeline_remover(bitmap);
            }
        }
    }

    private static class UiHandler extends ActivityHandler<ActivityRemover> {

        public UiHandler(ActivityRemover activity) {
            super(activity);
        }

        @Override
        protected void onMessage(ActivityRemover activity, Message message) {
            // Both cases redraw. Case 1 also re-evaluates the button states, because undo and
            // apply change the procedure's history.
            switch (message.what) {
                case 0:
                    activity.removeWrinkleView
                            .setBitmap(activity.currentBitmap);
                    activity.removeWrinkleView.invalidate();
                    break;
                case 1:
                    activity.removeWrinkleView
                            .setBitmap(activity.currentBitmap);
                    activity.removeWrinkleView.invalidate();
                    activity.onOpenMaterialCenter();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Volatile because these flags are set inside dialog tasks and read by isBusy, so every thread
     * sees the latest write.
     */
    private volatile boolean isProcessingOriginal;
    private volatile boolean isExiting;

    /**
     * True when the cached thumbnail was shown at start. In that case setProcessedBitmap keeps it
     * and does not swap in the processed image.
     */
    private boolean isBitmapFromCache = false;

    // Shows the original image while pressed and the processed image again on release.
    private class OriginalCompareTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (procedure != null) {
                // A press shows the original state and a release shows the processed result. Other
                // actions, such as a move, leave currentBitmap unchanged but still post a redraw.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.fetch(ImageState.ORIGINAL);
                    if (BitmapUtils.isValid(bitmap))
                        currentBitmap = bitmap.getImage();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.processed();
                    if (BitmapUtils.isValid(bitmap))
                        currentBitmap = bitmap.getImage();
                }
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
            // Returns false so the event is not consumed here and the view's own touch handling
            // still runs.
            return false;
        }

    }

    /**
     * Wires the views and listeners, so it must run after setContentView. It also shows the cached
     * thumbnail at once, if one is available.
     */
    private void afterCreate() {
        TextView tvTab = (TextView) findViewById(R.id.tv_tab);
        tvTab.setText(R.string.meitu_embellish__mainmenu_remover);

        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText(R.string.brush_size);

        removeWrinkleView = (RemoveWrinkleView) findViewById(R.id.imageview_remover);
        removeWrinkleView.setMaskBgColor(Color.BLACK);
        removeWrinkleView.setMaskPathColor(Color.WHITE);
        removeWrinkleView.setOnRemoveBlackEyesListener(this);


        contrastButton = findViewById(R.id.pic_contrast);

        ChooseThumbView penSize = (ChooseThumbView) findViewById(R.id.sb_penSize);
        // Position 2 matches the setBrushSize(0.5f) call below, since positions are divided by 4
        // (2 / 4 = 0.5).
        penSize.setmPosition(2);
        penSize.setOnCheckedPositionListener(new BrushSizeListener());

        setBrushSize(0.5f);

        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.pic_contrast).setOnTouchListener(
                new OriginalCompareTouchListener());

        if (BitmapChecker.isAvailable(ImageProcessCache.thumbnail)) {
            currentBitmap = ImageProcessCache.thumbnail;
        }

        if (BitmapUtil.isBitmapValid(currentBitmap)) {
            removeWrinkleView.setBitmap(currentBitmap);
            isBitmapFromCache = true;
        }
        // Sets the initial enabled state of the compare and undo buttons from the procedure's
        // history.
        onOpenMaterialCenter();
    }

    private class BrushSizeListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onPositionChecked(int position) {
            removeWrinkleView.showBrushPreview = true;
            // A discrete position p maps to ratio p / 4; for example, position 4 gives ratio 1,
            // the largest brush.
            setBrushSize(position / 4.0f);
        }

        @Override
        public void onDragEnd() {
            // The preview circle is shown only while dragging, and it is hidden with a redraw when
            // the drag ends.
            removeWrinkleView.showBrushPreview = false;
            removeWrinkleView.invalidate();
        }

        @Override
        public void onValueChanged(float progressRatio) {
            removeWrinkleView.showBrushPreview = true;
            setBrushSize(progressRatio);
        }
    }

    /**
     * The size runs linearly from 10 dp at ratio 0 to 35 dp at ratio 1, then is scaled to pixels
     * and truncated. For example, ratio 0.5 at density 2 gives (12.5 + 10) * 2 = 45.
     */
    private void setBrushSize(float progressRatio) {

        float displayDensity = DisplayConfig.density;
        removeWrinkleView.brushSize
                = (int) ((25 * progressRatio + 10) * displayDensity);
        removeWrinkleView.invalidate();

    }

    private void onOpenMaterialCenter() {
        // When undo is possible, both buttons are enabled. Otherwise undo is disabled and compare
        // is enabled only if the procedure cannot undo to the original.
        if (procedure != null && procedure.canUndo()) {
            contrastButton.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastButton.setEnabled(procedure != null && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    /**
     * Apply action. The task builds the result only when hasValidProcessFromOriginal holds, but
     * its finally block always dismisses the dialog and finishes the activity, even after an
     * exception or when there is nothing to apply.
     */
    private void onStickerSwitch() {
        if (isBusy()) {
            return;
        }

        progressDialog3 = new BaseDialog(this, false) {

            @Override
            public void execute2() {


                if (!isProcessingOriginal) {
                    try {
                        if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                            isProcessingOriginal = true;
                            buildResultIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        progressDialog3.dismiss();
                        progressDialog3 = null;
                        ActivityRemover.this.finish();
                        isProcessingOriginal = false;
                    }
                }

            }
        };
        progressDialog3.show2();
    }

    private void cancelAndFinish() {
        // isExiting turns repeated cancel or back presses into no-ops until onResume clears it.
        if (isBusy() || isExiting) {
            return;
        }
        isExiting = true;
        finish();
    }

    private void undo() {
        if (procedure != null) {
            // On a successful undo, the bitmap is first looked up in BitmapCache by the
            // NativeBitmap's hashCode. It falls back to the pipeline image when no available
            // bitmap is found there.
            if (procedure.undo()) {
                NativeBitmap bitmap = procedure.mProcessPipeline.processed();
                if (BitmapUtils.isValid(bitmap)) {
                    currentBitmap = BitmapCache.getInstance().takeBitmap(bitmap.hashCode());
                    if (!BitmapChecker.isAvailable(currentBitmap)) {
                        currentBitmap = bitmap.getImage();
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    // Sends message 1 so the view shows the reverted image and the buttons reflect
                    // the shorter history.
                    handler.sendMessage(message);
                }
            }
        }
    }

    private void showHelp() {
        HelpLauncher
                .openHelp(
                        this,
                        1511, R.string.edit_beauty_tips_title
                );
    }

    /**
     * The guard shared by apply, cancel and brush application. It is true while finishing, while a
     * dialog task is pending, while the result is being built, or after a cancel.
     */
    private boolean isBusy() {
        return isFinishing() || progressDialog3 != null || isProcessingOriginal || isExiting;
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        // Replaces the display only when no cached thumbnail was used and the procedure holds a
        // valid processed image.
        if (!isBitmapFromCache && procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
            currentBitmap = procedure.getProcessedImage().getImage();
            removeWrinkleView.setBitmap(currentBitmap);
            removeWrinkleView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the view's pending work. It passes the current size
                    // with an old size of 0,0, so the view redoes its size-dependent setup for the
                    // new bitmap.
                    removeWrinkleView.onSizeChanged(removeWrinkleView.getWidth(),
                            removeWrinkleView.getHeight(), 0, 0);
                    removeWrinkleView.invalidate();
                }
            });
        }
    }

    /**
     * Applies the brush mask drawn on the view as a remover step.
     *
     * @param bitmap the brush mask
     */
    public void applyBrushMask(final Bitmap bitmap) {
        // Masks that arrive while another task is busy are dropped.
        if (isBusy()) {
            return;
        }

        progressDialog3 = new BaseDialog(this, false) {

            @Override
            public void execute2() {
                try {
                    // currentBitmap is updated only when the procedure accepts the step.
                    if (procedure != null && procedure.appendProcess(removerProcedure.withBitmap(bitmap))) {
                        currentBitmap = procedure.mProcessPipeline.processed().getImage();
                    }
                    // The mask is cleared even when the step was rejected, but it is skipped if an
                    // exception is thrown before this point.
                    removeWrinkleView.clearMask();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always refreshes the view and buttons, then releases the busy lock by
                    // nulling progressDialog3.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    progressDialog3.dismiss();
                    progressDialog3 = null;
                }
            }
        };
        progressDialog3.show2();
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The apply and cancel buttons log an analytics event before acting.
        if (id == R.id.btn_ok) {
            EventLogger.onEvent(AnalyticsConfig.REMOVER_APPLY);
            onStickerSwitch();
        } else if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.REMOVER_CANCEL);
            cancelAndFinish();
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_eraser__activity_remover);
        ScreenUtils.setupDecorView(this.getWindow().getDecorView());
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's bitmap and drops the view reference. After that, handler messages
        // that reach the view can no longer be served.
        removeWrinkleView.setBitmap(null);
        this.removeWrinkleView = null;

        if (procedure != null) {
            // Passes isFinishing so the procedure can tell a real exit from a teardown that the
            // system may recreate.
            procedure.destroy(isFinishing());
        }

        // Clears the static thumbnail and the bitmap cache, so the next opening does not show this
        // session's images.
        ImageProcessCache.thumbnail = null;
        BitmapCache.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.onEvent(AnalyticsConfig.REMOVER_CANCEL);
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the cancel guard each time the activity resumes.
        isExiting = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the procedure store its own state so it can be restored if the activity is
        // recreated.
        if (procedure != null) {
            procedure.saveInstanceState(outState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shows the function tip only once, on the first time the window gains focus.
        if (isFirstWindowFocus && hasFocus) {
            isFirstWindowFocus = false;

            showTip(getResources().getString(R.string.meitu_eraser__remover_function_tips), 0);
        }
    }
}
