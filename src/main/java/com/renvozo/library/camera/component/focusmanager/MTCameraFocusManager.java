/*
 * Drives camera autofocus and metering from three sources: the start of preview, detected or lost
 * faces, and taps on the view. It also forwards focus progress to an optional FocusView. Each
 * source calls startAutoFocus with a priority, touch being the highest. An accepted touch locks
 * focus, and a delayed message on a main-looper handler later unlocks it. startAutoFocus turns a
 * view point into focus and metering rects in the driver's [-1000, 1000] space and hands them to
 * the camera. Face-driven requests are skipped while the shake detector reports motion.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;
import com.renvozo.library.camera.component.focusmanager.sensor.BaseSensorListener;
import com.renvozo.library.camera.component.focusmanager.sensor.ShakeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对焦组件，支持预览对焦，触摸对焦和人脸对焦三种对焦方式，同时支持基于自定义控件{@link FocusView}的对焦动画，人脸对焦需要先添加人脸检测组件。
 * <p>
 * Focus manager that can focus on 3 types of action (preview, touch and face detected) and can show
 * a simple animation on the focus rect covered by {@link FocusView}. Focusing on faces requires the
 * FaceDetectionManager component to be added to the camera.
 */
public class MTCameraFocusManager extends MTCameraComponent implements Handler.Callback, ShakeDetector.ShakeListener {
    /**
     * Preview bounds from onLayoutChanged. startAutoFocus subtracts its top-left from view points
     * and uses its size to build the area matrix.
     */
    private final Rect previewRect = new Rect();
    /**
     * Its centre is the target for preview-ready and face-lost focus, and updateFocusPoint
     * normalises taps against it.
     */
    private final Rect displayRect = new Rect();
    /**
     * Rect handed to the FocusView callbacks. setFocusRect rewrites it only when a request shows
     * the view, so otherwise it keeps the last shown rect.
     */
    private final Rect focusViewRect = new Rect();
    /**
     * Bound to the main looper with this object as its callback, so handleMessage receives the
     * delayed unlock message and onPostStart's delayed preview focus runs there.
     */
    private final Handler handler;
    /**
     * Looked up in onCreateLayout. While it is null, every FocusView callback is skipped.
     */
    private MTCameraFocusManager.FocusView focusView;
    @IdRes
    private int focusViewId;
    /**
     * Whether the current request wants the focus view. The autofocus callbacks read it to decide
     * whether to notify focusView.
     */
    private boolean showFocusView;
    // Priority of the last focus request: 1 preview, 2 face lost, 3 face detected, 4 touch.
    private int priority = 0;
    /**
     * Size in view pixels of the touch and preview focus square and of the FocusView rect.
     * startAutoFocus halves it to get the rect's half extents.
     */
    private int viewWidth;
    private int viewHeight;

    @NonNull
    private MTCameraFocusManager.Action previewAction = MTCameraFocusManager.Action.NONE;
    /**
     * Second gate, together with previewAction, for the delayed focus in onPostStart.
     */
    private boolean previewFocusEnabled = true;
    private boolean previewShowFocusView = true;

    @NonNull
    private MTCameraFocusManager.Action faceAction = MTCameraFocusManager.Action.NONE;
    private boolean faceShowFocusView = false;
    /**
     * Last face passed to startAutoFocus. Empty means no face is being tracked, which makes the
     * next detected face refocus at once.
     */
    private final Rect lastFaceRect = new Rect();
    /**
     * Wall-clock millis of the last face or face-lost refocus attempt, compared against
     * faceLostDelay.
     */
    private long lastFaceTime;
    /**
     * Result of the most recent autofocus callback. Once faceLostDelay has passed, a face triggers
     * a new focus if this is false.
     */
    private boolean focusSuccess;

    @NonNull
    private MTCameraFocusManager.Action touchAction = MTCameraFocusManager.Action.FOCUS_AND_METERING;
    private boolean touchShowFocusView = true;
    private boolean touchEnabled = true;
    /**
     * How long, in ms, focus stays locked after an accepted touch. During that window only another
     * touch request passes the priority check.
     */
    private long touchLockDelay = 3000L;

    /**
     * Minimum gap in ms before a moved face or a lost face may trigger a new focus.
     */
    private long faceLostDelay = 3000L;
    /**
     * Created only in face mode in onCreate. It is started when the container attaches and stopped
     * on pause.
     */
    private BaseSensorListener listener;
    /**
     * Set when a focus animation starts, so a cancel still reaches focusView even if showFocusView
     * has since been cleared.
     */
    private boolean focusAnimating;
    /**
     * Tap position normalised to [0, 1] within the display rect and rotated about its centre.
     * Written by updateFocusPoint.
     */
    private final PointF focusPoint;
    /**
     * True while the shake detector reports motion. Face-detected and face-lost handling are
     * skipped then, but preview and touch focus are not.
     */
    private boolean paused;
    private boolean focusEnabled = true;
    /**
     * Set by an accepted touch and cleared by the delayed message or by the next accepted request.
     * While it is set, requests of lower priority than the last one are refused.
     */
    private final AtomicBoolean focusLocked = new AtomicBoolean(false);

    /**
     * Copies the Builder's settings. The handler is bound to the main looper whichever thread
     * builds the manager.
     */
    private MTCameraFocusManager(MTCameraFocusManager.Builder builder) {
        this.focusPoint = new PointF(0.0F, 0.0F);
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.focusViewId = builder.focusViewId;
        this.viewWidth = builder.viewWidth;
        this.viewHeight = builder.viewHeight;
        this.previewAction = builder.previewAction;
        this.previewShowFocusView = builder.previewShowFocusView;
        this.faceAction = builder.faceAction;
        this.faceShowFocusView = builder.faceShowFocusView;
        this.touchAction = builder.touchAction;
        this.touchShowFocusView = builder.touchShowFocusView;
        this.touchLockDelay = builder.touchLockDelay;
        this.faceLostDelay = builder.faceLostDelay;
    }

    // Maps preview coordinates into the camera driver's area space of [-1000, 1000].
    private Matrix createFocusMatrix(boolean mirror, int displayRotation, int previewWidth, int previewHeight) {
        // Builds the forward map from driver space to preview pixels: mirror for the front camera,
        // rotate, scale by size/2000, then move the origin to the centre. It returns the inverse
        // of that map. Example: preview 1000x2000, no mirror, rotation 0. The forward map sends
        // (-1000, -1000) to (0, 0) and (0, 0) to (500, 1000), so the returned matrix maps the
        // preview centre to (0, 0) and its top-left corner to (-1000, -1000).
        Matrix originalToUniform = new Matrix();
        Matrix uniformToOriginal = new Matrix();
        originalToUniform.setScale(mirror ? -1.0F : 1.0F, 1.0F);
        originalToUniform.postRotate((float) displayRotation);
        originalToUniform.postScale((float) previewWidth / 2000.0F, (float) previewHeight / 2000.0F);
        originalToUniform.postTranslate((float) previewWidth / 2.0F, (float) previewHeight / 2.0F);
        originalToUniform.invert(uniformToOriginal);
        return uniformToOriginal;
    }

    private void setFocusRect(int x, int y) {
        // Centres a viewWidth by viewHeight rect on the point. Example: size 200x200 at (300, 400)
        // gives left 200, top 300, right 400, bottom 500.
        int l = this.viewWidth / 2;
        int t = this.viewHeight / 2;
        this.focusViewRect.left = x - l;
        this.focusViewRect.top = y - t;
        this.focusViewRect.right = l + x;
        this.focusViewRect.bottom = t + y;
    }

    private void lockFocus(long time) {
        // Marks focus locked and restarts the unlock timer. Removing any pending unlock first
        // means a second touch extends the lock from its own time, instead of an older message
        // ending it early.
        synchronized (this) {
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Lock focus: " + time);
            this.focusLocked.set(true);
            this.handler.removeMessages(23424);
            this.handler.sendEmptyMessageDelayed(23424, time);
        }
    }

    private void updateFocusPoint(int viewX, int viewY) {
        // Makes the point relative to the display rect and divides by its size, giving [0, 1] for
        // points inside. It then rotates the point about (0.5, 0.5) by the display rotation.
        // Example: display 1000x1000 at the origin, tap at (250, 500), rotation 90. The normalised
        // point (0.25, 0.5) becomes (0.5, 0.25).
        float viewDx = (float) (viewX - this.displayRect.left);
        float viewDy = (float) (viewY - this.displayRect.top);
        float[] pt = new float[]{viewDx / (float) this.displayRect.width(), viewDy / (float) this.displayRect.height()};
        int rotation = this.getDisplayRotation();
        Matrix m = new Matrix();
        m.setRotate((float) rotation, 0.5F, 0.5F);
        m.mapPoints(pt);
        this.focusPoint.set(pt[0], pt[1]);
    }

    /**
     * Called with a non-empty list from the face callback, and only the first face is used. A new
     * focus is posted in four cases: the last accepted request was not a face one; no face was
     * being tracked; the face moved more than half the last face's width or height and
     * faceLostDelay has passed; or that delay has passed and the last focus failed. Example: last
     * face 200 wide at left 100, new left 250. Since dx 150 > 100, it refocuses only if the delay
     * has passed.
     */
    @WorkerThread
    private void onFaceDetected(final List<Rect> faces) {
        if (this.faceAction != MTCameraFocusManager.Action.NONE && !this.paused) {
            final Rect face = faces.get(0);
            int dx = Math.abs(face.left - this.lastFaceRect.left);
            int dy = Math.abs(face.top - this.lastFaceRect.top);
            final long curTime = System.currentTimeMillis();
            boolean coordinateChanged = (float)dx > (float)this.lastFaceRect.width() * 0.5F || (float)dy > (float)this.lastFaceRect.height() * 0.5F;
            final boolean isFaceLost = this.lastFaceRect.isEmpty();
            boolean isFaceLostTimeout = curTime - this.lastFaceTime > this.faceLostDelay;
            if (this.priority != 3 || coordinateChanged && isFaceLostTimeout || isFaceLost || isFaceLostTimeout && !this.isFocusSuccess()) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The face's half size is passed as the view size, and startAutoFocus
                        // halves it again, so the focus rect is half the face's width and height.
                        // Example: a 400x300 face gives a 200x150 focus rect and a 300x225
                        // metering rect before mapping.
                        int x = face.centerX();
                        int y = face.centerY();
                        boolean set_focus_area = MTCameraFocusManager.this.faceAction == MTCameraFocusManager.Action.FOCUS_ONLY || MTCameraFocusManager.this.faceAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
                        boolean set_metering_area = MTCameraFocusManager.this.faceAction == MTCameraFocusManager.Action.METERING_ONLY || MTCameraFocusManager.this.faceAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
                        if (MTCameraFocusManager.this.startAutoFocus(3, x, y, face.width() / 2, face.height() / 2, set_focus_area, set_metering_area, MTCameraFocusManager.this.faceShowFocusView)) {
                            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Try to focus on face detected.");
                        }

                        // Recorded even when startAutoFocus refuses the request, so a refused face
                        // still restarts the timing for the next check.
                        MTCameraFocusManager.this.lastFaceRect.set(face);
                        MTCameraFocusManager.this.lastFaceTime = curTime;
                    }
                });
            }

        }
    }

    private void unlockFocus() {
        // Only logs and clears when locked. The handler message and startAutoFocus both call it
        // while already holding this monitor, which works because Java monitors are re-entrant.
        synchronized (this) {
            if (this.focusLocked.get()) {
                com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Unlock focus.");
                this.focusLocked.set(false);
            }
        }
    }

    @WorkerThread
    private void onFaceLost() {
        // Runs once each time the face callback goes from faces to none. Clearing lastFaceRect
        // makes the next detected face refocus immediately. The display-centre refocus happens
        // only if faceLostDelay has passed since the last face refocus. It passes null area lists
        // to the camera and does not show the focus view.
        this.post(new Runnable() {
            @Override
            public void run() {
                MTCameraFocusManager.this.lastFaceRect.setEmpty();
                com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Try to focus on face lost.");
                if (!MTCameraFocusManager.this.paused) {
                    int x = MTCameraFocusManager.this.displayRect.centerX();
                    int y = MTCameraFocusManager.this.displayRect.centerY();
                    long time = System.currentTimeMillis();
                    boolean timeout = time - MTCameraFocusManager.this.lastFaceTime > MTCameraFocusManager.this.faceLostDelay;
                    if (timeout) {
                        com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Try to focus on face lost.");
                        MTCameraFocusManager.this.lastFaceTime = time;
                        MTCameraFocusManager.this.startAutoFocus(2, x, y, MTCameraFocusManager.this.viewWidth, MTCameraFocusManager.this.viewHeight, false, false, false);
                    }
                }
            }
        });
    }

    // Some devices need a delay before the first focus after the preview starts.
    private int getPreviewDelay() {
        // Returns 300 ms for two specific board and manufacturer pairs and 0 for every other
        // device. onPostStart waits this long before the preview focus.
        return ("msm8994".equalsIgnoreCase(Build.BOARD) && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "msm8916".equalsIgnoreCase(Build.BOARD) && "motorola".equalsIgnoreCase(Build.MANUFACTURER)) ? 300 : 0;
    }

    // A request is accepted if its priority is not lower than the last one, or if focus is not locked.
    protected boolean startAutoFocus(int priority, int viewX, int viewY, int viewW, int viewH, boolean setFocusArea, boolean setMeteringArea, boolean showFocusView) {
        // Returns false when there is no camera info, focusing is disabled, the camera reports no
        // focus support, or focus is locked and the priority is below the last accepted one.
        // Example: after an accepted and locked touch, a face request is refused until the unlock
        // message arrives. Once unlocked, any priority passes.
        synchronized (this) {
            MTCamera.CameraInfo info = this.getCameraInfo();
            MTCamera camera = this.getCamera();
            if (info != null && this.focusEnabled && info.isFocusSupported() && (priority >= this.priority || !this.focusLocked.get())) {
                com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "autoFocus() called with: priority = [" + priority + "], viewX = [" + viewX + "], viewY = [" + viewY + "], width = [" + viewW + "], height = [" + viewH + "], setFocusArea = [" + setFocusArea + "], setMeteringArea = [" + setMeteringArea + "], showFocusView = [" + showFocusView + "]");
                // An accepted request clears any lock. Only onTouchEnd locks again afterwards.
                this.unlockFocus();
                this.priority = priority;
                if (showFocusView) {
                    this.setFocusRect(viewX, viewY);
                }

                this.showFocusView = showFocusView;
                // Converts view coordinates to preview-local ones, which the focus matrix expects.
                int originalViewX = viewX - this.previewRect.left;
                int originalViewY = viewY - this.previewRect.top;
                this.updateFocusPoint(viewX, viewY);
                // The focus rect is viewW by viewH around the point, and the metering rect is 1.5
                // times as large in each direction. Example: 200x200 gives a 200x200 focus rect
                // and a 300x300 metering rect.
                int l = viewW / 2;
                int t = viewH / 2;
                RectF focusRectF = new RectF();
                focusRectF.left = (float) (originalViewX - l);
                focusRectF.top = (float) (originalViewY - t);
                focusRectF.right = (float) (originalViewX + l);
                focusRectF.bottom = (float) (originalViewY + t);
                RectF meteringRectF = new RectF();
                meteringRectF.left = originalViewX - l * 1.5F;
                meteringRectF.top = originalViewY - t * 1.5F;
                meteringRectF.right = originalViewX + l * 1.5F;
                meteringRectF.bottom = originalViewY + t * 1.5F;
                Rect focusRect = new Rect();
                Rect meteringRect = new Rect();
                // The front camera mirrors horizontally, and the camera's display orientation
                // rotates the mapping.
                Matrix matrix = this.createFocusMatrix(info.getFacing() == MTCamera.Facing.FRONT, info.getDisplayOrientation(), this.previewRect.width(), this.previewRect.height());
                matrix.mapRect(focusRectF);
                matrix.mapRect(meteringRectF);
                meteringRectF.round(meteringRect);
                focusRectF.round(focusRect);
                // After mapping, the focus rect is shifted, not resized, back inside the driver's
                // [-1000, 1000] bounds. Example: a focus rect spanning -1100 to -900 horizontally
                // gets dx 100 and becomes -1000 to -800.
                Rect scopeRect = new Rect(-1000, -1000, 1000, 1000);
                int dx = 0;
                int dy = 0;
                if (focusRect.left < scopeRect.left) {
                    dx = scopeRect.left - focusRect.left;
                } else if (focusRect.right > scopeRect.right) {
                    dx = scopeRect.right - focusRect.right;
                }

                if (focusRect.top < scopeRect.top) {
                    dy = scopeRect.top - focusRect.top;
                } else if (focusRect.bottom > scopeRect.bottom) {
                    dy = scopeRect.bottom - focusRect.bottom;
                }

                focusRect.offset(dx, dy);
                if (meteringRect.left < scopeRect.left) {
                    dx = scopeRect.left - meteringRect.left;
                } else if (meteringRect.right > scopeRect.right) {
                    dx = scopeRect.right - meteringRect.right;
                }

                if (meteringRect.top < scopeRect.top) {
                    dy = scopeRect.top - meteringRect.top;
                } else if (meteringRect.bottom > scopeRect.bottom) {
                    dy = scopeRect.bottom - meteringRect.bottom;
                }

                meteringRect.offset(dx, dy);
                // A flag left false sends null for that list, so only the chosen kind of area
                // reaches the camera.
                List<MTCamera.Face> focusAreas = null;
                if (setFocusArea) {
                    focusAreas = new ArrayList();
                    focusAreas.add(new MTCamera.Face(1, focusRect));
                }

                List<MTCamera.Face> meteringAreas = null;
                if (setMeteringArea) {
                    meteringAreas = new ArrayList();
                    meteringAreas.add(new MTCamera.Face(1, meteringRect));
                }

                camera.autoFocus(focusAreas, meteringAreas);
                return true;
            } else {
                return false;
            }
        }
    }


    @Override
    protected void onLayoutChanged(@NonNull Rect previewRect, @NonNull Rect displayRect) {
        // Keeps the preview bounds used for coordinate conversion and for the matrix size.
        super.onLayoutChanged(previewRect, displayRect);
        this.previewRect.set(previewRect);
    }

    @Override
    protected void onTouchEnd(MotionEvent event, MotionEvent firstUpEvent, boolean isValid) {
        super.onTouchEnd(event, firstUpEvent, isValid);
        // Only a valid touch, with touch enabled and touchAction set, is used. It has the highest
        // priority, and an accepted one locks focus for touchLockDelay so face and preview focus
        // cannot move it during that time.
        if (this.touchAction != MTCameraFocusManager.Action.NONE && this.touchEnabled && isValid) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean set_focus_area = this.touchAction == MTCameraFocusManager.Action.FOCUS_ONLY || this.touchAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
            boolean set_metering_area = this.touchAction == MTCameraFocusManager.Action.METERING_ONLY || this.touchAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Try to focus on touch.");
            if (this.startAutoFocus(4, x, y, this.viewWidth, this.viewHeight, set_focus_area, set_metering_area, this.touchShowFocusView)) {
                this.lockFocus(this.touchLockDelay);
            }
        }
    }

    @Override
    protected void onContainerAttached(@NonNull CameraContainer container) {
        super.onContainerAttached(container);
        // listener exists only when face focus is on.
        if (this.listener != null) {
            this.listener.start();
        }

    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        // Face focus needs a FaceDetectionManager component on the camera; without one, creation
        // throws.
        if (this.faceAction != MTCameraFocusManager.Action.NONE) {
            FaceDetectionManager manager = this.getComponent(FaceDetectionManager.class);
            if (manager == null) {
                throw new RuntimeException("You must add MTFaceDetectionManager component to camera.");
            }

            manager.addListener(new FaceDetectionManager.FaceDetectionCallback() {
                // Remembers whether the previous callback had faces, so onFaceLost fires once per
                // transition rather than for every empty frame.
                private boolean faceDetected = false;

                @Override
                public boolean wantsFaceData() {
                    return MTCameraFocusManager.this.faceAction != MTCameraFocusManager.Action.NONE;
                }

                @Override
                public void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> faces, byte[] origin, int width, int height, int rotation, MTCamera.Facing facing) {
                    boolean faceDetected = faces != null && !faces.isEmpty();
                    if (faceDetected) {
                        this.faceDetected = true;
                        MTCameraFocusManager.this.onFaceDetected(faces);
                    } else if (this.faceDetected) {
                        this.faceDetected = false;
                        MTCameraFocusManager.this.onFaceLost();
                    }

                }
            });
            // The shake detector reports motion back through onMotionStart and onMotionStop, which
            // pause face focus.
            this.listener = new ShakeDetector(this.getContext(), this);
        }

    }

    @Override
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        super.onCreateLayout(container, layout, savedInstanceState);
        // The cast needs the found view to implement FocusView. If the lookup yields null,
        // focusView stays null and animations are skipped.
        this.focusView = (MTCameraFocusManager.FocusView) container.findView(this.focusViewId);
    }

    @Override
    protected void onViewportChanged(@NonNull Rect previewRect, @NonNull Rect displayRect) {
        super.onViewportChanged(previewRect, displayRect);
        // Sets the frame whose centre is the target for preview and face-lost focus.
        this.displayRect.set(previewRect);
    }

    public void setFocusEnabled(boolean enable) {
        // When false, startAutoFocus refuses every request, whatever its priority.
        this.focusEnabled = enable;
    }

    @Override
    protected void onPause(@NonNull CameraContainer container) {
        super.onPause(container);
        // Stops motion sensing while paused. The listener is started again only from
        // onContainerAttached.
        if (this.listener != null) {
            this.listener.stop();
        }

    }

    public boolean handleMessage(Message msg) {
        synchronized (this) {
            // Only the lock-timeout message is acted on. Returning false lets the Handler's own
            // handleMessage run as well.
            if (msg.what == 23424) {
                this.unlockFocus();
            }
        }

        return false;
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
        // Preview focus targets the display centre at the lowest priority, after the
        // device-specific delay, on the main looper.
        if (this.previewAction != MTCameraFocusManager.Action.NONE && this.previewFocusEnabled) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int x = MTCameraFocusManager.this.displayRect.centerX();
                    int y = MTCameraFocusManager.this.displayRect.centerY();
                    boolean set_focus_area = MTCameraFocusManager.this.previewAction == MTCameraFocusManager.Action.FOCUS_ONLY || MTCameraFocusManager.this.previewAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
                    boolean set_metering_area = MTCameraFocusManager.this.previewAction == MTCameraFocusManager.Action.METERING_ONLY || MTCameraFocusManager.this.previewAction == MTCameraFocusManager.Action.FOCUS_AND_METERING;
                    if (MTCameraFocusManager.this.startAutoFocus(1, x, y, MTCameraFocusManager.this.viewWidth, MTCameraFocusManager.this.viewHeight, set_focus_area, set_metering_area, MTCameraFocusManager.this.previewShowFocusView)) {
                        com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Try to focus on preview ready.");
                    }

                }
            }, (long) this.getPreviewDelay());
        }
    }

    @Override
    protected void onAutoFocusStart(@NonNull MTCamera camera) {
        super.onAutoFocusStart(camera);
        // Only requests that asked for the focus view animate it, and focusAnimating records that
        // an animation began.
        if (this.focusView != null && this.showFocusView) {
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Callback FocusView.onAutoFocusStart()");
            this.focusAnimating = true;
            this.focusView.onAutoFocusStart(this.focusViewRect);
        }

    }


    @Override
    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {
        super.onAutoFocusSuccess(camera);
        // Stored before the view check, so the face logic sees the result even when no view is
        // shown.
        this.focusSuccess = true;
        if (this.focusView != null && this.showFocusView) {
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Callback FocusView.onAutoFocusSuccess()");
            this.focusView.onAutoFocusSuccess(this.focusViewRect);
        }

    }

    @Override
    protected void onAutoFocusFailed(@NonNull MTCamera camera) {
        super.onAutoFocusFailed(camera);
        this.focusSuccess = false;
        if (this.focusView != null && this.showFocusView) {
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Callback FocusView.onAutoFocusFailed()");
            this.focusView.onAutoFocusFail(this.focusViewRect);
        }

    }

    public boolean isFocusSuccess() {
        return this.focusSuccess;
    }

    @Override
    public void onMotionStart() {
        this.paused = true;
    }

    @Override
    public void onMotionStop() {
        this.paused = false;
    }

    @Override
    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {
        super.onAutoFocusCanceled(camera);
        // Also notifies when an animation was running, so a view started by an earlier request is
        // stopped even if the current request hides the view.
        if (this.focusView != null && (this.showFocusView || this.focusAnimating)) {
            this.focusAnimating = false;
            com.renvozo.library.camera.util.CameraLog.debug("MTCameraFocusManager", "Callback FocusView.onAutoFocusCanceled()");
            this.focusView.onAutoFocusCancel();
        }

    }

    /**
     * Implemented by the view found through focusViewId. Start, success and fail receive
     * focusViewRect in view coordinates; cancel receives nothing.
     */
    public interface FocusView {
        void onAutoFocusStart(@NonNull Rect focusRect);

        void onAutoFocusSuccess(@NonNull Rect focusRect);

        void onAutoFocusCancel();

        void onAutoFocusFail(@NonNull Rect focusRect);
    }

    /**
     * Holds the settings the constructor copies. Its defaults match the manager's field defaults:
     * touch focuses and meters, shows the view and locks for 3000 ms, while preview and face focus
     * are off.
     */
    public static class Builder {
        private int viewWidth;
        private int viewHeight;
        @NonNull
        private MTCameraFocusManager.Action previewAction = MTCameraFocusManager.Action.NONE;
        private boolean previewShowFocusView = true;
        @NonNull
        private MTCameraFocusManager.Action faceAction = MTCameraFocusManager.Action.NONE;
        private boolean faceShowFocusView = false;
        @NonNull
        private MTCameraFocusManager.Action touchAction;
        private boolean touchShowFocusView;
        private long touchLockDelay;
        private long faceLostDelay;
        @IdRes
        private int focusViewId;

        /**
         * viewWidth and viewHeight set the focus square used for preview and touch focus and for
         * the focus view.
         */
        public Builder(int viewWidth, int viewHeight) {
            this.touchAction = MTCameraFocusManager.Action.FOCUS_AND_METERING;
            this.touchShowFocusView = true;
            this.touchLockDelay = 3000L;
            this.faceLostDelay = 3000L;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        public MTCameraFocusManager.Builder setFocusViewId(@IdRes int focusViewId) {
            this.focusViewId = focusViewId;
            return this;
        }

        /**
         * Passing NONE turns off focus when the preview starts.
         */
        public MTCameraFocusManager.Builder setPreviewAction(MTCameraFocusManager.Action action, boolean showFocusView) {
            this.previewAction = action;
            this.previewShowFocusView = showFocusView;
            return this;
        }

        public MTCameraFocusManager build() {
            return new MTCameraFocusManager(this);
        }

        /**
         * Passing NONE turns off tap focus.
         */
        public MTCameraFocusManager.Builder setTouchAction(@NonNull MTCameraFocusManager.Action action, boolean showFocusView) {
            this.touchAction = action;
            this.touchShowFocusView = showFocusView;
            return this;
        }
    }

    /**
     * Chooses which areas a source sends: NONE skips the source, FOCUS_ONLY sends focus areas,
     * METERING_ONLY sends metering areas, and FOCUS_AND_METERING sends both.
     */
    public static enum Action {
        NONE,
        FOCUS_ONLY,
        METERING_ONLY,
        FOCUS_AND_METERING;

        private Action() {
        }
    }
}
