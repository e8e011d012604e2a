/*
 * Feeds NV21 camera frames to a FrameProcessor on a background thread and hands each result, with
 * the frame it came from, to the view's frame loop. feedFrame copies a frame into writeFrame. The
 * detection thread swaps it into readFrame, processes it in updateOrientation, and publishes
 * pendingResult while moving the frame into detectBuffer. processFrame takes the result into
 * currentFrame, swaps that frame into detectFrame and passes it to the segment callback. writeLock
 * guards the first handoff and detectLock the second, and a new frame is processed only after the
 * previous result has been taken. initYuv must run before feedFrame delivers anything; onStop ends
 * the thread, and the next initYuv joins it.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.renvozo.flycamera.DetectionCallbacks.FrameData;
import com.renvozo.flycamera.DetectionCallbacks.FrameProcessor;
import com.renvozo.flycamera.DetectionCallbacks.SegmentDetectCallback;

public class STYUVView extends SurfaceTextureRecordView {

    /**
     * Reused for every frame: each updateOrientation call overwrites its fields before passing it
     * to the processor.
     */
    FrameData frameData;
    String logTag = "FLY_STYUVView";
    FaceDetectionEngine faceDetector;

    /**
     * Even-rounded target size for the RGBA copy, set by setProcessor.
     */
    int alignedWidth;
    int alignedHeight;
    byte[] rgbaBuffer;
    byte[] rotateTempBuffer;
    boolean enableRGBADetection;
    FrameProcessor frameProcessor;

    //for yuv data
    private Object writeLock = new Object();
    /**
     * writeLock guards frameReady and the writeFrame/readFrame swap; detectLock guards
     * pendingResult and the swaps involving detectBuffer.
     */
    private Object detectLock = new Object();
    /**
     * Result from the detection thread not yet taken by processFrame; while it is non-null the
     * thread waits before taking another frame.
     */
    private volatile FrameSlot pendingResult;
    private volatile boolean frameReady;
    private volatile byte[] writeFrame;
    private volatile byte[] readFrame;
    byte[] detectBuffer;
    Thread detectThread;
    /**
     * Thread handed over by onStop so the next initYuv can join it.
     */
    private volatile Thread stoppedDetectThread;
    volatile boolean detecting;
    /**
     * Set to make the detection thread quit at its next check.
     */
    volatile boolean released = false;

    private int frameSize;
    private int chromaSize;

    private int[] textures;

    private SegmentDetectCallback segmentCallback;

    public STYUVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameProcessor = null;
        frameData = new FrameData();
       	createSurfaceTexture();
    }

    public STYUVView(Context context) {
        super(context);
        frameProcessor = null;
        frameData = new FrameData();
    	createSurfaceTexture();
    }

    private void createSurfaceTexture() {
    }

    public void initYuv(final int width, final int height, final int format) {
        Log.d(logTag, "initYUV:" + width + "," + height);
        // Tells a running detection thread to quit and wakes it if it is waiting for a frame,
        // before the format check and the queued work.
        released = true;
        surfaceReady = false;
        synchronized (writeLock) {
            writeLock.notify();
        }
        if (format != ImageFormat.NV21)
            throw new RuntimeException("YUVProcessor support NV21 format only");
        surfaceReady = false;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                surfaceReady = true;
                released = true;
                // Wakes a thread waiting for its previous result to be taken, so it sees released
                // and exits.
                synchronized (detectLock) {
                    detectLock.notify();
                }
                // If onStop already cleared detectThread, the handed-over thread is joined
                // instead.
                if (detectThread == null) {
                    detectThread = stoppedDetectThread;
                }
                stoppedDetectThread = null;
                if (detectThread != null) {
                    Log.d(logTag, "joint face detection thread");
                    try {
                        // The join waits for a thread still inside process() to finish.
                        detectThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(logTag, "face detection thread joined");
                }
                previewSize.width = width;
                previewSize.height = height;
                // NV21 is 12 bits per pixel: 640x480 gives frameSize 307200, chromaSize 153600 and
                // a buffer of 460800 bytes.
                frameSize = previewSize.width * previewSize.height;
                chromaSize = frameSize / 2;
                int size = frameSize * ImageFormat.getBitsPerPixel(format) / 8;

                synchronized (writeLock) {
                    // Buffers are reallocated only when the size changes, so repeated calls with
                    // the same preview size keep them.
                    if (writeFrame == null || writeFrame.length != size) {
                        writeFrame = new byte[size];
                    }
                    if (readFrame == null || readFrame.length != size) {
                        readFrame = new byte[size];
                    }
                }
                if (detectFrame == null || detectFrame.length != size) {
                    detectFrame = new byte[size];
                }

                if (detectBuffer == null || detectBuffer.length != size) {
                    detectBuffer = new byte[size];
                }

                if (textures != null) {
                    if (GLES20.glIsTexture(textures[0])) {
                        GLES20.glDeleteTextures(0, textures, 0);
                    }
                    textures = null;
                }

                detectThread = new Thread(
                        new Runnable() {
                            public void run() {
                                // Spins until any earlier thread has cleared detecting.
                                while (detecting) {
                                    Log.w(logTag, "waitting for last face detection thread finish");
                                }

                                detecting = true;
                                Log.d(logTag, "enter face detection thread");
                                while (true) {
                                    synchronized (detectLock) {
                                        // Waits until processFrame has taken the previous result;
                                        // the 500 ms timeout rechecks released even without a
                                        // notify.
                                        while (pendingResult != null) {
                                            if (released == true) {
                                                detecting = false;
                                                Log.d(logTag, "quit face detection thread");
                                                return;
                                            }
                                            try {
                                                detectLock.wait(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    synchronized (writeLock) {
                                        while (frameReady == false) {
                                            if (released == true) {
                                                Log.d(logTag, "quit face detection thread");
                                                detecting = false;
                                                return;
                                            }
                                            try {
                                                writeLock.wait(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Swap rather than copy: feedFrame keeps writing into the
                                        // other array while this one is processed.
                                        byte[] temp = writeFrame;
                                        writeFrame = readFrame;
                                        readFrame = temp;
                                        frameReady = false;
                                    }

                                    if (released == true) {
                                        Log.d(logTag, "quit face detection thread");
                                        detecting = false;
                                        return;
                                    }
                                    // Processes readFrame and publishes the result; the loop then
                                    // waits again.
                                    updateOrientation();
                                }
                            }
                        },
                        "faceDetectionThread"
                );
                // Cleared just before start so the new thread does not act on the earlier quit
                // request.
                released = false;
                detectThread.start();
            }
        });
    }

    public void setProcessor(FrameProcessor processor, int width, int height) {
        int w = width;
        int h = height;
        // Odd sizes round down to even: 641x481 becomes 640x480, with a 1,228,800-byte RGBA buffer
        // and a 460800-byte temp buffer.
        if (w % 2 != 0) w--;
        if (h % 2 != 0) h--;
        this.frameProcessor = processor;
        this.alignedWidth = w;
        this.alignedHeight = h;
        this.rgbaBuffer = new byte[w * h * 4];
        this.rotateTempBuffer = new byte[w * h * 3 / 2];
    }

    public void feedFrame(byte[] frame) {
        // A null frame clears the color buffer and is dropped.
        if (frame == null) {
            Log.w(logTag, "yuv data is null!!!");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        // Frames arriving before initYuv has allocated the buffers are dropped.
        if (writeFrame == null) {
            Log.w(logTag, "mWriteFrame not yet inited");
            return;
        }
        synchronized (writeLock) {
            // Frames whose size differs from the initYuv setup are dropped.
            if (frame.length != writeFrame.length) {
                Log.w(logTag, "camera yuv preview data size does not equal to cached frame:" + frame.length + ":" +
                        writeFrame.length);
                return;
            }
            // If the last frame has not been taken yet, this one overwrites it, so the thread gets
            // the latest frame.
            System.arraycopy(frame, 0, writeFrame, 0, writeFrame.length);
            frameReady = true;
            writeLock.notify();
        }
    }
    
    @Override
    protected void onSurfaceDetached() {
    	super.onSurfaceDetached();
    }

    public void initialize(){
        init();
    }

    @Override
    protected void processFrame() {
        synchronized (detectLock) {
            // With no surface or while stopping, currentFrame is cleared and the callback is
            // skipped.
            if (surfaceReady == false || stopping == true) {
                currentFrame = null;
                return;
            }

            // Waits up to 100 ms for a result; if none comes, currentFrame keeps its previous
            // value.
            if (pendingResult == null) {
                try {
                    detectLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (pendingResult != null) {
                currentFrame = pendingResult;
                pendingResult = null;

                // detectBuffer holds the frame the result came from, so after the swap detectFrame
                // matches currentFrame and the old array returns to the thread as a spare.
                byte[] temp = detectFrame;
                detectFrame = detectBuffer;
                detectBuffer = temp;

                // Wakes the detection thread waiting for pendingResult to clear.
                detectLock.notify();
            }
        }
        // Runs outside the lock; without a new result it passes the same detectFrame again.
        releaseSurfaceTexture();
    }

    @Override
    protected void onStop() {
        surfaceReady = false;
        if (textures != null) {
            if (GLES20.glIsTexture(textures[0])) {
                GLES20.glDeleteTextures(0, textures, 0);
            }
            textures = null;
        }
        if (faceDetector != null) {
            faceDetector.release();
            faceDetector = null;
        }
        // released is set before the notifies below so woken waits see it and the thread exits;
        // the thread is not joined here but kept for the next initYuv.
        if (detectThread != null) {
            released = true;
            stoppedDetectThread = detectThread;
            detectThread = null;
        }
        synchronized (writeLock) {
            writeLock.notify();
        }
        synchronized (detectLock) {
            detectLock.notify();
        }
        super.onStop();
    }

    void updateOrientation() {
        // Without a processor the result stays null, so processFrame finds nothing to take.
        FrameSlot result = null;
        if (frameProcessor != null) {
            if (enableRGBADetection) {
                boolean mirror = mirrored;
                int orientation = displayRotation;
                boolean rotate = false;
                // A sensor at 90 or 270 that differs from the display keeps the display rotation,
                // flips mirroring and sets the rotate flag; any other differing sensor value
                // replaces the orientation; when they match, the flip and flag apply only for the
                // one Build.MODEL value checked, with mirroring on.
                if (sensorRotation != displayRotation) {
                    if (sensorRotation == 90 || sensorRotation == 270) {
                        mirror = !mirror;
                        rotate = true;
                    }
                    else {
                        orientation = sensorRotation;
                    }
                }
                else {
                    if (mirrored && Build.MODEL.contentEquals("4A")) {
                        mirror = !mirror;
                        rotate = true;
                    }
                }
                LibYUVWrapper.NV21ToRGBARotateScale(readFrame, rgbaBuffer, previewSize.width, previewSize.height, alignedWidth, alignedHeight, orientation, mirror, rotate, rotateTempBuffer);
                int width, height;
                // Output dimensions swap for a 90 or 270 display: a 640x480 aligned size gives
                // 480x640.
                if (displayRotation == 0 || displayRotation == 180) {
                    width = alignedWidth;
                    height = alignedHeight;
                } else {
                    width = alignedHeight;
                    height = alignedWidth;
                }
                frameData.rgbaData = rgbaBuffer;
                frameData.rgbaWidth = width;
                frameData.rgbaHeight = height;
            }
            else {
                frameData.rgbaData = null;
                frameData.rgbaWidth = 0;
                frameData.rgbaHeight = 0;
            }
            frameData.nv21Data = readFrame;
            frameData.width = previewSize.width;
            frameData.height = previewSize.height;
            frameData.timestamp = timestamp;

            // process must return a non-null slot, since its timestamp is set right after.
            result = frameProcessor.process(frameData);
            result.timestamp = frameData.timestamp;
        }
        // Publishes the result and trades the processed frame into detectBuffer, taking the spare
        // array back as the next readFrame.
        synchronized (detectLock) {
            pendingResult = result;
            byte[] temp = detectBuffer;
            detectBuffer = readFrame;
            readFrame = temp;

            detectLock.notify();
        }
    }

    public void releaseSurfaceTexture() {
        // Passes detectFrame, the frame of the last taken result, with the inherited detectParams;
        // without a callback nothing happens.
        if (segmentCallback != null) {
            segmentCallback.onSegmentDetect(detectFrame, previewSize.width, previewSize.height, timestamp,
                    detectParams.getOrientation(), detectParams.isFrontCamera(), detectParams.getDeviceOrientation(),
                    detectParams.getDisplayOrientation(), detectParams.isMirror(), detectParams.isFlip());
        }
    }

    public void setEnableRGBADetection(boolean enable) {
        enableRGBADetection = enable;
    }

    public void setSegmentDetectCallback(SegmentDetectCallback callback) {
        segmentCallback = callback;
    }
}
