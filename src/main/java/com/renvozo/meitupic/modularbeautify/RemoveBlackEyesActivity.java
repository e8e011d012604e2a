/*
 * Runs the dark-circle removal screen in two modes: auto, where a slider sets a per-face strength,
 * and manual, where a brush mask is drawn on the image. onCreate calls afterCreate to wire the
 * views and then onOpenMaterialCenter to load the image. Releasing the slider goes through
 * applyProgress and applyAutoRemove: the temporary result is reset, every other face is re-applied
 * at its stored strength, and then the selected face is applied. A brush stroke goes through
 * applyBrushMask and is appended as a lasting step. Both jobs store the result in currentBitmap
 * and send UNDO to uiHandler, which redraws the view and the undo and contrast buttons. A non-null
 * loadingDialog marks a job as running, and isBusy rejects new work while it is set.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.analytics.EventLogger;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.util.BitmapChecker;
import com.renvozo.util.ImageRecycler;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.WindowHelper;
import com.renvozo.view.ChooseThumbView;
import com.renvozo.view.RemoveBlackEyesListener;
import com.renvozo.view.RemoveBlackEyesView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 祛黑眼圈页面
 */
public class RemoveBlackEyesActivity extends MTImageProcessActivity implements View.OnClickListener, MaskFaceView.FaceSelectListener, RemoveBlackEyesView.OnRemoveBlackEyesListener {
    /**
     * Message codes for UiHandler: UPDATE redraws currentBitmap passing true to setBitmap; UNDO
     * passes false and also refreshes the undo and contrast buttons.
     */
    private static final int UPDATE = 0;
    private static final int UNDO = 1;
    RemoveBlackEyesView blackEyeView; // 祛黑眼圈自定义控件
    private TextView titleText; // 标题
    private ChooseThumbView thumbView;
    private SeekBar intensitySeekBar;
    private ViewGroup manualLayout; // 手动模式布局
    private ViewGroup autoLayout; // 自动模式布局
    private RadioGroup modeRadioGroup; // 手动 自动 切换 控件
    private View undoButton; // 撤销按钮
    private View contrastButton; // 对比按钮
    private MaskFaceView faceMaskView;
    private RelativeLayout faceMaskLayout;
    private ImageView chooseFaceButton;
    /**
     * 对比的原图
     */
    private PipelineKey originalProcessHolder;
    /**
     * Latest processed image shown in the view. It is replaced after each auto or brush job and on
     * undo, and recycled in onDestroy.
     */
    private Bitmap currentBitmap;
    /**
     * Non-null only while a job's dialog is open. isBusy treats it as a lock, and each job's
     * finally block sets it back to null.
     */
    private BaseDialog loadingDialog;
    private PopupWindow seekTipPopup;
    private TextView seekTipText = null;
    /**
     * 标识是否应用结果的flag
     */
    private boolean isApplying;
    /**
     * 标识是否退出页面的flag
     */
    private boolean isExiting;
    /**
     * True when the shared ImageProcessCache thumbnail was taken as the start image;
     * setProcessedBitmap then leaves currentBitmap alone.
     */
    private boolean fromSharedBitmap;
    /**
     * 手动修改进度条时是否需要reset
     */
    private boolean needResetProgress = false;
    /**
     * 当前操作模式
     */
    private OperateMode operateMode;
    private boolean hasPreviewBitmap = false; //是否显示预览界面
    private boolean previewRequested = false; //是否仍需显示原图
    /**
     * Face whose strength the slider currently drives; reapplyIntermediate skips this key and
     * applyAutoRemove applies it last.
     */
    private int selectedFaceIndex = 0;
    private int faceCount = 0;
    //智能模式失败提示的最小间隔（毫秒）
    public long autoFailToastIntervalMs = 3500L;
    /**
     * Time of the last auto-fail toast. With the 3500 ms interval, a second failed switch 2000 ms
     * later shows nothing, while one 4000 ms later shows the toast again.
     */
    private long lastFailToastTime = 0L;
    /**
     * 手动模式引导
     */
    private boolean hasShownManualHint = false;
    /**
     * Slider progress stored per face index, so each auto job can redraw every face at its own
     * strength. It is created in onOpenMaterialCenter, before any face can be picked.
     */
    private HashMap<Integer, Integer> faceIntensityMap;
    /**
     * Progress of the selected face, saved into faceIntensityMap when another face is picked.
     */
    private int intensityProgress;
    /**
     * The first switch to auto runs detectFaces; later switches only set the choose-face button
     * from the face count.
     */
    private boolean firstAutoRun = true;
    /**
     * Set once a default strength has been applied, by switchToAuto or by the first face pick.
     * After that, returning to auto just enables the slider.
     */
    private boolean hasAutoDetected = false;
    // 消费触摸事件，防止传递到下层视图
    private View.OnTouchListener sharedTouchListener = (view, event) -> {
        view.performClick();
        return true;
    };
    /**
     * The effect is applied only when the finger lifts. While dragging, only the tip popup follows
     * user-driven changes.
     */
    private final SeekBar.OnSeekBarChangeListener intensityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyProgress(seekBar);
            PopupHelper.dismissPopup(seekTipPopup);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) { // 是手动滑动的，而不是代码设置的
                PopupHelper.updatePopup(seekTipPopup, seekTipText, seekBar);
            }
        }
    };
    private final RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final RadioGroup group, int checkedId) {
            RadioButton radioButton = group.findViewById(checkedId);
            // Handles the case where the checked button is found and is checked, or cannot be
            // found by that id.
            if (radioButton == null || radioButton.isChecked()) {
                if (checkedId == R.id.radio_one) {
                    // With no face, a rate-limited toast is shown and the group is pushed back to
                    // radio_two, which re-enters this listener on the manual branch.
                    if (!hasFaces()) {
                        long now = System.currentTimeMillis();
                        if (now - lastFailToastTime > autoFailToastIntervalMs) {
                            ToastUtil.show(BaseApplication.getApplication(), getString(R.string.meitu_beauty__auto_fail));
                            lastFailToastTime = now;
                        }
                        group.check(R.id.radio_two);
                        chooseFaceButton.setVisibility(View.GONE);
                        return;
                    }
                    // The first time, detectFaces runs; with several faces it opens the face-pick
                    // overlay instead of applying anything.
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
                    blackEyeView.setOperateEnable(false); // 设置画笔无法操作
                    manualLayout.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.VISIBLE);
                    // If auto was already applied, or the face overlay is still up, the slider is
                    // only enabled. A brush apply since the last visit (needResetProgress) sets
                    // the slider to 0 without applying it. Otherwise switchToAuto applies the
                    // default strength.
                    if (hasAutoDetected || faceMaskLayout.getVisibility() != View.GONE) {
                        intensitySeekBar.setEnabled(true);
                        if (needResetProgress) {
                            intensitySeekBar.setProgress(0);
                            needResetProgress = false;
                        }
                    } else {
                        switchToAuto();
                    }
                } else if (checkedId == R.id.radio_two) {
                    chooseFaceButton.setVisibility(View.GONE);
                    onStickerSwitch();
                }
            }
        }
    };
    private Handler uiHandler = new UiHandler(this);

    /**
     * Gate shared by the auto, brush, apply-and-finish and cancel paths.
     */
    private boolean isBusy() {
        return (isFinishing() || loadingDialog != null || isApplying || isExiting);
    }

    /**
     * 设置当前图片为人脸检测做准备，检测人脸信息
     */
    private void detectFaces() {
        chooseFaceButton.setVisibility(View.GONE);
        FaceData faceData = FaceInfoManager.getInstance().getFaceData();
        if (faceData == null) {
            return;
        }
        // Without a valid bitmap the face rects cannot be set up. In that case, for several faces
        // only the choose button is shown and the slider is zeroed through the handler.
        final Bitmap faceBitmap = this.currentBitmap;
        if (!BitmapUtil.isBitmapValid(faceBitmap)) {
            if (faceData.getFaceCount() > 1) {
                chooseFaceButton.setVisibility(View.VISIBLE);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        intensitySeekBar.setProgress(0);
                    }
                });
            }
            return;
        }

        final int finalWidth = BitmapUtil.isBitmapValid(faceBitmap) ? faceBitmap.getWidth() : 1;
        final int finalHeight = BitmapUtil.isBitmapValid(faceBitmap) ? faceBitmap.getHeight() : 1;
        faceCount = faceData.getFaceCount();
        // Face data is registered with the bitmap's pixel size before the landmarks are cached and
        // the face rects are read below.
        FaceInfoManager.getInstance().setFaceDataWithSize(faceData, finalWidth, finalHeight);
        //缓存人脸整体详细信息
        FaceInfoManager.getInstance().cacheAllLandmarks();

        // Only with more than one face is the view display reset and the pick overlay shown; the
        // user's choice comes back through onFaceSelected. With one face nothing more happens
        // here.
        if (faceCount > 1) {
            blackEyeView.setIsMultiFace(true);
            blackEyeView.setmIsFirstEnter(false);
            blackEyeView.resetDisplay(false, true, 0F);
            blackEyeView.invalidate();

            // Keyed by face index with rects mapped into view coordinates. Faces without a rect
            // are skipped, so keys can have gaps.
            SparseArray<RectF> pointMap = new SparseArray<>();
            for (int i = 0; i < faceCount; i++) {
                android.graphics.RectF rect = FaceInfoManager.getInstance().getFaceRect(i);
                if (rect == null) {
                    continue;
                }
                pointMap.put(i, blackEyeView.mapRectToView(rect));
            }
            faceMaskView.setFaceMap(pointMap);
            faceMaskLayout.setVisibility(View.VISIBLE);
            faceMaskView.invalidate();
        }
    }

    /**
     * 重置临时处理，并按各自强度重新应用其他人脸的智能祛黑眼圈效果
     */
    private void reapplyIntermediate() {
        if (procedure != null) {
            // Resetting the temporary layer drops earlier intermediate results, so each face is
            // applied once per job rather than stacking.
            procedure.resetProcessOnTemp();
            for (Map.Entry<Integer, Integer> nextData : faceIntensityMap.entrySet()) {
                if (nextData.getKey() != selectedFaceIndex) {
                    // Progress is turned into a 0–1 strength rounded half-up to one decimal; with
                    // a max of 100, progress 67 gives 0.7 and 64 gives 0.6.
                    BigDecimal b = new BigDecimal((float) nextData.getValue() / intensitySeekBar.getMax());
                    float intensity = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    procedure.appendProcessOnIntermediate(
                            autoProcedure.configure(intensity, nextData.getKey()),
                            true);
                }
            }
        }
    }

    /**
     * 设置画笔粗细
     *
     * @param fPosition 画笔大小进度条的位置
     */
    private void setBrushSize(float fPosition) {
        float scale_rate = DisplayConfig.density;
        // Brush size is density × (10 + 16·position), truncated to int; for example, position 0.25
        // at density 2 gives 2 × 14 = 28.
        int RM = (int) (scale_rate * (10 + fPosition * 16));
        blackEyeView.brushSize = RM;
        blackEyeView.invalidate();
    }

    private void showFaceRegion(int faceIndex) {
        RectF faceRect = FaceInfoManager.getInstance().getFaceRect(faceIndex);
        blackEyeView.zoomToFace(faceRect);
        blackEyeView.invalidate();
    }

    /**
     * 从SeekBar上获取进度信息，设置强度值，应用相关效果
     */
    private void applyProgress(SeekBar seekBar) {
        // With no detected face nothing is applied, and the progress is not stored either.
        if (!hasFaces()) {
            return;
        }
        intensityProgress = seekBar.getProgress();
        BigDecimal b = new BigDecimal((float) intensityProgress / seekBar.getMax());
        float intensity = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        applyAutoRemove(intensity);
    }

    /**
     * 按指定强度应用智能祛黑眼圈效果
     *
     * @param fStrength 祛黑眼圈效果强度
     */
    private void applyAutoRemove(final float fStrength) {
        // A request that arrives while another job is running or the screen is closing is dropped.
        if (isBusy()) {
            return;
        }
        loadingDialog = new BaseDialog(RemoveBlackEyesActivity.this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        // The other faces go in first, and the selected face is appended last with
                        // fStrength. currentBitmap changes only if that append succeeds.
                        reapplyIntermediate();
                        if (procedure.appendProcessOnIntermediate(autoProcedure.configure(fStrength, selectedFaceIndex), true)) {
                            currentBitmap = procedure.mProcessPipeline.processed().getImage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message message = new Message();
                    message.what = UNDO;
                    uiHandler.sendMessage(message);
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        };
        loadingDialog.show2();
    }

    /**
     * 按住按钮时显示原图，松开按钮时恢复处理后的图
     *
     * @param flag 图层状态 true：显示背景图片 false：不显示
     */
    private void showOriginalPreview(boolean flag) {
        // The original image is loaded asynchronously. hasPreviewBitmap becomes true only once it
        // has actually been shown; the long-press release restores while it or previewRequested
        // is set.
        previewRequested = flag;
        if (flag && originalProcessHolder != null) {
            Glide.with(RemoveBlackEyesActivity.this)
                    .load(originalProcessHolder)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            // A release that came before the load finished has already cleared
                            // previewRequested, so a late original image does not replace the
                            // restored result.
                            if (previewRequested && resource != null && resource instanceof BitmapDrawable) {
                                blackEyeView.setBitmap(((BitmapDrawable) resource).getBitmap(), false);
                                blackEyeView.invalidate();
                                hasPreviewBitmap = true;
                            }
                        }
                    });
        } else if (BitmapUtil.isBitmapValid(currentBitmap)) {
            blackEyeView.setBitmap(currentBitmap, false);
            blackEyeView.invalidate();
            hasPreviewBitmap = false;
        }
    }

    private void afterCreate() {
        titleText = (TextView) findViewById(R.id.txt_name);

        blackEyeView = (RemoveBlackEyesView) findViewById(R.id.imageview_removeBlackEye);
        blackEyeView.setOnRemoveBlackEyesListener(this);
        blackEyeView.setLongPressCallback(new RemoveBlackEyesListener.LongPressCallback() {

            @Override
            public void onLongPressDown() {
                // Long-press comparison works only in auto mode; in manual mode the press belongs
                // to the brush.
                if (operateMode == OperateMode.AUTO) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(true);
                    }
                    showOriginalPreview(true);
                }
            }

            @Override
            public void onLongPressUp() {
                if (operateMode == OperateMode.AUTO && (hasPreviewBitmap || previewRequested)) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(false);
                    }
                    showOriginalPreview(false);
                }
            }
        });
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(intensityChangeListener);

        manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
        manualLayout.setOnTouchListener(sharedTouchListener);
        autoLayout = (ViewGroup) findViewById(R.id.layout_auto);
        autoLayout.setOnTouchListener(sharedTouchListener);

        contrastButton = findViewById(R.id.pic_contrast);

        thumbView = (ChooseThumbView) findViewById(R.id.sb_penSize);
        // Position 1 matches the 0.25 brush size set in onOpenMaterialCenter, since
        // onPositionChecked divides by 4.
        thumbView.setmPosition(1);
        thumbView.setOnCheckedPositionListener(new ThumbValueListener());

        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);

        faceMaskView = (MaskFaceView) findViewById(R.id.v3_beauty_makeup_face_mask_view);
        faceMaskView.setSelectFaceListener(this);
        faceMaskLayout = (RelativeLayout) findViewById(R.id.v3_beauty_senior_mask_rl);
        chooseFaceButton = (ImageView) findViewById(R.id.btn_choose_face);
        chooseFaceButton.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);
        ViewStub mViewStub = (ViewStub) findViewById(R.id.layout_bottom_operation_two_tab);
        mViewStub.inflate();

        modeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        modeRadioGroup.setOnCheckedChangeListener(modeChangeListener);
        // Checked after the listener is attached, so onStickerSwitch runs and the screen opens in
        // manual mode with its one-time hint.
        modeRadioGroup.check(R.id.radio_two);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        findViewById(R.id.pic_contrast).setOnTouchListener(new PreviewTouchListener());
    }

    /**
     * 第一次进入，进行初始化
     */
    private void onOpenMaterialCenter() {
        faceIntensityMap = new HashMap<>();
        // A shared thumbnail is reused as the start image instead of waiting for the procedure's
        // processed image.
        if (ImageProcessCache.thumbnail != null) {
            currentBitmap = ImageProcessCache.thumbnail;
            fromSharedBitmap = true;
        }

        if (BitmapUtil.isBitmapValid(currentBitmap)) {
            blackEyeView.setBitmap(currentBitmap, true);
        }
        titleText.setText(getResources().getString(R.string.meitu_darkcircle__removeblackeye_size));
        setBrushSize(0.25f);

        // Needs the contrast and undo buttons from afterCreate, so onCreate must call afterCreate
        // first.
        updateUndoState();
        // The popup and its text view are created once and then repositioned and refilled by
        // PopupHelper while the slider is dragged.
        if (seekTipPopup == null) {
            View view = View.inflate(RemoveBlackEyesActivity.this, R.layout.seekbar_tip_content, null);
            seekTipText = (TextView) view.findViewById(R.id.pop_text);
            seekTipPopup = new PopupWindow(view,
                    PopupHelper.POPUP_WIDTH,
                    PopupHelper.POPUP_HEIGHT);
        }
    }

    /**
     * 切换到手动模式
     */
    private void onStickerSwitch() {
        // The hint is shown once per activity instance.
        if (!hasShownManualHint) {
            toastOnUIThread(getString(R.string.meitu_darkcircle__can_be_remove_black_eyes), 0);
            hasShownManualHint = true;
        }

        operateMode = OperateMode.MANUAL;
        blackEyeView.setOperateEnable(true);
        blackEyeView.setOnRemoveBlackEyesListener(this);
        autoLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
    }

    private void switchToAuto() {
        // Applies a default of 60, which is 0.6 if the max is 100. hasAutoDetected marks the
        // default as used, and needResetProgress is cleared because the slider now matches the
        // image.
        intensitySeekBar.setProgress(60);
        modeRadioGroup.check(hasFaces() ? R.id.radio_one : R.id.radio_two);
        applyProgress(intensitySeekBar);
        hasAutoDetected = true;
        needResetProgress = false;
    }

    /**
     * 更新按钮的可用状态
     */
    private void updateUndoState() {
        // Undo is enabled only when the procedure can undo. Otherwise comparison stays enabled
        // only while the procedure reports it cannot undo back to the original.
        if (procedure != null && procedure.canUndo()) {
            contrastButton.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastButton.setEnabled((procedure != null) && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    /**
     * 应用效果并关闭页面
     */
    private void applyAndFinish() {
        // The result intent is built only when a valid process exists from the original. The
        // finally block logs the event and finishes whether or not anything was applied or an
        // error was thrown.
        if (isBusy()) {
            return;
        }
        loadingDialog = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (!isApplying) {
                    try {
                        if ((procedure != null) && procedure.hasValidProcessFromOriginal()) {
                            isApplying = true;
                            buildResultIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        EventLogger.onEvent(AnalyticsConfig.EVENT_REMOVE_BLACK_EYE_OK);
                        finish();
                        isApplying = false;
                    }
                }
            }
        };
        loadingDialog.show2();
    }

    private boolean hasFaces() {
        return FaceInfoManager.getInstance().getFaceCount() >= 1;
    }

    /**
     * 关闭界面
     */
    private void cancelAndExit() {
        if (isBusy() || isExiting) {
            return;
        }
        // Marks the exit so repeated cancel or back presses finish once; onResume clears the flag.
        isExiting = true;
        finish();
    }

    /**
     * 撤消操作，显示撤消之后的图片
     */
    private void undo() {
        // After a pipeline undo, the Bitmap cached under the NativeBitmap's hashCode is preferred,
        // with getImage as the fallback. The slider is zeroed without applying, and the redraw
        // goes through the UNDO message.
        if (procedure != null && procedure.undo()) {
            NativeBitmap undoBitmap = procedure.mProcessPipeline.processed();
            procedure.mProcessPipeline.setPiplineTag();
            if (BitmapUtils.isValid(undoBitmap)) {
                currentBitmap = BitmapCache.getInstance().takeBitmap(undoBitmap.hashCode());
                if (!BitmapChecker.isValid(currentBitmap)) {
                    currentBitmap = undoBitmap.getImage();
                }
                intensitySeekBar.setProgress(0);
                Message message = Message.obtain();
                message.what = UNDO;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 跳转到帮助界面
     */
    private void showHelp() {
        HelpLauncher.openHelp(RemoveBlackEyesActivity.this, 1604);
    }

    @Override
    public void onFaceSelected(int index, MaskFaceView.FaceType faceType) {
        if (!hasAutoDetected) {
            selectedFaceIndex = index;
            hasAutoDetected = true;
            intensityProgress = 60;
        }
        FaceInfoManager.getInstance().setFaceIndex(index);
        if (faceIntensityMap.get(index) == null) {
            faceIntensityMap.put(index, 0);
        }
        faceIntensityMap.put(selectedFaceIndex, intensityProgress);
        intensityProgress = faceIntensityMap.get(index);
        intensitySeekBar.setProgress(intensityProgress);
        faceMaskLayout.setVisibility(View.GONE);
        blackEyeView.setIsMultiFace(true);
        blackEyeView.setmIsFirstEnter(false);
        showFaceRegion(index);
        chooseFaceButton.setVisibility(View.VISIBLE);
        // Updated before applyProgress so reapplyIntermediate skips the newly selected face rather
        // than the previous one.
        selectedFaceIndex = index;
        applyProgress(intensitySeekBar);
    }

    @Override
    protected void setProcessedBitmap(Bitmap newBitmap) {
        super.setProcessedBitmap(newBitmap);
        if (!fromSharedBitmap) {
            if (procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
                currentBitmap = procedure.getProcessedImage().getImage();
                blackEyeView.setBitmap(currentBitmap, true);
                // 设置图片后按当前尺寸重新计算显示区域
                blackEyeView.post(() -> {
                    blackEyeView.onSizeChanged(blackEyeView.getWidth(), blackEyeView.getHeight(), 0, 0);
                    blackEyeView.invalidate();
                });
            }
        }
        procedure.mProcessPipeline.setPiplineTag();
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        // The ORIGINAL key is made with a random UUID, so each procedure gets its own key for the
        // Glide comparison load, which runs with disk caching off.
        ImageProcessProcedure procedure = new ImageProcessProcedure(
                "美容-祛黑眼圈",
                AppConstants.BASE_SOURCE_DIR,
                135,
                5,
                true);
        originalProcessHolder = new PipelineKey(procedure.mProcessPipeline, ImageState.ORIGINAL, UUID.randomUUID().toString());
        return procedure;
    }

    /**
     * 应用手动去黑眼圈功能
     *
     * @param maskBitmap 手绘模式下，画笔绘制形成的mask
     */
    public void applyBrushMask(final Bitmap maskBitmap) {
        if (isBusy()) {
            return;
        }
        loadingDialog = new BaseDialog(RemoveBlackEyesActivity.this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null && procedure.appendProcess(manualProcedure.configure(maskBitmap))) {
                        currentBitmap = procedure.mProcessPipeline.processed().getImage();
                        procedure.mProcessPipeline.setPiplineTag();
                    }
                    blackEyeView.clearMask(); // 清除原来绘制的笔触 重绘
                    if (operateMode == OperateMode.MANUAL) { // 在手绘应用后设置进度条未重新应用的flag
                        needResetProgress = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message message = new Message();
                    message.what = UNDO;
                    uiHandler.sendMessage(message);
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        };
        loadingDialog.show2();
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            applyAndFinish();
        } else if (id == R.id.btn_cancel) {
            // 统计
            EventLogger.onEvent(AnalyticsConfig.EVENT_REMOVE_BLACK_EYE_CANCEL);
            cancelAndExit();
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undo();
        } else if (id == R.id.btn_choose_face) {
            // Re-runs face detection so the pick overlay can be shown again.
            EventLogger.logEvent(AnalyticsConfig.EVENT_CHOOSE_FACE, "分类", "祛黑眼圈");
            detectFaces();
        } else if (v.getId() == R.id.btn_close) {
            // Closing the overlay falls back to face 0 and applies the default strength if nothing
            // has been applied yet.
            faceMaskLayout.setVisibility(View.GONE);
            chooseFaceButton.setVisibility(View.VISIBLE);
            FaceInfoManager.getInstance().setFaceIndex(0);
            if (!hasAutoDetected) {
                switchToAuto();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_darkcircle__activity_removeblackeye);
        WindowHelper.adjustDecorView(getWindow().getDecorView());

        afterCreate();
        onOpenMaterialCenter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's bitmap, clears the shared thumbnail so a later screen does not reuse
        // it, and recycles currentBitmap. It also destroys the procedure and resets the bitmap
        // cache and the face index.
        blackEyeView.setBitmap(null, false);
        blackEyeView = null;
        ImageProcessCache.thumbnail = null;

        ImageRecycler.recycle(currentBitmap);
        if (procedure != null) {
            procedure.destroy(isFinishing());
        }
        BitmapCache.getInstance().clear();
        FaceInfoManager.getInstance().setFaceIndex(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while the face overlay is showing; the user must pick a face or
            // close the overlay first.
            if (faceMaskLayout.getVisibility() != View.VISIBLE) {
                //统计
                EventLogger.onEvent(AnalyticsConfig.EVENT_REMOVE_BLACK_EYE_CANCEL);
                cancelAndExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isExiting = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (procedure != null) {
            procedure.saveInstanceState(outState);
        }
    }

    /**
     * A static nested class, so it reaches the activity through the argument of onMessage rather
     * than through an implicit outer reference.
     */
    private static final class UiHandler extends ActivityHandler<RemoveBlackEyesActivity> {
        public UiHandler(RemoveBlackEyesActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(RemoveBlackEyesActivity activity, Message message) {
            switch (message.what) {
                case UPDATE:
                    activity.blackEyeView.setBitmap(activity.currentBitmap, true);
                    activity.blackEyeView.invalidate();
                    break;
                case UNDO:
                    activity.blackEyeView.setBitmap(activity.currentBitmap, false);
                    activity.blackEyeView.invalidate();
                    activity.updateUndoState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One instance is reconfigured for every face, and configure returns itself so it can be
     * passed inline. onPipelineReady reads whatever the latest configure call set.
     */
    private final AutoRemoveProcedure autoProcedure = new AutoRemoveProcedure();
    private class AutoRemoveProcedure implements ImageProcessProcedure.PipelineCallback {
        float strength = -1.f;
        int faceIndex = 0;

        AutoRemoveProcedure configure(float fstrength, int faceindex) {
            this.faceIndex = faceindex;
            this.strength = fstrength;

            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline != null) {
                // A strength of -1 means the instance was never configured, so nothing is applied.
                if (strength != -1.f) {
                    pipeline.pipeline_autoRemoveBlackEye(
                            BuiltinParamsCache.getParams("美容-祛黑眼圈").dictForKey("自动"), strength, faceIndex);
                }
            }
        }
    }

    private final ManualRemoveProcedure manualProcedure = new ManualRemoveProcedure();
    private class ManualRemoveProcedure implements ImageProcessProcedure.PipelineCallback {
        Bitmap maskBitmap = null;

        ManualRemoveProcedure configure(Bitmap mBitmap) {
            this.maskBitmap = mBitmap;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // A null or invalid mask leaves the pipeline unchanged.
            if (pipeline != null && BitmapUtil.isBitmapValid(maskBitmap)) {
                pipeline.pipeline_manualRemoveBlackEye(maskBitmap);
            }
        }
    }

    /**
     * Dragging shows the brush preview and resizes it continuously. A discrete position is divided
     * by 4, so positions 0–4 give brush sizes 0–1, with 2 giving 0.5.
     */
    private class ThumbValueListener implements ChooseThumbView.OnCheckedPositionListener {
        @Override
        public void onDragEnd() {
            blackEyeView.showBrushPreview = false;
            blackEyeView.invalidate();
        }

        @Override
        public void onValueChanged(float value) {
            Debug.log("beauty", "value = " + value);
            blackEyeView.showBrushPreview = true;
            setBrushSize(value);
        }

        @Override
        public void onPositionChecked(int positon) {
            Debug.log("beauty", "positon = " + positon);
            blackEyeView.showBrushPreview = true;
            setBrushSize((float) positon / 4);
        }
    }

    private class PreviewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing the contrast button shows the original image and releasing it restores the
            // result; nothing happens before the procedure exists.
            v.performClick();
            if (procedure == null) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOriginalPreview(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showOriginalPreview(false);
                return false;
            }
            return false;
        }
    }
}
