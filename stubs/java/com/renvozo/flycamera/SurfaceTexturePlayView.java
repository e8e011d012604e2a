/*
 * Stand-in for the camera engine's GL play view (not in the first commit, served by no registry),
 * the base of the YUV and recording views. It renders nothing: resume() starts its render thread
 * and reports the surface created, each requested frame runs only processFrame(), pause() stops
 * and detaches; no EGL context, GL pipeline or record surface is ever made, so added record
 * surfaces are never drawn.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import java.nio.FloatBuffer;

public class SurfaceTexturePlayView extends View {

    /** How the current frame was taken, as the detection callbacks report it. */
    public static class DetectParams {
        int orientation;
        boolean frontCamera;
        int deviceOrientation;
        int displayOrientation;
        boolean mirror;
        boolean flip;

        public int getOrientation() {
            return orientation;
        }

        public boolean isFrontCamera() {
            return frontCamera;
        }

        public int getDeviceOrientation() {
            return deviceOrientation;
        }

        public int getDisplayOrientation() {
            return displayOrientation;
        }

        public boolean isMirror() {
            return mirror;
        }

        public boolean isFlip() {
            return flip;
        }
    }

    /** Whether the record surface is drawn. */
    public static class ConfigHolder {
        public boolean enabled;
    }

    public static class EglHolder {
        public final ConfigHolder configHolder = new ConfigHolder();
    }

    /** Draws frames into the record surface; the stand-in draws nothing. */
    public static class Renderer {
        private FaceDetector2 overlayDrawer;
        private FaceDetector2 copyDrawer;

        public void renderRecordFrame(boolean mirror, int textureId, int width, int height, int orientation) {
        }

        public FaceDetector2 getOverlayDrawer() {
            if (overlayDrawer == null) {
                overlayDrawer = new FaceDetector2(1);
            }
            return overlayDrawer;
        }

        public FaceDetector2 getCopyDrawer() {
            if (copyDrawer == null) {
                copyDrawer = new FaceDetector2(1);
            }
            return copyDrawer;
        }
    }

    protected final Dimension previewSize = new Dimension();
    protected final DetectParams detectParams = new DetectParams();
    protected final EglHolder eglHolder = new EglHolder();
    protected final Renderer renderer = new Renderer();
    protected DoubleBuffer glPipeline;
    protected SurfaceTexture surfaceTexture;
    protected byte[] detectFrame;
    protected volatile FrameSlot currentFrame;
    protected volatile boolean surfaceReady;
    protected volatile boolean stopping;
    protected int displayRotation;
    protected int sensorRotation;
    protected boolean mirrored;
    protected long timestamp;
    protected int[] waterMarkTextures;
    protected Dimension waterMarkSize;
    protected int waterMarkPosition;
    private HandlerThread renderThread;
    private Handler renderHandler;

    public SurfaceTexturePlayView(Context context) {
        super(context);
    }

    public SurfaceTexturePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
    }

    public void resume() {
        if (renderThread != null) {
            return;
        }
        stopping = false;
        renderThread = new HandlerThread("SurfaceTexturePlayView");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                onSurfaceCreated();
            }
        });
    }

    public void pause() {
        if (renderThread == null) {
            return;
        }
        stopping = true;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                onStop();
                onSurfaceDetached();
                onDestroy();
            }
        });
        renderThread.quitSafely();
        renderThread = null;
    }

    public void runOnRenderThread(Runnable runnable) {
        if (renderHandler != null) {
            renderHandler.post(runnable);
        }
    }

    /** Asks for one frame: the stand-in only runs processFrame on the render thread. */
    public void requestRender() {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                onDrawFrame();
            }
        });
    }

    protected void onSurfaceCreated() {
    }

    protected void onDrawFrame() {
        processFrame();
    }

    protected void processFrame() {
    }

    protected void onStop() {
    }

    protected void onSurfaceDetached() {
    }

    protected void onDestroy() {
    }

    protected void setPresentationTime(long timeNs) {
    }

    protected void addRecordSurface(Surface surface, FrameListener listener) {
    }

    protected void removeRecordSurface(Surface surface) {
    }

    /**
     * The watermark's quad in the recorded frame: size in pixels, in corner 0 (top left), 1 (top
     * right), 2 (bottom left) or 3 (bottom right).
     */
    protected FloatBuffer createWaterMarkVertices(int position, Dimension size, FrameSize frame, boolean flip) {
        float w = 2f * size.width / frame.width;
        float h = 2f * size.height / frame.height;
        float left = position == 1 || position == 3 ? 1 - w : -1;
        float bottom = position == 2 || position == 3 ? -1 : 1 - h;
        float top = flip ? bottom : bottom + h;
        float low = flip ? bottom + h : bottom;
        return GLUtils.createFloatBuffer(new float[]{left, low, left + w, low, left, top, left + w, top});
    }
}
