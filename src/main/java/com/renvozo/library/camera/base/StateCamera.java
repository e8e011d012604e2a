/*
 * Wraps a CameraEvent2 and tracks its lifecycle as a CameraState, updated both by its own actions
 * and by the wrapped camera's callbacks. Open, close, start preview, stop preview and release are
 * not run at once. Each is queued as a CameraAction and run in order on the wrapped camera's
 * handler by a single ActionRunner chain. An action waits at the head of the queue until its state
 * check passes, or is dropped one second after it was created. Picture taking, surface changes,
 * display orientation and autofocus instead check the state immediately and do nothing when it
 * does not fit. Queries and listener registration are forwarded to the wrapped camera, mostly
 * under the instance lock.
 */
package com.renvozo.library.camera.base;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class StateCamera implements CameraEvent2,
        CameraEvent2.CameraErrorListener, CameraEvent2.CameraOpenListener,
        CameraEvent2.PreviewListener, CameraEvent2.FocusListener {
    private static final String TAG = "StateCamera";
    /**
     * Milliseconds, counted from the moment the action was created rather than from its first
     * attempt. An action created at t=0 and still blocked at t=1001 is dropped.
     */
    private static final int TIMEOUT = 1000;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraEvent2 camera;

    /**
     * The head is the action currently being attempted. Entries are removed only by ActionRunner
     * or by clearActions.
     */
    private ArrayDeque<CameraAction> actionQueue = new ArrayDeque<>();
    private ActionRunner actionRunner = new ActionRunner();
    private volatile AtomicReference<CameraState> state = new AtomicReference<>(CameraState.IDLE);

    /**
     * Registers itself as the error, state, capture and focus listener on the wrapped camera, so
     * the state it tracks follows the camera's callbacks. Listeners added later through this object
     * are added to the wrapped camera after it.
     */
    public StateCamera(CameraEvent2 camera) {
        this.camera = camera;
        camera.addErrorListener(this);
        camera.addCameraCallback(this);
        camera.addLifecycleListener(this);
        camera.addSessionListener(this);
    }

    /**
     * When the wrapped camera has no handler, the action is discarded without notice. The runner
     * is posted only if it is not already running, so a single run chain drains the queue. Public
     * callers invoke this while holding the instance lock.
     */
    private void enqueueAction(CameraAction action) {
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }

        actionQueue.add(action);
        if (!actionRunner.running.get()) {
            actionRunner.running.set(true);
            handler.post(actionRunner);
        }
    }

    /**
     * Runs the queued actions one by one on the camera handler; an action that cannot run
     * yet is retried until it times out and is dropped.
     */
    private class ActionRunner implements Runnable {
        /**
         * Set to true when the runner is posted. It goes back to false only when the queue is
         * empty or no handler is available, or when clearActions runs.
         */
        private volatile AtomicBoolean running = new AtomicBoolean(false);

        @Override
        public void run() {
            CameraAction action = null;
            try {
                synchronized (StateCamera.this) {
                    action = actionQueue.peek();
                }
                if (action != null) {
                    // An action whose check fails stays at the head and holds back everything
                    // behind it. The runner reposts itself in finally, so the check is polled on
                    // each handler turn until it passes or the action times out.
                    if (action.canExecute()) {
                        action.execute();
                        synchronized (StateCamera.this) {
                            // clearActions may have emptied the queue while execute ran. Without
                            // this check, removeFirst on an empty deque would throw
                            // NoSuchElementException.
                            if (actionQueue.contains(action)) {
                                actionQueue.removeFirst();
                            }
                        }
                    } else if (action.isTimedOut()) {
                        CameraLog.warn(TAG, "Action[" + action + "] timeout.");
                        synchronized (StateCamera.this) {
                            if (actionQueue.contains(action)) {
                                actionQueue.removeFirst();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (StateCamera.this) {
                    if (action != null && actionQueue.peek() == action) {
                        actionQueue.removeFirst();
                    }
                }
            } finally {
                // Reposts while work remains. Otherwise running is cleared under the lock, so a
                // concurrent enqueueAction either sees its action picked up by this chain or posts
                // a new runner.
                Handler handler = getHandler();
                synchronized (StateCamera.this) {
                    if (handler != null && !actionQueue.isEmpty()) {
                        handler.post(this);
                    } else {
                        running.set(false);
                    }
                }
            }
        }
    }

    /**
     * createTime is fixed in the constructor, so the timeout starts when the public method
     * enqueues the action.
     */
    private static abstract class CameraAction {
        private long createTime;

        public CameraAction() {
            createTime = System.currentTimeMillis();
        }

        public abstract boolean canExecute();

        public abstract void execute();

        public boolean isTimedOut() {
            return System.currentTimeMillis() - createTime > TIMEOUT;
        }
    }

    public enum CameraState {
        /**
         * Default, nothing done.
         */
        IDLE,
        /**
         * Open requested, onCameraOpened not received yet.
         */
        OPENING,
        /**
         * open success
         */
        OPENED,
        /**
         * Ready for preview, preview not running.
         */
        PREPARED,
        /**
         * Preview start requested.
         */
        STARTING_PREVIEW,
        /**
         * Preview started
         */
        PREVIEWING,
        /**
         * Preview stop requested.
         */
        STOPPING_PREVIEW,
        /**
         * Taking a picture.
         */
        CAPTURING,
        /**
         * Focusing state
         */
        FOCUSING,
        /**
         * Camera close requested.
         */
        CLOSING
    }

    /**
     * True in every state except IDLE, OPENING and CLOSING. A queued close therefore waits for an
     * open in progress to be reported before it runs.
     */
    public boolean canCloseCamera() {
        synchronized (this) {
            return !(state.get() == CameraState.IDLE
                    || state.get() == CameraState.OPENING
                    || state.get() == CameraState.CLOSING);
        }
    }

    @Override
    public void closeCamera() {
        synchronized (this) {
            CameraLog.debug(TAG, "Add camera action: closeCamera");
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return canCloseCamera();
                }

                @Override
                public void execute() {
                    CameraLog.debug(TAG, "Execute close camera action.");
                    // CLOSING is set before the wrapped close. onCameraClosed later moves the
                    // state to IDLE.
                    setState(CameraState.CLOSING);
                    camera.closeCamera();
                }

                @Override
                public String toString() {
                    return "Close Camera";
                }
            });
        }
    }

    @Override
    public boolean isCameraOpened() {
        synchronized (this) {
            return camera.isCameraOpened();
        }
    }

    /**
     * True in every state except IDLE and OPENING.
     */
    public boolean isNotIdleOrOpening() {
        synchronized (this) {
            return !(state.get() == CameraState.IDLE
                    || state.get() == CameraState.OPENING);
        }
    }

    public boolean isOpened() {
        synchronized (this) {
            return isInState(CameraState.OPENED);
        }
    }

    public boolean isIdle() {
        synchronized (this) {
            return isInState(CameraState.IDLE);
        }
    }

    /**
     * Covers OPENED, PREPARED, PREVIEWING and FOCUSING.
     */
    public boolean isPreparedOrActive() {
        synchronized (this) {
            return isInState(CameraState.OPENED, CameraState.PREPARED)
                    || isPreviewActive();
        }
    }

    public boolean isReadyForPreview() {
        synchronized (this) {
            return isInState(CameraState.OPENED, CameraState.PREPARED, CameraState.PREVIEWING);
        }
    }

    /**
     * Accepts the same set of states as canCloseCamera.
     */
    public boolean canSetSurface() {
        synchronized (this) {
            return !(state.get() == CameraState.IDLE
                    || state.get() == CameraState.OPENING
                    || state.get() == CameraState.CLOSING);
        }
    }

    public boolean isBusy() {
        synchronized (this) {
            return isInState(CameraState.OPENING, CameraState.STARTING_PREVIEW,
                    CameraState.STOPPING_PREVIEW, CameraState.CAPTURING, CameraState.CLOSING);
        }
    }

    /**
     * Takes no lock itself; the callers in this class hold it. With no arguments it returns false,
     * and isNotInState returns true.
     */
    public boolean isInState(CameraState... states) {
        for (CameraState state : states) {
            if (this.state.get() == state) {
                return true;
            }
        }

        return false;
    }

    public boolean isNotInState(CameraState... states) {
        for (CameraState state : states) {
            if (this.state.get() == state) {
                return false;
            }
        }

        return true;
    }

    public boolean isStoppable() {
        synchronized (this) {
            return isPreviewActive();
        }
    }

    /**
     * FOCUSING counts as preview because autofocus only starts from PREVIEWING; see
     * onAutoFocusStart.
     */
    public boolean isPreviewActive() {
        synchronized (this) {
            return isInState(CameraState.PREVIEWING, CameraState.FOCUSING);
        }
    }

    public boolean isPreviewingOrFocusing() {
        synchronized (this) {
            return isInState(CameraState.PREVIEWING, CameraState.FOCUSING);
        }
    }

    public boolean isPrepared() {
        synchronized (this) {
            return isInState(CameraState.PREPARED);
        }
    }

    public boolean isCapturable() {
        synchronized (this) {
            return isPreviewActive();
        }
    }

    /**
     * Waits for PREPARED, which comes from onReadyToStartPreview, or from a start preview error or
     * a completed stop.
     */
    @Override
    public void startPreview() {
        synchronized (this) {
            CameraLog.debug(TAG, "Add camera action: startPreview");
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return isPrepared();
                }

                @Override
                public void execute() {
                    CameraLog.debug(TAG, "Execute start preview action.");
                    setState(CameraState.STARTING_PREVIEW);
                    camera.startPreview();
                }

                @Override
                public String toString() {
                    return "Start Preview";
                }
            });
        }
    }

    @Override
    public void stopPreview() {
        synchronized (this) {
            CameraLog.debug(TAG, "Add camera action: stopPreview");
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return isStoppable();
                }

                @Override
                public void execute() {
                    CameraLog.debug(TAG, "Execute stop preview action.");
                    // The state is checked again here: it moves to STOPPING_PREVIEW only while
                    // preview is still active, but the wrapped stopPreview is called either way.
                    // onPreviewStopped turns STOPPING_PREVIEW into PREPARED.
                    if (isPreviewActive()) {
                        setState(CameraState.STOPPING_PREVIEW);
                    }
                    camera.stopPreview();
                }

                @Override
                public String toString() {
                    return "Stop Preview";
                }
            });
        }
    }

    @Override
    public boolean isSilentShutter() {
        synchronized (this) {
            return camera.isSilentShutter();
        }
    }

    @Override
    public CameraSettings editParameters() {
        return camera.editParameters();
    }

    @Override
    public Handler getHandler() {
        return camera.getHandler();
    }

    @Override
    public boolean isSurfaceSet() {
        synchronized (this) {
            return camera.isSurfaceSet();
        }
    }

    @Override
    public boolean isFocusing() {
        synchronized (this) {
            return camera.isFocusing();
        }
    }

    /**
     * Runs as soon as it reaches the head, whatever the state, and leaves the tracked state
     * unchanged.
     */
    @Override
    public void release() {
        synchronized (this) {
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return true;
                }

                @Override
                public void execute() {
                    camera.release();
                }

                @Override
                public String toString() {
                    return "Release Camera";
                }
            });
        }
    }

    @Nullable
    @Override
    public MTCamera.FlashMode getFlashMode() {
        synchronized (this) {
            return camera.getFlashMode();
        }
    }

    @Nullable
    @Override
    public MTCamera.FocusMode getFocusMode() {
        synchronized (this) {
            return camera.getFocusMode();
        }
    }

    @Override
    public boolean isPreviewing() {
        synchronized (this) {
            return camera.isPreviewing();
        }
    }

    /**
     * Forwarded only in OPENED. In PREPARED, PREVIEWING or any other state the call is ignored.
     */
    @Override
    public void setDisplayOrientation(int degrees) {
        synchronized (this) {
            if (isOpened()) {
                camera.setDisplayOrientation(degrees);
            }
        }
    }

    /**
     * Not queued: it runs at once and only while PREVIEWING or FOCUSING. CAPTURING is ended by
     * onTakePictureFinish.
     */
    @Override
    public void takePicture(int aspectRatio, boolean needOnShutter,
            boolean needReset) {
        synchronized (this) {
            if (isCapturable()) {
                setState(CameraState.CAPTURING);
                camera.takePicture(aspectRatio, needOnShutter, needReset);
            }
        }
    }

    @Override
    public void setPreviewSurface(SurfaceTexture surface) {
        synchronized (this) {
            if (canSetSurface()) {
                camera.setPreviewSurface(surface);
                // A null surface sends the state back to OPENED, so startPreview waits until
                // onReadyToStartPreview reports PREPARED again.
                if (surface == null) {
                    setState(CameraState.OPENED);
                }
            }
        }
    }

    /**
     * Behaves like setPreviewSurface: a null holder returns the state to OPENED.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder surface) {
        synchronized (this) {
            if (canSetSurface()) {
                camera.setPreviewDisplay(surface);
                if (surface == null) {
                    setState(CameraState.OPENED);
                }
            }
        }
    }

    /**
     * The listener methods pass each listener straight to the wrapped camera, which delivers its
     * callbacks.
     */
    @Override
    public void addSessionListener(CameraErrorListener listener) {
        synchronized (this) {
            camera.addSessionListener(listener);
        }
    }

    @Override
    public void addErrorListener(CameraOpenListener listener) {
        synchronized (this) {
            camera.addErrorListener(listener);
        }
    }

    @Override
    public void addCameraCallback(PreviewListener listener) {
        synchronized (this) {
            camera.addCameraCallback(listener);
        }
    }

    @Override
    public void addFrameListener(CaptureListener listener) {
        synchronized (this) {
            camera.addFrameListener(listener);
        }
    }

    /**
     * The only registration method that does not take the instance lock.
     */
    @Override
    public void addReadyListener(FingerListener listener) {
        camera.addReadyListener(listener);
    }

    @Override
    public void addLifecycleListener(FocusListener listener) {
        synchronized (this) {
            camera.addLifecycleListener(listener);
        }
    }

    @Override
    public void onReadyToStartPreview(CameraEvent2 camera) {
        synchronized (this) {
            setState(CameraState.PREPARED);
        }
    }

    @Override
    public void onPreviewStarted(CameraEvent2 camera) {
        synchronized (this) {
            setState(CameraState.PREVIEWING);
        }
    }

    /**
     * Moves to PREPARED only from STOPPING_PREVIEW, so a stop that happens while capturing or
     * focusing leaves the state unchanged.
     */
    @Override
    public void onPreviewStopped(CameraEvent2 camera) {
        synchronized (this) {
            if (state.get() == CameraState.STOPPING_PREVIEW) {
                setState(CameraState.PREPARED);
            }
        }
    }

    @Override
    public void onStartPreview(CameraEvent2 camera) {
        synchronized (this) {
        }
    }

    @Override
    public void onStopPreview(CameraEvent2 camera) {
        synchronized (this) {
        }
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize) {
    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize) {
    }

    /**
     * Releases any queued action that was waiting on OPENED, such as a close.
     */
    @Override
    public void onCameraOpenSuccess(CameraEvent2 camera, @NonNull CameraCapabilities cameraCapabilities) {
        synchronized (this) {
            setState(CameraState.OPENED);
        }
    }

    @Override
    public void onCameraOpenFailed(CameraEvent2 camera, @NonNull MTCamera.CameraError cameraError) {
        synchronized (this) {
            setState(CameraState.IDLE);
        }
    }

    @Override
    public void onCameraClosed(CameraEvent2 camera) {
        synchronized (this) {
            setState(CameraState.IDLE);
        }
    }

    /**
     * START_PREVIEW_ERROR returns to PREPARED so a new startPreview can run. STOP_PREVIEW_ERROR
     * returns to PREVIEWING so a stopPreview can be retried. Any other error leaves the state
     * unchanged.
     */
    @Override
    public void onCameraError(MTCamera.CameraError error) {
        synchronized (this) {
            switch (error) {
                case START_PREVIEW_ERROR:
                    setState(CameraState.PREPARED);
                    break;
                case STOP_PREVIEW_ERROR:
                    setState(CameraState.PREVIEWING);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the old and new state and then stores the new one; it takes no lock itself.
     */
    private void setState(CameraState state) {
        CameraLog.debug(TAG, "Camera state change from " + this.state.get() + " to " + state);
        this.state.set(state);
    }

    /**
     * Focusing begins only from PREVIEWING. The failed, success and canceled callbacks below
     * return to PREVIEWING only from FOCUSING.
     */
    @Override
    public void onAutoFocusStart() {
        synchronized (this) {
            if (state.get() == CameraState.PREVIEWING) {
                setState(CameraState.FOCUSING);
            }
        }
    }

    @Override
    public void onAutoFocusFailed() {
        synchronized (this) {
            if (state.get() == CameraState.FOCUSING) {
                setState(CameraState.PREVIEWING);
            }
        }
    }

    @Override
    public void onAutoFocusSuccess() {
        synchronized (this) {
            if (state.get() == CameraState.FOCUSING) {
                setState(CameraState.PREVIEWING);
            }
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        synchronized (this) {
            if (state.get() == CameraState.FOCUSING) {
                setState(CameraState.PREVIEWING);
            }
        }
    }

    /**
     * Unlike openCamera, its check always passes, so it runs as soon as it reaches the head in any
     * state. The timeout is passed through to the wrapped camera unchanged.
     */
    @Override
    public void openCameraWithTimeout(String cameraId, long timeout) {
        synchronized (this) {
            CameraLog.debug(TAG, "Add camera action: openCamera");
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return true;
                }

                @Override
                public void execute() {
                    setState(CameraState.OPENING);
                    camera.openCameraWithTimeout(cameraId, timeout);
                }

                @Override
                public String toString() {
                    return "Open Camera";
                }
            });
        }
    }

    /**
     * Waits for IDLE, so after a close it runs only once onCameraClosed has arrived, or once
     * onCameraOpenFailed has reset the state.
     */
    @Override
    public void openCamera(String cameraId) {
        synchronized (this) {
            enqueueAction(new CameraAction() {
                @Override
                public boolean canExecute() {
                    return isIdle();
                }

                @Override
                public void execute() {
                    CameraLog.debug(TAG, "Execute open camera action.");
                    setState(CameraState.OPENING);
                    camera.openCamera(cameraId);
                }

                @Override
                public String toString() {
                    return "Open Camera";
                }
            });
        }
    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureResult result) {
        synchronized (this) {
        }
    }

    /**
     * PREVIEWING is set first so the queued stop passes isStoppable. The path is CAPTURING, then
     * PREVIEWING, then STOPPING_PREVIEW, then PREPARED once onPreviewStopped arrives.
     */
    @Override
    public void onTakePictureFinish() {
        synchronized (this) {
            setState(CameraState.PREVIEWING);
            stopPreview();
        }
    }

    @Override
    public void onCaptureStart() {
        synchronized (this) {
        }
    }

    @Override
    public void onCaptureFailed() {
        synchronized (this) {
        }
    }

    /**
     * Forwarded only while PREVIEWING or FOCUSING. Unlike cancelAutoFocus, it takes no lock.
     */
    @Override
    public void triggerAutoFocus(List<MTCamera.Face> sourceFaces, List<MTCamera.Face> smallFaces) {
        if (isPreviewingOrFocusing()) {
            camera.triggerAutoFocus(sourceFaces, smallFaces);
        }
    }

    @Override
    public void cancelAutoFocus() {
        synchronized (this) {
            if (isPreviewingOrFocusing()) {
                camera.cancelAutoFocus();
            }
        }
    }

    @Nullable
    @Override
    public String getFrontFacingCameraId() {
        return camera.getFrontFacingCameraId();
    }

    @Nullable
    @Override
    public String getBackFacingCameraId() {
        return camera.getBackFacingCameraId();
    }

    @Override
    public boolean hasFrontFacingCamera() {
        return camera.hasFrontFacingCamera();
    }

    @Override
    public boolean hasBackFacingCamera() {
        return camera.hasBackFacingCamera();
    }

    @Override
    public boolean isFrontFacingCameraOpened() {
        synchronized (this) {
            return camera.isFrontFacingCameraOpened();
        }
    }

    @Override
    public boolean isBackFacingCameraOpened() {
        synchronized (this) {
            return camera.isBackFacingCameraOpened();
        }
    }

    /**
     * Reads the current value without taking the instance lock.
     */
    public CameraState getState() {
        return state.get();
    }

    /**
     * Drops every pending action and removes all callbacks and messages on the camera handler, not
     * only this runner. Clearing running lets the next enqueueAction post a fresh runner. An
     * action already executing still finishes, and the contains checks in run keep its removal
     * from throwing.
     */
    public void clearActions() {
        synchronized (this) {
            actionQueue.clear();
            getHandler().removeCallbacksAndMessages(null);
            actionRunner.running.set(false);
        }
    }
}
