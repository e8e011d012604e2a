/*
 * A GLSurfaceView that hosts an MTRenderer and forwards image, display and teardown requests to
 * it. Touch gestures go to an MTListener, which keeps the pan and zoom matrix. Rendering is on
 * demand, so each method that changes what should appear calls requestRender(); that frame is also
 * when the renderer runs its queued tasks. The listener's matrix reaches the renderer only through
 * requestChange().
 */
package com.renvozo.core.openglView;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.core.openglEffect.MTDeformationEffect;
import com.renvozo.core.openglEffect.MTTuneEffect;
import com.renvozo.core.types.NativeBitmap;

/** @ingroup CoreAPI
*
*
@htmlonly
<span style="font-size:12pt;font-weight:bold;">MTSurfaceView</span>
@endhtmlonly
*/
public class MTSurfaceView extends GLSurfaceView {


    /**
     * Selects which effect setViewType(ViewType) creates.
     */
    public enum ViewType{
        MT_TUNE_VIEW,
        MT_DEFORMATION_VIEW;
    }

    /**
     * Effect attached to the renderer by setViewType(); null until then.
     */
    public MTEffectBase mProcessor;
    private MTRenderer mRenderer = null;
    private MTListener mListener = null;


    public MTSurfaceView(Context context) {
        super(context);
        mListener = null;
        mProcessor = null;

        initGL();
    }

    public MTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListener = null;
        mProcessor = null;

        initGL();
    }

    private void initGL(){
        // The context version must be set before setRenderer(), and the renderer's shaders are
        // written for OpenGL ES 2.0.
        setEGLContextClientVersion(2);
        mRenderer = new MTRenderer();
        setRenderer(mRenderer);
        // Frames are drawn only when requestRender() is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // The listener is given this view and the same renderer.
        mListener = new MTListener(this);
        mListener.setMTuneRender(mRenderer);
    }


    public float[] getHandleChangeMatrix(){
        return mListener != null ? mListener.getHandleChangeMatrix() : null;
    }

    /** @return the scale of zoom in */
    public float getScaleMax(){

        return mListener != null ? mListener.getScaleMax() : 0;
    }

    /**
     * The requested frame is what lets the queued read-back run.
     */
    public void getResultBitmap(final MTRenderer.SaveComplete complete) {
        if (null != mRenderer && null != complete) {
            mRenderer.getResultBitmap(complete);
            requestRender();
        }
    }

    /** init in pointer down alone or pointer down if pointer is two
     * @param event motion event*/
    public void pointerDownInit(MotionEvent event){
        if(mListener != null){
            mListener.initMid(event);
        }
    }

    /**Translate and Zoom in per pointer move
     * @param event motion event*/
    public void pointerMoveTranslateZoom(MotionEvent event){
        if(mListener != null){
            mListener.translateZoom(event);
        }
    }

    /** Translate and Zoom animation after pointer up*/
    public void pointerUpAnim(){
        if(mListener != null){
            mListener.touchUpAnim();
        }
    }

    /** Release Core modules mMTOpenGL and effect processors */
    public void releaseGL() {
        // The frame requested here is where the renderer actually frees its GL resources.
        if (null != mRenderer) {
            mRenderer.release();
            requestRender();
        }
    }

    /**Apply the listener's change matrix and refresh the screen*/
    public void requestChange(){
        // Pushes the listener's current matrix. Without this call, setHandleChangeMatrix() and
        // gesture changes do not reach the screen.
        if(null != mRenderer && null != mListener) {
            mRenderer.handleChangeMatrix(mListener.getHandleChangeMatrix());
            requestRender();
        }
    }

    public void setBackgroundColor(int r, int g, int b, int a) {
        if (null != mRenderer) {
            mRenderer.setBackgroundColor(r, g, b, a);
            requestRender();
        }
    }

    public void setBitmap(Bitmap bitmap, MTRenderer.Complete complete){

        if (null != mRenderer && null != bitmap) {
            // false leaves the caller's bitmap unreleased after upload, unlike the NativeBitmap
            // overload.
            mRenderer.loadTexture(bitmap, false, complete);
            requestRender();
        }
    }

    /**Set Bitmap*/
    public void setBitmap(NativeBitmap bitmap, MTRenderer.Complete complete){

        if (null != mRenderer && null != bitmap) {
            mRenderer.loadTexture(bitmap, complete);
            requestRender();
        }
    }


    /** @param matrix changeMatrix data arrays[16]*/
    public void setHandleChangeMatrix(float[] matrix){
        if (null != mListener && null != matrix) {
            mListener.setHandleChangeMatrix(matrix);
        }
    }

    public void setRenderComplete(final MTRenderer.RenderComplete complete) {
        if (null != mRenderer && null != complete) {
            mRenderer.setRenderComplete(complete);
        }
    }

    /** @param max maximum zoom scale*/
    public void setScaleMax(float max){
        if(mListener != null){
            mListener.setScaleMax(max);
        }
    }
/**set processor of view
 * @param effect processor of view*/
    public void setViewType(MTEffectBase effect) {

        // A null effect is ignored and the current one stays attached.
        if (null != mRenderer && null != effect) {
            mProcessor = effect;
            mProcessor.setRenderer(mRenderer);
        }

    }
/**set processor of view
 * @param type view type of ViewType*/
    public void setViewType(ViewType type) {

        if (null != mRenderer) {

            // A null type keeps the current processor and attaches it to the renderer again.
            if (null != type) {

                if (type == ViewType.MT_TUNE_VIEW) {
                    mProcessor = new MTTuneEffect(this);
                }
                else if (type == ViewType.MT_DEFORMATION_VIEW) {
                    mProcessor = new MTDeformationEffect(this);
                }
            }

            if (null != mProcessor) {
                mProcessor.setRenderer(mRenderer);
            }

        }

    }

    /**
     * 显示 原图
     * @param isShow 是否显示原图
     */
    public void showOrgTexture(boolean isShow) {
        if (null != mRenderer) {
            mRenderer.showOrgTexture(isShow);
            requestRender();
        }
    }

    public void showSrcTexture() {
        if (null != mRenderer) {
            // Queues a copy of the source into the output and destination textures, so the result
            // shown goes back to the original.
            mRenderer.resetTexture(true);
            requestRender();
        }

    }
}
