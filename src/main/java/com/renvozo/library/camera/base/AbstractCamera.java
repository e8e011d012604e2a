/*
 * Holds the camera devices a subclass registers, its front, back and current selections, and six
 * listener lists, and sends camera events out to those listeners. Nearly every notify method posts
 * a Runnable to a Handler on the main looper, so listeners run on the main thread, in registration
 * order, when the message is handled rather than when notify is called. notifyPreviewFrame instead
 * calls frame listeners directly on the caller's thread. A HandlerThread started by the
 * constructor backs getHandler and postToCameraThread until release queues its shutdown. The
 * opened-state queries compare cameraCapabilities by reference against the front and back
 * selections.
 */
package com.renvozo.library.camera.base;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;
import com.renvozo.library.camera.MTCamera.PictureResult;
import com.renvozo.library.camera.MTCamera.PictureSize;
import com.renvozo.library.camera.MTCamera.PreviewSize;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCamera implements CameraEvent2 {
    /**
     * These three are compared by reference in isFrontFacingCameraOpened and
     * isBackFacingCameraOpened, so they must hold the same objects as the devices list.
     */
    protected CameraCapabilities cameraCapabilities;
    /**
     * Front-facing selection, set by setFrontCamera; while null, hasFrontFacingCamera is false and
     * getFrontFacingCameraId returns null.
     */
    protected CameraCapabilities previewDevice;
    /**
     * Back-facing selection, set by setBackCamera; while null, hasBackFacingCamera is false and
     * getBackFacingCameraId returns null.
     */
    protected CameraCapabilities captureDevice;
    /**
     * Filled by registerCapabilities in call order with no duplicate check; createCapabilities
     * returns the first entry whose id matches, so a later entry with the same id is never
     * returned.
     */
    protected List<CameraCapabilities> devices = new ArrayList();
    /**
     * Each add method below ignores null. Apart from the ready list, none of them checks for an
     * existing entry, so a listener added twice is called twice per event. Every list except
     * frameListeners is dispatched inside runnables on the main thread.
     */
    private List<CameraOpenListener> errorListeners = new ArrayList();
    private List<PreviewListener> cameraCallbacks = new ArrayList();
    private List<FocusListener> lifecycleListeners = new ArrayList();
    private List<CaptureListener> frameListeners = new ArrayList();
    private List<CameraErrorListener> sessionListeners = new ArrayList();
    private List<FingerListener> readyListeners = new ArrayList();
    private HandlerThread cameraThread;
    /**
     * Null once stopCameraThread has run; getHandler then returns null and postToCameraThread
     * drops its work.
     */
    private Handler cameraHandler;
    /**
     * Bound to the main looper when the object is built, so post, postDelayed and every posted
     * notify runnable run on the main thread whatever thread calls them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The camera thread exists from construction on, so getHandler returns a live handler before
     * any camera is opened.
     */
    public AbstractCamera() {
        startCameraThread();
    }

    protected void notifyBeforeStartPreview() {
        // Posting defers the callbacks even when the caller is already on the main thread;
        // messages on one looper run in post order, so listeners see events in the order the
        // notify methods were called.
        post(new Runnable() {
            @Override
            public void run() {
                // The index loop reads size on every pass, so a listener added by a callback
                // during dispatch is reached in this same pass; the same holds for the other index
                // loops here.
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onStartPreview(AbstractCamera.this);
                }
            }
        });
    }

    @Override
    @Nullable
    public String getFrontFacingCameraId() {
        if (this.previewDevice != null) {
            return this.previewDevice.getCameraId();
        }
        return null;
    }

    @Override
    public void addSessionListener(CameraErrorListener listener) {
        if (listener != null) {
            this.sessionListeners.add(listener);
        }
    }

    /**
     * Cancels only runnables queued on the main handler through post or postDelayed with this same
     * instance; work sent to the camera thread is not affected.
     */
    protected void removeCallbacks(Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }

    protected void post(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    @Override
    public void addErrorListener(CameraOpenListener listener) {
        if (listener != null) {
            this.errorListeners.add(listener);
        }
    }

    protected void notifyAfterStartPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onPreviewStarted(AbstractCamera.this);
                }
            }
        });
    }

    /**
     * First of three preview-start notifications, mapped to onReadyToStartPreview; onStartPreview
     * and onPreviewStarted come from notifyBeforeStartPreview and notifyAfterStartPreview.
     */
    protected void notifyPrepareStartPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onReadyToStartPreview(AbstractCamera.this);
                }
            }
        });
    }

    @Override
    public boolean hasFrontFacingCamera() {
        // Reports only whether a front selection has been set, not whether that camera is open.
        return this.previewDevice != null;
    }

    /**
     * Stop notifications pair the same way: this one calls onStopPreview, notifyAfterStopPreview
     * calls onPreviewStopped.
     */
    protected void notifyBeforeStopPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onStopPreview(AbstractCamera.this);
                }
            }
        });
    }

    protected void notifyTakePictureFailed() {
        post(new Runnable() {
            @Override
            public void run() {
                // For-each loop: adding to lifecycleListeners from inside onCaptureFailed throws
                // ConcurrentModificationException.
                for (FocusListener listener : AbstractCamera.this.lifecycleListeners) {
                    listener.onCaptureFailed();
                }
            }
        });
    }

    /**
     * Replaces the front selection without touching cameraCapabilities, so
     * isFrontFacingCameraOpened compares the current camera against the new reference from the
     * next call on.
     */
    protected void setFrontCamera(CameraCapabilities device) {
        this.previewDevice = device;
    }

    /**
     * The size reference is captured by the runnable and handed unchanged to every listener.
     */
    protected void notifyPictureSizeChanged(final PictureSize pictureSize) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onPictureSizeChanged(pictureSize);
                }
            }
        });
    }

    /**
     * Auto-focus start, success, failure and cancel all go to listeners added through
     * addSessionListener.
     */
    protected void notifyAutoFocusFailed() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.sessionListeners.size(); i++) {
                    AbstractCamera.this.sessionListeners.get(i).onAutoFocusFailed();
                }
            }
        });
    }

    protected void notifyAutoFocusSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.sessionListeners.size(); i++) {
                    AbstractCamera.this.sessionListeners.get(i).onAutoFocusSuccess();
                }
            }
        });
    }

    protected void notifyStartAutoFocus() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.sessionListeners.size(); i++) {
                    AbstractCamera.this.sessionListeners.get(i).onAutoFocusStart();
                }
            }
        });
    }

    @Override
    public void addFrameListener(CaptureListener listener) {
        if (listener != null) {
            this.frameListeners.add(listener);
        }
    }

    /**
     * Shutter events reach only listeners added through addReadyListener.
     */
    protected void notifyShutter() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.readyListeners.size(); i++) {
                    AbstractCamera.this.readyListeners.get(i).onShutter();
                }
            }
        });
    }

    /**
     * Linear search by id equality that returns the registered instance itself, so a caller
     * storing the result keeps the reference identity the opened-state checks rely on. No match,
     * which includes an empty devices list, gives null.
     */
    protected CameraCapabilities createCapabilities(String cameraId) {
        for (CameraCapabilities camera : this.devices) {
            if (camera.getCameraId().equals(cameraId)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * The camera is closed before the shutdown is queued, so any camera-thread work closeCamera
     * posts through the same handler runs before stopCameraThread, because the looper handles
     * messages in order.
     */
    @Override
    @MainThread
    public void release() {
        if (isCameraOpened()) {
            closeCamera();
        }
        // Once a first release has run, the handler is null and this call posts nothing, so a
        // second release does not stop the thread again.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                CameraLog.debug("AbsBaseCamera", "Release camera.");
                AbstractCamera.this.stopCameraThread();
            }
        });
    }

    /**
     * Reaches PreviewListener callbacks only; CameraOpenListener instances get errors through
     * notifyCameraError.
     */
    protected void notifyOpenCameraFailed(@NonNull final CameraError error) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onCameraOpenFailed(AbstractCamera.this, error);
                }
            }
        });
    }

    /**
     * Runs on the main thread after the delay; pass the same Runnable instance to removeCallbacks
     * to cancel it before it runs.
     */
    protected void postDelayed(Runnable runnable, long delayMillis) {
        this.mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * For-each loop, as in notifyTakePictureFailed: adding an error listener inside onCameraError throws
     * ConcurrentModificationException.
     */
    protected void notifyCameraError(final CameraError error) {
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraOpenListener listener : AbstractCamera.this.errorListeners) {
                    listener.onCameraError(error);
                }
            }
        });
    }

    protected void notifyFlashModeChanged(final FlashMode flashMode) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onFlashModeChanged(flashMode);
                }
            }
        });
    }

    protected void notifyPictureTaken(final PictureResult metadata) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.lifecycleListeners.size(); i++) {
                    AbstractCamera.this.lifecycleListeners.get(i).onJpegPictureTaken(metadata);
                }
            }
        });
    }

    @Override
    public boolean isBackFacingCameraOpened() {
        return this.cameraCapabilities == this.captureDevice;
    }

    @Override
    @MainThread
    public void addCameraCallback(CameraEvent2.PreviewListener callback) {
        if (callback != null) {
            this.cameraCallbacks.add(callback);
        }
    }

    /**
     * The device given here is passed to onCameraOpenSuccess; this method does not set
     * cameraCapabilities itself.
     */
    protected void notifyCameraOpened(@NonNull final CameraCapabilities device) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onCameraOpenSuccess(AbstractCamera.this, device);
                }
            }
        });
    }

    /**
     * Appends without checking the id; see devices for how duplicate ids resolve.
     */
    protected void registerCapabilities(CameraCapabilities device) {
        this.devices.add(device);
    }

    protected void notifyAfterTakePicture() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.lifecycleListeners.size(); i++) {
                    AbstractCamera.this.lifecycleListeners.get(i).onTakePictureFinish();
                }
            }
        });
    }

    protected void notifyBeforeTakePicture() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.lifecycleListeners.size(); i++) {
                    AbstractCamera.this.lifecycleListeners.get(i).onCaptureStart();
                }
            }
        });
    }

    protected void notifyFocusModeChanged(final FocusMode focusMode) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onFocusModeChanged(focusMode);
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return this.cameraHandler;
    }

    /**
     * contains uses equals, so a listener equal to one already added is ignored; this is the only
     * add method that does so.
     */
    @Override
    public void addReadyListener(FingerListener listener) {
        if (listener != null && !this.readyListeners.contains(listener)) {
            this.readyListeners.add(listener);
        }
    }

    /**
     * Replaces the back selection only; the current camera reference is not changed.
     */
    protected void setBackCamera(CameraCapabilities device) {
        this.captureDevice = device;
    }

    @Override
    @MainThread
    public void addLifecycleListener(FocusListener listener) {
        if (listener != null) {
            this.lifecycleListeners.add(listener);
        }
    }

    protected void notifyAfterStopPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onPreviewStopped(AbstractCamera.this);
                }
            }
        });
    }

    protected void notifyCancelAutoFocus() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.sessionListeners.size(); i++) {
                    AbstractCamera.this.sessionListeners.get(i).onAutoFocusCanceled();
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread with no post, unlike the other notify methods. The
     * same array is handed to each listener in turn, so changes one listener makes to its contents
     * are seen by the next.
     */
    @WorkerThread
    protected void notifyPreviewFrame(byte[] data) {
        for (int i = 0; i < this.frameListeners.size(); i++) {
            this.frameListeners.get(i).onPreviewFrame(data);
        }
    }

    protected void notifyCameraClosed() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onCameraClosed(AbstractCamera.this);
                }
            }
        });
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so
     * cameraHandler is usable as soon as this returns.
     */
    @MainThread
    public void startCameraThread() {
        CameraLog.debug("AbsBaseCamera", "Start camera thread.");
        this.cameraThread = new HandlerThread("MTCameraThread");
        this.cameraThread.start();
        this.cameraHandler = new Handler(this.cameraThread.getLooper());
    }

    @Override
    @Nullable
    public String getBackFacingCameraId() {
        if (this.captureDevice != null) {
            return this.captureDevice.getCameraId();
        }
        return null;
    }

    /**
     * On API 18 and up, quitSafely lets messages already due finish and drops later delayed ones;
     * older versions use quit, which drops everything still queued. Clearing both fields makes
     * postToCameraThread ignore later work and getHandler return null.
     */
    @MainThread
    public void stopCameraThread() {
        CameraLog.debug("AbsBaseCamera", "Stop camera thread.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.cameraThread.quitSafely();
        } else {
            this.cameraThread.quit();
        }
        this.cameraThread = null;
        this.cameraHandler = null;
    }

    /**
     * With the thread stopped, the runnable is silently dropped rather than queued.
     */
    protected void postToCameraThread(Runnable runnable) {
        if (this.cameraHandler != null) {
            this.cameraHandler.post(runnable);
        }
    }

    /**
     * Reference comparison, also true when both cameraCapabilities and previewDevice are null.
     */
    @Override
    public boolean isFrontFacingCameraOpened() {
        return this.cameraCapabilities == this.previewDevice;
    }

    @Override
    public boolean isCameraOpened() {
        // This class never assigns cameraCapabilities, so the camera counts as opened only after a
        // subclass sets that field and stops counting once it is set back to null.
        return this.cameraCapabilities != null;
    }

    @Override
    public boolean hasBackFacingCamera() {
        return this.captureDevice != null;
    }

    protected void notifyPreviewSizeChanged(final PreviewSize previewSize) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < AbstractCamera.this.cameraCallbacks.size(); i++) {
                    AbstractCamera.this.cameraCallbacks.get(i).onPreviewSizeChanged(previewSize);
                }
            }
        });
    }
}
