/*
 * Bridges a decoder and an encoder through GL. The constructor makes an EGL context current on the
 * encoder's input surface, then builds an external-texture program, a texture, a SurfaceTexture
 * and the Surface the decoder renders into. For each frame, onFrameAvailable sets a flag under
 * mFrameSyncObject, awaitNewImage waits for it and latches the frame, and drawImage draws it,
 * stamps its time and swaps it to the encoder. The GL calls rely on the context made current in
 * the constructor, so they run on that thread. release ends it all.
 */
package com.renvozo.media.tools.editor;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.FloatBuffer;

/**
 * Receives the decoder's frames on a SurfaceTexture and draws them, with the watermarks, into
 * the encoder's input surface of the editor, at the output size.
 */
class CodecOutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * EGL attribute key asking for a config whose surfaces a video encoder can take; it is set to
     * 1 in the config list.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * A full-screen quad as a four-vertex triangle strip of three floats each. UV gives one
     * texture coordinate per vertex in the same order, and UV_INVERT swaps the v values to flip
     * the picture vertically.
     */
    private static final float[] QUAD = {-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f};
    private static final float[] UV = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] UV_INVERT = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int mWidth;
    private final int mHeight;
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private final Texture2dProgram mProgram;
    private final int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Lock and monitor shared by the frame-available callback and awaitNewImage; mFrameAvailable
     * is only read or written while holding it.
     */
    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;
    /**
     * Refilled at the start of every drawImage from the SurfaceTexture's transform.
     */
    private final float[] mSTMatrix = new float[16];
    private final FloatBuffer mQuad = GLES20Utils.createFloatBuffer(QUAD);
    private final FloatBuffer mUV = GLES20Utils.createFloatBuffer(UV);
    private final FloatBuffer mUVInvert = GLES20Utils.createFloatBuffer(UV_INVERT);

    CodecOutputSurface(int width, int height, VideoEditorHardware editor) {
        mWidth = width;
        mHeight = height;
        // EGL comes first because the program and texture need a current context to be created.
        eglSetup(editor.videoEncoderCore.getInputSurface());
        mProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
        mTextureId = mProgram.createTexture2D();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    private void eglSetup(Surface encoderSurface) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The version array receives the major number at index 0 and the minor at index 1.
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config; a count of 0 means nothing matched the attributes, and that
        // also throws.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
        // Making the window surface current as both draw and read target is what directs later GL
        // drawing into the encoder.
        if (mEGLContext == null || mEGLSurface == null
                || !EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    Surface getSurface() {
        return mSurface;
    }

    /**
     * Waits up to 2.5 s for the decoder's next frame and latches it into the texture.
     */
    void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            // wait is limited to 2.5 s, and if no frame has arrived when it returns, the method
            // throws instead of waiting again.
            while (!mFrameAvailable) {
                try {
                    mFrameSyncObject.wait(2500);
                    if (!mFrameAvailable) {
                        throw new RuntimeException("frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // The flag is cleared while still locked, so a frame signalled after this point sets
            // it again for the next call.
            mFrameAvailable = false;
        }
        // Latches outside the lock; this needs the EGL context from the constructor to be current
        // on the calling thread.
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Draws the latched frame through mvpMatrix, then the watermarks shown at this time, and
     * hands the picture to the encoder stamped with presentationTimeUs.
     */
    void drawImage(boolean invert, long presentationTimeUs, float[] mvpMatrix, Watermark[] watermarks) {
        // Read after updateTexImage, so the matrix belongs to the frame just latched.
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The quad goes in as 4 vertices of 3 floats with a 12-byte stride and the texture
        // coordinates with an 8-byte stride; invert selects the flipped coordinates.
        mProgram.draw2D(mvpMatrix, mQuad, 0, 4, 3, 12, mSTMatrix, invert ? mUVInvert : mUV, mTextureId, 8);
        if (watermarks != null) {
            // Alpha blending is on only around the watermarks, so the video frame itself
            // overwrites the cleared buffer.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            for (Watermark mark : watermarks) {
                if (mark != null) {
                    mark.setupTargetScreen(mWidth, mHeight);
                    // Converts microseconds to seconds, for example 1,500,000 µs to 1.5 s, and
                    // hands that time to the watermark before it draws.
                    mark.isCanShow(presentationTimeUs / 1e6);
                    mark.draw();
                }
            }
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        // The timestamp must be set before the swap submits the frame. Microseconds times 1000
        // gives the nanoseconds EGL takes, so 1,500,000 µs becomes 1,500,000,000 ns.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, presentationTimeUs * 1000);
        EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context before destroying the surface and context that are current.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Reset even when EGL was never set up, so a second release skips the EGL teardown.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mProgram.release();
        mSurface.release();
        mSurfaceTexture.release();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }
}
