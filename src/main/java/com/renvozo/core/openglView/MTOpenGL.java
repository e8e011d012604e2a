/*
 * Draws a 2D texture through a single textured-quad shader program, either into another texture
 * through an offscreen framebuffer or onto the screen. init() compiles the program and looks up
 * its attribute and uniform locations. setOutputSize() records the input image and surface sizes
 * and rebuilds the screen quad so the image fills the surface. copyTexture() renders into a
 * texture with an identity matrix and flipped texture coordinates, while drawToScreen() renders to
 * the default framebuffer with the fitted quad and the matrix from setMatrix(). Every GL call
 * needs the context current on the calling thread, and init() must run before either draw.
 */
package com.renvozo.core.openglView;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renvozo.core.processor.MTuneProcessor;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** @ingroup CoreAPI
 *
 *
 @htmlonly
 <span style="font-size:12pt;font-weight:bold;">MTOpenGL</span>
 @endhtmlonly
 */
public class MTOpenGL {

    /**
     * Zero means no program. The handles below are only valid for the program they were looked up
     * from.
     */
    private int mProgram;	// OpenGL program
    private int mPositionHandle;
    private int mMvpMatrixHandle;
    private int mTextCoordsHandle;
    private int mTextureHandle;
    /**
     * Zero means no framebuffer yet. bindFBO() creates one on first use, and later copies and
     * getResultBitmapFromTexture() reuse it.
     */
    private int mFramebufferID = 0;

    /**
     * Quad used by drawToScreen(). It starts as MTOpenGLUtil.VERTEX and is rewritten by
     * adjustImageScaling() on each setOutputSize().
     */
    private final FloatBuffer mVertexBuffer;
    /**
     * Unscaled copy of the quad, so copyTexture() covers the whole target texture whatever the
     * surface size is.
     */
    private final FloatBuffer mVertexBufferOrg;
    private final FloatBuffer mTextureBuffer;
    /**
     * Flipped coordinates are used only for texture-to-texture copies; screen draws use
     * mTextureBuffer.
     */
    private final FloatBuffer mTextureBufferFlip;
    /**
     * Input image size, used as the copy viewport and as the area read back into a bitmap.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Surface size, used as the drawToScreen() viewport.
     */
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    /**
     * Ratios computed in adjustImageScaling(); both stay 0 until setOutputSize() is called.
     */
    private float mScaleWidth = 0f;
    private float mScaleHeight = 0f;


    /**
     * Matrix for screen draws. It is identity after init() until setMatrix() replaces it.
     */
    private float[] mProjectionMatrix = new float[16];
    /**
     * Only ever set to identity, so copies are not moved or zoomed.
     */
    private float[] mMatrix = new float[16];
    /**
     * Null until setOutputSize() has run.
     */
    private float[] mAdjustCube = null;

    /**
     * Stops init() from recompiling, and makes drawToScreen() do nothing after release().
     */
    private boolean mIsInitialized = false;

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">构造函数</span>
     @endhtmlonly
     */
    public MTOpenGL() {
        // glVertexAttribPointer needs direct buffers in native byte order, at 4 bytes per float.
        // Each buffer is rewound to position 0 after filling so GL reads from the first element.
        mVertexBuffer = ByteBuffer.allocateDirect(MTOpenGLUtil.VERTEX.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        mVertexBuffer.put(MTOpenGLUtil.VERTEX).position(0);
        mVertexBufferOrg = ByteBuffer.allocateDirect(MTOpenGLUtil.VERTEX.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        mVertexBufferOrg.put(MTOpenGLUtil.VERTEX).position(0);
        mTextureBuffer = ByteBuffer.allocateDirect(MTOpenGLUtil.TEXTURE.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        mTextureBuffer.put(MTOpenGLUtil.TEXTURE).position(0);
        mTextureBufferFlip = ByteBuffer.allocateDirect(MTOpenGLUtil.TEXTUREFlip.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        mTextureBufferFlip.put(MTOpenGLUtil.TEXTUREFlip).position(0);
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">图片缩放调整</span>
     @endhtmlonly
     */
    private void adjustImageScaling() {
        // The larger of the two ratios is used so the scaled image covers the surface in both
        // directions. Example: a 1080x1920 surface and a 1000x1000 image give 1.08 and 1.92, so
        // 1.92 is chosen and the image becomes 1920x1920.
        float outputWidth = mOutputWidth;
        float outputHeight = mOutputHeight;
        float dScale = mOutputWidth / (float)mWidth;
        float fScale = mOutputHeight / (float)mHeight;
        float fMinScale = Math.max(dScale, fScale);

        int nAjustWidth = Math.round(mWidth * fMinScale);
        int nAjustHeight = Math.round(mHeight * fMinScale);
        // mScaleWidth is the adjusted height over the surface height, and mScaleHeight is the
        // adjusted width over the surface width. For 1920x1920 in 1080x1920 these are 1.0 and
        // about 1.778.
        mScaleWidth = nAjustHeight / outputHeight;
        mScaleHeight = nAjustWidth / outputWidth;
        // Each x is divided by mScaleWidth and each y by mScaleHeight, using the first four x,y
        // pairs of VERTEX. In the example above x is unchanged and y shrinks to about 0.5625 of
        // its VERTEX value.
        mAdjustCube = new float[] {
                MTOpenGLUtil.VERTEX[0]/mScaleWidth,  MTOpenGLUtil.VERTEX[1]/mScaleHeight,
                MTOpenGLUtil.VERTEX[2]/mScaleWidth,  MTOpenGLUtil.VERTEX[3]/mScaleHeight,
                MTOpenGLUtil.VERTEX[4]/mScaleWidth,  MTOpenGLUtil.VERTEX[5]/mScaleHeight,
                MTOpenGLUtil.VERTEX[6]/mScaleWidth,  MTOpenGLUtil.VERTEX[7]/mScaleHeight,
        };

        // clear() resets position and limit before the buffer is overwritten. The position(0)
        // afterwards rewinds it for drawing.
        mVertexBuffer.clear();
        mVertexBuffer.put(mAdjustCube).position(0);
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">绑定FBO</span>
     @endhtmlonly
     @param texture 纹理id
     */
    private boolean bindFBO(int texture) {
        // The framebuffer is created once and kept until release() deletes it.
        if (0 == mFramebufferID) {
            int[] vertices = new int[1];
            GLES20.glGenFramebuffers(1, vertices, 0);
            mFramebufferID = vertices[0];
        }
        // A texture id of -1 makes this method generate a new texture name and attach that name
        // instead.
        if (-1 == texture) {
            int[] vertices = new int [1];
            GLES20.glGenTextures(1, vertices, 0);
            texture = vertices[0];
            if (-1 == texture) {
                return false;
            }
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferID);
        // Attaches the texture as the colour target at mip level 0. Completeness needs the texture
        // to already have storage. When the method returns false, the framebuffer is still bound.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE)
            return true;

        return false;
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">删除FBO</span>
     @endhtmlonly
     */
    private void deleteFramebuffer(){
        // Resetting to 0 lets a later bindFBO() create a new framebuffer.
        if (0 != mFramebufferID) {
            GLES20.glDeleteFramebuffers(1, new int[]{ mFramebufferID }, 0);
            mFramebufferID = 0;
        }
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">删除Program</span>
     @endhtmlonly
     */
    private void deleteProgram() {
        // Resetting to 0 makes a second call do nothing.
        if (0 != mProgram) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">解绑FBO</span>
     @endhtmlonly
     */
    private void unBindFBO() {
        // Binding 0 makes the window surface the render target again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">复制纹理</span>
     @endhtmlonly
     @param src 源纹理Id
     @param dest 目标纹理Id
     */
    public boolean copyTexture(int src, int dest) {

        // Returns false without drawing if dest cannot form a complete framebuffer. The viewport
        // is the image size, so dest is expected to be mWidth x mHeight.
        if (!bindFBO(dest)) return  false;
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);

        mVertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Copies use the unscaled quad so the whole target is covered, not the fitted screen quad.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBufferOrg);

        mTextureBufferFlip.position(0);
        GLES20.glEnableVertexAttribArray(mTextCoordsHandle);
        // The flipped coordinates change the row order between the source and the copy.
        GLES20.glVertexAttribPointer(mTextCoordsHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBufferFlip);

        // The identity matrix keeps the copy free of the pan and zoom used on screen.
        GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mMatrix, 0);

        // When src is -1 no texture is bound here, and the draw still runs with whatever unit 0
        // holds.
        if (-1 != src) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, src);
            GLES20.glUniform1i(mTextureHandle, 0);
        }
        // Four vertices drawn as a triangle strip form the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The arrays are disabled and the texture unbound. The framebuffer stays bound until
        // drawToScreen() or another bind changes it.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextCoordsHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return true;
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">绘制到屏幕</span>
     @endhtmlonly
     @param textureId 纹理Id
     */
    public void drawToScreen(int textureId) {

        // Unbinding first makes the screen the target even when the method returns early.
        unBindFBO();

        // Nothing is drawn before init(), after release(), or for the id -1.
        if (!mIsInitialized || textureId == -1)
            return;

        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(mProgram);
        mVertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);

        mTextureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mTextCoordsHandle);
        GLES20.glVertexAttribPointer(mTextCoordsHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        // Screen draws use the matrix from setMatrix(), unlike copies.
        GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mProjectionMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextCoordsHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">初始化</span>
     @endhtmlonly
     */
    public void init() {
        if (!mIsInitialized) {
            // The vertex shader multiplies each position by u_Matrix and passes the texture
            // coordinates through. The fragment shader samples uSamplerTexture at those
            // coordinates.
            mProgram = MTOpenGLUtil.loadProgram("uniform   mat4  u_Matrix;attribute vec4  vPosition;\nattribute vec2  vTextureCoords;\nvarying   vec2  glv_TextureCoords;\nvoid main()\n{\n    gl_Position = u_Matrix * vPosition;\n    glv_TextureCoords = vTextureCoords;\n}",
                    "precision mediump float;\nvarying vec2 glv_TextureCoords;\nuniform sampler2D uSamplerTexture;\nvoid main()\n{\n     gl_FragColor = texture2D(uSamplerTexture,glv_TextureCoords);\n}");
            // These names must match the shader source above; a name that is not found gives
            // location -1.
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            mMvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_Matrix");
            mTextCoordsHandle = GLES20.glGetAttribLocation(mProgram, "vTextureCoords");
            mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uSamplerTexture");
            // Both matrices start as identity, so screen draws are untransformed until setMatrix()
            // is called.
            Matrix.setIdentityM(mProjectionMatrix, 0);
            Matrix.setIdentityM(mMatrix, 0);
            mIsInitialized = true;
        }
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">释放</span>
     @endhtmlonly
     */
    public void release() {
        // Clearing the flag lets a later init() build a new program. The vertex and texture
        // buffers are kept.
        mIsInitialized = false;
        deleteProgram();
        deleteFramebuffer();
    }



    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">设置矩阵</span>
     @endhtmlonly
     @param matrix 矩阵数据
     */
    public void setMatrix(float[] matrix) {
        // The array is stored, not copied, so later changes the caller makes to it show up in the
        // next screen draw.
        mProjectionMatrix = matrix;
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">设置输出宽高</span>
     @endhtmlonly
     @param outputWidth 输出宽度
     @param outputHeight 输出高度
     @param width 输入图像宽度
     @param height 输入图像高度
     */
    public void setOutputSize(int outputWidth, int outputHeight, int width, int height) {
        // All four values feed adjustImageScaling(). mWidth and mHeight also set the copy viewport
        // and the read-back area.
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mWidth = width;
        mHeight = height;
        adjustImageScaling();
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">获得显示区域的宽</span>
     @endhtmlonly
     */
    public float getScaleWidth() {
        return mScaleWidth;
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">获得显示区域的高</span>
     @endhtmlonly
     */
    public float getScaleHeight() {
        return mScaleHeight;
    }


    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">获得映射后四边形</span>
     @endhtmlonly
     */
    public float[] getAdjustCube() {
        // Returns the stored array itself, or null before setOutputSize().
        return mAdjustCube;
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">从纹理读取结果图片</span>
     @endhtmlonly
     @param textureID 纹理Id
     */
    public NativeBitmap getResultBitmapFromTexture(int textureID){

        // Reuses the framebuffer made by bindFBO() and attaches the given texture, so the native
        // call reads that texture's pixels.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferID);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureID, 0);

        NativeBitmap nativeBitmap = NativeBitmap.createBitmap();
        // Reads an mWidth x mHeight block, starting at 0,0, into the new bitmap.
        MTuneProcessor.nGetNativeBitmapByReadPixelsFromFbo(nativeBitmap.nativeInstance(), mFramebufferID, 0, 0, mWidth, mHeight);

        // Makes the screen the target again and leaves no texture bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return nativeBitmap;
    }

    /**
     @htmlonly
     <span style="font-size:12pt;font-weight:bold;">获得Fbo</span>
     @endhtmlonly
     */
    public int getFramebuffer() {
        // 0 until the first bindFBO(), and 0 again after release().
        return mFramebufferID;
    }

}
