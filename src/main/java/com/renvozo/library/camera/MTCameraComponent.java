/*
 * Base class for camera components. Package-private setters supply the context, the camera and the
 * list of sibling components, and package callers drive the lifecycle, camera, touch and
 * permission callbacks. Most callbacks are empty or return false, so subclasses override only what
 * they need. A few @CallSuper callbacks record the container, layout, orientation, display
 * rotation and camera info, so each getter yields null or zero until its setter or callback has
 * run. Background work goes through post, which feeds a lazily built single-thread executor.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.base.CameraCapabilities;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 相机组件的基类。
 */
public abstract class MTCameraComponent {

    /**
     * Set only by onCreate, and null before it runs.
     */
    private CameraContainer container;

    /**
     * Supplied by setContext and returned as-is by getContext. It is null until set.
     */
    private Context context;

    private MTCamera camera;

    private MTCameraLayout layout;

    /**
     * Sibling components searched by getComponent. The list is held by reference, so later changes
     * to it are visible here.
     */
    private List<MTCameraComponent> components;
    private int orientation;
    private int displayRotation;

    /**
     * Filled in by onCameraOpened, and null before the first open.
     */
    private MTCamera.CameraInfo cameraInfo;

    private boolean attached;

    private final Object lock = new Object();
    /**
     * Volatile so that a thread seeing a non-null executor through the unlocked check in
     * getExecutor also sees it fully constructed. The lock guards its one-time creation.
     */
    private volatile ThreadPoolExecutor executor;

    void setContext(Context context) {
        this.context = context;
    }

    void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    void setComponents(List<MTCameraComponent> components) {
        this.components = components;
    }

    /**
     * 懒加载的单线程执行器，线程空闲 10 秒后回收。
     */
    private ThreadPoolExecutor getExecutor() {
        // The unlocked first check avoids taking the lock once the executor exists. The second
        // check inside the lock stops two racing threads from each creating an executor.
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    // With a core size of 0, a maximum of 1 and an unbounded queue, at most one
                    // worker ever exists. Posted tasks therefore run one at a time in the order
                    // they were posted, and extra tasks wait in the queue instead of being
                    // rejected.
                    executor = new ThreadPoolExecutor(0, 1,
                            10000L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(@NonNull Runnable r) {
                                    // A fixed name makes this worker easy to pick out in thread
                                    // dumps and logs.
                                    return new Thread(r, "MTCameraComponentThread");
                                }
                            });
                }
            }
        }
        return executor;
    }

    void setAttached(boolean attached) {
        this.attached = attached;
    }

    boolean getAttached() {
        return attached;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * 获取当前组件关联的 {@link MTCamera}。
     *
     * @return 当前组件关联的 {@link MTCamera}。
     */
    protected
    @NonNull
    MTCamera getCamera() {
        return camera;
    }

    /**
     * 获取当前组件所在的 {@link MTCamera} 的相机基础信息。
     *
     * @return 当前组件关联的 {@link MTCamera} 的相机基础信息。
     */
    protected
    @Nullable
    MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * 启用或禁用预览。
     *
     * @param enabled 启用或禁用预览。
     */
    protected
    @CallSuper
    void setPreviewEnabled(boolean enabled) {
        if (camera != null) {
            // Enabling the preview is forwarded as the camera's first-frame callback flag. Before
            // setCamera this does nothing.
            camera.setFirstFrameCallbackEnabled(enabled);
        }
    }

    /**
     * 发布一个任务到后台线程执行。
     */
    @AnyThread
    protected void post(@NonNull Runnable action) {
        // Callable from any thread. The task runs later on the component thread, not on the
        // caller's thread, so code inside it is off the main thread.
        getExecutor().execute(action);
    }

    /**
     * 从组件列表中获取指定类型的第一个组件。
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T extends MTCameraComponent> T getComponent(Class<T> componentClass) {
        if (components != null) {
            for (MTCameraComponent component : components) {
                // Matches subclasses too and walks the list in order, so the first compatible
                // component wins, which may be this component itself. Returns null when
                // setComponents has not run or nothing matches.
                if (componentClass.isInstance(component)) {
                    return componentClass.cast(component);
                }
            }
        }
        return null;
    }

    /**
     * 获取当前组件所在的 {@link MTCameraLayout}。
     *
     * @return 当前组件所在的 {@link MTCameraLayout}。
     */
    @Nullable
    protected MTCameraLayout getLayout() {
        return layout;
    }

    /**
     * 设置当前方向。
     *
     * @param orientation 相机界面方向。
     */
    protected
    @CallSuper
    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 获取 Display 的旋转角度。
     */
    protected int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * 设置 Display 的旋转角度。
     *
     * @param displayRotation Display 的旋转角度。
     */
    protected
    @CallSuper
    void setDisplayRotation(int displayRotation) {
        // getDisplayRotation returns this value, so an override that skips super leaves it at 0.
        this.displayRotation = displayRotation;
    }

    protected void onPreDestroy() {
    }

    protected void onResume(@NonNull CameraContainer container) {
    }

    protected void onPause(@NonNull CameraContainer container) {
    }

    /**
     * @param permissions 安全权限列表。
     */
    protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> permissions) {
    }

    /**
     * @param layout 当前 layout。
     */
    @CallSuper
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        // getLayout returns this value, so an override that skips super leaves the layout null.
        this.layout = layout;
    }

    protected void onLayoutChanged(@NonNull Rect old, @NonNull Rect current) {
    }

    /**
     * 通知关联的相机释放。
     */
    @CallSuper
    protected void onRelease() {
        if (camera != null) {
            // Releases the camera this component was given. Nothing happens if setCamera was never
            // called.
            camera.release();
        }
    }

    protected void onDestroy(@NonNull CameraContainer container) {
    }

    @CallSuper
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        this.container = container;
    }

    protected void onRestoreState(@NonNull CameraContainer container, @NonNull Bundle savedInstanceState) {

    }

    protected void onContainerAttached(@NonNull CameraContainer container) {
    }

    protected void onContainerDetached(@NonNull CameraContainer container) {
    }

    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
    }

    protected void onAspectRatioSelected(@NonNull MTCamera.AspectRatio aspectRatio) {
    }

    protected void onViewportChanged(@NonNull Rect textureViewport, @NonNull Rect glViewport) {
    }

    protected void onSurfaceChanged(@NonNull Rect surfaceArea, @NonNull Rect glViewport) {

    }

    protected void onPreviewFrame(@NonNull MTCamera.PictureSize pictureSize) {
    }

    protected void onPictureTaken(@NonNull MTCamera.PreviewSize previewSize) {
    }

    /**
     * @param data 拍照数据。
     */
    @WorkerThread
    protected void onPictureData(byte[] data) {
    }

    protected void onCameraStarted(@NonNull MTCamera camera) {
    }

    /**
     * 当相机参数准备就绪时调用。
     *
     * @param cameraId         当前相机编号。
     * @param cameraFacing     当前使用的前后置。
     * @param cameraParameters 当前相机参数。
     */
    protected void onCameraParametersReady(@NonNull String cameraId, @NonNull MTCamera.Facing cameraFacing, @NonNull Camera.Parameters cameraParameters) {
    }

    /**
     * 保存相机基础信息，能取得相机参数时回调 {@link #onCameraParametersReady}。
     *
     * @param cameraInfo 相机基础信息。
     */
    @CallSuper
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        // Stored before the parameters callback, so an override of onCameraParametersReady can
        // already read it through getCameraInfo.
        this.cameraInfo = cameraInfo;
        // onCameraParametersReady fires only when the info is a CameraCapabilities with non-null
        // Parameters. It runs synchronously inside this call, with the info's camera id and
        // facing.
        if (cameraInfo instanceof CameraCapabilities) {
            Camera.Parameters cameraParameters = ((CameraCapabilities) cameraInfo).getParameters();
            if (cameraParameters != null) {
                this.onCameraParametersReady(cameraInfo.getCameraId(), cameraInfo.getFacing(), cameraParameters);
            }
        }
    }

    protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError e) {
    }

    protected void onCameraErrorCleared(@NonNull MTCamera camera, @NonNull MTCamera.CameraError e) {
    }

    protected void onCameraAttached(@NonNull MTCamera camera) {
    }

    protected void onCameraStateChanged(@NonNull MTCamera camera, MTCamera.PictureResult result) {

    }

    protected void onCameraPictureStarted(@NonNull MTCamera camera) {

    }

    protected void onAutoFocusStart(@NonNull MTCamera camera) {

    }

    protected void onCameraPreviewStarted(@NonNull MTCamera camera) {

    }

    protected void onCameraPreviewStopped(@NonNull MTCamera camera) {

    }

    protected void onCameraStopped(@NonNull MTCamera camera) {

    }

    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {

    }

    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {

    }

    protected void onAutoFocusFailed(@NonNull MTCamera camera) {

    }

    protected void onCameraSwitched(@NonNull MTCamera camera) {

    }

    /**
     * @param camera 当前相机。
     */
    protected void onCameraClosed(@NonNull MTCamera camera) {

    }

    /**
     * @param camera 当前相机。
     */
    protected void onCameraReleased(@NonNull MTCamera camera) {

    }

    protected void onCameraPaused(@NonNull MTCamera camera) {

    }

    protected void onPostStart() {
    }

    protected void onPostStop() {
    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    protected boolean onTouchMove(MotionEvent event) {
        // These boolean touch and gesture hooks return false by default and leave the event
        // untouched.
        return false;
    }

    protected boolean onGenericMotion(MotionEvent event) {
        return false;
    }

    protected void onTouchUp(MotionEvent event) {

    }

    protected boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    protected void onTouchEnd(MotionEvent firstDown, MotionEvent lastUp, boolean inTap) {

    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    protected boolean onSingleTap(MotionEvent e) {
        return false;
    }

    protected void onTap(PointF viewTap, MotionEvent e) {
    }

    protected boolean onHover(MotionEvent event) {
        return false;
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected boolean onLongPress(MotionEvent e) {
        return false;
    }

    protected boolean onMultiTouch(MotionEvent primaryDown, MotionEvent secondaryDown, MotionEvent current) {
        return false;
    }

    protected boolean onRotate(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    protected boolean onRotateEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    protected boolean onScale(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    protected boolean onScaleBegin(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    protected boolean onScaleEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    protected void onZoom(float zoomRatio) {

    }

    protected boolean onFling(MotionEvent firstDown, MotionEvent lastEvent) {
        return false;
    }

    protected boolean onScrollBegin(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onScroll(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Empty by default. Following the platform convention, grantResults holds one entry per
     * element of permissions, at the same index.
     */
    protected void onRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {

    }
}
