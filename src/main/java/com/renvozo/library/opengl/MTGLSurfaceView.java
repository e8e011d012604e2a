/*
 * GLSurfaceView for an MTGLRenderer that also keeps a 4x4 projection matrix for scale and pan and
 * forwards touches to a gesture listener. The matrix is changed locally through its setters and
 * only reaches the renderer when refreshProjection queues it onto the GL thread and asks for a
 * redraw. setGLRenderer must be called once, before the view is attached, and before
 * setGestureListener so the listener gets a renderer.
 */
package com.renvozo.library.opengl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.MTGLBaseListener;

/**
 * 处理触屏事件的OpenGL视窗(GLSurfaceView),配合{@link MTGLRenderer}
 * */
public class MTGLSurfaceView extends GLSurfaceView {

    /**OpenGL渲染器**/
    protected MTGLRenderer renderer;

    private MTGLBaseListener gestureListener;//触屏事件监听器
    private boolean renderEnabled = false;
    /**
     * Column-major as used by android.opengl.Matrix: indexes 0 and 5 hold the x and y scale, 12
     * and 13 the x and y translation.
     */
    private float[] animMatrix;
    // 投影矩阵，包括平移和缩放
    private float[] projectionMatrix = new float[16];

    public MTGLSurfaceView(Context context){
        super(context);
        initAttributes(context, null);
    }

    public MTGLSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs)
    {
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        Matrix.setIdentityM(projectionMatrix, 0);

        if (attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, GLResources.Styleable.MTGLSurfaceView);
            // Only the red, green and blue parts are used, so the alpha of the default does not
            // matter. The colour goes into the static RenderConfig, so it affects every renderer
            // created afterwards.
            int bgColor = ta.getColor(GLResources.Styleable.MTGLSurfaceView_background_color, 0xf0f0f0);
            RenderConfig.setBackgroundColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
            // Without attributes, RenderConfig keeps whatever colour it already held.
            ta.recycle();
        }
    }

    private float getAnimScale()
    {
        return animMatrix[0];
    }

    private float getAnimTransX()
    {
        return animMatrix[12];
    }

    private float getAnimTransY()
    {
        return animMatrix[13];
    }

    /***
     * 是否已经启动渲染
     * @return true表示已经启动；false表示没有
     */
    public boolean isRenderEnabled(){
        return renderEnabled;
    }

    /**
     * Set scale component of animMatrix
     * @param scale
     */
    private void setAnimScale(float scale)
    {
        animMatrix[0] = scale;
        animMatrix[5] = scale;
    }

    /**
     * Set translation x component of animMatrix
     * @param transX
     */
    private void setAnimTransX(float transX)
    {
        animMatrix[12] = transX;
    }

    /**
     * Set translation y component of animMatrix
     * @param transY
     */
    private void setAnimTransY(float transY)
    {
        animMatrix[13] = transY;
    }

    public void refreshProjection()
    {
        if (renderer != null) {
            // The array is passed by reference, so setter changes made before the event runs are
            // still seen. requestRender is needed because the view renders only when dirty.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.setFilterMatrix(projectionMatrix);
                    requestRender();
                }
            });
        }
    }

    public MTGLRenderer getGLRenderer() {
        return renderer;
    }




    public float[] getProjectionMatrix()
    {
        return projectionMatrix;
    }

    /**
     * 获取当前的缩放系数
     * @return 获取缩放系数
     */
    public float getScale()
    {
        // Reads only the x scale; setScale keeps both axes equal.
        return projectionMatrix[0];
    }

    /**
     * 获取最大的缩放系数
     * @return 获取最大的缩放系数
     */
    public float getScaleMax()
    {
        if (gestureListener != null) {
            return gestureListener.getMaxScale();
        }
        // Returns 0 when no gesture listener is set.
        return 0;
    }

    /**
     * 获取当前的平移x系数
     * @return 获取当前的平移x系数
     */
    public float getTransX()
    {
        return projectionMatrix[12];
    }

    /**
     * 获取当前的平移y系数
     * @return 获取当前的平移y系数
     */
    public float getTransY()
    {
        return projectionMatrix[13];
    }

    /**
     * 设置渲染器
     * @param renderer 渲染器
     */
    public void setGLRenderer(MTGLRenderer renderer)
    {
        setEGLContextClientVersion(2);
        // GLSurfaceView allows setRenderer only once per view, so this method must not be called
        // again.
        setRenderer(renderer);
        this.renderer = renderer;
        // setRenderMode is valid only after setRenderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);//默认手动调用重绘
    }

    /**
     * 设置手势操作
     * @param listener
     */
    public void setGestureListener(MTGLBaseListener listener)
    {
        // Passing null removes the touch listener but keeps the earlier gestureListener, which
        // still gets the renderer below.
        setOnTouchListener(listener);
        if (listener != null) {
            gestureListener = listener;
        }
        if (gestureListener != null) {
            // Gets null if this runs before setGLRenderer.
            gestureListener.setTransformProvider(renderer);
        }
    }

    public void setProjectionMatrix(float[] matrix)
    {
        // Stores the caller's array itself, not a copy, and the other setters then write into it;
        // it needs at least 16 elements.
        projectionMatrix = matrix;
    }

    /**
     * Like the translation setters below, this changes only the local matrix until
     * refreshProjection is called.
     */
    public void setScale(float scale)
    {
        projectionMatrix[0] = scale;
        projectionMatrix[5] = scale;
    }

    /**
     * 设置最大的缩放系数
     * @param maxScale 最大的缩放系数
     */
    public void setScaleMax(float maxScale)
    {
        // Ignored when no gesture listener has been set.
        if (gestureListener != null)
        {
            gestureListener.setMaxScale(maxScale);
        }
    }

    /**
     * 设置平移x系数
     * @param transX 平移x系数
     */
    public void setTransX(float transX)
    {
        projectionMatrix[12] = transX;
    }

    /**
     * 设置平移y系数
     * @param transY 平移y系数
     */
    public void setTransY(float transY)
    {
        projectionMatrix[13] = transY;
    }
}
