/*
 * Runs an eye-enlarging editor with two modes: in manual mode, touches on the magnifier view yield
 * zoom parameters, and in automatic mode a seek bar sets a strength for each detected face. Each
 * edit runs inside a BaseDialog task that appends a reusable callback (ManualZoomTask or
 * AutoZoomTask) to the inherited procedure and stores the result in currentBitmap. The task then
 * sends message 1 so ZoomEyesHandler reloads the view and refreshes the undo and contrast buttons.
 * Face data comes from the FaceInfoManager singleton, and each face's seek-bar progress is kept in
 * faceStrengths so the other faces can be reapplied when the selected one changes. onCreate binds
 * views before it loads the bitmap and wires the listeners, and initMode posts message 2 to open
 * in manual mode.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.PopupHelper;
import com.renvozo.view.ChooseThumbView;
import com.mt.mtxx.config.DisplayConfig;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Listens for button clicks, zoom gestures from MagnifierView and face picks from MaskFaceView;
 * the boolean fields below decide which of these callbacks may start new pipeline work.
 */
public class ZoomEyesActivity extends MTImageProcessActivity
        implements View.OnClickListener, MagnifierView.ZoomEyesListener, MaskFaceView.FaceSelectListener {

    /**
     * Minimum gap in milliseconds between two "auto fail" toasts shown when the auto tab is picked
     * on an image without faces.
     */
    public long autoFailToastIntervalMs = 3500;
    MagnifierView magnifierView;
    SeekBar intensitySeekBar;
    private MteDict effectDict;
    private BaseDialog pendingTask;
    private ViewGroup manualLayout;
    private ViewGroup autoLayout;
    private MaskFaceView faceMaskView;
    /**
     * Time in milliseconds of the last "auto fail" toast; with an interval of 3500, a second tap
     * 2000 ms later shows no toast.
     */
    private long lastAutoFailToastTime = 0;
    private TextView nameText;
    private ChooseThumbView thumbView;
    private View undoButton;
    private View contrastButton;
    private RadioGroup modeRadioGroup;
    private ImageView chooseFaceButton;
    /**
     * Key for the ORIGINAL state of the pipeline, created in createProcedure; Glide loads it while
     * the contrast preview is held.
     */
    private PipelineKey originalImageTask;
    /**
     * The image the magnifier view shows; the dialog tasks and undo write it, and the handler
     * reads it when it reloads the view.
     */
    private Bitmap currentBitmap;
    /**
     * True when the starting bitmap came from ImageProcessCache.thumbnail; setProcessedBitmap then
     * keeps that bitmap instead of loading the procedure's image.
     */
    private boolean fromSharedBitmap = false;
    private int selectedFaceIndex = 0;
    private int faceCount = 0;
    /**
     * The first pick of the auto tab runs detectFaces to open the face mask; later picks only show
     * or hide the choose-face button.
     */
    private boolean firstAutoRun = true;
    private HashMap<Integer, Integer> faceStrengths; /*key: face index, value: seekbar progress of that face*/

    /**
     * Progress of the face being edited; onFaceSelected stores it into faceStrengths before it
     * switches to another face.
     */
    private int currentProgress = 0;
    private PopupWindow tipPopup;
    private TextView tipText = null;
    private boolean hintShown = false;
    /**
     * Becomes true once switchToAuto or onFaceSelected has run; while it is false, entering the
     * auto tab or closing the mask calls switchToAuto.
     */
    private boolean faceMode = false;

    /**
     * Set after a manual edit made in manual mode; the next return to the auto tab resets the seek
     * bar to 0 and clears it.
     */
    private boolean pendingManualChange = false;
    /**
     * Together with finishRequested, makes isBusyOrFinishing refuse new edits while the result is
     * built or the activity is closing.
     */
    private boolean applyInProgress = false;
    private boolean finishRequested = false;
    /**
     * Returns true, so touches on the bottom panels are consumed there and do not reach the views
     * below.
     */
    private View.OnTouchListener touchListener = (v, event) -> {
        v.performClick();
        return true;
    };

    private OperateMode operateMode;
    /**
     * Each callback is a single instance reconfigured before every append; configure returns the
     * same object, so the values set last are the ones the pipeline uses.
     */
    private AutoZoomTask autoCallback = new AutoZoomTask();
    private ManualZoomTask manualCallback = new ManualZoomTask();
    /**
     * Runs view updates on the main thread: message 1 after an edit or undo, and message 2 to
     * select the manual tab at start.
     */
    private Handler handler = new ZoomEyesHandler(this);
    /**
     * The tip popup follows user drags, but the effect runs only in onStopTrackingTouch, so each
     * drag starts one pipeline run.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                PopupHelper.showTip(tipPopup, tipText, seekBar);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyFromSeekBar(seekBar);
            PopupHelper.dismissTip(tipPopup);
        }
    };

    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {


        // The guard returns when the button with checkedId exists but is not checked, so only a
        // real selection changes the mode.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton btn = group.findViewById(checkedId);
            if (btn != null && !btn.isChecked()) {
                return;
            }

            // Picking the auto tab with no faces shows a toast at most once per interval and
            // checks radio_two, which calls this listener again through the manual branch.
            if (checkedId == R.id.radio_one) {
                if (!hasFaces()) {
                    long current = System.currentTimeMillis();
                    if (current - lastAutoFailToastTime > autoFailToastIntervalMs) {
                        ToastUtil.show(BaseApplication.getApplication(), getString(R.string.meitu_beauty__auto_fail));
                        lastAutoFailToastTime = current;
                    }
                    group.check(R.id.radio_two);
                    chooseFaceButton.setVisibility(View.GONE);
                    return;
                }

                // The first time, detectFaces lays out the face mask; later, only the face count
                // decides whether the choose-face button is shown (more than one face).
                if (firstAutoRun) {
                    detectFaces();
                    firstAutoRun = false;
                } else {
                    FaceData faceData = FaceInfoManager.getInstance().getFaceData();
                    if (faceData == null) {
                        chooseFaceButton.setVisibility(View.GONE);
                        return;
                    }
                    faceCount = faceData.getFaceCount();
                    if (faceCount > 1) {
                        chooseFaceButton.setVisibility(View.VISIBLE);
                    } else {
                        chooseFaceButton.setVisibility(View.GONE);
                    }
                }

                operateMode = OperateMode.AUTO;
                magnifierView.setOperateEnable(false);
                manualLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.VISIBLE);

                // Before a face is chosen and while the mask is hidden, switchToAuto applies the
                // default strength; otherwise the seek bar is enabled and keeps its value unless a
                // manual edit came in between.
                if (!faceMode && seniorMaskLayout.getVisibility() == View.GONE) {
                    switchToAuto();
                } else {
                    intensitySeekBar.setEnabled(true);
                    if (pendingManualChange) {
                        intensitySeekBar.setProgress(0);
                        pendingManualChange = false;
                    }
                }

            } else if (checkedId == R.id.radio_two) {
                chooseFaceButton.setVisibility(View.GONE);
                switchToManual();
            }
        }
    };
    private RelativeLayout seniorMaskLayout;
    private boolean contrastShown = false;
    private boolean contrastHeld = false;

    /**
     * Counts the faces known to FaceInfoManager; every auto-mode path checks this first.
     */
    private boolean hasFaces() {
        int pointSize = FaceInfoManager.getInstance().getFaceCount();
        return pointSize >= 1;
    }

    /**
     * True while the activity finishes, the result is being built or a cancel has been requested;
     * the edit and confirm paths return early when it holds.
     */
    private boolean isBusyOrFinishing() {
        return isFinishing() || applyInProgress || finishRequested;
    }

    /**
     * Undo is enabled only when the procedure can undo. Contrast is enabled then as well, or,
     * without undo steps, when the procedure cannot undo back to the original.
     */
    private void updateUndoState() {

        if (procedure != null && procedure.canUndo()) {
            contrastButton.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastButton.setEnabled(procedure != null && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    /**
     * Views must be bound by afterCreate before onOpenMaterialCenter loads the bitmap and
     * onStickerSwitch attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up with the same name that createProcedure gives the procedure; AutoZoomTask
        // reads a sub-dictionary from it and does nothing if it is null.
        effectDict = BuiltinParamsCache.getParams("美容-眼睛放大");
        setContentView(R.layout.meitu_enlarger__activity_enlargeeyes);

        com.renvozo.util.WindowUtil.setupDecorView(getWindow().getDecorView());

        afterCreate();

        onOpenMaterialCenter();

        onStickerSwitch();

        initMode();
    }

    /**
     * Without face data, only the choose-face button is hidden. If the bitmap is invalid and there
     * are several faces, the button is shown and the seek bar reset. Otherwise the face data is
     * stored against the bitmap size and, for several faces, the mask opens with every face
     * outlined.
     */
    private void detectFaces() {
        chooseFaceButton.setVisibility(View.GONE);
        FaceData faceData = FaceInfoManager.getInstance().getFaceData();
        if (faceData == null) {
            return;
        }
        Bitmap bitmap = currentBitmap;
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            if (faceData.getFaceCount() > 1) {
                chooseFaceButton.setVisibility(View.VISIBLE);
                // Posted through the handler, so the reset happens after the current call returns.
                handler.post(() -> intensitySeekBar.setProgress(0));
            }
            return;
        }
        int bitmapWidth = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getWidth() : 1;
        int bitmapHeight = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getHeight() : 1;

        faceCount = faceData.getFaceCount();
        //存储维护人脸数据
        FaceInfoManager.getInstance().setFaceDataWithSize(faceData, bitmapWidth, bitmapHeight);
        //重置faceIndex
        FaceInfoManager.getInstance().resetFaceIndex();

        // 初始时默认框住第一张脸
        if (faceCount > 1) {
            magnifierView.setIsMultiFace(true);
            magnifierView.setmIsFirstEnter(false);
            magnifierView.resetDisplay(false, true, 0);
            magnifierView.invalidate();

            // Keyed by face index and holding rectangles mapped into view coordinates; faces whose
            // rectangle is null are left out.
            SparseArray highLightSparseArray = new SparseArray();

            for (int index = 0; index < faceCount; index++) {
                RectF rect = FaceInfoManager.getInstance().getFaceRect(index);
                if (rect != null) {
                    highLightSparseArray.put(index, magnifierView.mapRectToView(rect));
                }
            }

            faceMaskView.setFaceMap(highLightSparseArray);
            seniorMaskLayout.setVisibility(View.VISIBLE);
            faceMaskView.invalidate();

        }
    }

    /**
     * Creates the per-face strength map, prefers the shared thumbnail as the starting image and
     * sets the default pen size. Its 0.25 matches thumb position 1, since ThumbChangeListener
     * divides positions by 4.
     */
    private void onOpenMaterialCenter() {
        faceStrengths = new HashMap<>();//init
        if (ImageProcessCache.thumbnail != null) {
            currentBitmap = ImageProcessCache.thumbnail;
            fromSharedBitmap = true;
        }
        if (BitmapUtil.isBitmapValid(currentBitmap)) {
            magnifierView.loadBitmap(currentBitmap, true);
        }

        nameText.setText(getResources().getString(R.string.meitu_enlarger__main_zoomeye_rect));
        applyZoomFromProgress(0.25f);
        thumbView.setmPosition(1);//设置默认大小
        updateUndoState();

        //prepare popup
        if (tipPopup == null) {
            // The popup and its text view are created once and reused by every drag of the seek
            // bar.
            View tipContent = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = tipContent.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(tipContent, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }

    }

    /**
     * Looks up the views and sets the close and choose-face listeners; the radio group, seek bar
     * and mode panels are looked up only after the bottom-tab ViewStub is inflated.
     */
    private void afterCreate() {
        nameText = findViewById(R.id.txt_name);
        magnifierView = findViewById(R.id.imageview_enlargeeyes);
        thumbView = findViewById(R.id.sb_penSize);
        undoButton = findViewById(R.id.btn_undo);
        faceMaskView = findViewById(R.id.v3_beauty_makeup_face_mask_view);
        faceMaskView.setSelectFaceListener(this);
        seniorMaskLayout = findViewById(R.id.v3_beauty_senior_mask_rl);
        chooseFaceButton = findViewById(R.id.btn_choose_face);
        chooseFaceButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        //设置底部tab选项
        ViewStub bottomOpsTab = findViewById(R.id.layout_bottom_operation_two_tab);
        bottomOpsTab.inflate();

        modeRadioGroup = findViewById(R.id.radiogroup);
        intensitySeekBar = findViewById(R.id.seekbar_intensity);
        manualLayout = findViewById(R.id.layout_manual);
        autoLayout = findViewById(R.id.layout_auto);
        contrastButton = findViewById(R.id.pic_contrast);

    }

    /**
     * Wires the remaining listeners and must run after afterCreate, because it uses the views
     * bound there.
     */
    private void onStickerSwitch() {

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        undoButton.setOnClickListener(this);

        thumbView.setOnCheckedPositionListener(new ThumbChangeListener());
        findViewById(R.id.pic_contrast).setOnTouchListener(new ContrastTouchListener());
        magnifierView.setOnZoomEyesListener(this);
        // In auto mode, a long press on the image shows the original the same way the contrast
        // button does, and the end of the touch restores the edited image.
        magnifierView.setLongPressCallback(new MagnifierListener.MagnifierCallback() {
            @Override
            public void onLongPress4() {
                if (operateMode == OperateMode.AUTO) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(true);
                    }
                    showOriginalPreview(true);
                }
            }

            @Override
            public void onTouchEnd() {
                // The original preview is ended only if a long press showed or requested it, so an
                // ordinary tap does not reload the bitmap.
                if (operateMode == OperateMode.AUTO && (contrastShown || contrastHeld)) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(false);
                    }
                    showOriginalPreview(false);
                }
            }
        });

        if (modeRadioGroup != null) {
            modeRadioGroup.setOnCheckedChangeListener(radioListener);
        }
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        //the bottom panels consume their touches
        autoLayout.setOnTouchListener(touchListener);
        manualLayout.setOnTouchListener(touchListener);

    }

    /**
     * Sends message 2 rather than checking radio_two at once, so the check runs from the message
     * queue after onCreate returns and triggers radioListener's manual branch.
     */
    private void initMode() {
        if (modeRadioGroup != null) {
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        } else {
            switchToManual();
        }
    }

    /**
     * Zooms the magnifier onto the rectangle of the given face.
     */
    private void showFaceRegion(int index) {
        magnifierView.zoomToFace(FaceInfoManager.getInstance().getFaceRect(index));
        magnifierView.invalidate();
    }

    /**
     * Maps a 0..1 value to a pen size: p = 0.25 gives 20 + 10 = 30 dp, times density 2 gives 60,
     * and halving gives penSize 30.
     */
    private void applyZoomFromProgress(float p) {
        float factor = DisplayConfig.density;

        float minBrushSize = 20f;
        float size = minBrushSize + 40f * (p);
        size = size * factor;
        // The float is cut to an int before the integer halving, so 61.5 becomes 61 and then 30.
        int bestSize = (int) (size) / 2;
        magnifierView.penSize = bestSize;
        magnifierView.invalidate();

    }

    /**
     * The manual hint toast appears only on the first switch to manual mode.
     */
    private void switchToManual() {

        if (!hintShown) {
            toastOnUIThread(getString(R.string.meitu_enlarger__can_be_zoom_eyes), 0);
            hintShown = true;
        }

        operateMode = OperateMode.MANUAL;
        magnifierView.setOperateEnable(true);
        autoLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts auto mode at progress 50, re-checks the tab that fits the face count and applies that
     * strength at once; faceMode then stops this from running again.
     */
    private void switchToAuto() {
        intensitySeekBar.setProgress(50);
        modeRadioGroup.check(hasFaces() ? R.id.radio_one : R.id.radio_two);
        applyFromSeekBar(intensitySeekBar);
        faceMode = true;
        pendingManualChange = false;
    }

    /**
     * Turns progress into a fraction rounded half up to one decimal; with max 100, progress 37
     * gives 0.37 and then 0.4. Without faces, nothing is applied.
     */
    private void applyFromSeekBar(SeekBar seekBar) {
        if (!hasFaces()) {
            return;
        }
        currentProgress = seekBar.getProgress();
        //计算百分比，并保留一位小数点
        BigDecimal bigDecimal = new BigDecimal((float) currentProgress / seekBar.getMax());
        float value = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        applyAutoStrength(value);
    }

    /**
     * Skips the work while busy or finishing. Otherwise, inside a BaseDialog task, it rebuilds the
     * other faces' effects and then appends the selected face's strength on the intermediate
     * pipeline.
     */
    private void applyAutoStrength(final float strength) {
        if (isBusyOrFinishing()) {
            return;
        }
        pendingTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        reapplyFaceEffects(); //reset
                        if (procedure.appendProcessOnIntermediate(autoCallback.configure(strength, selectedFaceIndex), true)) {
                            currentBitmap = procedure.mProcessPipeline.processed().getImage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent in finally, so the view refresh and the undo-state update happen even
                    // when the append throws.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    pendingTask.dismiss();
                    pendingTask = null;
                }
            }
        };
        pendingTask.show2();
    }

    /**
     * Clears the temporary processing and appends an auto zoom for every stored face except the
     * selected one, converting each saved progress to strength the same way applyFromSeekBar does.
     */
    private void reapplyFaceEffects() {

        if (procedure != null) {

            procedure.resetProcessOnTemp();

            for (Map.Entry<Integer, Integer> entry : faceStrengths.entrySet()) {

                if (entry.getKey() != selectedFaceIndex) { //ignore selected
                    BigDecimal bigDecimal = new BigDecimal((float) entry.getValue() / intensitySeekBar.getMax());
                    float value = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                    procedure.appendProcessOnIntermediate(autoCallback.configure(value, entry.getKey()), true);
                }
            }
        }

    }

    /**
     * params holds the normalized eye center in [0] and [1], the radius in [2] and the strength in
     * [3], which is cut to an int; centers outside 0..1 are ignored.
     */
    @Override
    public void onZoomEyes(final float[] params) {
        if (params[0] < 0 || params[1] < 0 || params[0] > 1 || params[1] > 1 || isBusyOrFinishing()) {
            return;
        }
        pendingTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        // appendProcess adds a regular step rather than an intermediate one, and
                        // the pipeline tag is set only when the append succeeds.
                        if (procedure.appendProcess(manualCallback.configure(new PointF(params[0], params[1]), params[2], (int) params[3]))) {
                            currentBitmap = procedure.mProcessPipeline.processed().getImage();
                            procedure.mProcessPipeline.setPiplineTag();
                        }
                    }
                    if (operateMode == OperateMode.MANUAL) {
                        pendingManualChange = true;
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    pendingTask.dismiss();
                    pendingTask = null;
                }
            }
        };
        pendingTask.show2();

    }

    /**
     * contrastHeld records whether the user still holds the preview. The original loads
     * asynchronously through Glide without disk caching, and releasing the preview reloads
     * currentBitmap.
     */
    private void showOriginalPreview(boolean show) {
        contrastHeld = show;
        if (show && originalImageTask != null) {

            com.bumptech.glide.Glide.with(this)
                    .load(originalImageTask)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(final Drawable img, final com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // Shows the loaded original only if the preview is still held, so a
                            // release before loading ends leaves the edited image in place.
                            if (img != null && contrastHeld) {
                                if (img instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
                                    magnifierView.loadBitmap(bitmap, false);
                                    magnifierView.invalidate();
                                    contrastShown = true;
                                }
                            }
                        }
                    });
        } else {
            if (BitmapUtil.isBitmapValid(currentBitmap)) {
                magnifierView.loadBitmap(currentBitmap, false);
                magnifierView.invalidate();
                contrastShown = false;
            }
        }
    }

    /**
     * Builds the result only when the procedure has a valid process from the original. In every
     * case, finally logs the event and finishes, so the activity closes even when building throws.
     */
    private void confirmAndFinish() {
        if (isBusyOrFinishing()) {
            return;
        }
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (applyInProgress) {
                    return;
                }
                try {
                    if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                        applyInProgress = true;
                        buildResultIntent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismiss();
                    EventLogger.onEvent(AnalyticsConfig.BEAUTY_ZOOM_EYES_OK);
                    finish();
                    applyInProgress = false;
                }
            }
        }.show2();
    }

    /**
     * finishRequested blocks repeated back or cancel presses until onResume clears it.
     */
    private void cancelAndFinish() {
        if (isBusyOrFinishing() || finishRequested) {
            return;
        }
        finishRequested = true;
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                dismiss();
                finish();
            }
        }.show2();
        finish();

    }

    /**
     * After a successful undo, takes the cached bitmap stored under the native bitmap's hashCode
     * and falls back to its own image. It then zeroes the seek bar and sends message 1 to refresh
     * the view.
     */
    private void undo() {
        if (procedure != null && procedure.undo()) {
            final NativeBitmap nb = procedure.mProcessPipeline.processed();
            procedure.mProcessPipeline.setPiplineTag();

            if (com.renvozo.image_process.BitmapUtils.isValid(nb)) {
                currentBitmap = com.renvozo.image_process.BitmapCache.getInstance().takeBitmap(nb.hashCode());
                if (!com.renvozo.util.BitmapUtil.isValid(currentBitmap)) {
                    currentBitmap = nb.getImage();
                }
                intensitySeekBar.setProgress(0);

                final Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    }

    private void showHelp() {
        HelpLauncher.openHelp(this, 1603);
    }

    /**
     * Dispatches by view id; the choose-face button reopens the face mask through detectFaces.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok) {
            confirmAndFinish();
        } else if (id == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.BEAUTY_ZOOM_EYES_CANCEL);
            cancelAndFinish();
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        } else if (id == R.id.btn_choose_face) {
            EventLogger.logEvent(AnalyticsConfig.BEAUTY_CHOOSE_FACE, "分类", "眼睛放大");
            detectFaces();
        } else if (id == R.id.btn_close) {
            // Closing the mask selects face 0 again; if no face was picked yet, switchToAuto
            // applies the default strength of 50.
            seniorMaskLayout.setVisibility(View.GONE);
            chooseFaceButton.setVisibility(View.VISIBLE);
            FaceInfoManager.getInstance().setFaceIndex(0);
            FaceInfoManager.getInstance().setFaceIndex(0);
            if (!faceMode) {
                switchToAuto();
            }
        }

    }

    /**
     * magnifierView is set to null after its bitmap is released, and handler messages that arrive
     * later skip their work on that null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        magnifierView.loadBitmap(null, false);
        magnifierView = null;
        ImageProcessCache.thumbnail = null;
        com.renvozo.util.BitmapRecycler.recycle(currentBitmap);
        if (procedure != null) {
            procedure.destroy(isFinishing());
        }
        BitmapCache.getInstance().clear();
        FaceInfoManager.getInstance().setFaceIndex(0);
    }

    /**
     * Back is always consumed; while the face mask is visible it does nothing, otherwise it
     * cancels and closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (seniorMaskLayout.getVisibility() != View.VISIBLE) {
                cancelAndFinish();
                EventLogger.onEvent(AnalyticsConfig.BEAUTY_ZOOM_EYES_CANCEL);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets cancel and the edit paths run again after the activity returns to the foreground.
        finishRequested = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (procedure != null) {
            procedure.saveInstanceState(outState);
        }
    }

    @Override
    public void onFaceSelected(int index, MaskFaceView.FaceType type) {
        if (!faceMode) {
            selectedFaceIndex = index;
            faceMode = true;
            currentProgress = 50;
        }
        FaceInfoManager.getInstance().setFaceIndex(index);

        if (faceStrengths.get(index) == null) {
            faceStrengths.put(index, 0);
        }
        // selectedFaceIndex still holds the previous face here; it is moved to index only further
        // down, after this save.
        faceStrengths.put(selectedFaceIndex, currentProgress); //记录上一次的值、参数

        currentProgress = faceStrengths.get(index); //获取当前脸的值
        intensitySeekBar.setProgress(currentProgress);

        seniorMaskLayout.setVisibility(View.GONE);
        magnifierView.setIsMultiFace(true);
        magnifierView.setmIsFirstEnter(false);
        showFaceRegion(index);
        chooseFaceButton.setVisibility(View.VISIBLE);
        selectedFaceIndex = index;
        // Reapplies the effects with the new face selected, so its strength is appended after the
        // other faces' effects.
        applyFromSeekBar(intensitySeekBar);
    }

    private class ManualZoomTask implements ImageProcessProcedure.PipelineCallback {

        /**
         * A value of -1, or a null center, means not configured; onPipelineReady then leaves the
         * pipeline untouched.
         */
        PointF eyeCenter = null;
        float eyeRadius = -1;
        int eyeStrength = -1;

        ManualZoomTask configure(PointF center, float radius, int strength) {
            this.eyeCenter = center;
            this.eyeRadius = radius;
            this.eyeStrength = strength;

            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline != null && eyeCenter != null && eyeRadius != -1 && eyeStrength != -1) {
                pipeline.pipeline_manualZoomEye(eyeCenter, eyeRadius, eyeStrength);
            }
        }
    }

    private class AutoZoomTask implements ImageProcessProcedure.PipelineCallback {

        /**
         * -1 means no strength set; faceIndex picks which detected face the automatic zoom applies
         * to.
         */
        float zoomStrength = -1;
        int faceIndex = 0;

        AutoZoomTask configure(float strength, int ix) {
            this.zoomStrength = strength;
            this.faceIndex = ix;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // Uses the sub-dictionary of effectDict under the key "自动"; if the dictionary was not
            // found, the step is skipped.
            if (pipeline != null && zoomStrength != -1 && effectDict != null) {
                pipeline.pipeline_autoZoomEye(effectDict.dictForKey("自动"), zoomStrength, faceIndex);
            }
        }
    }

    /**
     * Unless the starting image came from the shared thumbnail, shows the procedure's processed
     * image. The size recalculation is posted so it runs with the view's laid-out width and
     * height.
     */
    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        if (!fromSharedBitmap && procedure != null) {
            if (BitmapUtils.isValid(procedure.getProcessedImage())) {
                currentBitmap = procedure.getProcessedImage().getImage();
                magnifierView.loadBitmap(currentBitmap, true);
                magnifierView.post(() -> {
                    magnifierView.onSizeChanged(magnifierView.getWidth(), magnifierView.getHeight(), 0, 0);
                    magnifierView.invalidate();
                });
            }
        }
        procedure.mProcessPipeline.setPiplineTag();
    }

    /**
     * Besides the procedure, creates the key for the ORIGINAL image state under a random UUID,
     * which showOriginalPreview loads through Glide.
     */
    @Override
    public ImageProcessProcedure createProcedure() {
        ImageProcessProcedure procedure = new ImageProcessProcedure("美容-眼睛放大", AppConstants.BEAUTY_MODULE, 135, 5, true);
        originalImageTask = new PipelineKey(procedure.mProcessPipeline, ImageState.ORIGINAL, UUID.randomUUID().toString());
        return procedure;
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    /**
     * Message 1 reloads currentBitmap and updates the undo and contrast buttons, message 0 reloads
     * it passing true to loadBitmap, and message 2 checks the manual tab.
     */
    private static final class ZoomEyesHandler extends ActivityHandler<ZoomEyesActivity> {

        public ZoomEyesHandler(final ZoomEyesActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(final ZoomEyesActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    if (activity.magnifierView != null && BitmapUtil.isBitmapValid(activity.currentBitmap)) {
                        activity.magnifierView.loadBitmap(activity.currentBitmap, false);
                        activity.magnifierView.invalidate();
                        activity.updateUndoState();
                    }
                    break;
                case 0:
                    if (activity.magnifierView != null && BitmapUtil.isBitmapValid(activity.currentBitmap)) {

                        activity.magnifierView.loadBitmap(activity.currentBitmap, true);
                        activity.magnifierView.invalidate();
                    }
                    break;
                case 2:
                    if (activity.modeRadioGroup != null) {
                        activity.modeRadioGroup.check(R.id.radio_two);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //调整圆大小监听
    private class ThumbChangeListener implements ChooseThumbView.OnCheckedPositionListener {

        /**
         * Once a drag on the size control ends, the pen preview is no longer drawn at the center.
         */
        @Override
        public void onDragEnd() {
            magnifierView.showAtCenter = false;
            magnifierView.invalidate();
        }

        /**
         * Continuous drag values from 0 to 1 resize the pen, which is drawn at the center while
         * the value changes.
         */
        @Override
        public void onValueChanged(float position) {
            magnifierView.showAtCenter = true;
            applyZoomFromProgress(position);
        }

        /**
         * Discrete positions are divided by 4: position 2 gives 0.5, which applyZoomFromProgress
         * turns into 40 dp before density and halving.
         */
        @Override
        public void onPositionChecked(int position) {

            magnifierView.showAtCenter = true;
            float p = position / 4f;
            applyZoomFromProgress(p);
        }
    }

    /**
     * Shows the original while the contrast button is pressed and the edited image once it is
     * released; returning false leaves the event to the view.
     */
    private class ContrastTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            if (procedure != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    showOriginalPreview(true);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {

                    showOriginalPreview(false);
                    return false;
                }
            }
            return false;
        }
    }

}
