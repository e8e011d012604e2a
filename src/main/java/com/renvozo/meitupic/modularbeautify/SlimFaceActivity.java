/*
 * Runs the face-slimming editor screen. In the automatic mode, a seek-bar intensity is applied to
 * detected faces through the image pipeline. In the manual mode, a drag on SlimFaceView pushes a
 * liquify stroke from a start point to an end point. Both modes do their work off the UI path by
 * configuring one of two reusable PipelineCallback objects and handing it to the procedure, which
 * updates currentBitmap; each task then posts message 1 to SlimFaceHandler to reload the view and
 * refresh the undo buttons. onCreate must bind views before loading data and attaching listeners,
 * and it posts the initial mode switch as message 2. Per-face intensities are kept by face index
 * and replayed, so edits to several faces add up; processTask, saving and closing stop a second
 * task, save or exit from starting while one is pending.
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
import android.support.v4.app.FragmentTransaction;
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
import android.widget.Toast;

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
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapRecycleUtil;
import com.renvozo.util.BitmapValidator;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.WindowHelper;
import com.renvozo.view.ChooseThumbView;
import com.mt.mtxx.config.DisplayConfig;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 美容瘦脸Activity
 */
public class SlimFaceActivity extends MTImageProcessActivity
        implements View.OnClickListener,MaskFaceView.FaceSelectListener, SlimFaceView.SlimFaceListener {

    /**
     * Static, so one value is shared by every instance of this activity rather than held per
     * screen.
     */
    public static boolean sEnabled = true;
    /**
     * 捏液化笔刷尺寸
     */
    private static int penSize = 50;
    /** 自动模式吐司提示最小间隔，用于界面防止用户疯狂点击按钮，而导致的多次提示问题*/
    public long autoFailToastIntervalMs = 3500L;
    /** 是否正在显示原图*/
    private boolean originalLoaded = false;
    /** 记录上次提交人脸检测不准toast的时间，防止用户不停点击时机械重复的toast问题*/
    private long lastToastTime = 0l;
    /**
     * 提示信息控件
     */
    private PopupWindow tipPopup;
    /**
     * 提示信息
     */
    private TextView tipText;
    /**
     * 是否已经提示过
     */
    private boolean tipShown = false;
    /**
     * 是否初始化过人脸强度。
     */
    private boolean faceInitialized = false;
    /**
     * 处理任务
     */
    private BaseDialog processTask;
    /**
     * 算法参数对象
     */
    private MteDict dict;
    /** 是否使用了预置图*/
    private boolean usingPreloadedBitmap = false;
    /**
     * 多人脸相关
     */
    private RelativeLayout multiFaceLayout;
    /**
     * Shown only in auto mode when more than one face was found; manual mode and each new
     * detection hide it.
     */
    private ImageView chooseFaceButton;
    /**
     * Overlay on which the user picks a face; it receives face rectangles mapped into view
     * coordinates and reports the pick through onFaceSelected.
     */
    private MaskFaceView faceMaskView;
    /**
     * Face that the intensity bar currently drives; it is passed as faceIndex to the auto
     * callback.
     */
    private int selectedFaceIndex = 0;
    /**
     * Raw seek-bar progress per face index, not the 0..1 value; it is saved when another face is
     * picked and replayed by reapplyIntensities.
     */
    private HashMap<Integer, Integer> faceIntensities;
    private int faceCount = 0;
    /**
     * The first time auto mode is chosen, a full detection opens the face chooser; later choices
     * only reread the backup face count to show or hide the choose button.
     */
    private boolean firstAutoDetect = true;
    /** 消费掉触摸事件，不再向下传递*/
    private View.OnTouchListener consumeTouchListener = (view, event) -> true;

    /**
     * 自动瘦脸处理
     */
    private class AutoSlimProcedure implements ImageProcessProcedure.PipelineCallback {
        int faceIndex = 0;
        /**
         * -1 marks an unconfigured callback, and onPipelineReady then does nothing.
         */
        float intensity = -1;

        /**
         * Mutates and returns the one shared instance, so each configure must be consumed by the
         * pipeline before the next one; the auto paths call it strictly in sequence within one
         * task.
         */
        AutoSlimProcedure configure(float intensity, int faceIndex) {
            this.faceIndex = faceIndex;
            this.intensity = intensity;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // Skips silently when the parameter dictionary failed to load, so auto slimming then
            // leaves the image unchanged.
            if (pipeline != null && intensity!= -1 && dict != null) {
                pipeline.pipeline_autoSlimFace(dict.dictForKey("自动"),intensity, faceIndex);
            }
        }
    }

    /**
     * 手动瘦脸处理
     */
    private class ManualSlimProcedure implements ImageProcessProcedure.PipelineCallback {
        /**
         * Null points mark an unconfigured callback; size and strength are not checked.
         */
        PointF startPoint = null;
        PointF endPoint = null;
        float size = -1;
        float strength = -1;

        ManualSlimProcedure configure(PointF startPoint, PointF endPoint, float size, float strength) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.size = size;
            this.strength = strength;
            return this;
        }
        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline != null && startPoint != null && endPoint != null) {
                // Start and end are normalized image coordinates from onSlim; size is the brush
                // width already divided by the zoom.
                pipeline.pipeline_manualSlimFace(startPoint,endPoint,size,strength);
            }
        }
    }

    /**
     * Single reusable callbacks, reconfigured for each step instead of being allocated per stroke.
     */
    private AutoSlimProcedure autoProcedure = new AutoSlimProcedure();
    ManualSlimProcedure manualProcedure = new ManualSlimProcedure();

    /**
     * 在manual 模式下，通过手势确定捏脸的起点和结束点
     */
    SlimFaceView slimFaceView;
    /**
     * 标题控件
     */
    private TextView titleText;
    /**
     * 撤销按钮
     */
    private View undoButton;
    /**
     * 对比原图
     */
    private View contrastButton;

    /**
     * 记录原图总的处理过程，用以响应对比原图动作
     */
    private PipelineKey originalProcess;

    /**
     * 捏液化笔刷大小调节控件
     */
    private ChooseThumbView penSizeView;

    /**
     * 当前美容效果图
     */
    Bitmap currentBitmap;

    private FragmentTransaction fragmentTransaction = null;

    /**
     * 是否正在保存图片
     */
    private boolean saving = false;

    /**
     * 是否正在关闭Activity
     */
    private boolean closing = false;

    /**
     * 标示需要重置强度进度条的状态。
     * */
    boolean needsProgressReset = false;

    /**
     * 操作模式
     */
    OperateMode operateMode;

    /**
     * 操作模式选择按钮组
     */
    private RadioGroup modeGroup;

    /**
     * 强度设置滑动条
     */
    SeekBar intensitySeekBar;

    /** 强度进度值*/
    private int intensity = 0;

    /**
     * 手动模式操作视图
     */
    private ViewGroup manualLayout;

    /**
     * 自动模式操作视图
     */
    private ViewGroup autoLayout;

    /** 捏脸手势交互 listener*/
    private SlimFaceListener faceTouchListener;

    /**
     * 强度滑动条监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags show the value tip, so programmatic setProgress calls from
                    // undo, face switching or switchToAuto show no popup.
                    if (fromUser) {
                        PopupHelper.showTip(tipPopup, tipText, seekBar);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Processing starts only when the finger lifts, so one drag yields one
                    // background task instead of one per progress step.
                    applyIntensity(seekBar);
                    PopupHelper.dismissTip(tipPopup);
                }
            };

    private RadioGroup.OnCheckedChangeListener checkedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Returns when the looked-up button is not in the checked state, so the
                    // branches below run only for a button that is actually checked.
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                    if (checkedRadioButton != null && !checkedRadioButton.isChecked()) {
                        return;
                    }

                    // Auto mode; it is allowed only when FaceInfoManager reports at least one
                    // face.
                    if (checkedId == R.id.radio_one) {

                        if (hasDetectedFaces()) {
                            /** 第一次先自动检测一次人脸，以后用备份的 */
                            if (firstAutoDetect) {
                                autoDetectFaces();
                                firstAutoDetect = false;
                            } else {
                                // On later entries the face count is read from the backup data; if
                                // that is null, the method returns without switching the mode or
                                // the layouts.
                                FaceData faceData = FaceInfoManager.getInstance().getBackupFaceData();
                                if (faceData == null){
                                    chooseFaceButton.setVisibility(View.GONE);
                                    return;
                                }
                                faceCount = faceData.getFaceCount();
                                // The choose button is offered only when there is more than one
                                // face to choose from.
                                if (faceCount > 1) {
                                    chooseFaceButton.setVisibility(View.VISIBLE);
                                } else {
                                    chooseFaceButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Throttles the failure toast: with the 3500 ms interval, taps at 0 ms
                            // and 2000 ms show one toast, and a tap at 4000 ms shows another
                            // because 4000 - 0 > 3500.
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - lastToastTime > autoFailToastIntervalMs) {
                                ToastUtil.show(BaseApplication.getApplication(), getString(R.string.meitu_beauty__auto_fail));
                                lastToastTime = nowTime;
                            }
                            // Falls back to manual mode; checking radio_two re-enters this
                            // listener through its radio_two branch.
                            group.check(R.id.radio_two);
                            chooseFaceButton.setVisibility(View.GONE);
                            return;
                        }

                        operateMode = OperateMode.AUTO;
                        slimFaceView.setOperateEnable(false);
                        manualLayout.setVisibility(View.GONE);
                        autoLayout.setVisibility(View.VISIBLE);

                        // The first entry with the chooser closed applies the default intensity.
                        // While the chooser is open, the default waits for onFaceSelected or for
                        // the close button, which calls switchToAuto.
                        if (!faceInitialized && multiFaceLayout.getVisibility() == View.GONE) {
                            switchToAuto();
                        } else {
                            intensitySeekBar.setEnabled(true);
                            // A manual stroke sets this flag, so on return to auto the bar shows 0
                            // rather than the pre-stroke value; this setProgress starts no
                            // processing, because that only happens on touch release.
                            if (needsProgressReset) {
                                intensitySeekBar.setProgress(0);
                                needsProgressReset = false;
                            }
                        }
                    } else if (checkedId == R.id.radio_two) {
                        chooseFaceButton.setVisibility(View.GONE);
                        switchToManual();
                    }
                }
            };

    /**
     * Background work posts messages 0, 1 and 2 here, and onMessage applies them to the host
     * activity's views.
     */
    Handler handler = new SlimFaceHandler(this);

    /**
     * 返回当前笔刷尺寸。
     * */
    public static int afterCreate() {
        // Current brush size in pixels, as last computed by updatePenSize.
        return penSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any processing, because AutoSlimProcedure reads this dictionary and skips
        // its work when it is null.
        dict = BuiltinParamsCache.getParams("美容-瘦脸瘦身");

        setContentView(R.layout.meitu_slim__activity_slim_face);

        // The rest of onCreate depends on order: views are bound first, then data loaded, then
        // listeners attached, then the initial mode is posted.
        WindowHelper.setupDecorView(getWindow().getDecorView());

        /**
         * 初始化控件
         */
        onOpenMaterialCenter();

        /**
         * 初始化数据
         */
        onStickerSwitch();

        /**
         * 监听
         */
        setupListeners();

        //初始化操作模式
        initOperateMode();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's bitmap before dropping the reference, so the view does not keep
        // drawing a bitmap that is recycled just below.
        slimFaceView.setBitmap(null);
        slimFaceView = null;
        // The cached thumbnail may be the same object as currentBitmap; the static reference is
        // cleared before that bitmap is recycled.
        ImageProcessCache.thumbnail = null;
        BitmapRecycleUtil.recycle(currentBitmap);
        if (procedure != null) {
            // Passes whether the activity is really finishing, as opposed to being destroyed for
            // recreation.
            procedure.destroy(isFinishing());
        }

        // Clears shared singletons so the next editing session starts with an empty bitmap cache
        // and face index 0.
        BitmapCache.getInstance().clear();
        FaceInfoManager.getInstance().setFaceIndex(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed; while the face chooser overlay is visible it does nothing,
            // and the overlay can only be left through its close button or a face pick.
            if (multiFaceLayout.getVisibility() != View.VISIBLE) {
                cancelAndFinish();
                EventLogger.onEvent(AnalyticsConfig.SLIM_FACE_CANCEL);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (procedure != null) {
            // Lets the procedure store its state so a recreated activity can restore it.
            procedure.saveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the flag set by cancelAndFinish, so isBusy stops blocking the buttons once the
        // activity is back in the foreground.
        closing = false;
    }



    /**
     * 初始化控件
     */
    private void onOpenMaterialCenter() {
        // Binds view references. modeGroup is looked up only after the stub is inflated, and later
        // code null-checks it before use.
        titleText = (TextView) findViewById(R.id.txt_name);
        slimFaceView = (SlimFaceView) findViewById(R.id.imageview_shoulian);
        undoButton = findViewById(R.id.btn_undo);
        penSizeView = (ChooseThumbView) findViewById(R.id.sb_penSize);
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
        autoLayout = (ViewGroup) findViewById(R.id.layout_auto);
        contrastButton = findViewById(R.id.pic_contrast);
        titleText = (TextView) findViewById(R.id.txt_name);
        slimFaceView = (SlimFaceView) findViewById(R.id.imageview_shoulian);
        undoButton = findViewById(R.id.btn_undo);
        penSizeView = (ChooseThumbView) findViewById(R.id.sb_penSize);

        ViewStub layoutBottomOperationTwoTab =
                (ViewStub) findViewById(R.id.layout_bottom_operation_two_tab);
        layoutBottomOperationTwoTab.inflate();

        modeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
        autoLayout = (ViewGroup) findViewById(R.id.layout_auto);
        contrastButton = findViewById(R.id.pic_contrast);
        //多人脸
        faceMaskView = (MaskFaceView) findViewById(R.id.v3_beauty_makeup_face_mask_view);
        // Face picks on the overlay come back to this activity through onFaceSelected.
        faceMaskView.setSelectFaceListener(this);
        multiFaceLayout = (RelativeLayout) findViewById(R.id.v3_beauty_senior_mask_rl);
        chooseFaceButton = (ImageView) findViewById(R.id.btn_choose_face);
        chooseFaceButton.setOnClickListener(this);

        /** 关闭多人脸选择界面，其实是切换回自动操作界面。把关闭逻辑放切换(自动操作)页面就好*/
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void onStickerSwitch() {
        // Created here, before any face can be selected, because onFaceSelected and
        // reapplyIntensities read it.
        faceIntensities = new HashMap<>();

        //优先使用ImageProcessCache中缓存图
        if (BitmapValidator.isValid(ImageProcessCache.thumbnail)) {
            currentBitmap = ImageProcessCache.thumbnail;
            usingPreloadedBitmap = true;
        }
        if (BitmapUtil.isBitmapValid(currentBitmap)) {
            slimFaceView.loadBitmap(currentBitmap, true);
        }

        // With no procedure or nothing to undo, both undo and contrast start disabled.
        updateUndoButtons();

        titleText.setText(getResources().getString(R.string.meitu_slim__main_shoulian_rect));
        // Step 2 gives (15*2+20)*density = 50*density, which is 100 px at density 2.0; the bar is
        // moved to the same step.
        updatePenSize(2);
        penSizeView.setmPosition(2);


            /* Init PopupWindow. */
            if (tipPopup == null) {
                View view = View.inflate(this, R.layout.seekbar_tip_content, null);
                tipText = ((TextView) view.findViewById(R.id.pop_text));
                tipPopup = new PopupWindow(view, PopupHelper.popupWidth, PopupHelper.popupHeight);
            }
    }

    /**
     * 添加监听事件
     */
    private void setupListeners() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.pic_contrast).setOnTouchListener(new ContrastTouchListener());
        penSizeView.setOnCheckedPositionListener(new PenSizeChangeListener());

        // Wraps slimFaceView gestures; in auto mode a long press shows the original and the end of
        // the gesture restores the edited image.
        faceTouchListener = new SlimFaceListener(this, slimFaceView);
        faceTouchListener.setTouchCallback(new SlimFaceListener.SlimFaceTouchCallback() {
            @Override
            public void onLongPressed() {
                if (operateMode == OperateMode.AUTO) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(true);
                    }
                    previewOriginal(true);
                }
            }

            @Override
            public void onGestureEnd() {
                // Restores only when the original actually finished loading, because the Glide
                // load in previewOriginal completes asynchronously.
                if (operateMode == OperateMode.AUTO && originalLoaded) {
                    if (contrastButton != null) {
                        contrastButton.setPressed(false);
                    }
                    previewOriginal(false);
                }
            }
        });
        // The view gets both this touch listener and the slim callback below, which delivers
        // finished strokes to onSlim.
        slimFaceView.setOnTouchListener(faceTouchListener);

        slimFaceView.setOnSlimFaceListener(this);
        if (modeGroup != null) {
            modeGroup.setOnCheckedChangeListener(checkedChangeListener);
        }
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Both panels swallow touches so they do not fall through to the image view beneath.
        autoLayout.setOnTouchListener(consumeTouchListener);
        manualLayout.setOnTouchListener(consumeTouchListener);
    }

    private void undoLastProcess() {

        // undo returns true only when a step was removed; otherwise nothing on screen changes.
        if (procedure != null && procedure.undo()) {

            //这里重新取一下处理过的图片
            NativeBitmap pd = procedure.mProcessPipeline.processed();
            procedure.mProcessPipeline.setPiplineTag();
            if (BitmapUtils.isValid(pd)) {
                // Prefers the cached bitmap keyed by the processed image's hash and falls back to
                // converting the native image.
                currentBitmap = BitmapCache.getInstance().takeBitmap(pd.hashCode());
                if (!BitmapValidator.isValid(currentBitmap)) {
                    currentBitmap = pd.getImage();
                }
                // Resets the bar without starting processing, because processing only runs on
                // touch release.
                intensitySeekBar.setProgress(0);
                Message msg = Message.obtain();
                msg.what = 1;
                // Message 1 reloads the view and refreshes the undo buttons from the UI handler.
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 显示帮助页面
     */
    private void showHelp() {
        HelpLauncher.openHelp(this, 1602);
    }

    /**
     * 更新撤销按钮状态
     */
    private void updateUndoButtons() {
        // Both buttons are enabled while a step can be undone. Otherwise contrast stays on only
        // when a procedure exists and canUndoToOriginal returns false, and with no procedure both
        // are disabled.
        if (procedure != null && procedure.canUndo()) {
            //原图按钮和撤销按钮都可用
            contrastButton.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastButton.setEnabled(procedure != null && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);

        /** 未使用预置图时，以处理后的图作为当前图。*/
        if (!usingPreloadedBitmap && procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
            currentBitmap = procedure.getProcessedImage().getImage();
            slimFaceView.loadBitmap(currentBitmap, true);
            // Posted so the view has been laid out; onSizeChanged is replayed with the current
            // size and an old size of 0,0 so the view fits the newly loaded bitmap.
            slimFaceView.post(() -> {
                slimFaceView.onSizeChanged(slimFaceView.getWidth(), slimFaceView.getHeight(), 0, 0);
                slimFaceView.invalidate();
            });
        }
        procedure.mProcessPipeline.setPiplineTag();
    }

    /**
     * 是否正在执行操作。
     *
     * @return true:正在执行操作。不能点击其他按钮
     */
    private boolean isBusy() {
        // processTask is non-null from the moment a dialog task is created until its finally block
        // clears it.
        return isFinishing() || processTask != null || saving || closing;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        ImageProcessProcedure procedure = new ImageProcessProcedure("美容-瘦脸瘦身", AppConstants.PROCESS_CONFIG, 135, 5, true);

        // Each procedure gets a distinct key for its original state thanks to the random UUID;
        // previewOriginal loads that key through Glide.
        originalProcess = new PipelineKey(procedure.mProcessPipeline, ImageState.ORIGINAL, UUID.randomUUID().toString());
        return procedure;
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            saveAndFinish();
        } else if (id == R.id.btn_cancel) {
            cancelAndFinish();
            //正常统计
            EventLogger.onEvent(AnalyticsConfig.SLIM_FACE_CANCEL);
        } else if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_undo) {
            undoLastProcess();
        } else if (id == R.id.btn_choose_face) {
            EventLogger.logEvent(AnalyticsConfig.MULTI_FACE_CHOOSE, "分类", "瘦脸瘦身");
            autoDetectFaces();
        } else if (v.getId() == R.id.btn_close) {//多人脸关闭
            // Closing the overlay resets the shared face index to 0, and if no face was ever
            // initialized it applies the default auto intensity.
            multiFaceLayout.setVisibility(View.GONE);
            chooseFaceButton.setVisibility(View.VISIBLE);
            /** 重置人脸索引 */
            FaceInfoManager.getInstance().setFaceIndex(0);
            if (!faceInitialized) {
                switchToAuto();
            }
        }
    }

    @Override
    public void onSlim(float startX, float startY, float endX, float endY, float zoomScale) {
        // Coordinates are normalized to 0..1; a start point outside that range drops the stroke,
        // while the end point is passed through unchecked.
        boolean invalidStart = startX < 0 || startY < 0 || startX > 1 || startY > 1;
        if (invalidStart) {
            return;
        }
        float scaledPenSize = SlimFaceActivity.penSize;
        // Converts the on-screen brush into image scale: a 100 px brush at zoomScale 2.0 becomes
        // 50.
        float realWidth = scaledPenSize / zoomScale;
        // A stroke made while busy is discarded instead of queued.
        if (!isBusy()) {
            showProgress(true);
            // Software rendering is used while the stroke is processed; message 1 switches the
            // view back to hardware.
            slimFaceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Packs start, end, width and a fixed strength of 10 in the order applyManualSlim
            // unpacks them.
            TaskExecutor.getInstance().execute(() -> applyManualSlim(new float[]{startX, startY, endX, endY, realWidth, 10}));
        }
    }

    /**
     * 在后台执行手动捏脸。
     *
     * @param points 起点x、起点y、终点x、终点y、笔刷宽度、强度
     */
    void applyManualSlim(float[] points) {
        try {
            // appendProcess returns true only when the stroke was added; only then is the working
            // image replaced.
            if (procedure != null && procedure.appendProcess(manualProcedure.configure(new PointF(points[0], points[1]),
                    new PointF(points[2], points[3]), points[4], points[5]))) {
                currentBitmap = procedure.mProcessPipeline.processed().getImage();
                procedure.mProcessPipeline.setPiplineTag();
            }
            if (operateMode == OperateMode.MANUAL) {
                // Tells the auto listener to zero the bar on the next switch, since this stroke
                // changed the image under it.
                needsProgressReset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the view is always reloaded, its hardware layer
            // restored and the progress indicator hidden.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            runOnUiThreadSafely(() -> showProgress(false));
        }
    }

    /**
     * 对比按钮触摸监听
     */
    private class ContrastTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (procedure != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Press shows the original and release restores the working image, but only
                    // once a procedure exists.
                    previewOriginal(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    previewOriginal(false);
                }
            }
            // Returns false, so the event also reaches the button's own touch handling.
            return false;
        }
    }

    /**
     * 笔刷大小变化监听
     */
    private class PenSizeChangeListener implements ChooseThumbView.OnCheckedPositionListener {
        @Override
        public void onDragEnd() {
            // Hides the brush-centre preview that dragging turned on.
            slimFaceView.mShowCenter = false;
            slimFaceView.invalidate();
        }

        @Override
        public void onValueChanged(float scale) {
            slimFaceView.mShowCenter = true;
            // Maps the continuous drag value onto brush steps: 0.5 gives step 2.0, which is
            // 50*density px.
            float f = scale * 4;
            updatePenSize(f);
        }

        @Override
        public void onPositionChecked(int position) {
            slimFaceView.mShowCenter = true;
            updatePenSize(position);
        }

    }

    /**
     * 应用强度。
     *
     * @param seekBar 强度滑动条
     */
    private void applyIntensity(SeekBar seekBar) {
        // 自动界面未检测到人脸，则忽略
        if (!hasDetectedFaces()) {
            // Without a detected face, the value is neither stored nor applied.
            return;
        }
        // 记录强度
        intensity = seekBar.getProgress();
        // Converts progress to 0..1 rounded half-up to one decimal: progress 47 of max 100 gives
        // 0.47, which becomes 0.5.
        startIntensityTask(new BigDecimal((float)intensity/seekBar.getMax()).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
    }

    /**
     * 启动处理强度的后台任务。
     *
     * @param intensity 强度，范围：[0.f, 1.f]
     */
    private void startIntensityTask(final float intensity) {
        // A request made while busy is dropped, and the bar keeps the user's value without
        // applying it.
        if (isBusy()){
            return;
        }
        // Assigned before show2 so isBusy reports busy for as long as the task exists.
        processTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        // 重新应用其他人脸的强度
                        reapplyIntensities();
                        // 应用强度配置到处理管道
                        if (procedure.appendProcessOnIntermediate(autoProcedure.configure(intensity, selectedFaceIndex),true)){
                            currentBitmap = procedure.mProcessPipeline.processed().getImage();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // 更新界面
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // Clearing processTask in finally lets isBusy return false even if processing
                    // threw.
                    processTask.dismiss();
                    processTask = null;
                }
            }
        };
        processTask.show2();
    }

    /**
     * 重新应用其他人脸的强度。
     */
    private void reapplyIntensities() {
        if (procedure != null) {
            // Clears the intermediate result, so replaying starts from the same base instead of
            // stacking on earlier replays.
            procedure.resetProcessOnTemp();
            for (Map.Entry<Integer, Integer> entry : faceIntensities.entrySet()) {
                if (entry.getKey() != selectedFaceIndex) {  //除当前选中的脸外，逐个添加其他脸的强度
                    // Same conversion as applyIntensity: a stored 30 with max 100 becomes 0.3.
                    float realIntensity = (float) entry.getValue() / intensitySeekBar.getMax();
                    BigDecimal bigDecimal = new BigDecimal(realIntensity);
                    float delt = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    procedure.appendProcessOnIntermediate(autoProcedure.configure(delt, entry.getKey()),true);
                }
            }
        }
    }

    @Override
    public void onFaceSelected(int which, MaskFaceView.FaceType type) {
        // The first pick selects that face and sets intensity 50, so the stores below record 50
        // for it and read 50 back onto the bar.
        if (!faceInitialized) {     //第一次进入时
            selectedFaceIndex = which;
            faceInitialized = true;
            intensity = 50;
        }
        FaceInfoManager.getInstance().setFaceIndex(which);
        // A face never adjusted starts at 0; for example, switching from face 1 at 70 to a new
        // face 2 stores 70 for face 1 and shows 0.
        if (faceIntensities.get(which) == null) {
            faceIntensities.put(which, 0);
        }

        /**记录上一次选择人脸处理强度*/
        faceIntensities.put(selectedFaceIndex, intensity);

        /**获取当前选择人脸处理强度*/
        intensity = faceIntensities.get(which);
        intensitySeekBar.setProgress(intensity);

        multiFaceLayout.setVisibility(View.GONE);
        slimFaceView.setIsMultiFace(true);
        slimFaceView.setmIsFirstEnter(false);

        showFaceRegion(which);
        chooseFaceButton.setVisibility(View.VISIBLE);
        selectedFaceIndex = which;
        // Applies the newly selected face's value, which also replays every other stored face.
        applyIntensity(intensitySeekBar);

    }

    private void previewOriginal(boolean revertToOriginal) {
        // Loads the original-state key through Glide without disk caching; the view switches only
        // when the load returns.
        if (revertToOriginal && originalProcess != null) {
            com.bumptech.glide.Glide.with(this)
                    .load(originalProcess)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // Only bitmap drawables are shown, and originalLoaded becomes true
                            // only at this point.
                            if (resource != null && resource instanceof BitmapDrawable) {
                                slimFaceView.loadBitmap(((BitmapDrawable) resource).getBitmap(), false);
                                slimFaceView.invalidate();
                                originalLoaded = true;
                            }
                        }
                    });
        }
        else {
            // Restores the working image, if one is valid, and marks the original as no longer
            // shown.
            if (BitmapUtil.isBitmapValid(currentBitmap)) {
                slimFaceView.loadBitmap(currentBitmap, false);
                slimFaceView.invalidate();
                originalLoaded = false;
            }

        }
    }
    /**
     * 自动检测人脸，只有检测到人脸才会继续。否则，什么都不做。
     */
    private void autoDetectFaces() {
        // Hidden first, so it stays hidden when no backup face data exists.
        chooseFaceButton.setVisibility(View.GONE);
        FaceData faceData = FaceInfoManager.getInstance().getBackupFaceData();
        if (faceData == null) {
            return;
        }

        Bitmap bitmap = currentBitmap;
        // Without a valid image, no overlay is built; only the choose button and a reset bar are
        // shown for several faces.
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            if (faceData.getFaceCount() > 1) {
                chooseFaceButton.setVisibility(View.VISIBLE);
                handler.post(() -> intensitySeekBar.setProgress(0));
            }
            return;
        }

        int width = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getWidth() : 1;
        int height = BitmapUtil.isBitmapValid(bitmap) ? bitmap.getHeight() : 1;

        faceCount = faceData.getFaceCount();
        // Scales the face data to the working bitmap's size and caches landmarks before any face
        // rectangle is read.
        FaceInfoManager.getInstance().setFaceDataWithSize(faceData, width, height);
        FaceInfoManager.getInstance().cacheAllLandmarks();

        // Only multiple faces open the chooser; with one face the overlay stays hidden.
        if (faceCount > 1) {
            slimFaceView.setIsMultiFace(true);
            slimFaceView.setmIsFirstEnter(false);
            // The display is reset before rectangles are mapped, so the overlay positions match
            // the view state shown while choosing.
            slimFaceView.resetDisplay(false, true, 0);
            slimFaceView.invalidate();
            SparseArray<RectF> maskBitmaps = new SparseArray<RectF>();

            // 生成人脸 image
            for (int i = 0; i < faceCount; i++) {
                RectF rect = FaceInfoManager.getInstance().getFaceRect(i);
                if (rect != null) {
                    maskBitmaps.put(i, slimFaceView.mapRectToView(rect));
                }
            }
            faceMaskView.setFaceMap(maskBitmaps);
            multiFaceLayout.setVisibility(View.VISIBLE);
            faceMaskView.invalidate();
        }
    }

    /**
     * 显示人脸区域。
     *
     * @param which 人脸所在索引
     */
    private void showFaceRegion(int which) {
        // Zooms the view onto the chosen face's rectangle.
        slimFaceView.zoomToFace(FaceInfoManager.getInstance().getFaceRect(which));
        slimFaceView.invalidate();
    }

    /**
     * 更新笔刷大小
     *
     * @param f 笔刷档位
     */
    private void updatePenSize(float f) {
        // Brush pixels = (15*step+20)*density, truncated: step 0 gives 20*density and step 4 gives
        // 80*density; at density 3, step 2 gives 150.
        SlimFaceActivity.penSize = (int) ((15 * f + 20) * DisplayConfig.density);
        Debug.d("gwtest","f:"+f+",Pen_Size:"+penSize);
        slimFaceView.invalidate();
    }

    /**
     * 切换到手动模式。
     */
    private void switchToManual() {
        // The hint toast appears only once per activity instance.
        if (!tipShown) {
            toastOnUIThread(getString(R.string.meitu_slim__can_be_slim_face), Toast.LENGTH_SHORT);
            tipShown = true;
        }
        operateMode = OperateMode.MANUAL;
        // Enables stroke gestures on the view, which auto mode disables.
        slimFaceView.setOperateEnable(true);
        autoLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 切换到自动模式。
     */
    private void switchToAuto() {
        // The default of 50 is set before the mode is checked and is then applied through the
        // normal intensity path.
        intensitySeekBar.setProgress(50);
        modeGroup.check(hasDetectedFaces() ? R.id.radio_one : R.id.radio_two);
        applyIntensity(intensitySeekBar);
        // Marked after applying, so later auto entries only re-enable the bar instead of
        // reapplying the default.
        faceInitialized = true;
        needsProgressReset = false;
    }

    /**
     * 是否已检测到人脸。
     *
     * @return true:人脸已检测到。false未检测到
     */
    private boolean hasDetectedFaces() {
        // True when at least one face is known; it gates auto mode and every intensity
        // application.
        return FaceInfoManager.getInstance().getFaceCount() >= 1;
    }

    private void initOperateMode() {
        if (modeGroup != null) {
            // Posted rather than run directly, so the initial check of radio_two happens after
            // onCreate returns; without a radio group, manual mode is entered at once.
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        } else {
            switchToManual();
        }
    }

    /**
     * 保存并离开该Activity
     */
    private void saveAndFinish() {
        if (isBusy()) {
            return;
        }

        // Reports the confirm event before the save task starts.
        ModuleLauncher.reportAppsFlyerEvent(this,"mr_slimmingyes");
        processTask = new BaseDialog(this,  false) {
            @Override
            public void execute2() {
                if (!saving) {
                    try {
                        // A result is built only when there is a valid change from the original;
                        // otherwise the activity finishes without building one.
                        if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                            saving = true;
                            buildResultIntent();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    } finally {

                        // Runs on success, failure or no change alike: the dialog is cleared, the
                        // confirm event is logged and the activity finishes.
                        processTask.dismiss();
                        processTask = null;

                        //正常统计
                        EventLogger.onEvent(AnalyticsConfig.SLIM_FACE_CONFIRM);
                        SlimFaceActivity.this.finish();
                        saving = false;
                    }
                }
            }
        };
        processTask.show2();
    }

    /**
     * 取消并离开该Activity
     */
    private void cancelAndFinish() {
        if (isBusy() || closing) {
            return;
        }
        // Set before finish so repeated back or cancel taps are ignored through isBusy.
        closing = true;

        finish();
    }

    /**
     * Static nested class; the activity is passed in as host for each message rather than
     * captured.
     */
    private static final class SlimFaceHandler extends ActivityHandler<SlimFaceActivity> {

        public SlimFaceHandler(SlimFaceActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(SlimFaceActivity host, Message msg) {
            switch (msg.what) {
                // Message 0 loads with the second argument true, like the initial loads, and hides
                // the stroke start and end markers.
                case 0:
                    host.slimFaceView.loadBitmap(host.currentBitmap, true);
                    host.slimFaceView.setStartVisible(false);
                    host.slimFaceView.setFinalVisible(false);

                    host.slimFaceView.invalidate();
                    break;
                // Message 1 follows every processing step: it reloads with the second argument
                // false, hides the markers, restores the hardware layer set in onSlim and
                // refreshes the undo buttons.
                case 1:
                    host.slimFaceView.loadBitmap(host.currentBitmap,false);
                    host.slimFaceView.setStartVisible(false);
                    host.slimFaceView.setFinalVisible(false);
                    host.slimFaceView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    host.slimFaceView.invalidate();
                    host.updateUndoButtons();
                    break;
                case 2:
                    // Checking radio_two fires the mode listener, which calls switchToManual.
                    host.modeGroup.check(R.id.radio_two);
                    break;
                default:
                    break;
            }
        }
    }
}
