/*
 * Records GL-rendered frames and pulled audio through a MediaEncoder. prepare builds the encoder
 * and wires its callbacks: the prepare callback fetches the encoder's input surface, the sync
 * callbacks raise pending flags, and the audio callbacks start or join a thread that pulls bytes
 * from an AudioDataSource and queues them. prepareGLContext captures the caller's current EGL
 * context. renderFrame, called on that same thread each frame, acts on the pending flags, draws
 * the given texture into the encoder surface with a timestamp, then restores the caller's
 * surfaces. releaseGLContext tears down the GL side and flags the surface to be rebuilt.
 */
package com.renvozo.media.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.renvozo.flycamera.FaceDetector2;
import com.renvozo.flycamera.GLUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class AVRecorder {
    /**
     * Corners ordered bottom-left, bottom-right, top-left, top-right; TEXTURE_COORDS lists the
     * same corners in 0..1 texture space, so the whole texture maps onto the whole viewport.
     */
    public static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    public static final FloatBuffer VERTEX_BUFFER = GLUtils.createFloatBuffer(VERTEX_COORDS);
    public static final FloatBuffer TEXTURE_BUFFER = GLUtils.createFloatBuffer(TEXTURE_COORDS);
    public static final float IDENTITY_2X2[] = {1, 0, 0, 1};
    public static final float IDENTITY_4X4[] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Encoder input surface, set in the prepare callback; renderFrame wraps it in an EGL window
     * surface.
     */
    Surface surface;
    protected MediaEncoder encoder;
    MediaEncoder.VideoSize videoSize;
    EGLContext eglContext;
    EGLDisplay eglDisplay;
    /**
     * The caller's draw and read surfaces, saved before switching to the encoder surface and
     * rebound once the frame is submitted.
     */
    EGLSurface savedDrawSurface;
    EGLSurface savedReadSurface;
    EGLSurface encoderSurface;
    EGLConfig eglConfig;
    FaceDetector2 glRenderer;

    int[] eglAttribs;
    /**
     * The renderer takes texture ids as an array; renderFrame overwrites slot 0 each frame.
     */
    int[] textureId = new int[1];
    /**
     * Raised by the encoder's sync callbacks and consumed by renderFrame, so EGL surface work runs
     * on the rendering thread.
     */
    boolean surfaceCreationPending;
    boolean surfaceReleasePending;

    Thread audioThread;
    /**
     * Loops until audioStopRequested: clears the direct buffer, asks the source for up to 2048
     * bytes, copies the count it returns into audioBuffer and queues that many. A return of 0 or
     * less queues nothing and the loop polls again at once.
     */
    Runnable audioRunnable = new Runnable() {
        public void run() {
            while (!audioStopRequested) {
                audioByteBuffer.clear();
                int readBytes = audioSource.dataForAudioEncoder(audioByteBuffer, audioBuffer.length);
                if (readBytes > 0) {
                    audioByteBuffer.get(audioBuffer, 0, readBytes);
                    encoder.queueAudioData(audioBuffer, readBytes);
                }
            }
        }
    };
    /**
     * Written by the listener thread and read by the audio thread; volatile so the write is seen.
     */
    volatile boolean audioStopRequested;
    AudioDataSource audioSource;
    byte[] audioBuffer = new byte[2048];
    ByteBuffer audioByteBuffer = ByteBuffer.allocateDirect(audioBuffer.length);

    public AVRecorder() {
        surfaceCreationPending = false;
        surfaceReleasePending = false;
        audioStopRequested = false;
    }

    /**
     * Asks for RGBA8888, GLES2-renderable and EGL_RECORDABLE_ANDROID so a window surface over an
     * encoder input surface is allowed; the first match is returned, and an exception is thrown if
     * eglChooseConfig returns false.
     */
    private EGLConfig chooseEglConfig() {
        eglAttribs = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, eglAttribs, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
        }
        return configs[0];
    }

    public MediaEncoder getEncoder() {
        return encoder;
    }

    /**
     * A pending release destroys the encoder surface and skips this frame; a pending creation
     * wraps surface in an EGL window surface and caches the encoder's video size. With no encoder
     * surface the frame is dropped.
     */
    public void renderFrame(int glTexture, long timeNs) {
        if (surfaceReleasePending) {
            surfaceReleasePending = false;
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
            encoderSurface = null;
            return;
        }

        if (surfaceCreationPending) {
            surfaceCreationPending = false;

            encoderSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (encoderSurface == EGL14.EGL_NO_SURFACE) {
                throw new RuntimeException("create eglSurface failed");
            }
            videoSize = encoder.getVideoSize();
        }

        if (encoderSurface == null) {
            return;
        }

        savedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        savedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        boolean currentResult = false;
        // eglMakeCurrent is tried up to three times before the frame fails with an exception.
        for (int retry = 0; retry < 3; retry++) {
            currentResult = EGL14.eglMakeCurrent(eglDisplay, encoderSurface, encoderSurface,
                    eglContext);
            if (currentResult) {
                break;
            }
        }
        if (!currentResult) {
            throw new RuntimeException("make current with video input surface failed");
        }

        textureId[0] = glTexture;
        // The viewport matches the encoder's frame size, so drawing covers the whole video frame.
        GLES20.glViewport(0, 0, videoSize.width, videoSize.height);
        glRenderer.draw(VERTEX_BUFFER, TEXTURE_BUFFER, textureId, 0x0DE1, 0, IDENTITY_2X2, IDENTITY_4X4);
        encoder.updateVideoTime(timeNs);
        // eglPresentationTimeANDROID takes nanoseconds and the value is multiplied by 1000, so
        // timeNs is handled as microseconds here: 33333 becomes 33333000 ns, about 33.3 ms.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, encoderSurface, 1000L * timeNs);
        EGL14.eglSwapBuffers(eglDisplay, encoderSurface);

        // Rebinds the caller's saved surfaces with the same context so its own rendering carries
        // on; failing all three tries throws.
        currentResult = false;
        for (int retry = 0; retry < 3; retry++) {
            currentResult = EGL14.eglMakeCurrent(eglDisplay, savedDrawSurface,
                    savedReadSurface, eglContext);
            if (currentResult) {
                break;
            }
        }

        if (!currentResult) {
            throw new RuntimeException("make current with screen surface failed");
        }
    }

    public void prepare(RecorderConfig config) {
        encoder = new MediaEncoder();
        encoder.initialize();
        encoder.setMaxDuration(1200000L);
        // Only onRecordPrepare acts: on status 0 it fetches the input surface, which renderFrame
        // wraps after onSyncStart raises the creation flag.
        encoder.addRecordListener(new MediaEncoder.RecordListener() {
            @Override
            public void onRecordStart(int status) {

            }

            @Override
            public void onRecordStop(int status) {
            }

            @Override
            public void onVideoFileAvailable() {

            }

            @Override
            public void onRecordProgress(long time) {

            }

            @Override
            public void onRecordPrepare(int status) {
                if (status == 0) {
                    surface = encoder.createInputSurface();
                }
            }
        });

        // These callbacks only raise flags; the EGL work happens in the next renderFrame call.
        encoder.setSyncListener(new MediaEncoder.SyncListener() {
            @Override
            public void onSyncStart() {
                surfaceCreationPending = true;
            }

            @Override
            public void onSyncStop() {
                surfaceReleasePending = true;
            }
        });

        // applyConfig runs before the internal audio listener is set, so that listener stays in place.
        applyConfig(config);

        encoder.setAudioListener(new MediaEncoder.AudioCallback() {
            @Override
            public void onAudioShouldStart() {
                // A running audio thread is stopped and joined before a new one starts, so two
                // threads do not read the source and queue audio at once.
                if (audioThread != null) {
                    audioStopRequested = true;
                    try {
                        audioThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared only after the join; clearing it earlier could let the old thread miss
                // the stop request and keep running.
                audioStopRequested = false;
                audioThread = new Thread(audioRunnable);
                audioThread.start();
            }

            @Override
            public void onAudioShouldStop() {
                audioStopRequested = true;
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioThread = null;
            }
        });

    }

    public void setAudioDataSource(AudioDataSource audioSource) {
        this.audioSource = audioSource;
    }

    /**
     * Captures the context and display current on the calling thread, so it must be called where
     * the GL context is already current; renderFrame later binds that context to the encoder
     * surface.
     */
    public void prepareGLContext() {
        Log.d("FlyAVRecorder", "updateGLContext");
        glRenderer = new FaceDetector2(1);
        eglContext = EGL14.eglGetCurrentContext();
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglConfig = chooseEglConfig();
    }

    /**
     * Needs the encoder created in prepare; besides the path, size, bitrates and audio format it
     * also installs the config's audio listener on the encoder.
     */
    public void applyConfig(RecorderConfig config) {
        encoder.setOutputPath(config.getOutputPath());
        encoder.setSize(config.getWidth(), config.getHeight());
        encoder.setAudioListener(config.getAudioListener());
        encoder.setVideoBitrate(config.getVideoBitrate());
        encoder.setAudioBitrate(config.getAudioBitrate());
        encoder.setAudioSampleRate(config.getAudioSampleRate());
        encoder.setAudioChannelCount(config.getAudioChannelCount());
    }

    /**
     * Must run while the GL context is still current, since it releases the renderer and destroys
     * the encoder surface. An existing surface sets the creation flag again, so the first
     * renderFrame after prepareGLContext rebuilds it.
     */
    public void releaseGLContext() {
        Log.d("FlyAVRecorder", "beforeReleaseGLContext");
        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
        if (encoderSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
            encoderSurface = null;
            surfaceCreationPending = true;
        }

        savedDrawSurface = null;
        savedReadSurface = null;
        eglDisplay = null;
        eglContext = null;
    }

    /**
     * Fills dstData with up to bytes bytes and returns how many it wrote; the audio thread queues
     * only a positive count.
     */
    public interface AudioDataSource {
        int dataForAudioEncoder(ByteBuffer dstData, int bytes);
    }
}
