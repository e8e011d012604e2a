/*
 * Records the preview by adding the encoder's input surface as a second render target. When the
 * encoder reports code 0 through onError, its input surface and size are stored. Its start
 * callback then registers frameCallback on that surface and derives the frame interval, and its
 * stop callback removes the surface. For each frame, frameCallback turns the surface-texture time
 * into a relative timestamp scaled by recordSpeed or a TimeSource, drops frames before
 * discardDelta or too close together, draws the frame and an optional watermark, and sets the
 * presentation time. setRecordTexture stages a texture in a private framebuffer, and separate
 * buffers plus a converter thread serve RGBA-to-NV12 continuous capture.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.renvozo.flycamera.CameraCallbacks.ContinuousCaptureCallback;
import com.renvozo.flycamera.MediaEncoder.EncoderListener;
import com.renvozo.flycamera.MediaEncoder.StartStopCallback;
import com.renvozo.timing.TimeSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Extends from SurfaceTexturePlayView, used for record video
 */
public class SurfaceTextureRecordView extends SurfaceTexturePlayView {
    private static final String TAG = "FLY_STRecordView";

    private Surface recordSurface;
    protected MediaEncoder encoder;
    private boolean recordWithWaterMark = false;
    private FrameSize frameSize2;
    private TimeSource timeStamper;
    private FloatBuffer vertexBuffer = null;
    float[] textureMatrix2 = null;
    /**
     * Surface-texture time of the first recorded frame in nanoseconds; -1 means unset, and each
     * start resets it so every recording begins at zero.
     */
    private long startTimestamp = -1;
    private boolean usePbo = true;
    private int pboId = -1;
    private int pboTextureId = -1;
    private boolean hasPendingFrame = false;
    boolean convertPending = false;
    /**
     * Converts the RGBA copy to NV12 at frameSize2, passes it to the continuous capture callback,
     * then clears convertPending.
     */
    private Runnable convertRunnable =new Runnable() {
        @Override
        public void run() {
            LibYUVWrapper.ARGB8888ToNV12(rgbaBytes,nv12Bytes,frameSize2.width,frameSize2.height);
            continuousCaptureCallback.onFrameCaptured(nv12Bytes);
            convertPending = false;
        }
    };
    byte[] rgbaBytes;
    byte[] nv12Bytes;

    private boolean active = false;
    private boolean softResourcesPending = false;
    private float recordSpeed = 1.0f;

    boolean discardVideoFrame = false;

    private int fboTextureId = 0;
    private int fboWidth = 0;
    private int fboHeight = 0;
    private int fboId = 0;
    private boolean textureDirty = false;
    long discardDelta = 0;
    /**
     * Degrees passed to renderRecordFrame; 90 unless setRecordOrientation changes it.
     */
    int recordOrientation = 90;


    Handler convertHandler;
    HandlerThread convertThread ;
    ByteBuffer pixelBuffer;
    ContinuousCaptureCallback continuousCaptureCallback;

    private boolean mirrorX ;
    float frameInterval;
    float lastFrameTime;

    private FrameListener frameCallback = new FrameListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public boolean onDrawFrame() {
            if (discardVideoFrame) {
                return false;
            }
            // calc frame timestamp
            if (surfaceTexture == null || surfaceTexture.getTimestamp() == 0) {
                Log.e(TAG, "invalid surface texture timestamp");
                return false;
            }

            if (glPipeline.getTextureWidth() == 0) {
                Log.w(TAG, "texture not yet inited");
                return false;
            }

            long timestamp = surfaceTexture.getTimestamp();

            // A negative timestamp falls back to wall-clock time, converted from milliseconds to
            // nanoseconds.
            if (timestamp < 0) {
                timestamp = System.currentTimeMillis() * 1000000; // from ms to ns
            }
            if (startTimestamp < 0) {
                startTimestamp = timestamp;
            }

            // Example with recordSpeed 2 and no TimeSource: a frame 100 ms after the first gives
            // 100,000,000 ns, which scales to 50,000,000. With setDiscardDelta(20) it becomes
            // 30,000,000, and anything under 20,000,000 is dropped.
            long releativeTimestamp = timestamp - startTimestamp;
            if (timeStamper != null) {
                // When isReady is false the frame is dropped; otherwise nextTime supplies the
                // timestamp in place of recordSpeed scaling.
                if (!timeStamper.isReady(releativeTimestamp)) {
                    return false;
                }
                releativeTimestamp = timeStamper.nextTime(releativeTimestamp);
            } else {
                releativeTimestamp = (long)(releativeTimestamp / recordSpeed);
            }
            if (releativeTimestamp < discardDelta) {
                return false;
            }
            releativeTimestamp -= discardDelta;
            // Throttling applies only to sped-up or TimeSource-driven recording: a frame closer
            // than frameInterval to the last kept one is dropped.
            if ((recordSpeed > 1.01f || timeStamper!= null) && releativeTimestamp - lastFrameTime < frameInterval) {
                return false;
            }
            lastFrameTime = releativeTimestamp;
            int renderTextureId;
            // A texture staged by setRecordTexture is used for one frame only; otherwise 0 is
            // passed.
            if (textureDirty) {
                renderTextureId = fboTextureId;
            } else {
                renderTextureId = 0;
            }
            textureDirty = false;
            renderer.renderRecordFrame(mirrorX, renderTextureId, frameSize2.width, frameSize2.height, recordOrientation);

            if (recordWithWaterMark && waterMarkTextures != null && vertexBuffer != null) {
                GLES20.glViewport(0, 0, frameSize2.width, frameSize2.height);
                GLES20.glEnable(GLES20.GL_BLEND);
                // Premultiplied-alpha blending composites the watermark over the drawn frame.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                renderer.getOverlayDrawer().draw(vertexBuffer, GlConstants.FULL_TEX_COORDS,
                        waterMarkTextures, 3553, 0, GlConstants.MVP_MATRIX,
                        GlConstants.RECORD_TEX_MATRIX);

                GLES20.glDisable(GLES20.GL_BLEND);
            }
            setPresentationTime(releativeTimestamp);

            // The encoder takes microseconds, so the nanosecond value is divided by 1000.
            encoder.updateVideoTimestamp(releativeTimestamp / 1000);
            return true;
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy");
        }
    };


    private void initialize() {
        encoder = new MediaEncoder();
        encoder.init();
        encoder.setVideoEnabled(true);
        encoder.addListener(new EncoderListener() {

            @Override
            public void onVideoFileAvailable() {

            }

            @Override
            public void onError(int errCode) {
                Log.d(TAG, "onPrepare");
                // Code 0 is the only case handled: the encoder's input surface and size are kept
                // for start.
                if (errCode == 0) {
                    recordSurface = encoder.getInputSurface();
                    frameSize2 = encoder.getSize();
                }

            }

            @Override
            public void onProgress(long progressInSeconds, long sizeInKB) {

            }

            @Override
            public void onStarted(int writerHandle) {
                Log.d(TAG, "onRecordStart");
            }

            @Override
            public void onStopped(int writerHandle) {
                Log.d(TAG, "onRecordStop");
            }
        });

        encoder.setStartStopCallback(new StartStopCallback() {

            @Override
            public void start() {
                Log.d(TAG, "onVideoShouldStart");
                // Without a surface from the encoder, nothing is registered.
                if (recordSurface == null) {
                    return;
                }
                startTimestamp = -1;

                if (recordWithWaterMark && waterMarkSize != null) {
                    vertexBuffer = createWaterMarkVertices(waterMarkPosition, waterMarkSize, frameSize2, false);
                } else {
                    vertexBuffer = null;
                }

                // This flag also gates setRecordTexture, which returns early while it is false.
                eglHolder.configHolder.enabled = true;
                addRecordSurface(recordSurface, frameCallback);
                int frameRate = encoder.getFrameRate();
                if (frameRate <= 0) {
                    frameRate = 24;
                }
                // Nanoseconds per frame: 24 fps gives about 41,666,667. lastFrameTime starts one
                // past an interval below zero, so a first frame at time 0 passes the throttle.
                frameInterval = 1.f / frameRate * 1e9f;
                lastFrameTime = -frameInterval - 1;

            }

            @Override
            public void stop() {
                Log.d(TAG, "onVideoShouldStop");
                if (recordSurface == null) {
                    return;
                }
                eglHolder.configHolder.enabled = false;
                removeRecordSurface(recordSurface);
            }
        });
    }

    public SurfaceTextureRecordView(Context context) {
        super(context);
        initialize();
    }

    public SurfaceTextureRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setRecordWithWaterMark(boolean withWaterMark) {
        recordWithWaterMark = withWaterMark;
    }

    public void setTimeStamper(TimeSource timeSource) {
        timeStamper = timeSource;
    }

    public void setXMirrorWhenRecord(boolean xMirror) {
        mirrorX = xMirror;
    }

    @Override
    protected void onSurfaceCreated() {
        super.onSurfaceCreated();
        active = true;
        // A capture size set before the surface existed is applied now that GL calls can run.
        if (softResourcesPending) {
            softResourcesPending = false;
            updateOrientation();
        }
    }

    /**
     * Frees any previous capture buffers and converter thread, allocates new ones at frameSize2,
     * then starts a fresh colorSpaceConvert thread whose looper backs convertHandler.
     */
    private void updateOrientation() {
        Log.d(TAG, "genSoftRecordResources");
        updateSurfaceTexture();
        releaseSurfaceTexture();

        convertThread = new HandlerThread("colorSpaceConvert");
        convertThread.start();
        convertHandler = new Handler(convertThread.getLooper());
    }

    /**
     * Allocates the capture resources for frameSize2: a pixel-pack buffer, a texture, and RGBA and
     * NV12 byte arrays. At 1280×720 the RGBA size is 3,686,400 bytes and NV12 takes 1,382,400.
     * frameSize2 must be non-null.
     */
    private void releaseSurfaceTexture() {
        int bufferSize = frameSize2.width * frameSize2.height * 4;
        int[] pboIds = new int[1];
        GLES30.glGenBuffers(pboIds.length, pboIds, 0);
        pboId = pboIds[0];

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboId);
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, bufferSize, null, GLES30.GL_DYNAMIC_COPY);
        // Unbinding stops this buffer from redirecting other pixel reads on the context.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);


        int[] textureIds = new int[1];
        GLUtils.genTextures(textureIds, frameSize2.width, frameSize2.height);
        pboTextureId = textureIds[0];

        rgbaBytes = new byte[frameSize2.width*frameSize2.height*4];
        nv12Bytes = new byte[frameSize2.width* frameSize2.height*3/2];

        // Allocate the capture Buffer
        if (pixelBuffer == null || pixelBuffer.capacity() != bufferSize) {
            // The direct buffer is kept across calls and replaced only when it is missing or its
            // capacity differs from the new size.
            pixelBuffer = ByteBuffer.allocateDirect(bufferSize);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            pixelBuffer.rewind();
            pixelBuffer.position(0);
        }
    }

    /**
     * Deletes the capture texture and pixel buffer if present and marks each as -1, so repeated
     * calls do nothing.
     */
    private void createSurfaceTexture() {
        if (pboTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{pboTextureId}, 0);
            pboTextureId = -1;
        }

        if (pboId != -1) {
            GLES30.glDeleteBuffers(1, new int[]{pboId}, 0);
            pboId = -1;
        }
    }

    /**
     * Frees the GL capture objects and quits the converter thread; both steps tolerate being
     * called when nothing exists.
     */
    private void updateSurfaceTexture() {
        Log.d(TAG, "release soft record resources");
        createSurfaceTexture();
        if (convertThread != null) {
            convertThread.quit();
            convertThread = null;
            convertHandler = null;
        }
    }

    /**
     * Marking the view inactive makes later capture-size changes wait for onSurfaceCreated; the
     * record framebuffer is deleted too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateSurfaceTexture();
        active = false;
        applyTextureModifier();
    }

    public MediaEncoder getEncoder() {
        return encoder;
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    protected void onDrawFrame() {
        super.onDrawFrame();
    }

    public void setContinousCaptureCallback(ContinuousCaptureCallback callback) {
        continuousCaptureCallback = callback;
    }

    public void setUsePBO(boolean use) {
        this.usePbo = use;
    }

    /**
     * While active, the change runs on the render thread and rebuilds only if the size differs,
     * which needs frameSize2 already set. Otherwise the size is stored and applied in
     * onSurfaceCreated.
     */
    public void setContinousCaptureFrameSize(final FrameSize frameSize) {
        if (active) {
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (frameSize2.width != frameSize.width || frameSize2.height != frameSize.height) {
                        frameSize2 =  frameSize;
                        createSurfaceTexture();
                        releaseSurfaceTexture();
                    }
                }
            });
        } else {
            frameSize2 = frameSize;
            softResourcesPending = true;
        }
    }

    public void setDiscardDelta(long ms) {
        // Milliseconds become nanoseconds to match frame timestamps, so 20 becomes 20,000,000.
        discardDelta = ms * 1000000;
    }

    public void setDiscardVideoFrame(boolean value) {
        discardVideoFrame = value;
    }

    public void setRecordOrientation(int degree) {
        recordOrientation = degree;
    }

    public void setRecordSpeed(float speed) {
        // Zero, negative or tiny speeds are rejected and the previous speed is kept, which keeps
        // the division in onDrawFrame finite.
        if (speed <= 0.00001f) {
            Log.e(TAG, "invalid record speed:" + speed);
            return;
        }
        recordSpeed = speed;
    }

    /**
     * Copies textureId into a framebuffer at the pipeline's texture size and flags it for the next
     * recorded frame; does nothing unless recording is enabled.
     */
    public void setRecordTexture(int textureId) {
        if (!eglHolder.configHolder.enabled) {
            return;
        }

        // The framebuffer is rebuilt when missing or when the pipeline size has changed, and the
        // old one is freed first.
        if (fboTextureId == 0 || fboId == 0 || fboWidth != glPipeline.getTextureWidth() ||
                fboHeight != glPipeline.getTextureHeight()) {
            // FBO not ready
            applyTextureModifier();
            int[] textureIds = new int[1];
            int[] fboIds = new int[1];
            fboWidth = glPipeline.getTextureWidth();
            fboHeight = glPipeline.getTextureHeight();

            // create color buffer
            GLUtils.genTextures(textureIds, fboWidth, fboHeight);
            fboTextureId = textureIds[0];

            // create fbo
            textureIds[0] = 0;
            GLES20.glGenFramebuffers(1, fboIds, 0);
            fboId = fboIds[0];
            fboIds[0] = 0;
            // bind fbo
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, fboTextureId, 0);


            // An incomplete framebuffer is logged and the copy is skipped, so no frame is staged.
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "bind fbo error");
                return;
            }
        }

        // copy texture to fbo
        renderer.getCopyDrawer().draw(GlConstants.FULL_VERTICES, GlConstants.FULL_TEX_COORDS,
                new int[]{textureId}, 3553, fboId, GlConstants.MVP_MATRIX,
                GlConstants.FBO_TEX_MATRIX);
        textureDirty = true;
    }

    /**
     * Deletes the record framebuffer and its texture and zeroes the stored size, so the next
     * setRecordTexture rebuilds them.
     */
    private void applyTextureModifier() {
        if (fboTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{fboTextureId}, 0);
            fboTextureId = 0;
        }
        if (fboId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
            fboId = 0;
        }
        textureDirty = false;
        fboWidth = 0;
        fboHeight = 0;
    }
}
