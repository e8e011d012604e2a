/*
 * Renders and drives a camera shutter button that takes a photo on a tap, records video on a long
 * press, or starts and stops video on successive taps when video click mode is on. Touch events on
 * the UI thread feed a single-thread scheduled executor that polls every 16 ms: one task detects
 * the 500 ms long press, one prepares and launches the enlarge animation, and one pulses the
 * recording circle. These tasks share volatile flags and the pressTime stamp with the UI thread,
 * and hand drawing and animation work back with post. The ring, fill and dot geometry is
 * precomputed in dp and interpolated by four animators, while a nested lottie button shows the
 * icon and the host listener receives capture, video, zoom and recorder callbacks.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.easing.quad.QuadInEvaluator;
import com.renvozo.library.uxkit.util.easing.quad.QuadOutEvaluator;
import com.renvozo.meitupic.camera.settings.CameraSettings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the recorder's RecordListener, forwarding start, progress, error and finish callbacks to
 * the CameraButtonListener and shrinking the button when recording fails.
 */
public class CameraActionButton extends RelativeLayout implements MTVideoRecorder.RecordListener {

    private final static String TAG = "CameraActionButton";

    public static final int COLOR_ORANGE = Color.parseColor("#FFFF6C4F");
    public static final int COLOR_PINK = Color.parseColor("#FFFF41BA");
    public static final int COLOR_WHITE_TRANSLUCENT = Color.parseColor("#33FFFFFF");
    public static final int COLOR_RED_TRANSLUCENT = Color.parseColor("#33fc4865");
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    public static final int COLOR_RED = Color.parseColor("#fc4865");
    public static final int COLOR_RED_ALT = Color.parseColor("#FC4865");
    public static final int COLOR_SHADOW = Color.parseColor("#26000000");

    /**
     * Pixel sizes of the nested lottie button; setSizeProgress interpolates between them, so
     * progress 0 gives 45 dp and progress 1 gives 60 dp.
     */
    private static final int buttonSizeLarge = DensityUtils.dip2px(60.0F);
    private static final int buttonSizeSmall = DensityUtils.dip2px(45.0F);

    /**
     * Drawing phase read by onDraw: NORMAL is the idle ring, ENLARGING and SHRINKING follow the
     * animators, and ENLARGED is the recording look with the pulsing fill and the dot. Only the
     * animator listeners change it.
     */
    public enum State {
        NORMAL, ENLARGING, ENLARGED, SHRINKING
    }

    /**
     * Selects the paint colours set in setMode and which pair of enlarge and shrink animators the
     * tasks post.
     */
    public enum Mode {
        WHITE, RED
    }

    /**
     * Screen density factor; the zoom gesture divides the screen width by it to get the drag
     * scale.
     */
    private static final float density = DensityUtils.getDensityValue();

    /**
     * Radius of the filled circle at rest, recomputed by setSizeProgress; currentRadius is the
     * radius actually drawn while animating or recording, and currentStrokeWidth is the ring
     * stroke during enlarge and shrink.
     */
    private int outerRadius;
    private int currentRadius;
    private int currentStrokeWidth;

    private int strokeWidthSmall;
    private int strokeWidthLarge;
    private int gradientStrokeWidth;

    /**
     * Centre of the drawing, 50 dp on both axes, so the button occupies a 100 dp square anchored
     * at the view's top-left corner.
     */
    private int centerXY;
    /**
     * 80 dp: the side of the outer ring square and the width of the horizontal band in which a
     * down event can start a press.
     */
    private int touchSlop;

    private int viewHeight;
    private int viewWidth;

    /**
     * Ring bounds for the current animator frame; they are copied into arcRect, which onDraw uses
     * while enlarging or shrinking.
     */
    private float animTop;
    private float animLeft;
    private float animRight;
    private float animBottom;

    /**
     * outerRect is the idle ring and the hit box for ACTION_DOWN; arcRect is the animated ring;
     * animRect is recomputed on every animation frame.
     */
    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();
    private final RectF animRect = new RectF();
    private final RectF arcRect = new RectF();
    private final RectF gradientRect = new RectF();

    /**
     * Ring bounds at value 0 of the enlarge and value 1 of the shrink, copied from outerRect in
     * initDimensions; setSizeProgress does not update them.
     */
    private float startTop;
    private float startLeft;
    private float startRight;
    private float startBottom;

    /**
     * Ring bounds at the end of the enlarge: a square of side strokeWidthLarge around centerXY, 30
     * to 70 dp on each axis.
     */
    private float endTop;
    private float endLeft;
    private float endRight;
    private float endBottom;

    private float innerEndLeft;
    private float innerEndTop;
    private float innerEndRight;
    private float innerEndBottom;

    /**
     * One thread runs every polling task, so LongPressTask, CaptureTask and RecordingTask never
     * run at the same time, and a sleep in one of them delays the others.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> recordingFuture;
    private ScheduledFuture<?> captureFuture;
    private ScheduledFuture<?> longPressFuture;

    private Paint fillPaint;
    private Paint ringPaint;
    private Paint strokePaint;
    private Paint dotPaint;
    private Paint gradientPaint;

    private ValueAnimator enlargeAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator redEnlargeAnimator;
    private ValueAnimator redShrinkAnimator;

    /**
     * Set by LongPressTask once the press has been held 500 ms; cleared in handleActionUp when
     * video stops.
     */
    private volatile boolean longPressMode = false;
    /**
     * Video click mode: a tap starts recording and the next tap stops it. Together with
     * longPressMode it defines isRecording.
     */
    private volatile boolean videoClickMode;
    /**
     * True from startVideoRecording until handleActionUp finishes; it makes isVideoClickMode
     * false, so the stopping tap goes to handleActionUp.
     */
    private volatile boolean recordingActive;
    /**
     * Checked at the top of each CaptureTask run; resetTouchState sets it so a stale tick does
     * nothing.
     */
    private volatile boolean captureCancelled = false;
    private volatile boolean actionUpPending;
    /**
     * Set first thing in handleActionUp; an enlarge animator that ends after it is set skips
     * onVideoStart and the recording task.
     */
    private volatile boolean actionUpDone = false;

    private State state = State.NORMAL;
    private Mode mode = Mode.WHITE;

    /**
     * When true the touch listener consumes every event except UP and CANCEL, and performActionUp
     * does nothing.
     */
    private boolean interceptTouch = false;
    private final int[] gradientColors = new int[]{COLOR_ORANGE, COLOR_PINK};

    private CameraLottieButton lottieButton;
    private CameraButtonListener listener;
    private boolean enabled = true;
    private long pressTime;
    /**
     * Set by performActionUp so the finger's own later UP does not run a second click.
     */
    private boolean actionUpHandled = false;

    /**
     * Both task instances are reused across presses, so CaptureTask's captureStarted carries over
     * until resetTouchState clears it.
     */
    private CameraActionButton.LongPressTask longPressTask = new LongPressTask();
    private CameraActionButton.CaptureTask captureTask = new CaptureTask();

    /**
     * Host callbacks; every call is guarded by a null check on listener, so nothing is sent, and
     * LongPressTask never starts recording, until setCameraButtonListener is called.
     */
    public interface CameraButtonListener {

        void onRecordStart();

        void onRecordFinish(boolean success);

        void onLongPressStart();

        void onVideoStart();

        void onVideoStop();

        void onCapturePhoto();

        void onRecordError(MTVideoRecorder.ErrorCode error);

        void onProgress(long ms);

        /**
         * Receives the zoom value from an upward drag while recording; the return value is not
         * used here.
         */
        boolean onZoom(float progressValue);

        /**
         * When this returns a controller and a photograph delay is set, the tap that starts a
         * video-click recording runs only after the countdown.
         */
        @Nullable
        CountdownController getCountdownController();

    }

    public CameraActionButton(Context context, AttributeSet secondAttr) {
        super(context, secondAttr);
        initViews(context, secondAttr);
    }

    /**
     * Applies one colour set; the dot colour also goes to gradientPaint.
     */
    private void setPaintColors(int fillColor, int ringColor, int dotColor) {
        gradientPaint.setColor(dotColor);
        fillPaint.setColor(fillColor);
        ringPaint.setColor(ringColor);
        dotPaint.setColor(dotColor);
        strokePaint.setColor(ringColor);
        invalidate();
    }

    private void initViews(Context context, AttributeSet attrs) {
        initDimensions();
        initPaints();
        addLottieButton(context, attrs);
        initTouchListener();
    }

    /**
     * Hit test against the idle ring's bounding square, edges included. A DOWN outside it is not
     * consumed, so it falls through to the views below.
     */
    private boolean isTouchInside(MotionEvent event) {
        if (event.getX() >= outerRect.left && event.getX() <= outerRect.right
            && event.getY() >= outerRect.top && event.getY() <= outerRect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Adds the lottie icon centred in this layout at the large size.
     */
    private void addLottieButton(Context context, AttributeSet attrs) {
        lottieButton = new CameraLottieButton(context, attrs);
        final LayoutParams layoutParams = new LayoutParams(buttonSizeLarge, buttonSizeLarge);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lottieButton.setLayoutParams(layoutParams);
        addView(lottieButton);
    }

    /**
     * Decides whether a press may begin: x must lie in the touchSlop-wide band centred in the
     * view, from (viewWidth - touchSlop) / 2 to that plus touchSlop, and y has its own bounds
     * computed from viewHeight. With a 100 dp wide view and touchSlop 80 dp, x must be 10 to 90
     * dp.
     */
    private boolean isTouchInsideButton(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        Debug.log(TAG, "x: " + x + " ;" + "y: " + y);
        final float centerX = viewWidth - touchSlop;
        boolean xValid = x >= centerX / 2 && x <= centerX / 2 + touchSlop;
        Debug.log(TAG, "xValid: " + xValid);
        final float centerY = viewHeight - touchSlop;
        boolean yValid = y >= centerY / 22 && y <= centerY / 2 + touchSlop;
        Debug.log(TAG, "yValid: " + yValid);
        if (xValid && yValid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化按钮各组件大小尺寸
     */
    private void initDimensions() {
        // All sizes are dp converted to pixels; the ring starts with outerRadius 40 dp inside a
        // 100 dp square centred at 50 dp.
        outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        currentRadius = outerRadius;

        centerXY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        strokeWidthSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        strokeWidthLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        currentStrokeWidth = strokeWidthSmall;

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // The ring stroke is centred on the rect edge, so the rect is inset by half the small
        // stroke plus 10 dp padding: 12 to 88 dp, putting the stroke's outer edge at 10 and 90 dp.
        // Integer division of the stroke width drops an odd pixel.
        outerRect.top = strokeWidthSmall / 2 + padding;
        outerRect.left = strokeWidthSmall / 2 + padding;
        outerRect.right = touchSlop + padding - strokeWidthSmall / 2;
        outerRect.bottom = touchSlop + padding - strokeWidthSmall / 2;

        startTop = outerRect.top;
        startLeft = outerRect.left;
        startRight = outerRect.right;
        startBottom = outerRect.bottom;

        // Enlarge end square: 50 ± 20 dp, the same bounds as the innerEnd fields.
        endTop = centerXY - strokeWidthLarge / 2;
        endLeft = centerXY - strokeWidthLarge / 2;
        endRight = centerXY + strokeWidthLarge / 2;
        endBottom = centerXY + strokeWidthLarge / 2;

        // Bounds for a 6 dp gradient stroke inside an 80 dp square: 3 to 77 dp.
        gradientStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        gradientRect.top = gradientStrokeWidth / 2;
        gradientRect.left = gradientStrokeWidth / 2;
        gradientRect.right = size - gradientStrokeWidth / 2;
        gradientRect.bottom = size - gradientStrokeWidth / 2;

        innerEndLeft = centerXY - strokeWidthLarge / 2;
        innerEndTop = centerXY - strokeWidthLarge / 2;
        innerEndRight = centerXY + strokeWidthLarge / 2;
        innerEndBottom = centerXY + strokeWidthLarge / 2;

        // innerRect spans 10 to 90 dp; animRect starts as a copy of it and is reset by every
        // animation frame.
        innerRect.left = padding;
        innerRect.right = centerXY * 2 - padding;
        innerRect.top = padding;
        innerRect.bottom = centerXY * 2 - padding;

        animRect.set(innerRect.left, innerRect.top, innerRect.right, innerRect.bottom);
    }

    private void initPaints() {
        setWillNotDraw(false);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(COLOR_WHITE_TRANSLUCENT);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(COLOR_WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidthSmall);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setColor(COLOR_RED);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(COLOR_WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(currentStrokeWidth);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);
        SweepGradient sw = new SweepGradient(getMeasuredWidth(), getMeasuredHeight(), gradientColors, null);
        gradientPaint.setShader(sw);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStrokeWidth(gradientStrokeWidth);
    }

    /**
     * Touch state machine: DOWN arms long-press detection, MOVE maps an upward drag to zoom while
     * recording, and UP or CANCEL ends the long-press poll and performs the click.
     */
    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {

            private PointF downPoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                // Only DOWN is filtered by the hit box; later events of the gesture are handled
                // wherever the finger moves, because the listener already returned true for the
                // DOWN.
                if (!isTouchInside(event)
                    && action == MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // While intercepting, UP and CANCEL still pass, so a gesture started before
                // interception can finish.
                if (interceptTouch &&
                    action != MotionEvent.ACTION_UP &&
                    action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }

                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // Cleared for each gesture so a performActionUp from an earlier gesture
                        // does not suppress this gesture's UP.
                        actionUpHandled = false;
                        // A disabled button or a press outside the band still consumes the DOWN,
                        // but schedules no long-press poll and keeps the previous down point.
                        if (isTouchInsideButton(event) && enabled) {
                            startLongPressDetection();
                            downPoint.set(event.getX(), event.getY());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isRecording()) {
                            // Zoom trace: with density 3 on a 1080 px wide screen the scale is
                            // 360; dragging up 400 px gives 400 / 360 ≈ 1.11, past the 36 dp (108
                            // px) dead zone and above 1, so onZoom(1.11) is sent. Dragging up 300
                            // px passes the dead zone but gives 0.83 and sends nothing; a drag
                            // inside the dead zone or downward sends onZoom(1).
                            float slideDistance = DensityUtils.dip2px(36.0F);
                            float downPointY = downPoint.y;// 记录DOWN事件的y点坐标
                            float currentY = event.getY();
                            float backgroundHeight = DensityUtils.getScreenWidth() / density;
                            float progressValue = (downPointY - currentY) / backgroundHeight;
                            if (downPointY - currentY - slideDistance > 0) {
                                if (listener != null && progressValue > 1.0f) {
                                    listener.onZoom(progressValue);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onZoom(1f);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Stops the long-press poll, whether or not it has already switched to
                        // long-press mode.
                        if (longPressFuture != null) {
                            longPressFuture.cancel(true);
                        }
                        // A stop already performed by performActionUp for this gesture makes this
                        // UP do nothing more.
                        if (actionUpHandled) {
                            break;
                        }
                        // The countdown applies only when the tap would start a video-click
                        // recording; a photo tap and a stopping tap act at once.
                        // getCountdownController is called a second time to start it.
                        final int delayPhotograph = CameraSettings.delayPhotograph.getIntValue();
                        if (delayPhotograph != 0 && listener != null && listener.getCountdownController() != null && isVideoClickMode()) {
                            //倒计时结束后再执行点击
                            listener.getCountdownController().startCountdown(new Runnable() {
                                @Override
                                public void run() {
                                    onButtonClick();
                                }
                            });
                        } else {
                            //无倒计时，直接执行点击
                            onButtonClick();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Cancels the scheduled CaptureTask; cancel(true) may interrupt the task if it is running, for
     * example during its 200 ms sleep.
     */
    private void cancelCaptureTask() {
        if (captureFuture != null) {
            captureFuture.cancel(true);
        }
    }

    /**
     * Returns capture to its start: no CaptureTask is scheduled, any tick that still runs returns
     * at once, and the next one starts again from the enlarge step.
     */
    private void resetTouchState() {
        cancelCaptureTask();
        captureCancelled = true;
        actionUpPending = false;
        captureTask.captureStarted = false;
    }

    /**
     * 录制视频前后的判定
     *
     * @return 是否正在录像的状态
     */
    private boolean isRecording() {
        // True in long-press mode or video click mode, whether or not a recording has actually
        // begun; recordingActive tells that.
        if (!longPressMode && !videoClickMode) {
            return false;
        }
        return true;
    }

    /**
     * 开始视频录制
     */
    private void startVideoRecording() {
        // Acts only in a recording mode; a photo-mode tap never gets here, because onButtonClick
        // sends it to handleActionUp. Flags are reset before the new 16 ms CaptureTask is
        // scheduled and captureCancelled is cleared afterwards, so a tick that runs in between
        // returns and the next one, 16 ms later, proceeds.
        if (isRecording()) {
            CallThrottle.isRepeatedCall();
            resetTouchState();
            captureFuture = executor.scheduleAtFixedRate(captureTask, 0, 16, TimeUnit.MILLISECONDS);
            captureCancelled = false;
            actionUpDone = false;
            recordingActive = true;
        }
    }

    /**
     * Stamps the press time read by LongPressTask and polls it every 16 ms from now.
     */
    private void startLongPressDetection() {
        pressTime = System.currentTimeMillis();
        longPressFuture = executor.scheduleAtFixedRate(longPressTask, 0, 16, TimeUnit.MILLISECONDS);
    }

    /**
     * Ends a press: in a recording mode it stops video and shrinks the button, otherwise it asks
     * for a photo. Reached from onButtonClick or performActionUp.
     */
    private void handleActionUp() {
        // Set first so that cancelling the enlarge animator below, which also runs its end
        // listener, does not start video.
        actionUpDone = true;
        if (isRecording()) {
            // A recording mode with no recording started, such as long-press mode set before
            // LongPressTask has started recording, leaves everything as it is.
            if (!recordingActive) {
                Debug.log(TAG, "not in scheduled task: return");
                return;
            }
            if (lottieButton != null) {
                lottieButton.setState(2);
            }
            // Stops CaptureTask so it cannot post another enlarge after this release.
            cancelCaptureTask();
            if (listener != null) {
                if (isRecording()) {
                    // Clears only the long-press flag; videoClickMode keeps the mode's choice, so
                    // after a long press in photo mode the next tap takes a photo.
                    longPressMode = false;
                    // A release during the enlarge animation stops it; onVideoStop is still sent
                    // even though the end listener skipped onVideoStart.
                    if (enlargeAnimator != null) {
                        enlargeAnimator.cancel();
                    }
                    Debug.log(TAG, "signalCaptureVideoStop");
                    listener.onVideoStop();
                    // The shrink animator's start listener cancels the recording pulse, and its
                    // end listener returns the state to NORMAL.
                    if (mode == Mode.WHITE) {
                        post(shrinkRunnable);
                    } else if (mode == Mode.RED) {
                        post(redShrinkRunnable);
                    }
                } else if (!actionUpPending) {
                    Debug.log(TAG, "endTask: onCapturePhoto");
                    resetTouchState();
                    listener.onCapturePhoto();
                }
            }
            actionUpPending = false;
            postInvalidate();
        } else {
            // Outside a recording mode every release is a photo capture.
            if (listener != null) {
                listener.onCapturePhoto();
            }
        }
        // Cleared last, so isVideoClickMode becomes true again and the next tap in video click
        // mode starts a new recording.
        recordingActive = false;
    }

    /**
     * Polled every 16 ms from DOWN: after 500 ms it sets longPressMode, and on the following tick
     * it starts recording, notifies the listener and cancels its own schedule. Without a listener
     * it keeps polling until the UP cancels it.
     */
    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            final long currentTime = System.currentTimeMillis();
            // Reads the outer field, which ACTION_DOWN writes on the UI thread.
            final long pressTime = CameraActionButton.this.pressTime;
            if (!longPressMode) {
                if (currentTime - pressTime >= 500) {
                    longPressMode = true;
                    Debug.log(TAG, "in long press mode");
                }
            } else {
                if (longPressMode && listener != null) {
                    startVideoRecording();
                    listener.onLongPressStart();
                    longPressFuture.cancel(true);
                }
            }
        }
    }

    /**
     * Polled every 16 ms after startVideoRecording: it sets the lottie state, waits while a menu
     * is open, then posts the enlarge animation for the current mode once and cancels itself.
     */
    private class CaptureTask implements Runnable {

        /**
         * Set once the enlarge has been posted; resetTouchState clears it.
         */
        boolean captureStarted;

        @Override
        public void run() {
            if (captureCancelled) {
                return;
            }
            // Posted on each tick, before the menu check, so the icon switches right away.
            post(new Runnable() {
                @Override
                public void run() {
                    if (lottieButton != null) {
                        lottieButton.setState(3);
                    }
                }
            });
            if (isRecording() && !captureStarted) {
                // The cast requires the context to be an ActivityCamera; a finishing or destroyed
                // activity ends the tick here, and isDestroyed is only checked from API 17, where
                // it exists.
                final ActivityCamera context = ((ActivityCamera) getContext());
                if (context == null
                    || context.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && context.isDestroyed())) {
                    return;
                }

                // 有菜单显示时先收起菜单，稍后再开始录制
                if (context.isAnyMenuShown()) {
                    // Closes whichever menu is open, on the UI thread, checking them in the listed
                    // order; only one is closed per tick.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final CameraMenuSwitcher cameraMenuSwitcher = context.getMenuSwitcher();
                            if (cameraMenuSwitcher == null)
                                return;
                            if (cameraMenuSwitcher.isEffectMenuShown()) {
                                cameraMenuSwitcher.switchMenuAnimated("FragmentCameraEffect");
                            } else if (cameraMenuSwitcher.isStickerMenuShown()) {
                                cameraMenuSwitcher.switchMenuAnimated("FragmentARStickerSelector");
                            } else if (cameraMenuSwitcher.isOperateMenuShown()) {
                                cameraMenuSwitcher.switchMenuAnimated("FragmentAROperateSelector");
                            }
                        }
                    });
                    // Sleeps on the executor thread to give the menu time to close; the next tick
                    // re-checks isAnyMenuShown and only then posts the enlarge. The single thread
                    // runs nothing else meanwhile.
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mode == Mode.WHITE) {
                        post(enlargeRunnable);
                    } else if (mode == Mode.RED) {
                        post(redEnlargeRunnable);
                    }
                    // Marks the enlarge as posted and cancels this schedule; the enlarge
                    // animator's end listener then starts RecordingTask.
                    captureStarted = true;
                    if (captureFuture != null) {
                        captureFuture.cancel(true);
                    }
                }
            } else if (isRecording() && state == State.ENLARGED) {
                recordingTask.elapsedMillis = System.currentTimeMillis() - pressTime;
                recordingTask.run();
            }
        }
    }

    /**
     * UI-thread enlarge for WHITE mode, built once and restarted on each run. Over 400 ms with a
     * quad-out curve it thickens the ring from 4 to 40 dp, moves the ring bounds from outerRect to
     * the 40 dp end square, grows animRect from 0.3 to 1.0 of outerRadius, and blends the ring
     * from white to red and the fill from translucent white to translucent red.
     */
    private Runnable enlargeRunnable = new Runnable() {
        @Override
        public void run() {
            if (enlargeAnimator == null) {
                enlargeAnimator = ValueAnimator.ofFloat(0f, 1f);
                enlargeAnimator.setDuration(400);
                enlargeAnimator.setEvaluator(new QuadOutEvaluator(400));
                enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();

                        // Holds the filled circle at its rest radius throughout the enlarge.
                        currentRadius = outerRadius;

                        // At value 0.5: (40 - 4) × 0.5 + 4 = 22 dp of stroke.
                        currentStrokeWidth = (int) ((strokeWidthLarge - strokeWidthSmall) * value + strokeWidthSmall);
                        strokePaint.setStrokeWidth(currentStrokeWidth);

                        // At value 0 the size is 0.3 × outerRadius (12 dp for 40 dp); at value 1
                        // it is the full radius.
                        int size = (int) (outerRadius * (0.3f + 0.7f * value));
                        animRect.set(centerXY - size, centerXY - size, centerXY + size, centerXY + size);

                        animLeft = (endLeft - startLeft) * value + startLeft;
                        animTop = (endTop - startTop) * value + startTop;
                        animRight = (endRight - startRight) * value + startRight;
                        animBottom = (endBottom - startBottom) * value + startBottom;
                        arcRect.left = animLeft;
                        arcRect.top = animTop;
                        arcRect.right = animRight;
                        arcRect.bottom = animBottom;
                        strokePaint.setColor(blendColor(COLOR_WHITE, COLOR_RED, value));
                        fillPaint.setColor(blendColor(COLOR_WHITE_TRANSLUCENT, COLOR_RED_TRANSLUCENT, value));
                        invalidate();
                    }
                });
                enlargeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Debug.log(TAG, "enlarge animation: end");
                        // 若已发生DOWN UP事件则之前的无意义任务直接取消掉
                        if (actionUpDone) {
                            return;
                        }
                        // Resets the press time so RecordingTask's pulse counts from the start of
                        // video, beginning at cycle 0 with radius outerRadius.
                        pressTime = System.currentTimeMillis();
                        Debug.log(TAG, "signalCaptureVideoStart");
                        if (listener != null) {
                            listener.onVideoStart();
                        }
                        // ENLARGED makes onDraw show the pulsing fill and the dot instead of the
                        // ring.
                        state = State.ENLARGED;
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }
                        // The pulse runs on the executor every 16 ms until a shrink animator
                        // starts and cancels it.
                        recordingFuture = executor.scheduleAtFixedRate(recordingTask, 0, 16, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "enlarge animation : start");
                        state = State.ENLARGING;
                    }

                });
            }
            // Cancelling a running animator also runs its end listener; the shrink end listener
            // sets NORMAL, which onAnimationStart of the enlarge then overwrites with ENLARGING.
            if (shrinkAnimator != null) {
                shrinkAnimator.cancel();
            }
            // Cancel before start restarts from value 0 even when a previous enlarge is mid-way.
            enlargeAnimator.cancel();
            enlargeAnimator.start();
        }
    };

    /**
     * Reverse of the enlarge for WHITE mode, over 400 ms with a quad-in curve: stroke from 40 to 4
     * dp, ring bounds back to outerRect, colours back to white, and currentRadius from startRadius
     * to outerRadius.
     */
    private Runnable shrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (shrinkAnimator == null) {
                shrinkAnimator = ValueAnimator.ofFloat(0f, 1f);
                shrinkAnimator.setDuration(400);
                shrinkAnimator.setEvaluator(new QuadInEvaluator(400));
                shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Captured once, when this listener is built on the first shrink, not on every
                    // run.
                    int startRadius = currentRadius;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // At value 1 the radius is outerRadius whatever startRadius was.
                        currentRadius = (int) ((float) (outerRadius - startRadius) * value + startRadius);

                        currentStrokeWidth = (int) ((float) (strokeWidthSmall - strokeWidthLarge) * value + strokeWidthLarge);
                        strokePaint.setStrokeWidth(currentStrokeWidth);

                        animLeft = (startLeft - endLeft) * value + endLeft;
                        animTop = (startTop - endTop) * value + endTop;
                        animRight = (startRight - endRight) * value + endRight;
                        animBottom = (startBottom - endBottom) * value + endBottom;
                        arcRect.left = animLeft;
                        arcRect.top = animTop;
                        arcRect.right = animRight;
                        arcRect.bottom = animBottom;

                        // Mirror of the enlarge: 1.0 of outerRadius at value 0 down to 0.3 at
                        // value 1.
                        int size = (int) (outerRadius * (0.3f + 0.7f * (1 - value)));
                        animRect.set(centerXY - size, centerXY - size, centerXY + size, centerXY + size);

                        strokePaint.setColor(blendColor(COLOR_WHITE, COLOR_RED, 1 - value));
                        fillPaint.setColor(blendColor(COLOR_WHITE_TRANSLUCENT, COLOR_RED_TRANSLUCENT, 1 - value));
                        invalidate();
                    }
                });

                shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "shrink animation : start");
                        // Stops the pulse at the start of the shrink, so RecordingTask no longer
                        // overwrites currentRadius and the fill colour.
                        state = State.SHRINKING;
                        if (recordingFuture != null) {
                            recordingFuture.cancel(true);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }
                        // Back to NORMAL, where onDraw uses outerRect and outerRadius rather than
                        // the animated values.
                        state = State.NORMAL;
                    }
                });
            }
            // Stops a running enlarge first; when reached from handleActionUp, actionUpDone is
            // already set, so its end listener returns without starting video.
            if (enlargeAnimator != null) {
                enlargeAnimator.cancel();
            }
            shrinkAnimator.cancel();
            shrinkAnimator.start();
        }
    };

    /**
     * RED-mode enlarge with the same geometry and timing; the ring stays COLOR_RED on every frame
     * and only the fill blends.
     */
    private Runnable redEnlargeRunnable = new Runnable() {
        @Override
        public void run() {
            if (redEnlargeAnimator == null) {
                redEnlargeAnimator = ValueAnimator.ofFloat(0f, 1f);
                redEnlargeAnimator.setDuration(400);
                redEnlargeAnimator.setEvaluator(new QuadOutEvaluator(400));
                redEnlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();

                        currentRadius = outerRadius;

                        currentStrokeWidth = (int) ((strokeWidthLarge - strokeWidthSmall) * value + strokeWidthSmall);
                        strokePaint.setStrokeWidth(currentStrokeWidth);

                        int size = (int) (outerRadius * (0.3f + 0.7f * value));
                        animRect.set(centerXY - size, centerXY - size, centerXY + size, centerXY + size);

                        animLeft = (endLeft - startLeft) * value + startLeft;
                        animTop = (endTop - startTop) * value + startTop;
                        animRight = (endRight - startRight) * value + startRight;
                        animBottom = (endBottom - startBottom) * value + startBottom;
                        arcRect.left = animLeft;
                        arcRect.top = animTop;
                        arcRect.right = animRight;
                        arcRect.bottom = animBottom;
                        // blendColor of a colour with itself returns that colour for any factor.
                        strokePaint.setColor(blendColor(COLOR_RED, COLOR_RED, value));
                        fillPaint.setColor(blendColor(COLOR_WHITE_TRANSLUCENT, COLOR_RED_TRANSLUCENT, value));
                        invalidate();
                    }
                });
                redEnlargeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Debug.log(TAG, "enlarge animation : end");
                        // 若已发生DOWN UP事件则之前的无意义任务直接取消掉
                        if (actionUpDone) {
                            return;
                        }
                        pressTime = System.currentTimeMillis();
                        Debug.log(TAG, "signalCaptureVideoStart");
                        if (listener != null) {
                            listener.onVideoStart();
                        }
                        state = State.ENLARGED;
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }
                        recordingFuture = executor.scheduleAtFixedRate(recordingTask, 0, 16, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "enlarge animation : start");
                        state = State.ENLARGING;
                        strokePaint.setColor(COLOR_SHADOW);
                    }

                });
            }
            if (redShrinkAnimator != null) {
                redShrinkAnimator.cancel();
            }
            redEnlargeAnimator.cancel();
            redEnlargeAnimator.start();
        }
    };

    /**
     * RED-mode shrink with the same geometry; the fill blends from COLOR_RED back to translucent
     * white, and the end listener restores the ring colour that setMode uses for RED.
     */
    private Runnable redShrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (redShrinkAnimator == null) {
                redShrinkAnimator = ValueAnimator.ofFloat(0f, 1f);
                redShrinkAnimator.setDuration(400);
                redShrinkAnimator.setEvaluator(new QuadInEvaluator(400));
                redShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int startRadius = currentRadius;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        currentRadius = (int) ((float) (outerRadius - startRadius) * value + startRadius);

                        currentStrokeWidth = (int) ((float) (strokeWidthSmall - strokeWidthLarge) * value + strokeWidthLarge);
                        strokePaint.setStrokeWidth(currentStrokeWidth);

                        animLeft = (startLeft - endLeft) * value + endLeft;
                        animTop = (startTop - endTop) * value + endTop;
                        animRight = (startRight - endRight) * value + endRight;
                        animBottom = (startBottom - endBottom) * value + endBottom;
                        arcRect.left = animLeft;
                        arcRect.top = animTop;
                        arcRect.right = animRight;
                        arcRect.bottom = animBottom;

                        int size = (int) (outerRadius * (0.3f + 0.7f * (1 - value)));
                        animRect.set(centerXY - size, centerXY - size, centerXY + size, centerXY + size);

                        strokePaint.setColor(blendColor(COLOR_RED, COLOR_RED, 1 - value));
                        fillPaint.setColor(blendColor(COLOR_WHITE_TRANSLUCENT, COLOR_RED, 1 - value));
                        invalidate();
                    }
                });

                redShrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Debug.log(TAG, "shrink animation : start");
                        state = State.SHRINKING;
                        if (recordingFuture != null) {
                            recordingFuture.cancel(true);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (captureFuture != null) {
                            captureFuture.cancel(true);
                        }
                        strokePaint.setColor(COLOR_RED_ALT);
                        state = State.NORMAL;
                    }
                });
            }
            if (redEnlargeAnimator != null) {
                redEnlargeAnimator.cancel();
            }
            redShrinkAnimator.cancel();
            redShrinkAnimator.start();
        }
    };

    /**
     * Curves for the two halves of each recording pulse; factor 1 gives the quadratic forms 1 - (1
     * - t)² and t².
     */
    private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1F);
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1F);

    /**
     * Linear per-channel ARGB blend: factor 0 returns color1, factor 1 returns color2, and each
     * channel is truncated to int. An alpha of 51 blended towards 255 at factor 0.5 gives 51 + 204
     * × 0.5 = 153. Factors outside 0 to 1 are not clamped.
     */
    public int blendColor(int color1, int color2, float factor) {
        int a = Color.alpha(color1);
        int r = Color.red(color1);
        int g = Color.green(color1);
        int b = Color.blue(color1);
        return Color.argb((int) ((Color.alpha(color2) - a) * factor + a), (int) ((Color.red(color2) - r) * factor + r),
                (int) ((Color.green(color2) - g) * factor + g), (int) ((Color.blue(color2) - b) * factor + b));
    }

    /**
     * Recording pulse: the fill radius breathes between outerRadius and centerXY in 400 ms
     * half-cycles, growing and turning translucent on even cycles and shrinking back to solid red
     * on odd ones. It runs on the executor, so it redraws with postInvalidate.
     */
    private class RecordingTask implements Runnable {
        long elapsedMillis;
        long cycleMillis = 400L;
        /**
         * Float copy of the half-cycle length, so the modulo and fraction below use float
         * arithmetic.
         */
        float cycleDuration = cycleMillis;

        @Override
        public void run() {
            if (isRecording()) {
                // Elapsed time since pressTime, which the enlarge end listener reset when video
                // started.
                elapsedMillis = System.currentTimeMillis() - pressTime;
                // Trace at 1000 ms: cycle 2 is even, 1000 % 400 = 200 gives fraction 0.5, the
                // decelerate curve gives 0.75, so with outerRadius 40 dp and centerXY 50 dp the
                // radius is 40 + 10 × 0.75 = 47.5 dp.
                long cycle = elapsedMillis / cycleMillis;
                long currentCycleElapsed = elapsedMillis * 1;
                float figure = currentCycleElapsed % cycleDuration;
                float fraction = figure / cycleDuration;
                // Even cycles ease out to the larger radius and odd cycles ease back in, so each
                // half-cycle starts with the radius and colour where the previous one ended.
                if (cycle % 2 == 0) {
                    float value = decelerateInterpolator.getInterpolation(fraction);
                    currentRadius = (int) (outerRadius + (centerXY - outerRadius) * value);
                    fillPaint.setColor(blendColor(COLOR_RED, COLOR_RED_TRANSLUCENT, value));
                } else {
                    float value = accelerateInterpolator.getInterpolation(fraction);
                    currentRadius = (int) (centerXY - (centerXY - outerRadius) * value);
                    fillPaint.setColor(blendColor(COLOR_RED, COLOR_RED_TRANSLUCENT, 1 - value));
                }
                postInvalidate();
            }
        }
    }

    /**
     * Single instance shared by the executor schedule and CaptureTask's direct call.
     */
    private RecordingTask recordingTask = new RecordingTask();

    @Override
    public void onRecordStart() {
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    /**
     * Sizes the button for a given ring width in dp: the lottie icon grows from 45 to 60 dp with
     * progress, the ring is re-centred in the 100 dp square, and the fill alpha scales up to 51.
     * With specifiedWidth 80 the margin is 10 dp, the ring is 12 to 88 dp as in initDimensions,
     * and outerRadius is 36 dp.
     */
    public void setSizeProgress(int specifiedWidth, float progress) {
        LayoutParams args = (LayoutParams) lottieButton.getLayoutParams();
        args.width = (int) (buttonSizeSmall + (buttonSizeLarge - buttonSizeSmall) * progress);
        args.height = (int) (buttonSizeSmall + (buttonSizeLarge - buttonSizeSmall) * progress);
        lottieButton.requestLayout();
        // Integer division: an odd specifiedWidth such as 75 gives a 12 dp margin, not 12.5.
        int marginPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (100 - specifiedWidth) / 2, getResources().getDisplayMetrics());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, specifiedWidth, getResources().getDisplayMetrics());
        outerRect.top = strokeWidthSmall / 2 + marginPadding;
        outerRect.left = strokeWidthSmall / 2 + marginPadding;
        outerRect.right = size + marginPadding - strokeWidthSmall / 2;
        outerRect.bottom = size + marginPadding - strokeWidthSmall / 2;

        outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, specifiedWidth / 2 - 4, getResources().getDisplayMetrics());
        // A later setColor on fillPaint, from setMode or any animation frame, replaces this alpha.
        fillPaint.setAlpha((int) (255 * 0.2f * progress));
        invalidate();
    }

    @Override
    public void onProgress(long milliseconds) {
        if (listener != null) {
            // Caps reported progress at 15000 ms; a recorder value of 16000 reaches the listener
            // as 15000.
            long maxTime = 15000L;
            if (milliseconds > maxTime) {
                milliseconds = maxTime;
            }
            listener.onProgress(milliseconds);
        }

    }

    @Override
    public void onRecordError(MTVideoRecorder.ErrorCode error) {
        if (listener != null) {
            listener.onRecordError(error);
        }
        // After forwarding, stops capture polling and shrinks the button unless the matching
        // shrink is already running; the shrink runs directly here rather than through post.
        resetTouchState();

        if (mode == Mode.WHITE) {
            if ((shrinkAnimator == null) || !shrinkAnimator.isRunning()) {
                shrinkRunnable.run();
            }
        } else if (mode == Mode.RED) {
            if ((redShrinkAnimator == null) || !redShrinkAnimator.isRunning()) {
                redShrinkRunnable.run();
            }
        }
    }

    @Override
    public void onRecordFinish(String videoPath, boolean mute) {
        if (listener != null) {
            listener.onRecordFinish(mute);
        }
    }

    public void saveState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Only videoClickMode is saved; the lottie button stores its own state in the same bundle.
        bundle.putBoolean(TAG + "_" + "inVideoClickMode", videoClickMode);
        if (lottieButton != null) {
            lottieButton.saveState(bundle);
        }
    }

    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        videoClickMode = bundle.getBoolean(TAG + "_" + "inVideoClickMode");
        if (lottieButton != null) {
            lottieButton.restoreState(bundle);
        }
    }

    public void setCameraButtonListener(CameraButtonListener listener) {
        this.listener = listener;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * While recording, the flag changes but the icon keeps its current state; setDefaultMode below
     * updates the icon regardless.
     */
    public void setVideoClickMode(boolean enabled) {
        videoClickMode = enabled;
        if (recordingActive) {
            return;
        }

        if (lottieButton != null){
            lottieButton.setState(videoClickMode ? 2 : 1);
        }
    }

    /**
     * Sets the mode through the lottie button's default state, 2 for video click mode and 1
     * otherwise, without checking recordingActive.
     */
    public void setDefaultMode(boolean videoClickMode) {
        this.videoClickMode = videoClickMode;

        if (lottieButton != null){
            lottieButton.setDefaultState(this.videoClickMode ? 2 : 1);
        }
    }

    /**
     * False during any recording, so a tap while recording stops it through handleActionUp instead
     * of starting another.
     */
    public boolean isVideoClickMode() {
        return videoClickMode && !recordingActive;
    }

    /**
     * Lets the host stop the press without a touch event; actionUpHandled makes the finger's UP in
     * the same gesture a no-op.
     */
    public void performActionUp() {
        if (interceptTouch) {
            return;
        }

        actionUpHandled = true;
        Debug.log(TAG, "performActionUp");
        handleActionUp();
    }

    /**
     * Click entry shared by the touch UP and the countdown callback.
     */
    public void onButtonClick() {
        if (isVideoClickMode()) {
            startVideoRecording();
        } else {
            handleActionUp();
        }
    }

    public boolean isCapturingVideo() {
        return recordingActive;
    }

    public State getState() {
        return state;
    }

    /**
     * Draws from the current mode and state: NORMAL uses the rest geometry, ENLARGING and
     * SHRINKING use arcRect and currentRadius, and ENLARGED draws the pulsing fill plus a dot of
     * radius strokeWidthLarge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == Mode.WHITE) {
            if (state == State.NORMAL) {
                //draw circle
                canvas.drawCircle(centerXY, centerXY, outerRadius, fillPaint);
                //draw ring
                canvas.drawArc(outerRect, 0, 360, false, strokePaint);
            } else if (state == State.ENLARGING) {
                canvas.drawCircle(centerXY, centerXY, currentRadius, fillPaint);
                canvas.drawArc(arcRect, 0, 360, false, strokePaint);
            } else if (state == State.ENLARGED) {
                canvas.drawCircle(centerXY, centerXY, currentRadius, fillPaint);
                canvas.drawCircle(centerXY, centerXY, strokeWidthLarge, dotPaint);
            } else if (state == State.SHRINKING) {
                canvas.drawCircle(centerXY, centerXY, currentRadius, fillPaint);
                canvas.drawArc(arcRect, 0, 360, false, strokePaint);
            }
        } else if (mode == Mode.RED) {
            // RED mode draws no rest fill, and its shrink shows only the animated ring.
            if (state == State.NORMAL) {
                canvas.drawArc(outerRect, 0, 360, false, strokePaint);
            } else if (state == State.ENLARGING) {
                canvas.drawCircle(centerXY, centerXY, currentRadius, fillPaint);
                canvas.drawArc(arcRect, 0, 360, false, strokePaint);
            } else if (state == State.ENLARGED) {
                canvas.drawCircle(centerXY, centerXY, currentRadius, fillPaint);
                canvas.drawCircle(centerXY, centerXY, strokeWidthLarge, dotPaint);
            } else if (state == State.SHRINKING) {
                canvas.drawArc(arcRect, 0, 360, false, strokePaint);
            }
        }
    }

    /**
     * Saved for the band test in isTouchInsideButton.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        Debug.log(TAG, "width: " + viewWidth + " ;height: " + viewHeight);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouch = intercept;
    }

    /**
     * Switches the colours and the lottie icon; RED uses a fill colour of 0, which is fully
     * transparent, and the small stroke width for the gradient paint.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        lottieButton.setMode(mode);
        if (mode == Mode.RED) {
            setPaintColors(0, COLOR_RED_ALT, COLOR_RED);
            gradientPaint.setStrokeWidth(strokeWidthSmall);
        } else if (mode == Mode.WHITE) {
            setPaintColors(COLOR_WHITE_TRANSLUCENT, COLOR_WHITE, COLOR_RED);
            gradientPaint.setStrokeWidth(gradientStrokeWidth);
        }
        invalidate();
    }
}
