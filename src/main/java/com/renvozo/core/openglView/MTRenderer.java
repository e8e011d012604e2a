/*
 * Runs on GLSurfaceView's render thread and owns the textures of the image being edited: the
 * uploaded source, an output texture that is normally shown, and a destination texture. Both of
 * the last two start as copies of the source. Work from other threads is queued with addDrawRun().
 * Each onDrawFrame() clears the screen, runs the queue, then draws the source or output texture
 * through MTOpenGL. release() only sets a flag under mLock; the next frame that sees it frees the
 * textures, the MTOpenGL program and framebuffer, and the effect, then stops later frames. The
 * Complete, SaveComplete and RenderComplete callbacks are invoked on the render thread.
 */
package com.renvozo.core.openglView;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renvozo.core.types.NativeBitmap;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** @ingroup CoreAPI
 *
 *
@htmlonly
<span style="font-size:12pt;font-weight:bold;">MTRenderer</span>
@endhtmlonly
*/
public class MTRenderer implements GLSurfaceView.Renderer{



    /**
     * Called on the render thread once a queued texture load has finished.
     */
    public interface Complete {
       void complete();
    }

    /**
     * Receives the bitmap read back from the output texture, on the render thread.
     */
    public interface SaveComplete {
        void complete(NativeBitmap bitmap);
    }

    /**
     * onSurfaceCreated fires at the end of setup. onDrawFrame fires after the texture is drawn,
     * but not while the extra texture is shown. onSurfaceDestroyed fires last in destroy().
     */
    public interface RenderComplete {
        void onSurfaceCreated();
        void onSurfaceDestroyed();
        void onDrawFrame();
    }
    /**
     * Texture ids, with -1 meaning none. loadTexture() fills all three and releaseTextures()
     * resets them.
     */
    public int mTextureSrc = -1;       // Orignal
    public int mtextureOut = -1;       // Result
    public int mTextureDes = -1;       // Des result

    /**
     * Created in initEGL() on the render thread. While it is null, the getters below return
     * defaults.
     */
    private MTOpenGL mMTOpenGL = null;
    private MTEffectBase mProcessor = null;
    /**
     * Input image size, set on the caller's thread when a load is requested.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Surface size from onSurfaceChanged().
     */
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;
    /**
     * Clear colour in the range 0..1, opaque black by default. It is applied only in
     * onSurfaceCreated().
     */
    private float mColorR = 0;
    private float mColorG = 0;
    private float mColorB = 0;
    private float mColorA = 1f;
    private RenderComplete mComplete = null;

    /**
     * Pending render-thread tasks, guarded by locking this object.
     */
    private final List<Runnable> mRunOnDraw;

    private boolean mIsShowOrgTexture = false;
    private boolean mIsShowExtraTexture = false;
    /**
     * True only while onDrawFrame() runs past its early return.
     */
    private boolean mRunning = false;
    private boolean mIsInit = false;
    /**
     * Set by release() under mLock and read once per frame.
     */
    private boolean mDestroy = false;

    private Object mLock = new Object();

    /**
     @htmlonly
        <span style="font-size:12pt;font-weight:bold;">构造函数</span>
     @endhtmlonly
     */
    public MTRenderer() {
        mRunOnDraw = new LinkedList<>();
    }


    /**
     * Must run on the render thread because it deletes GL objects. Textures go first, then the
     * program and framebuffer, then the effect; the listener is told last.
     */
    private void destroy() {

        releaseTextures();

        if (null != mMTOpenGL) {
            mMTOpenGL.release();
        }

        if (null != mProcessor) {
            mProcessor.release();
        }
        if (null != mComplete) {
            mComplete.onSurfaceDestroyed();
        }

    }
    /**
    @htmlonly
    <span style="font-size:12pt;font-weight:bold;">GL初始化</span>
    @endhtmlonly
    */
    private void initEGL() {

        // Runs once per init cycle; onDrawFrame() clears mIsInit after destroy(), so a new surface
        // builds a fresh MTOpenGL. The effect is initialised here only if it was set before this
        // point.
        if (!mIsInit) {
            mMTOpenGL = new MTOpenGL();
            mMTOpenGL.init();
            if (null != mProcessor) {
                mProcessor.init();
            }
            mIsInit = true;
        }
    }

    private void onRunDraw() {
        // Tasks run while the lock is held, so addDrawRun() on another thread waits until the
        // queue is drained. A task that queues another one re-enters the lock, and the new task
        // runs in the same frame.
        synchronized (this) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.remove(0).run();
            }
        }
    }


    /**
    @htmlonly
    <span style="font-size:12pt;font-weight:bold;">释放纹理</span>
    @endhtmlonly
    */
    private void releaseTextures() {

        // Each id that is not -1 is deleted and reset, so a second call does nothing.
        if (-1 != mTextureSrc) {
            GLES20.glDeleteTextures(1, new int[]{ mTextureSrc },0);
            mTextureSrc = -1;
        }

        if (-1 != mtextureOut) {
            GLES20.glDeleteTextures(1, new int[]{ mtextureOut },0);
            mtextureOut = -1;
        }

        if (-1 != mTextureDes) {
            GLES20.glDeleteTextures(1, new int[]{ mTextureDes },0);
            mTextureDes = -1;
        }
    }

    /**
    @htmlonly
    <span style="font-size:12pt;font-weight:bold;">添加本次绘制运行</span>
    @endhtmlonly
    @param runnable 运行函数
    */
    public void addDrawRun(final Runnable runnable) {
        // Can be called from any thread. The task runs at the next onDrawFrame(), and nothing here
        // requests that frame.
        synchronized (this) {
            mRunOnDraw.add(runnable);
        }
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得顶点映射数据</span>
    @endhtmlonly
    */
    public float[] getAdjustCube() {
        // Null until the surface has been created.
        if (null != mMTOpenGL) {
            return mMTOpenGL.getAdjustCube();
        }
        return null;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得图片宽度</span>
    @endhtmlonly
    */
    public int getWidth() {
        return mWidth;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得图片高度</span>
    @endhtmlonly
    */
    public int getHeight() {
        return mHeight;
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得控件状态</span>
    @endhtmlonly
    */
    public boolean getIsRunning() {
        return mRunning;
    }

    /**
    @htmlonly
    <span style="font-size:12pt;font-weight:bold;">获取MTOpenGL</span>
    @endhtmlonly
    */
    public MTOpenGL getMTOpenGL() {
        return mMTOpenGL;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得输出控件高度</span>
    @endhtmlonly
    */
    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得输出控件宽度</span>
    @endhtmlonly
    */
    public int getOutputWidth() {
        return mOutputWidth;
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获取结果</span>
    @endhtmlonly
    @param complete 完毕回调接口
    */
    public void getResultBitmap(final SaveComplete complete) {
        // A null callback is ignored. The read happens at the next frame, from the output texture,
        // after any tasks queued earlier.
        if (null != complete) {
            addDrawRun(new Runnable() {

                @Override
                public void run() {
                    complete.complete(mMTOpenGL.getResultBitmapFromTexture(mtextureOut));
                }
            });
        }
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得渲染图像高度scale</span>
    @endhtmlonly
    */
    public float getScaleHeight() {
        // Falls back to 1 when no MTOpenGL exists; MTOpenGL itself reports 0 until
        // setOutputSize().
        if (null != mMTOpenGL) {
            return mMTOpenGL.getScaleHeight();
        }
        return 1f;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得渲染图像宽度scale</span>
    @endhtmlonly
    */
    public float getScaleWidth() {
        if (null != mMTOpenGL) {
            return mMTOpenGL.getScaleWidth();
        }
        return 1f;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得目标纹理</span>
    @endhtmlonly
    */
    public int getTextureDes() {
        return mTextureDes;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得结果纹理</span>
    @endhtmlonly
    */
    public int getTextureOut() {
        return mtextureOut;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">获得原始纹理</span>
    @endhtmlonly
    */
    public int getTextureSrc() {
        return mTextureSrc;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">处理变换矩阵</span>
    @endhtmlonly
    @param matrix 变换矩阵
    */
    public void handleChangeMatrix(float[] matrix) {
        // Null matrices are ignored. The array is handed to MTOpenGL without a copy.
        if (mMTOpenGL != null && null != matrix) {
            mMTOpenGL.setMatrix(matrix);
        }
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">加载纹理</span>
    @endhtmlonly
    @param bitmap 图片
    @param isRelease 是否释放图片
    @param complete 完毕回调接口
    */
    public void loadTexture(final Bitmap bitmap, final boolean isRelease, final Complete complete) {


        // The size is read now but used when the task runs, so a second load queued before the
        // next frame makes both tasks use the second size.
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();

        addDrawRun(new Runnable() {
            @Override
            public void run() {
                // The fitted quad is rebuilt for the new image first, and the old textures are
                // deleted before new ones are made.
                mMTOpenGL.setOutputSize(mOutputWidth, mOutputHeight, mWidth, mHeight);
                releaseTextures();
                mTextureSrc = MTOpenGLUtil.loadTexture(bitmap, -1, isRelease);
                // Output and destination are allocated at the image size and both receive a copy
                // of the source, so the result shown starts as the original.
                mtextureOut = MTOpenGLUtil.loadTexture(mWidth, mHeight);
                mTextureDes = MTOpenGLUtil.loadTexture(mWidth, mHeight);
                mMTOpenGL.copyTexture(mTextureSrc, mTextureDes);
                mMTOpenGL.copyTexture(mTextureSrc, mtextureOut);
                if (null != complete) {
                    complete.complete();
                }
            }
        });

    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">加载纹理</span>
    @endhtmlonly
    @param bitmap 图片
    @param complete 完毕回调接口
    */
    public void loadTexture(NativeBitmap bitmap, final Complete complete) {

        // complete fires on the GL thread once the queued upload has run. The bitmap is released
        // after upload because isRelease is true.
        loadTexture(bitmap.getImage(), true, complete);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Before initEGL() or after destroy(), the whole frame is skipped, including queued tasks.
        if (!mIsInit || null == mMTOpenGL) return;

        mRunning = true;

        boolean destroying = false;

        // The flag is copied under mLock so the lock is held only briefly. The frame is still
        // drawn before teardown.
        synchronized (mLock) {
            destroying = mDestroy;
        }

        // Tasks run after the clear, so anything they draw belongs to this frame and may be
        // covered by the texture drawn below.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        onRunDraw();

        // While the extra texture is shown, this class draws nothing and skips the RenderComplete
        // frame callback.
        if (!mIsShowExtraTexture) {

            // showOrgTexture(true) shows the untouched upload instead of the result.
            if (mIsShowOrgTexture) {
                mMTOpenGL.drawToScreen(mTextureSrc);
            } else {
                mMTOpenGL.drawToScreen(mtextureOut);
            }

            if (null != mComplete) {
                mComplete.onDrawFrame();
            }
        }

        // Teardown happens after drawing. Clearing mIsInit stops later frames at the first check.
        if (destroying) {
            destroy();
            mIsInit = false;
        }
        mRunning = false;

    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Stored for the next loadTexture(). An existing fitted quad is not rebuilt here.
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // The background colour is applied only here, so setBackgroundColor() takes effect when
        // the surface is next created.
        GLES20.glClearColor(mColorR, mColorG, mColorB, mColorA);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        initEGL();
        if (null != mComplete) {
            mComplete.onSurfaceCreated();
        }
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">释放</span>
    @endhtmlonly
    */
    public void release() {
        // Only raises the flag. GL objects are freed on the render thread during the next frame,
        // so a frame must be requested.
        synchronized (mLock) {
            mDestroy = true;
        }
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">重置纹理</span>
     @endhtmlonly
     @param runonly 是否在绘制线程中执行
    */
    public void resetTexture(boolean runonly) {

        // true queues the copies for the render thread. false runs them at once, which needs the
        // GL context current on the calling thread. Either way, destination and output are reset
        // to the source.
        if (runonly) {
            addDrawRun(new Runnable() {
                @Override
                public void run() {
                    mMTOpenGL.copyTexture(mTextureSrc, mTextureDes);
                    mMTOpenGL.copyTexture(mTextureSrc, mtextureOut);
                }
            });
        }
        else {
            mMTOpenGL.copyTexture(mTextureSrc, mTextureDes);
            mMTOpenGL.copyTexture(mTextureSrc, mtextureOut);
        }
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">设置背景颜色</span>
        @endhtmlonly
        @param red 图像红色
        @param green 图像绿色
        @param blue 图像蓝色
        @param alpha 图像透明度
    */
    public void setBackgroundColor(int red, int green, int blue, int alpha) {

        // A channel outside 0..255 is ignored and keeps its previous value. Values in range map to
        // 0..1, so 128 becomes about 0.502.
        if (red >= 0 && red <= 255) {
            mColorR = (float)red / 255;
        }
        if (green >= 0 && green <= 255) {
            mColorG = (float)green / 255;
        }
        if (blue >= 0 && blue <= 255) {
            mColorB = (float)blue / 255;
        }
        if (alpha >= 0 && alpha <= 255) {
            mColorA = (float)alpha / 255;
        }
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">设置效果处理者</span>
    @endhtmlonly
    @param processor 效果处理者
    */
    public void setEffect(MTEffectBase processor) {

        // Null is ignored, so this method cannot clear an effect.
        if (null != processor) {
            mProcessor = processor;
        }
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">设置渲染完成接口</span>
    @endhtmlonly
    @param complete 渲染完成接口
    */
    public void setRenderComplete(RenderComplete complete) {
        mComplete = complete;
    }


    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">显示目标纹理</span>
    @endhtmlonly
    @param isshow 是否显示
    */
    public void showExtraTexture(boolean isshow) {

        // Only sets the flag; the next frame reads it.
        mIsShowExtraTexture = isshow;
    }

    /**
    @htmlonly
        <span style="font-size:12pt;font-weight:bold;">显示原图</span>
    @endhtmlonly
    @param isshow 是否显示
    */
    public void showOrgTexture(boolean isshow) {

        mIsShowOrgTexture = isshow;
    }
}
