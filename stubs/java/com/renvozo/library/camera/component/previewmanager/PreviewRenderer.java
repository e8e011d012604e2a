/*
 * Stand-in for the GL preview renderer of the camera engine (not in the first commit, served by no
 * registry). It renders nothing: on its own thread it creates the surface texture the camera
 * previews into, hands each NV21 frame the camera delivers to the detector and the frame listeners
 * unchanged (no texture buffer: no effect runs), and a captured bitmap is the last frame's luma
 * as grey pixels at the surface size. While recording, each frame also goes unchanged to the
 * encoder (flycamera.MediaEncoder, a stand-in too).
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.renvozo.flycamera.FrameCallbacks;
import com.renvozo.flycamera.Dimension;
import com.renvozo.flycamera.FrameSlot;
import com.renvozo.flycamera.MediaEncoder;
import com.renvozo.flycamera.PreviewCallbacks;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.timing.TimeSource;

public class PreviewRenderer {

    private final View previewView;
    private HandlerThread thread;
    private Handler handler;
    private PreviewCallbacks.SurfaceTextureListener surfaceListener;
    private PreviewCallbacks.GLListener glListener;
    private PreviewCallbacks.TextureModifier textureModifier;
    private FrameCallbacks.FirstFrameCallback firstFrameCallback;
    private FrameCallbacks.SegmentCallback segmentCallback;
    private FrameCallbacks.SegmentDetector segmentDetector;
    private SurfaceTexture surfaceTexture;
    private int orientation;
    private int previewWidth;
    private int previewHeight;
    private int format = ImageFormat.NV21;
    private int surfaceWidth;
    private int surfaceHeight;
    private int detectWidth;
    private int detectHeight;
    private byte[] lastFrame;
    private boolean firstFrameSent;
    private volatile MediaEncoder encoder;

    PreviewRenderer(Context context) {
        previewView = new View(context);
    }

    public void start() {
        thread = new HandlerThread("PreviewRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Creates the GL context and the camera's surface texture, once. */
    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    return;
                }
                if (glListener != null) {
                    glListener.onCreated();
                }
                surfaceTexture = new SurfaceTexture(0);
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureAvailable(surfaceTexture);
                }
            }
        });
    }

    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceTextureDestroyed();
                    }
                    surfaceTexture.release();
                    surfaceTexture = null;
                    if (glListener != null) {
                        glListener.onDestroyed();
                    }
                }
                thread.quitSafely();
            }
        });
    }

    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public void queueRenderTask(Runnable runnable) {
        post(runnable);
    }

    public void requestRender() {
    }

    public void startPreview() {
        firstFrameSent = false;
    }

    /** Runs one camera frame through the detector and the frame listeners. */
    public void submitFrame(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        final byte[] frame = bytes.clone();
        post(new Runnable() {
            @Override
            public void run() {
                lastFrame = frame;
                PreviewCallbacks.ModifierParams params = new PreviewCallbacks.ModifierParams();
                params.bytes = frame;
                params.width = previewWidth;
                params.height = previewHeight;
                params.size = frame.length;
                params.orientation = orientation;
                if (segmentDetector != null) {
                    FrameCallbacks.DetectInput input = new FrameCallbacks.DetectInput();
                    input.bytes = frame;
                    input.rotation = orientation;
                    input.width = previewWidth;
                    input.height = previewHeight;
                    params.slot = segmentDetector.detect(input);
                    params.slot.size = frame.length;
                }
                if (segmentCallback != null) {
                    segmentCallback.onSegment(frame, format, previewWidth, previewHeight, orientation,
                            0, 0, detectWidth, detectHeight, 0);
                }
                if (textureModifier != null) {
                    textureModifier.onModify(params);
                }
                if (encoder != null) {
                    encoder.encodeFrame(frame, System.nanoTime() / 1000);
                }
                if (!firstFrameSent && firstFrameCallback != null) {
                    firstFrameSent = true;
                    firstFrameCallback.onFirstFrame();
                }
            }
        });
    }

    /** Answers each given callback with the last frame's luma at the surface size. */
    public void captureBitmap(final PreviewCallbacks.BitmapCallback previewCallback,
                              final PreviewCallbacks.BitmapCallback pictureCallback,
                              boolean unused, int autoOrientation) {
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = lastFrameBitmap();
                if (previewCallback != null) {
                    previewCallback.onBitmap(bitmap);
                }
                if (pictureCallback != null) {
                    pictureCallback.onBitmap(bitmap);
                }
            }
        });
    }

    private Bitmap lastFrameBitmap() {
        int width = surfaceWidth > 0 ? surfaceWidth : previewWidth;
        int height = surfaceHeight > 0 ? surfaceHeight : previewHeight;
        if (lastFrame == null || width <= 0 || height <= 0 || lastFrame.length < previewWidth * previewHeight) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * previewHeight / height * previewWidth;
            for (int x = 0; x < width; x++) {
                int luma = lastFrame[row + x * previewWidth / width] & 0xFF;
                pixels[y * width + x] = 0xFF000000 | luma << 16 | luma << 8 | luma;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public View getPreviewView() {
        return previewView;
    }

    public void setSurfaceTextureListener(PreviewCallbacks.SurfaceTextureListener listener) {
        surfaceListener = listener;
    }

    public void setGlListener(PreviewCallbacks.GLListener listener) {
        glListener = listener;
    }

    public void setTextureModifier(PreviewCallbacks.TextureModifier modifier) {
        textureModifier = modifier;
    }

    public void setFirstFrameCallback(FrameCallbacks.FirstFrameCallback callback) {
        firstFrameCallback = callback;
    }

    public void setSegmentCallback(FrameCallbacks.SegmentCallback callback) {
        segmentCallback = callback;
    }

    public void setSegmentDetector(FrameCallbacks.SegmentDetector detector, int width, int height) {
        segmentDetector = detector;
        detectWidth = width;
        detectHeight = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPreviewSize(int width, int height, int format) {
        previewWidth = width;
        previewHeight = height;
        this.format = format;
    }

    public void setSurfaceTextureSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setCameraParams(MTCamera.CameraParams params) {
    }

    public void setDisplayRect(RectF rect) {
    }

    public void setFrameRotation(int texture) {
    }

    public void setProcessingEnabled(boolean enabled) {
    }

    public void setFrameInterval(long millis) {
    }

    public void setMirrored(boolean mirrored) {
    }

    public void setTimeSource(TimeSource timeSource) {
    }

    public synchronized MediaEncoder getEncoder() {
        if (encoder == null) {
            encoder = new MediaEncoder();
        }
        return encoder;
    }

    public void setRecordSpeed(float speed) {
    }

    public void setRecordOrientation(int orientation) {
    }

    public void setAutoMirrorDisabled(boolean disabled) {
    }

    public void setWatermark(Bitmap watermark, int position, Dimension size) {
    }

    public void setWatermarkEnabled(boolean enabled) {
    }

    public void setDiscardDelta(long millis) {
    }
}
