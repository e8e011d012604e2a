/*
 * A skin-tone editing screen: two seek bars set a whitening strength and a skin-colour shift, each
 * change reruns the image procedure in a blocking dialog, and the result is posted back to the
 * preview through a weak handler. Pressing the compare button or long-pressing the image swaps in
 * the original via Glide until release. Confirm, cancel, back and a module redirect all funnel
 * through isBusy and isExiting so that finishing and saving happen at most once while work is
 * running.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.metadata.BuiltinParamsCache;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MixingUtil;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.dialog.listener.PopIconView;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog.DownloadProgressListener;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapChecker;
import com.renvozo.util.BitmapRecycler;
import com.renvozo.util.PopupHelper;
import com.renvozo.util.WindowUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class ActivitySkinColorAdjust extends MTImageProcessActivity implements DownloadProgressListener {
    private Bitmap resultBitmap;         //当前显示的处理结果图
    private ImageView imageView;
    View contrastView;
    private View okButton;
    private View cancelButton;
    private SeekBar fuseSeekBar;
    private SeekBar whiteSeekBar;
    /**
     * Doubles as the index into progressValues, so slot 0 holds the whitening bar and slot 1 the
     * fuse bar.
     */
    private int activeSeekBarIndex = 0;//当前活动的进度条，1代表fuseseekbar，0代表whiteseekbar

    boolean isPreviewShown = false;
    /**
     * Set before the async original-image load starts, so a Glide result that arrives after the
     * finger is lifted is ignored instead of overwriting the result image.
     */
    private boolean previewRequested = false;

    private PipelineKey imageStateHolder;
    /**
     * Both start at 50; runProcessTask divides by 100, so defaults give 0.5 whitening and 0.5 skin
     * colour, and the fuse bar is shown and logged as progress minus 50, centring it on 0.
     */
    private int[] progressValues = {50, 50};//两个进度条默认值都是50
    /**
     * True while the final result intent is being built; it makes isBusy true, which blocks
     * cancel, back and reprocessing during the save.
     */
    private boolean isAdjusting = false;
    private boolean isExiting = false;
    private PopupWindow seekBarPopup = null;
    private TextView popupText = null;
    private final Handler handler = new MessageHandler(this);
    private static boolean isFirstShow = false;
    private BaseDialog processTask;
    private MteDict dict;
    private PopIconView redirectHelper;
    private boolean hasInitialBitmap = false;

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            logSkinParams();
            afterCreate();
        }
    }

    private class ContrastTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (procedure != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPreview(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    showPreview(false);
                }
            }
            // Returning false lets the button's own touch handling still run, such as its pressed
            // state.
            return false;
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same guard as the back key, so tapping cancel and pressing back together finishes
            // only once.
            if (!isBusy() && !isExiting) {
                isExiting = true; // 保证finish只被执行一次
                EventLogger.onEvent(AnalyticsConfig.SKIN_COLOR_CANCEL);
                finish();
            }
        }
    }

    private void showPreview(boolean showProceededImage) {
        previewRequested = showProceededImage;
        if (showProceededImage && imageStateHolder != null) {   //点击查看原图
            // imageStateHolder is the ORIGINAL-state key built in createProcedure; with disk
            // caching off, each press reloads it from the pipeline.
            com.bumptech.glide.Glide.with(this).load(imageStateHolder)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource,
                                      com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                            if (resource != null && previewRequested) {
                                imageView.setImageDrawable(resource);
                                isPreviewShown = true;
                            }
                        }
                    });
        } else if (BitmapUtil.isBitmapValid(resultBitmap)) {//处理后的结果图
            imageView.setImageBitmap(resultBitmap);
            isPreviewShown = false;
        }
    }

    @Override
    public void onProgress(long modularId,long subModuleId) {
        // Skipped for exactly this pair; any other pair is written into the intent and the screen
        // finishes through the normal save path.
        if(modularId == 12 && subModuleId == 212){
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("modular_id", modularId);
        intent.putExtra("sub_modular_id", subModuleId);
        finishWithResult(intent);
    }

    public void finishWithResult(final Intent dataIntent) {
        // A second call while a save, exit or finish is in progress is dropped, so the result is
        // built at most once.
        if (isBusy()) {
            return;
        }

        processTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (!isAdjusting) {
                    try {
                        if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                            isAdjusting = true;
                            // Runs only when the procedure holds a valid edit from the original;
                            // otherwise the finally block still dismisses the dialog and finishes
                            // without building a result.
                            buildResultIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        processTask.dismiss();
                        processTask = null;
                        if (dataIntent != null) {
                            // afterCreate passes null, so the confirm button finishes without
                            // setting RESULT_OK here, while the redirect path sets RESULT_OK with
                            // the module ids.
                            setResult(RESULT_OK, dataIntent);
                        }
                        finish();
                        isAdjusting = false;
                    }
                }
            }
        };
        processTask.show2();
    }

    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);
        runProcessTask();
        onOpenMaterialCenter();

        // When no cached thumbnail was shown at start, the procedure's processed image becomes the
        // first displayed bitmap and the adjustment is run again on it.
        if (!hasInitialBitmap && procedure != null && BitmapUtils.isValid(procedure.getProcessedImage())) {
            resultBitmap = procedure.getProcessedImage().getImage();
            imageView.setImageBitmap(resultBitmap);
            imageView.invalidate();
            runProcessTask();
        }
    }

    @Override
    public boolean shouldInterrupt(long moduleId) {
        // Returns true only for module ids 11 and 12; every other id returns false.
        if(moduleId == 11 || moduleId == 12){
            return true;
        }
        return false;
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        ImageProcessProcedure processProcedure = new ImageProcessProcedure("美容-肤色美白",
                AppConstants.PROCEDURE_TYPE, 130, 0, true);
        // Face data is not refreshed automatically; onPipelineReady reads pipeline.getFaceData()
        // for the skin mask.
        processProcedure.setPipelineAutoUpdateFaceData(false);
        // 用于对比按钮加载原图
        imageStateHolder = new PipelineKey(processProcedure.mProcessPipeline, ImageState.ORIGINAL,
                UUID.randomUUID().toString(), DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
        return processProcedure;
    }

/******************所有底层图像处理模块功能相关********************/

    private class SkinColorProcessor implements ImageProcessProcedure.PipelineCallback {
        /**
         * -1 marks a value not yet set; onPipelineReady does nothing until setValues has filled
         * both.
         */
        float skinColorValue = -1;    //fuse 参数（肤色调节）
        float whiteningValue = -1;    //美白参数

        /**
         * Argument order is whitening first, then skin colour, matching progressValues[0] and
         * progressValues[1].
         */
        SkinColorProcessor setValues(float whiteningValue, float skinColorValue) {
            this.skinColorValue = skinColorValue;
            this.whiteningValue = whiteningValue;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // 美白和肤色调节后，使用MixingUtil按皮肤蒙版与原图混合
            if (null != pipeline && skinColorValue != -1 && whiteningValue != -1 && dict != null) {
                // A copy of the pre-effect image is kept so the mask mix can blend the whitened
                // result back over it outside skin areas; the copy is recycled after mixing even
                // if the mix throws.
                NativeBitmap original = pipeline.current().copy();
                pipeline.pipeline_skinWhitening(whiteningValue)
                        .pipeline_skinColorAdjust(skinColorValue);

                try {
                    MixingUtil.mixWithSkinMask(pipeline.current(), original, pipeline.getFaceData());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                original.recycle();
            }
        }
    }

    private static class MessageHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity alive.
         */
        private WeakReference<ActivitySkinColorAdjust> activityRef;
        public MessageHandler(ActivitySkinColorAdjust activity) {
            this.activityRef = new WeakReference<ActivitySkinColorAdjust>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActivitySkinColorAdjust activity = activityRef.get();
            if (activity == null ||
                    activity.isFinishing() ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
            switch (msg.what) {
                // Message 1 is sent by runProcessTask after a successful adjustment, moving the
                // view update onto this handler's thread.
                case 1:
                    if (activity.imageView != null&&BitmapUtil.isBitmapValid(activity.resultBitmap)) {
                        activity.imageView.setImageBitmap(activity.resultBitmap);
                        activity.imageView.invalidate();
                    }
                    Debug.a("fsl", "is change view");
                    if (isFirstShow) {
                        isFirstShow = false;
                    }
                    break;
            }
        }
    }

    /***************************所有与底层Activity生命周期相关的操作**********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化美容模块参数
        dict = BuiltinParamsCache.getParams("美容-磨皮美白");
        setContentView(R.layout.meitu_skin__activity_skin_color_adjust);
        WindowUtil.setupDecorView(getWindow().getDecorView());
        // Order matters: initImageAndSeekBars writes to imageView found here, and bindListeners
        // needs the buttons and seek bars found by both.
        initViews();
        isFirstShow = true;
        initImageAndSeekBars();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //减少activity中内存占用
        imageView.setImageBitmap(null);
        // resultBitmap may be this same cached thumbnail, so the shared reference is cleared
        // before the bitmap is recycled.
        ImageProcessCache.thumbnail = null;
        imageView = null;
        BitmapRecycler.recycle(resultBitmap);
    }

    /**
     * 设置按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so no menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {//将菜单无效化
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按键，执行取消功能
            if (!isBusy() && !isExiting) {
                isExiting = true; // 保证finish只被执行一次
                EventLogger.onEvent(AnalyticsConfig.SKIN_COLOR_CANCEL);
                finish(); // 直接退出本Activity
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears an exit flag left from an earlier cancel, so cancel, back and processing are not
        // stuck blocked when the screen is shown again.
        isExiting = false; // 如果之前被设置为true，则恢复为false
    }

    public void afterCreate() {
        finishWithResult(null);
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    /*******************************所有与界面变化相关的方法*****************************************/
    private void initViews() {
        ((TextView) findViewById(R.id.tv_tab)).setText(R.string.meitu_beauty__main_skin_color_adjust);

        View pic_contrast = findViewById(R.id.pic_contrast);
        pic_contrast.setOnTouchListener(new ContrastTouchListener());
        contrastView = pic_contrast;

        View imageview_pretty = findViewById(R.id.imageview_beautify);
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                showPreview(true);

                if (contrastView != null)
                    contrastView.setPressed(true);
            }
        });
        imageview_pretty.setOnTouchListener(SkinColorAdjustGestureTouchListener.create(this, gestureDetector));
        imageView = (ImageView) imageview_pretty;

        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    // 长按显示原图，抬起或取消时恢复结果图
    boolean onImageTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        // performClick keeps accessibility click handling working for a view that consumes its own
        // touches.
        v.performClick();
        gestureDetector.onTouchEvent(event);
        // The long-press preview is undone on UP or CANCEL, so a gesture the parent steals still
        // restores the result and unpresses the compare button.
        if ((event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && previewRequested) {
            showPreview(false);
            if (contrastView != null) {
                contrastView.setPressed(false);
            }
        }
        // Always true so the view keeps getting the full gesture stream the detector needs to see
        // a long press.
        return true;
    }

    private void initImageAndSeekBars() {
        if (BitmapChecker.isUsable(ImageProcessCache.thumbnail)) {
            resultBitmap = ImageProcessCache.thumbnail;
            // Marks that a first image is already shown, so setProcessedBitmap does not replace it
            // with the procedure's output.
            hasInitialBitmap = true;
        }

        if (BitmapUtil.isBitmapValid(resultBitmap)) {
            imageView.setImageBitmap(resultBitmap);
        }
        fuseSeekBar = (SeekBar) findViewById(R.id.seekbar_fuse);
        whiteSeekBar = (SeekBar) findViewById(R.id.seekbar_white);
        // The tip popup is built once and reused by every seek bar drag.
        if (seekBarPopup == null) {
            View popupView = View.inflate(this, R.layout.seekbar_tip_content, null);
            popupText = (TextView) popupView.findViewById(R.id.pop_text);
            seekBarPopup = new PopupWindow(popupView, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(new OkClickListener());
        cancelButton.setOnClickListener(new CancelClickListener());
        fuseSeekBar.setOnSeekBarChangeListener(seekBarListener);
        whiteSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags show the tip; programmatic progress changes are ignored.
            if (!isFinishing() && fromUser) {
                PopupHelper.showPopup(seekBarPopup, popupText, seekBar);

                whichSeekBar(seekBar);
                if (activeSeekBarIndex == 1) {
                    if (popupText != null)
                        popupText.setText((progress - 50) + "");
                } else {
                    if (popupText != null)
                        popupText.setText(progress + "");
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // activeSeekBarIndex is set from the released seek bar, so a tap without any user
            // progress change still writes to that bar's index.
            whichSeekBar(seekBar);
            progressValues[activeSeekBarIndex] = seekBar.getProgress();
            runProcessTask();
            seekBarPopup.dismiss();
        }
    };

    private void runProcessTask() {
        if (isBusy()) {
            return;
        }

        BaseDialog adjustProcessTask = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null) {
                        // E.g. whitening 70 and fuse 50 give setValues(0.7, 0.5); the display
                        // updates only when adjustProcess reports success.
                        if (procedure.adjustProcess(skinProcessor.setValues(
                                (float) progressValues[0] / 100, (float) progressValues[1] / 100))) {

                            // Stored before posting so the handler shows this new result.
                            resultBitmap = procedure.mProcessPipeline.processed().getImage();
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    Debug.b(e);
                }
            }
        };

        adjustProcessTask.show2();

    }


    private void whichSeekBar(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_fuse) {
            // Any bar other than the fuse bar, i.e. the whitening bar, maps to index 0.
            activeSeekBarIndex = 1;
        } else {
            activeSeekBarIndex = 0;
        }
    }

    private boolean isBusy() {
        return isFinishing() || isAdjusting || isExiting;
    }

    private SkinColorProcessor skinProcessor = new SkinColorProcessor();

    private void logSkinParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("美白滑竿值", String.valueOf(progressValues[0]));
        // The fuse value is logged centred on zero, matching the popup text; whitening is logged
        // raw.
        map.put("肤色滑竿值", String.valueOf(progressValues[1] - 50));
        EventLogger.logEventWithParams(AnalyticsConfig.SKIN_COLOR_CONFIRM, map);
    }

    public void onOpenMaterialCenter() {
        redirectHelper = new PopIconView(this, (ImageView) findViewById(R.id.iv_redirect_icon), 4);
        redirectHelper.showIcon(1);
        redirectHelper.setOnClickAction(new Runnable() {
            @Override
            public void run() {
                // The current processed image is saved only if it is still valid.
                NativeBitmap result = procedure.getProcessedImage();
                if (BitmapUtils.isValid(result)) {
                    BitmapUtils.saveBitmap(result, ModuleLauncher.getSavePath(1), true);
                }
            }
        });

    }
}
