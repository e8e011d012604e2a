/*
 * Draws a bitmap watermark as a textured quad over video frames with OpenGL ES, placed by a pixel
 * rectangle and shown only inside a time window. CreateWatermark checks and stores the rectangle
 * and window. setupTargetScreen then builds the projection matrix, vertex and UV buffers and
 * texture for a given output size. isCanShow is called per frame with the presentation time to set
 * the visibility flag that draw reads. release frees the GL objects; GL calls here need a current
 * context on the calling thread.
 */
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.renvozo.media.tools.utils.debug.Logger;

import java.nio.FloatBuffer;

class Watermark {
    private static final String TAG = Watermark.class.getSimpleName();
    /**
     * Shared by every instance: show windows are measured from this offset, not from zero.
     */
    public static double videoBegin = 0.0d;
    public static double videoEnd = Double.MAX_VALUE;
    private boolean baseTime;
    private double delta;
    private double duration;
    private boolean isShowing;
    private Bitmap mBitmap;
    private float mHeightW;
    private float[] mMVPMatrixW;
    private float mPositionX;
    private float mPositionY;
    private int mTextureIDW;
    private FloatBuffer mTriangleUVW;
    private FloatBuffer mTriangleVerticesW;
    private Texture2dProgram mWatermarkProgram;
    private float[] mWatermarkVertexData;
    private float mWidthW;
    private int lastScreenWidth;
    private int lastScreenHeight;
    private double start;
    private static final int VERTICES_NUMBER = 4;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int VERTICES_COORDINATE_NUMBER = 3;
    private static final int VERTICES_STRIDE = 3 * FLOAT_SIZE_BYTES;
    private static final int VERTICES_INDEX_FIRST = 0;
    private static final int UV_COORDINATE_NUMBER = 2;
    private static final int UV_STRIDE = 2 * FLOAT_SIZE_BYTES;
    private static float[] mWatermarkUVData = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};

    public static Watermark CreateWatermark(
            Bitmap mBitmap, float mPositionX, float mPositionY, float mWidthW, float mHeightW) {
        // Default window starts at 0 with unbounded duration, so the watermark shows for the whole
        // video.
        return CreateWatermark(mBitmap, mPositionX, mPositionY, mWidthW, mHeightW, 0.0d, Double.MAX_VALUE);
    }

    public static Watermark CreateWatermark(Bitmap mBitmap, float mPositionX, float mPositionY, float mWidthW, float mHeightW, double start, double duration) {
        // Invalid input yields null rather than an object, so callers must null-check; a zero
        // position is allowed but zero size is not.
        if (mBitmap == null || mPositionX < 0.0f || mPositionY < 0.0f || mWidthW <= 0.0f || mHeightW <= 0.0f) {
            return null;
        }
        Watermark watermark = new Watermark();
        watermark.mBitmap = mBitmap;
        watermark.mPositionX = mPositionX;
        watermark.mPositionY = mPositionY;
        watermark.mWidthW = mWidthW;
        watermark.mHeightW = mHeightW;
        watermark.start = start;
        watermark.duration = duration;
        return watermark;
    }

    Watermark() {
        // Any id not greater than 0 means no texture; draw and release both test for > 0.
        this.mTextureIDW = -12345;
        this.mWatermarkVertexData = new float[12];
        this.mMVPMatrixW = new float[16];
        this.lastScreenHeight = -1;
        this.lastScreenWidth = -1;
        this.duration = Double.MAX_VALUE;
        this.start = 0.0d;
        this.isShowing = false;
        this.baseTime = false;
        this.delta = 0.0d;
    }

    private void loadWatermarkTexByStream(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.e(TAG, "The bitmap of watermark file is null");
            return;
        }
        // Deleting the old texture first keeps a screen-size change from leaving the previous
        // upload allocated.
        if (this.mTextureIDW > 0) {
            GLES20.glDeleteTextures(1, new int[]{this.mTextureIDW}, 0);
            this.mTextureIDW = -1;
        }
        this.mWatermarkProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        this.mTextureIDW = this.mWatermarkProgram.createTexture2D();
        int id = this.mTextureIDW;
        GLES20.glBindTexture(3553, id);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20Utils.checkGlError("glTexParameter");
        // Uploads the bitmap into the texture bound just above; the parameter calls must come
        // after the bind to apply to it.
        GLUtils.texImage2D(3553, 0, bitmap, 0);
    }

    /**
     * Converts a top-left pixel rectangle into a translation on mMVPMatrixW plus a centered quad
     * in projection units, so the matrix must already hold the fresh ortho projection. Example:
     * screen 1920x1080, rect (100,50) 200x100 gives center (200,100), scaleWidth 1.778,
     * translation x = (200/960-1)*1.778 ≈ -1.407, y = -(100/540-1) ≈ 0.815, quad half-width ≈
     * 0.185.
     */
    private void setWatermarkVertex(float mPositionX, float mPositionY, float mWidthW, float mHeightW, float mRotationW, float screenWidth, float screenHeight) {
        float mHalfScreenWidthPixel = screenWidth / 2.0f;
        float mHalfScreenHeightPixel = screenHeight / 2.0f;
        float mHalfWidthPixel = mWidthW / 2.0f;
        float mHalfHeightPixel = mHeightW / 2.0f;
        float mPositionXPixel = mPositionX + mHalfWidthPixel;
        float mPositionYPixel = mPositionY + mHalfHeightPixel;
        // Scale the longer screen axis to match the orthographic projection's aspect ratio
        float scaleHeight;
        float scaleWidth;
        if (screenWidth > screenHeight) {
            scaleHeight = 1.0f;
            scaleWidth = screenWidth / screenHeight;
        } else {
            scaleHeight = screenHeight / screenWidth;
            scaleWidth = 1.0f;
        }
        // setupTargetScreen always passes rotation 0, so this branch is the one taken.
        if (mRotationW == 0.0f || mRotationW == 180.0f) {
            Matrix.translateM(this.mMVPMatrixW, 0, ((mPositionXPixel / mHalfScreenWidthPixel) - 1.0f) * scaleWidth, -(((mPositionYPixel / mHalfScreenHeightPixel) - 1.0f) * scaleHeight), 0.0f);
        } else {
            float mCenterWPixel = (mPositionXPixel + mPositionYPixel) - mPositionYPixel;
            float mCenterHPixel = (mPositionXPixel + mPositionYPixel) - mCenterWPixel;
            Matrix.translateM(this.mMVPMatrixW, 0, ((mCenterWPixel / mHalfScreenHeightPixel) - 1.0f) * scaleHeight, -(((mCenterHPixel / mHalfScreenWidthPixel) - 1.0f) * scaleWidth), 0.0f);
        }
        // Vertex order is top-left, top-right, bottom-left, bottom-right, which forms two
        // triangles when the four points are drawn as a strip, and matches the order of the UV
        // pairs.
        this.mWatermarkVertexData[0] = (-(mHalfWidthPixel / mHalfScreenWidthPixel)) * scaleWidth;
        this.mWatermarkVertexData[1] = (mHalfHeightPixel / mHalfScreenHeightPixel) * scaleHeight;
        this.mWatermarkVertexData[2] = 0.0f;
        this.mWatermarkVertexData[3] = (mHalfWidthPixel / mHalfScreenWidthPixel) * scaleWidth;
        this.mWatermarkVertexData[4] = (mHalfHeightPixel / mHalfScreenHeightPixel) * scaleHeight;
        this.mWatermarkVertexData[5] = 0.0f;
        this.mWatermarkVertexData[6] = (-(mHalfWidthPixel / mHalfScreenWidthPixel)) * scaleWidth;
        this.mWatermarkVertexData[7] = (-(mHalfHeightPixel / mHalfScreenHeightPixel)) * scaleHeight;
        this.mWatermarkVertexData[8] = 0.0f;
        this.mWatermarkVertexData[9] = (mHalfWidthPixel / mHalfScreenWidthPixel) * scaleWidth;
        this.mWatermarkVertexData[10] = (-(mHalfHeightPixel / mHalfScreenHeightPixel)) * scaleHeight;
        this.mWatermarkVertexData[11] = 0.0f;
    }

    void draw() {
        // Draws only after setupTargetScreen has created the texture and the most recent isCanShow
        // placed the frame inside the window.
        if (this.mBitmap != null && this.mTextureIDW > 0 && this.isShowing) {
            this.mWatermarkProgram.draw2D(this.mMVPMatrixW, this.mTriangleVerticesW, 0, 4, 3, VERTICES_STRIDE, GLES20Utils.IDENTITY_MATRIX, this.mTriangleUVW, this.mTextureIDW, UV_STRIDE);
        }
    }

    public void setShowRange(double start, double duration) {
        // A negative start or duration resets to the always-visible default instead of rejecting.
        if (start < 0.0d || duration < 0.0d) {
            this.start = 0.0d;
            this.duration = Double.MAX_VALUE;
            return;
        }
        this.start = start;
        this.duration = duration;
    }

    public void isCanShow(double pts) {
        // Inclusive window offset by videoBegin. Example: videoBegin 2.0, start 1.5, duration 3.0
        // shows for pts 3.5 to 6.5; with the default duration the end bound is effectively
        // unbounded.
        if (pts >= videoBegin + this.start && pts <= videoBegin + this.start + this.duration) {
            this.isShowing = true;
        } else {
            this.isShowing = false;
        }
    }

    public void setupTargetScreen(int screenWidthPixel, int screenHeightPixel) {
        // Everything below is rebuilt only when the output size changes, so calling this every
        // frame is cheap.
        if (screenWidthPixel != this.lastScreenWidth || screenHeightPixel != this.lastScreenHeight) {
            if (this.mBitmap == null || this.mPositionX < 0.0f || this.mPositionY < 0.0f || this.mWidthW <= 0.0f || this.mHeightW <= 0.0f) {
                Logger.e("lier", "The watermark param has problem.Can't draw watermark.");
                return;
            }
            // Reset before orthoM and the translate in setWatermarkVertex, otherwise translations
            // would accumulate across size changes.
            Matrix.setIdentityM(this.mMVPMatrixW, 0);
            // The shorter axis spans -1..1 and the longer one spans ±aspect ratio, matching the
            // scale factors used in setWatermarkVertex.
            if (screenWidthPixel > screenHeightPixel) {
                Matrix.orthoM(this.mMVPMatrixW, 0, (float) (-screenWidthPixel) / screenHeightPixel, (float) screenWidthPixel / screenHeightPixel, -1.0f, 1.0f, -1.0f, 1.0f);
            } else {
                Matrix.orthoM(this.mMVPMatrixW, 0, -1.0f, 1.0f, (float) (-screenHeightPixel) / screenWidthPixel, (float) screenHeightPixel / screenWidthPixel, -1.0f, 1.0f);
            }
            setWatermarkVertex(this.mPositionX, this.mPositionY, this.mWidthW, this.mHeightW, 0.0f, screenWidthPixel, screenHeightPixel);
            this.mTriangleVerticesW = GLES20Utils.createFloatBuffer(this.mWatermarkVertexData);
            this.mTriangleUVW = GLES20Utils.createFloatBuffer(mWatermarkUVData);
            // Runs last among the setup steps so the vertex data is ready before the texture and
            // program exist, which is what draw checks for.
            loadWatermarkTexByStream(this.mBitmap);
            this.lastScreenWidth = screenWidthPixel;
            this.lastScreenHeight = screenHeightPixel;
        }
    }

    void release() {
        if (this.mTextureIDW > 0) {
            GLES20.glDeleteTextures(1, new int[]{this.mTextureIDW}, 0);
            this.mTextureIDW = -1;
        }
        this.mWatermarkProgram.release();
        this.mWatermarkProgram = null;
        // Clearing the cached size forces the next setupTargetScreen to rebuild the texture and
        // program.
        this.lastScreenWidth = -1;
        this.lastScreenHeight = -1;
    }
}
