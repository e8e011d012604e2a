/*
 * Camera component that runs real-time segmentation on preview frames and hands each result to
 * registered listeners. On a frame, while unpaused and some listener wants work, it lazily builds
 * one detector for the hair or body model, in CPU, mixed or GPU mode picked from the requested
 * mode and GL3 support. The GPU-based modes need a shader cache written on background threads and
 * marked complete by a .lock file; until then the CPU detector stands in. Pausing, restarting and
 * GL teardown release the detector so a later frame rebuilds it.
 */
package com.renvozo.library.segment;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.core.MteApplication;
import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeDetector;
import com.renvozo.core.segment.MteSegmentRealtimeDetector;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.util.CameraLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SegmentController extends MTCameraComponent implements MTCameraPreviewManager.CaptureListener, MTCameraPreviewManager.GlLifecycleListener, MTCameraPreviewManager.YuvFrameListener {
    private final Context appContext;
    /**
     * Trim-memory flag passed with the body model to detector init and shader loading.
     */
    private boolean bodyFlag;
    private String bodyModelPath;
    /**
     * Shader paths are volatile because the shader-loading threads read them through
     * getShaderFile.
     */
    private volatile File bodyShaderDir;
    private volatile File bodyShaderFile;
    private volatile File bodyShaderLock;
    /**
     * Passed to every detect call as its frame interval.
     */
    private final int detectInterval = 20;
    private SegmentDetector detector;
    // 1: CPU, 2: mixed, 3: GPU
    private int detectMode = 0;
    /**
     * Set only after a detector constructor succeeds; while false, each unpaused frame tries to
     * build one.
     */
    private volatile boolean detectorReady;
    // -1: not checked yet, 0: GL3 unavailable, 1: GL3 available
    private int gl3Mode = -1;
    private boolean hairFlag;
    private String hairModelPath;
    private volatile File hairShaderDir;
    private volatile File hairShaderFile;
    private volatile File hairShaderLock;
    /**
     * Updated in onCameraOpened from the camera's facing and read on each frame as the cameraFront
     * argument to detect.
     */
    private final AtomicBoolean frontCamera = new AtomicBoolean(false);
    /**
     * 1 selects the hair model, any other value the body model; chosen when a detector is built.
     */
    private int activeModel = 0;
    private final List<SegmentListener> listeners = new ArrayList<>();
    @NonNull
    private final Handler mainHandler;
    /**
     * True once the output texture has been cleared for a pause, so a paused stream clears it only
     * once; each unpaused frame sets it back to false.
     */
    private boolean needsClear = true;
    private volatile boolean paused = false;
    private MTCameraPreviewManager previewManager;
    /**
     * Either this or sessionStarted makes the next detect call pass the clear flag; both are reset
     * right after that call.
     */
    private boolean previewStarted;
    /**
     * Mode asked for through setMode; values other than 1, 2 and 3 leave the choice to
     * resolveMode.
     */
    private int requestedMode = 0;
    private volatile boolean sessionStarted;
    /**
     * Passed to detect as its maxFps argument.
     */
    private final float threshold = 0.95f;

    /**
     * Receives GPU-mode changes and per-frame results; isInitialized and needsRefresh decide
     * whether detection runs, and needsRefresh also selects the hair model.
     */
    public interface SegmentListener {
        boolean isInitialized();

        boolean needsRefresh();

        void onBodyResult(int textureId, int fboId, int fboWidth);

        void onHeadResult(int textureId, int fboId, int fboWidth);

        void setGpuMode(boolean gpu);
    }

    private boolean hasPendingReset() {
        return this.sessionStarted || this.previewStarted;
    }

    private void clearPendingReset() {
        this.sessionStarted = false;
        this.previewStarted = false;
    }

    /**
     * The check runs once: the first call requires Android 5.0 or newer and GL3 support from the
     * native detector, and caches 1 or 0.
     */
    private boolean isGl3Usable() {
        switch (this.gl3Mode) {
            case -1:
                this.gl3Mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MteSegmentRealtimeDetector.checkGL3Support()) ? 1 : 0;
                return this.gl3Mode == 1;
            case 0:
                return false;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * The lock sits next to the shader file with ".lock" appended, so abc.bin gives abc.bin.lock;
     * a null file gives null.
     */
    private File lockFileOf(File shaderFile) {
        if (shaderFile != null) {
            return new File(shaderFile.getParentFile(), shaderFile.getName() + ".lock");
        }
        return null;
    }

    /**
     * Throws FileNotFoundException naming the path when ModelFiles cannot find it.
     */
    private void checkModelFile(String filePath) throws FileNotFoundException {
        if (!ModelFiles.isModelAvailable(this.appContext, filePath)) {
            throw new FileNotFoundException("model文件不正确. " + filePath);
        }
    }

    /**
     * Builds the model's shader cache into shaderCacheFile at high precision and returns whether
     * it succeeded; it blocks, so it is only called from a background thread.
     */
    @WorkerThread
    private static boolean loadShader(@NonNull String modelPath, boolean trimMemory, @NonNull String shaderCacheFile) {
        return MteSegmentRealtimeDetector.loadShaderPre(modelPath, trimMemory, shaderCacheFile, MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION);
    }

    /**
     * Tells every listener whether the detector being built uses the GPU path; mixed and GPU both
     * report true.
     */
    private void notifyListeners(boolean gpu) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).setGpuMode(gpu);
        }
    }

    /**
     * Builds the shader cache for one model on a new thread. It does nothing without a model path,
     * GL3 support or a readable model, and stops if loading or writing the lock fails. On success
     * it posts to the main thread: if that model is active and a CPU detector is running while a
     * non-CPU mode was requested, the detector is restarted so a later frame can pick the
     * GPU-based one.
     */
    private void loadShaderAsync(final int model) {
        new Thread("LoadShader_" + model + "_SD") {
            @Override
            public void run() {
                final String modelPath;
                if (model == 1) {
                    modelPath = SegmentController.this.hairModelPath;
                } else {
                    modelPath = SegmentController.this.bodyModelPath;
                }
                boolean trimMemory;
                if (model == 1) {
                    trimMemory = SegmentController.this.hairFlag;
                } else {
                    trimMemory = SegmentController.this.bodyFlag;
                }
                if (!TextUtils.isEmpty(modelPath) && SegmentController.this.isGl3Usable()) {
                    if (ModelFiles.isModelAvailable(SegmentController.this.appContext, modelPath)) {
                        // The lock file is created only after the cache load returns true, so its
                        // presence marks a complete cache file.
                        if (!SegmentController.loadShader(modelPath, trimMemory, SegmentController.this.getShaderFile(model).getAbsolutePath()) || !SegmentController.this.markShaderLoaded(model)) {
                            return;
                        }
                        SegmentController.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (model == SegmentController.this.activeModel && SegmentController.this.detectorReady && SegmentController.this.detectMode == 1 && SegmentController.this.requestedMode != 1) {
                                    SegmentController.this.restartDetector();
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Creates the directory and file names on first use for that model; model 1 is hair, anything
     * else body.
     */
    private File getShaderFile(int model) {
        if (model == 1) {
            if (this.hairShaderFile == null) {
                initShaderFiles(model);
            }
            return this.hairShaderFile;
        }
        if (this.bodyShaderFile == null) {
            initShaderFiles(model);
        }
        return this.bodyShaderFile;
    }

    /**
     * Each model gets its own directory under the app files dir. The cache file is named from
     * ModelDigest.compute of the model path plus .bin; if that returns null, the current time in
     * milliseconds is used, giving a new name on each call.
     */
    private void initShaderFiles(int model) {
        if (model == 1) {
            this.hairShaderDir = new File(this.appContext.getFilesDir(), "camera_segment_hair_shader");
            if (!this.hairShaderDir.exists()) {
                this.hairShaderDir.mkdir();
            }
            String shaderFile = ModelDigest.compute(this.hairModelPath);
            this.hairShaderFile = new File(this.hairShaderDir, shaderFile != null ? shaderFile + ".bin" : System.currentTimeMillis() + ".bin");
            this.hairShaderLock = lockFileOf(this.hairShaderFile);
            return;
        }
        this.bodyShaderDir = new File(this.appContext.getFilesDir(), "camera_segment_body_shader");
        if (!this.bodyShaderDir.exists()) {
            this.bodyShaderDir.mkdir();
        }
        String bodyShaderName = ModelDigest.compute(this.bodyModelPath);
        this.bodyShaderFile = new File(this.bodyShaderDir, bodyShaderName != null ? bodyShaderName + ".bin" : System.currentTimeMillis() + ".bin");
        this.bodyShaderLock = lockFileOf(this.bodyShaderFile);
    }

    /**
     * Ready only when both the cache file and its lock exist; a cache file without its lock, such
     * as one whose lock could not be written, counts as not ready.
     */
    private boolean isShaderReady(int model) {
        getShaderFile(model);
        if (model == 1) {
            if (this.hairShaderFile == null || !this.hairShaderFile.exists() || this.hairShaderLock == null || !this.hairShaderLock.exists()) {
                return false;
            }
            return true;
        } else if (this.bodyShaderFile == null || !this.bodyShaderFile.exists() || this.bodyShaderLock == null || !this.bodyShaderLock.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * createNewFile returning false for an existing lock still counts as success; only a missing
     * shader file reference or an IO error fails.
     */
    private boolean markShaderLoaded(int model) {
        File lockFile = lockFileOf(model == 1 ? this.hairShaderFile : this.bodyShaderFile);
        if (lockFile == null) {
            return false;
        }
        try {
            lockFile.createNewFile();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 1, 2 and 3 are kept as asked; any other value, such as the default 0, becomes 2 when GL3 is
     * usable and 1 otherwise.
     */
    private int resolveMode(int mode) {
        switch (mode) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return isGl3Usable() ? 2 : 1;
        }
    }

    /**
     * Attaches the texture to a temporary framebuffer, clears it to opaque black and deletes the
     * framebuffer, blanking the preview output while detection is paused.
     */
    private void clearFramebuffer(int textureId) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(36160, fb[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDeleteFramebuffers(1, fb, 0);
    }

    /**
     * Starts a background cache build for each model that has a path but no ready cache, so hair
     * and body caches are both prepared even though only one model is active.
     */
    private void prepareShaders() {
        if (!TextUtils.isEmpty(this.hairModelPath) && !isShaderReady(1)) {
            loadShaderAsync(1);
        }
        if (!TextUtils.isEmpty(this.bodyModelPath) && !isShaderReady(0)) {
            loadShaderAsync(0);
        }
    }

    /**
     * Builds the CPU detector for the active model. Listeners are told false first; on failure it
     * only logs, so detectorReady stays false and the next frame tries again.
     */
    @WorkerThread
    private void initCpuDetector() {
        try {
            notifyListeners(false);
            String modelPath = this.activeModel == 1 ? this.hairModelPath : this.bodyModelPath;
            boolean trimMemory = this.activeModel == 1 ? this.hairFlag : this.bodyFlag;
            this.detector = new CpuSegmentDetector(modelPath, trimMemory);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "CpuSegmentDetector init Failed.", e);
        }
    }

    /**
     * Uses the shader cache in cache-only mode; hair uses HEAD_STRAIGHT and body
     * WIDTH_BIGGER_HEIGHT. Failure only logs, as in the CPU case.
     */
    @WorkerThread
    private void initMixDetector() {
        try {
            notifyListeners(true);
            MteOpticalFlowSegmentRealtimeDetector.SegmentModel segmentMode = this.activeModel == 1 ? MteOpticalFlowSegmentRealtimeDetector.SegmentModel.HEAD_STRAIGHT : MteOpticalFlowSegmentRealtimeDetector.SegmentModel.WIDTH_BIGGER_HEIGHT;
            String modelPath = this.activeModel == 1 ? this.hairModelPath : this.bodyModelPath;
            boolean trimMemory = this.activeModel == 1 ? this.hairFlag : this.bodyFlag;
            this.detector = new MixSegmentDetector(modelPath, trimMemory, getShaderFile(this.activeModel).getAbsolutePath(), true, segmentMode);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "MixSegmentDetector init Failed.", e);
        }
    }

    /**
     * Same shape as the mixed case but with the GPU detector; both rely on the caller having
     * checked isShaderReady.
     */
    @WorkerThread
    private void initGpuDetector() {
        try {
            notifyListeners(true);
            String modelPath = this.activeModel == 1 ? this.hairModelPath : this.bodyModelPath;
            boolean trimMemory = this.activeModel == 1 ? this.hairFlag : this.bodyFlag;
            this.detector = new GpuSegmentDetector(modelPath, trimMemory, getShaderFile(this.activeModel).getAbsolutePath(), true);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "GpuSegmentDetector init Failed.", e);
        }
    }

    /**
     * Resetting detectMode and detectorReady makes the next unpaused frame resolve the mode again
     * and build a fresh detector.
     */
    private void releaseDetector() {
        if (this.detector != null) {
            this.detector.release();
            this.detector = null;
        }
        this.detectMode = 0;
        this.detectorReady = false;
    }

    /**
     * True when any listener needsRefresh; onYuvFrame uses this to choose the hair model.
     */
    private boolean anyListenerReady() {
        for (int i = 0; i < this.listeners.size(); i++) {
            if (this.listeners.get(i).needsRefresh()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detection runs only when some listener is initialized or needs a refresh; with no listeners
     * this is false.
     */
    @Override
    public boolean isReady() {
        for (int i = 0; i < this.listeners.size(); i++) {
            SegmentListener listener = this.listeners.get(i);
            if (listener.isInitialized() || listener.needsRefresh()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null and listeners already added.
     */
    public void addListener(SegmentListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Keeps the application context and a main-thread handler, used for the GL3 check and shader
     * follow-ups.
     */
    public SegmentController(Context context) {
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        MteApplication.getInstance().init(this.appContext);
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        this.frontCamera.set(info.getFacing() != MTCamera.Facing.FRONT);
    }

    /**
     * Registers this component with the preview manager for YUV frames, GL lifecycle and capture
     * callbacks, on API levels from JELLY_BEAN_MR2.
     */
    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        MteApplication.getInstance().init(container.getContext().getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.previewManager = getComponent(MTCameraPreviewManager.class);
            this.previewManager.setRawFrameCallback((MTCameraPreviewManager.YuvFrameListener) this);
            this.previewManager.addGlListener((MTCameraPreviewManager.GlLifecycleListener) this);
            this.previewManager.addCaptureListener((MTCameraPreviewManager.CaptureListener) this);
        }
    }

    /**
     * Rejects paths ModelFiles cannot find before storing anything; model 1 sets the hair path and
     * flag, any other value the body ones. Paths are read only when a detector or cache is built,
     * so a change takes effect after the running detector is released.
     */
    public void setModelPath(@NonNull String path, boolean trimMemory, int model) throws FileNotFoundException {
        checkModelFile(path);
        if (model == 1) {
            this.hairModelPath = path;
            this.hairFlag = trimMemory;
            return;
        }
        this.bodyModelPath = path;
        this.bodyFlag = trimMemory;
    }

    /**
     * Per preview frame: does nothing when neither model has a path. Unpaused and with a listener
     * wanting work, it builds a detector if none is ready, runs it on this frame and reports the
     * frame's texture and framebuffer to each listener.
     */
    @Override
    public void onYuvFrame(byte[] imagedata, int x, int y, int offset, int width, int textureId, int fboId, int fboWidth, int fboHeight, int degree) {
        if (!TextUtils.isEmpty(this.bodyModelPath) || !TextUtils.isEmpty(this.hairModelPath)) {
            if (!this.paused) {
                this.needsClear = false;
                if (isReady()) {
                    if (!this.detectorReady) {
                        CameraLog.debug("MTSegmentDetector", "init Detector start.");
                        // A listener needing a refresh selects the hair model; if the chosen model
                        // has no path, no detector is built this frame.
                        if (anyListenerReady()) {
                            this.activeModel = 1;
                            if (TextUtils.isEmpty(this.hairModelPath)) {
                                return;
                            }
                        } else {
                            this.activeModel = 0;
                            if (TextUtils.isEmpty(this.bodyModelPath)) {
                                return;
                            }
                        }
                        // An explicit CPU request skips the GL3 check. While GL3 support is
                        // unknown, the check and mode choice are posted to the main thread and
                        // this frame is skipped; a later frame re-resolves the mode from the
                        // cached result.
                        if (this.requestedMode == 1) {
                            this.detectMode = 1;
                        } else if (this.gl3Mode == -1) {
                            this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SegmentController.this.isGl3Usable();
                                    SegmentController.this.detectMode = SegmentController.this.resolveMode(SegmentController.this.requestedMode);
                                }
                            });
                            return;
                        } else {
                            this.detectMode = resolveMode(this.requestedMode);
                        }
                        // Any non-CPU mode starts the cache builds from the main thread, and each
                        // build runs on its own thread.
                        if (this.detectMode != 1) {
                            this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SegmentController.this.prepareShaders();
                                }
                            });
                        }
                        switch (this.detectMode) {
                            case 1:
                                initCpuDetector();
                                break;
                            // Mixed and GPU fall back to CPU while the active model's cache is not
                            // ready. Example: requested 0 with GL3 resolves to 2, a missing cache
                            // gives CPU, and once loadShaderAsync finishes it restarts the
                            // detector so a later frame builds the mixed one.
                            case 2:
                                if (!isShaderReady(this.activeModel)) {
                                    this.detectMode = 1;
                                    initCpuDetector();
                                    break;
                                } else {
                                    initMixDetector();
                                    break;
                                }
                            case 3:
                                if (!isShaderReady(this.activeModel)) {
                                    this.detectMode = 1;
                                    initCpuDetector();
                                    break;
                                } else {
                                    initGpuDetector();
                                    break;
                                }
                        }
                        CameraLog.debug("MTSegmentDetector", "init Detector end.");
                    }
                    if (this.detector != null) {
                        // The clear flag is true on the first detect call after onPostStart or
                        // getExecutor and is reset straight after, so it is passed once per start.
                        boolean needClear = hasPendingReset();
                        this.detector.detect(width, textureId, fboHeight, degree, imagedata, x, y, offset, this.frontCamera.get(), needClear, this.detectInterval, this.threshold);
                        if (needClear) {
                            clearPendingReset();
                        }
                        // Results go to onHeadResult for the hair model and onBodyResult for the
                        // body model, with the texture and framebuffer that came with this frame.
                        if (this.activeModel == 1) {
                            for (int i = 0; i < this.listeners.size(); i++) {
                                this.listeners.get(i).onHeadResult(textureId, fboId, fboWidth);
                            }
                            return;
                        }
                        for (int i2 = 0; i2 < this.listeners.size(); i2++) {
                            this.listeners.get(i2).onBodyResult(textureId, fboId, fboWidth);
                        }
                    }
                }
            } else if (!this.needsClear) {
                // Only the first paused frame clears the texture; needsClear stays true until an
                // unpaused frame resets it.
                clearFramebuffer(textureId);
                this.needsClear = true;
            }
        }
    }

    /**
     * Restarts the running detector when the request differs from the mode in use; a CPU fallback
     * counts as different, so requesting 2 while on CPU restarts it.
     */
    public void setMode(int mode) {
        this.requestedMode = mode;
        if (this.detectorReady && this.requestedMode != this.detectMode) {
            restartDetector();
        }
    }

    /**
     * Marks a session start so the next detect call passes the clear flag.
     */
    @Override
    protected void onPostStart() {
        this.sessionStarted = true;
    }

    @Override
    public void onGlCreated() {
    }

    /**
     * Drops the detector along with the GL context; the next unpaused frame builds a new one.
     */
    @Override
    public void onGlDestroyed() {
        releaseDetector();
    }

    /**
     * Marks a preview start so the next detect call passes the clear flag.
     */
    @Override
    public void getExecutor() {
        this.previewStarted = true;
    }

    @Override
    public void onAfterCapture() {
    }

    /**
     * Stops detection at once through the paused flag and releases the detector on the render
     * thread; detection stays off until resumeDetection.
     */
    public void pauseDetection() {
        if (!this.paused) {
            this.paused = true;
            if (this.previewManager != null) {
                this.previewManager.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        SegmentController.this.releaseDetector();
                    }
                });
            }
        }
    }

    /**
     * The detector is rebuilt lazily by the next frame, not here.
     */
    public void resumeDetection() {
        this.paused = false;
    }

    /**
     * Pauses, then on the render thread releases the detector and unpauses, so the next frame
     * builds one from the current mode and model. Does nothing while already paused, including
     * while an earlier restart is still queued.
     */
    public void restartDetector() {
        if (!this.paused) {
            this.paused = true;
            if (this.previewManager != null) {
                this.previewManager.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        SegmentController.this.releaseDetector();
                        SegmentController.this.paused = false;
                    }
                });
            }
        }
    }
}
