/*
 * Runs the wrinkle-removal screen. The user paints over skin in RemoveWrinkleView, and each
 * painted mask is handed to the inherited procedure as one pipeline step. The resulting image
 * becomes workBitmap, which the view redraws when resultHandler delivers a message. workBitmap is
 * the state shared by the contrast button, undo and the mask step: each one reassigns it and then
 * posts a message so the view picks it up. A progress dialog and the processing and exiting flags
 * keep a second save, mask step or cancel from starting while one is in flight. When a face is
 * found, a synthetic two-finger spread zooms toward it, and view zooming stays off until a delayed
 * message turns it back on.
 */
package com.renvozo.meitupic.modularbeautify;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.gesture.PointerSimulator;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapChecker;
import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.view.ChooseThumbView;
import com.renvozo.view.RemoveWrinkleView;

/**
 * Registers itself in bindListeners as the click listener for the ok, cancel, undo and help
 * buttons and as the painting view's listener.
 */
public class RemoveWrinkleActivity extends MTImageProcessActivity implements View.OnClickListener, RemoveWrinkleView.OnRemoveBlackEyesListener {

    private TextView titleText;
    private RemoveWrinkleView removeWrinkleView; // 除皱View

    private ChooseThumbView penSizeThumb;      // 拖动条
    private View undoButton;
    private ViewGroup manualLayout;            // 涂抹操作栏
    // 按住显示原图
    private View contrastView;

    /**
     * Image currently shown in removeWrinkleView; it is reassigned from the cached thumbnail and
     * from processed, original or cached pipeline bitmaps, and it is recycled in onDestroy.
     */
    private Bitmap workBitmap;

    /**
     * Non-null from the moment a save or mask dialog is created until its work finishes; isBusy
     * treats a live dialog as busy, so a second tap cannot start overlapping work.
     */
    private BaseDialog progressDialog2;
    private boolean processing = false;
    private boolean exiting = false;
    private boolean hintShown = false;
    /**
     * Set when a cached thumbnail supplied the first image, so setProcessedBitmap does not replace
     * it with the procedure's image.
     */
    private boolean hasPresetBitmap = false;

    /**
     * Switches view zooming off and on around the simulated face zoom.
     */
    private ZoomToggleHandler zoomHandler = new ZoomToggleHandler(this);

    // 屏蔽操作栏区域的触摸
    private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming every touch keeps taps on the toolbar from falling through to the painting
            // view behind it.
            return true;
        }
    };

    private void showHelp() {
        HelpLauncher.openHelp(this, 1608);
    }

    /**
     * The save, mask and cancel paths return early while this is true.
     */
    private boolean isBusy() {
        return isFinishing() || progressDialog2 != null || processing || exiting;
    }

    /**
     * 设置笔刷大小，brushSize在0-1之间
     */
    private void applyBrushSize(float brushSize) {
        // Maps the 0–1 value linearly to 10–26, then scales by screen density: 0.5 gives (8+10) =
        // 18 times screenScale, and 1.0 gives 26 times it.
        float ratio = DisplayConfig.screenScale;
        removeWrinkleView.brushSize = (int) ((brushSize * 16 + 10) * ratio);
        removeWrinkleView.invalidate();
    }

    private void onOpenMaterialCenter() {
        // Must run before the other setup steps, because they use these view fields. The slider
        // starts at the middle of its five positions.
        titleText = (TextView) findViewById(R.id.txt_name);
        removeWrinkleView = (RemoveWrinkleView) findViewById(R.id.imageview_remove_wrinkle);
        penSizeThumb = (ChooseThumbView) findViewById(R.id.sb_penSize);
        penSizeThumb.setmPosition(2);  // 0, 1,2,3,4
        undoButton = findViewById(R.id.btn_undo);
        manualLayout = (ViewGroup) findViewById(R.id.layout_manual);
        contrastView = findViewById(R.id.pic_contrast);

        // The hint toast appears at most once per activity instance.
        if (!hintShown) {
            String tipTitle = getString(R.string.meitu_firm__can_be_remove_wrinkle);
            toastOnUIThread(tipTitle, 0);

            hintShown = true;
        }

        ((TextView) findViewById(R.id.tv_tab)).setText(getString(R.string.meitu_beauty__main_remove_wrinkle));
    }

    private void onStickerSwitch() {
        // A cached thumbnail, when present, takes priority and is marked so the later processed
        // image does not overwrite it.
        if (ImageProcessCache.thumbnail != null) {
            workBitmap = ImageProcessCache.thumbnail;
            hasPresetBitmap = true;
        }
        // 设置要涂抹的图片
        if (BitmapUtil.isBitmapValid(workBitmap)) {
            removeWrinkleView.setBitmap(workBitmap);
        }

        titleText.setText(getResources().getString(R.string.meitu_firm__remove_wrinkle_pen));
        // 0.5 equals slider position 2 divided by 4, which keeps the brush size and the thumb in
        // step.
        applyBrushSize(0.5f); // 设置初始值
        updateUndoButtons();
    }

    /**
     * Builds a synthetic two-finger spread centred on the first detected face so the view zooms in
     * until the face fills about 80% of the screen. All positions are kept as 0–1 screen fractions
     * and turned into pixels only when the touch points are built.
     */
    private void simulateFaceTouch() {
        // 模拟双指手势放大人脸
        int phoneWidth = DensityUtils.getScreenWidth();
        int phoneHeight = DensityUtils.getScreenHeight();
        try {
            // 窗口中心点,归一化
            int[] loc = new int[2];
            removeWrinkleView.getLocationOnScreen(loc);
            // View centre as a screen fraction; x is fixed at half the width.
            PointF center = new PointF(0.5f, (float) (loc[1] + removeWrinkleView.getHeight() / 2) / phoneHeight);

            // 脸部矩形
            Rect faceRect = procedure.mProcessPipeline.getFaceData().getFaceRect(0);
            RectF faceRectF = new RectF(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
            // 归一化
            NativeBitmap curBitmap = procedure.mProcessPipeline.fetch(ImageState.ORIGINAL);
            // Face centre as a fraction of the original bitmap's size. The offset below is its
            // distance from the image centre: a face centred at (0.6, 0.4) gives (0.1, -0.1).
            PointF faceCenterPoint = new PointF(faceRectF.centerX() / curBitmap.getWidth(), faceRectF.centerY() / curBitmap.getHeight());

            PointF offset = new PointF(faceCenterPoint.x - 0.5f, faceCenterPoint.y - 0.5f);

            //*************原图缩放填充窗口
            int imgW = 0, imgH = 0;
            {
                // Fits the bitmap inside the screen while keeping its aspect ratio. A 1000x2000
                // bitmap on a 1080x1920 screen is relatively taller (2.0 > 1.78), so it gets
                // height 1920 and width 1000*1920/2000 = 960.
                int winW = phoneWidth;
                int winH = phoneHeight;
                int bmW = curBitmap.getWidth();
                int bmH = curBitmap.getHeight();

                // 按比例缩放到窗口内
                if ((float) bmH / (float) bmW > (float) winH / (float) winW) {
                    imgW = (int) ((bmW * winH) / (float) bmH);
                    imgH = winH;
                } else {
                    imgH = (int) ((bmH * winW) / (float) bmW);
                    imgW = winW;
                }
            }
            // Fraction of the screen the fitted image fills on each axis, for example 960/1080 ≈
            // 0.89 across; PointMapper combines it with the centre and offset to place the face on
            // screen.
            final float mddposx = imgW / (float) phoneWidth;
            final float mddposy = imgH / (float) phoneHeight;
            PointF mddcenter_disp = com.renvozo.library.uxkit.util.geometry.PointMapper.mapPoint(center, new PointF(mddposx, mddposy), offset);

            float faceWidth = faceRectF.width() / curBitmap.getWidth();
            float faceHeight = faceRectF.height() / curBitmap.getHeight();

            // Zoom needed for the face to reach 0.8 of the image on the axis that needs more: a
            // face 0.2 wide and 0.25 tall gives max(4, 3.2) = 4.
            float faceSize = 0.8f;
            float faceScale = Math.max(faceSize / faceWidth, faceSize / faceHeight);

            final float ddstart = 0.15f;
            final float ddlength = 1.414f * (ddstart + ddstart);
            // A face at 0.8 or more on both axes gives faceScale ≤ 1, and no gesture is sent.
            if (faceScale > 1) {
                // 放大
                float midradio = ((ddlength * faceScale - ddlength) / 2.828f);
                float halfoffset = -midradio - ddstart;

                float from_x1 = halfoffset;
                float from_y1 = halfoffset;
                float from_x2 = -halfoffset;
                float from_y2 = -halfoffset;

                // 左下角和右上角
                android.graphics.Point p1 = new android.graphics.Point((int) ((mddcenter_disp.x - ddstart) * phoneWidth), (int) ((mddcenter_disp.y + ddstart) * phoneHeight));
                android.graphics.Point p2 = new android.graphics.Point((int) ((mddcenter_disp.x + ddstart) * phoneWidth), (int) ((mddcenter_disp.y - ddstart) * phoneHeight));
                // p3 and p4 are the end points for p1 and p2, further out on the same lower-left
                // and upper-right diagonal, which makes the gesture a spread.
                android.graphics.Point p3 = new android.graphics.Point((int) ((mddcenter_disp.x + from_x1) * phoneWidth), (int) ((mddcenter_disp.y + from_y2) * phoneHeight));
                android.graphics.Point p4 = new android.graphics.Point((int) ((mddcenter_disp.x + from_x2) * phoneWidth), (int) ((mddcenter_disp.y + from_y1) * phoneHeight));

                PointerSimulator.sendTwoPointerGesture(new Instrumentation(), SystemClock.uptimeMillis(), true, p1, p2, p3, p4, 300, 20);

            }
        } catch (Throwable e) {
            Debug.b("RemoveWrinkleActivity", e);
        } finally {
            // Runs even when face data is missing or the gesture throws, so zoom is always
            // re-enabled 300 ms later after afterCreate disabled it.
            Message msg = zoomHandler.obtainMessage(MSG_ZOOM_ENABLE);
            zoomHandler.sendMessageDelayed(msg, 300);
        }
    }

    private void bindListeners() {
        // Wires the buttons to onClick, the view's mask callback to this activity, the contrast
        // button to a show-original-while-held touch listener, and the slider to brush sizing.
        undoButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        removeWrinkleView.setOnRemoveBlackEyesListener(this);
        findViewById(R.id.pic_contrast).setOnTouchListener(new ContrastTouchListener());
        penSizeThumb.setOnCheckedPositionListener(new PenSizeListener());

        manualLayout.setOnTouchListener(blockTouchListener);
    }

    private void sendInitMessage() {
        Message msg = resultHandler.obtainMessage(MSG_INIT);
        resultHandler.sendMessage(msg);
    }

    private void updateUndoButtons() {
        // Undo and contrast are enabled when a step can be undone. Otherwise undo is off, and
        // contrast stays enabled only if canUndoToOriginal is false. This runs again through
        // MSG_UNDO after a mask step or a successful undo.
        if (procedure != null && procedure.canUndo()) {
            contrastView.setEnabled(true);
            undoButton.setEnabled(true);
        } else {
            contrastView.setEnabled(procedure != null && !procedure.canUndoToOriginal());
            undoButton.setEnabled(false);
        }
    }

    private void onOkClicked() {
        if (isBusy())
            return;

        progressDialog2 = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                if (!processing) {
                    try {
                        // A result is built only when the procedure holds valid steps from the
                        // original. Otherwise the finally block still closes the dialog, logs the
                        // OK event and finishes the activity without building a result.
                        if (procedure != null && procedure.hasValidProcessFromOriginal()) {
                            processing = true;

                            // 完成结果
                            buildResultIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing progressDialog2 releases isBusy; this also happens when
                        // building the result throws.
                        progressDialog2.dismiss();
                        progressDialog2 = null;
                        EventLogger.onEvent(AnalyticsConfig.REMOVE_WRINKLE_OK);
                        RemoveWrinkleActivity.this.finish();

                        processing = false;
                    }
                }
            }
        };
        progressDialog2.show2();
    }

    private void onCancelClicked() {
        // Setting exiting before finish makes a second back press or cancel tap a no-op until
        // onResume clears it.
        if (isBusy() || exiting)
            return;

        exiting = true;
        finish();
    }

    /**
     * Messages for zoomHandler: zoom goes off before the synthetic gesture and comes back on after
     * it.
     */
    private static final int MSG_ZOOM_DISABLE = 0x0A;
    private static final int MSG_ZOOM_ENABLE = 0x0B;

    private static class ZoomToggleHandler extends ActivityHandler<RemoveWrinkleActivity> {

        public ZoomToggleHandler(RemoveWrinkleActivity host) {
            super(host);
        }

        @Override
        protected void onMessage(RemoveWrinkleActivity host, android.os.Message msg) {
            switch (msg.what) {
                case MSG_ZOOM_DISABLE:
                    // The null checks cover messages that arrive after onDestroy has cleared
                    // removeWrinkleView.
                    if (host.removeWrinkleView != null)
                        host.removeWrinkleView.setZoomEnable(false);
                    break;

                case MSG_ZOOM_ENABLE:
                    if (host.removeWrinkleView != null)
                        host.removeWrinkleView.setZoomEnable(true);
                    break;
            }
        }
    }

    /**
     * Message codes for resultHandler. CONTRAST and UNDO both redraw workBitmap, and UNDO also
     * refreshes the buttons.
     */
    private static final int MSG_INIT = 0x02;
    private static final int MSG_CONTRAST = 0x00;
    private static final int MSG_UNDO = 0x01;

    private static class ResultHandler extends ActivityHandler<RemoveWrinkleActivity> {

        public ResultHandler(RemoveWrinkleActivity host) {
            super(host);
        }

        @Override
        protected void onMessage(RemoveWrinkleActivity host, android.os.Message msg) {
            switch (msg.what) {
                case MSG_CONTRAST: {
                    // The message carries no bitmap; the handler reads host.workBitmap when the
                    // message is delivered, so the bitmap assigned last is the one shown.
                    host.removeWrinkleView.setBitmap(host.workBitmap);
                    host.removeWrinkleView.invalidate();
                }
                break;

                case MSG_UNDO: {
                    host.removeWrinkleView.setBitmap(host.workBitmap);
                    host.removeWrinkleView.invalidate();
                    host.updateUndoButtons();
                }
                break;

                default:
                    break;
            }
        }
    }

    private Handler resultHandler = new ResultHandler(this);

    /**
     * Called with the processed image. It first starts the automatic face zoom, then loads the
     * procedure's processed image into the view unless a cached thumbnail is already shown.
     */
    @Override
    protected void setProcessedBitmap(Bitmap bitmap) {
        super.setProcessedBitmap(bitmap);

        afterCreate();

        if (!hasPresetBitmap && procedure != null) {
            if (BitmapUtils.isValid(procedure.getProcessedImage())) {
                workBitmap = procedure.getProcessedImage().getImage();
                removeWrinkleView.setBitmap(workBitmap);

                // 窗口大小变化后图片复位
                removeWrinkleView.post(new Runnable() {
                    public void run() {
                        // Posted to the view's queue, so the width and height are read on the UI
                        // thread after this call returns.
                        removeWrinkleView.onSizeChanged(removeWrinkleView.getWidth(), removeWrinkleView.getHeight(), 0, 0);
                        removeWrinkleView.invalidate();
                    }
                });
            }
        }
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("美容-祛皱", AppConstants.beautyModule, 135, 5, true);
    }

    /**
     * A single shared callback; setBitmap swaps in the mask right before appendProcess, so each
     * step uses the mask passed to that applyBrushMask call.
     */
    private WrinkleProcedure wrinkleProcedure = new WrinkleProcedure();

    /**
     * Pipeline step that runs wrinkle removal with the painted mask; it does nothing when the
     * pipeline is null or the mask is invalid.
     */
    private class WrinkleProcedure implements ImageProcessProcedure.PipelineCallback {
        Bitmap bitmap = null;

        /**
         * Returns this so the mask can be set inline inside the appendProcess call.
         */
        WrinkleProcedure setBitmap(Bitmap bmp) {
            this.bitmap = bmp;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline != null && BitmapUtil.isBitmapValid(bitmap)) {
                pipeline.pipeline_removeWrinkle(bitmap, 50);
            }
        }
    }

    /**
     * Runs one wrinkle-removal step with the painted mask behind a progress dialog, and is ignored
     * while busy. On success workBitmap becomes the pipeline's new processed image. The mask is
     * cleared unless an exception came first.
     */
    public void applyBrushMask(final Bitmap bitmap) {
        if (isBusy())
            return;

        progressDialog2 = new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    if (procedure != null && procedure.appendProcess(wrinkleProcedure.setBitmap(bitmap))) {
                        workBitmap = procedure.mProcessPipeline.processed().getImage();
                    }

                    removeWrinkleView.clearMask();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent even on failure, so the view and the undo buttons always show the
                    // current state.
                    Message msg = new Message();
                    msg.what = MSG_UNDO;
                    resultHandler.sendMessage(msg);
                    progressDialog2.dismiss();
                    progressDialog2 = null;
                }
            }
        };

        progressDialog2.show2();
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            onOkClicked();
        } else if (id == R.id.btn_cancel) {
            // The cancel event is logged here even when onCancelClicked returns early because of
            // isBusy.
            onCancelClicked();
            EventLogger.onEvent(AnalyticsConfig.REMOVE_WRINKLE_CANCEL);
        } else if (id == R.id.btn_undo) {
            undo();
        } else if (id == R.id.btn_help) {
            showHelp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meitu_firm__activity_remove_wrinkle);
        com.renvozo.util.DecorViewHelper.setup(getWindow().getDecorView());

        // Order matters: the views are looked up first, then the initial image and brush are set
        // using them, and the listeners are bound last.
        onOpenMaterialCenter();
        onStickerSwitch();

        bindListeners();
        sendInitMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulls removeWrinkleView so late zoom messages see null. It then clears the static
        // thumbnail, recycles workBitmap, destroys the procedure (passing whether the activity is
        // really finishing) and empties the bitmap cache.
        removeWrinkleView.setBitmap(null);
        removeWrinkleView = null;

        ImageProcessCache.thumbnail = null;

        // 回收bitmap内存
        com.renvozo.util.BitmapRecycler.recycle(workBitmap);

        if (procedure != null)
            procedure.destroy(isFinishing());

        BitmapCache.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts exactly like the cancel button and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelClicked();
            EventLogger.onEvent(AnalyticsConfig.REMOVE_WRINKLE_CANCEL);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Allows cancel again if the activity comes back to the foreground after an earlier
        // cancel.
        exiting = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (procedure != null)
            procedure.saveInstanceState(outState);
    }

    /////////////undo/////////////////////
    private void undo() {
        // Acts only on a successful undo. It prefers a cached bitmap keyed by the processed
        // image's hashCode, falls back to the image held by the pipeline, then redraws and
        // refreshes the buttons through MSG_UNDO.
        if (procedure != null && procedure.undo()) {
            NativeBitmap processedImage = procedure.mProcessPipeline.processed();
            if (BitmapUtils.isValid(processedImage)) {
                workBitmap = BitmapCache.getInstance().takeBitmap(processedImage.hashCode());
                if (!BitmapChecker.isUsable(workBitmap))
                    workBitmap = processedImage.getImage();

                Message msg = Message.obtain();
                msg.what = MSG_UNDO;
                resultHandler.sendMessage(msg);
            }
        }
    }


    /**
     * 滑动条调整
     */
    private class PenSizeListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onPositionChecked(int whitchOne) {
            // 调整涂抹笔刷大小
            removeWrinkleView.showBrushPreview = true;
            // Maps positions 0–4 to 0–1: position 3 gives 0.75, which is a brush of (12+10) = 22
            // times screenScale.
            applyBrushSize(whitchOne / 4.0f);
        }

        @Override
        public void onValueChanged(float value) {
            // 调整涂抹笔刷大小
            removeWrinkleView.showBrushPreview = true; // 开始滑动就显示预览圆圈
            // The value goes straight to applyBrushSize, so it is expected to lie between 0 and 1.
            applyBrushSize(value);
        }

        @Override
        public void onDragEnd() {
            // 停止滑动就不显示预览圆圈
            removeWrinkleView.showBrushPreview = false;
            removeWrinkleView.invalidate();
        }
    }

    /////////////Contrast/////////////////
    private class ContrastTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();

            if (procedure != null) {
                // Pressing shows the original image and lifting shows the processed one. Other
                // actions, such as MOVE, resend MSG_CONTRAST with workBitmap unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.fetch(ImageState.ORIGINAL);
                    if (BitmapUtils.isValid(bitmap))
                        workBitmap = bitmap.getImage();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.processed();
                    if (BitmapUtils.isValid(bitmap))
                        workBitmap = bitmap.getImage();
                }

                Message msg = new Message();
                msg.what = MSG_CONTRAST;
                resultHandler.sendMessage(msg);
            }
            // Returns false, so the touch is not consumed here.
            return false;
        }
    }

    public void afterCreate() {
        // 自动放大人脸
        if (hasFace()) {
            zoomHandler.obtainMessage(MSG_ZOOM_DISABLE).sendToTarget();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                        // An interrupted sleep is printed, and the gesture still runs.
                        e.printStackTrace();
                    }
                    simulateFaceTouch();
                }
            }).start();
        }
    }
}
