/*
 * Drives a makeup renderer on its own background thread. Each public method checks that a renderer
 * exists and then passes the call on to it. Calls that produce output also wake the thread so the
 * renderer's update runs there. The thread is started once per instance by setGLRenderer. On its
 * first pass it creates the EGL context at the surface size. After that it sleeps until
 * requestRender sets a flag or stopGL asks it to release EGL and exit. stopGL blocks its caller
 * until the thread confirms it has finished.
 */
package com.renvozo.makeup.core;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 美妆渲染Surface，在独立的GL线程中执行渲染
 */
public class MakeupSurface {

	/**
	 * Language codes; setLanguage passes the int it is given to the renderer unchanged.
	 */
	public static final int MK_LANGUAGE_ZH = 0;
	public static final int MK_LANGUAGE_TW = 1;
	public static final int MK_LANGUAGE_EN = 2;

	/**
	 * Feature part types run from 1 to 5; FEATURE_TYPE_SUM is 6, one past the last type.
	 */
	public static final int FEATURE_TYPE_EYEBLOW = 1;
	public static final int FEATURE_TYPE_EYE = 2;
	public static final int FEATURE_TYPE_CHEEK = 3;
	public static final int FEATURE_TYPE_MOUTH = 4;
	public static final int FEATURE_TYPE_EYE_NOPUPI = 5;
	public static final int FEATURE_TYPE_SUM = 6;

	/**
	 * Size handed to createEGLContext and onSurfaceChanged on the thread's first pass; the static
	 * defaults are set at class load, so the no-argument constructor gets 720 by 1280.
	 */
	private int surfaceWidth = DEFAULT_SURFACE_WIDTH;
	private int surfaceHeight = DEFAULT_SURFACE_HEIGHT;
	private static int DEFAULT_SURFACE_WIDTH = 720;
	private static int DEFAULT_SURFACE_HEIGHT = 1280;

	private GLThread mGLThread;
	private MakeupRender mRenderer;
	/**
	 * Built in each constructor before setGLRenderer runs, because the GL thread reads the surface
	 * through this reference on every pass.
	 */
	private final WeakReference<MakeupSurface> mThisWeakRef;

	/**
	 * Creates the default renderer and starts the GL thread right away, so the delegating methods
	 * below reach a renderer.
	 */
	public MakeupSurface() {
		mThisWeakRef = new WeakReference<MakeupSurface>(this);
		mRenderer = new MakeupRender();
		setGLRenderer(mRenderer);
	}

	/**
	 * Sets only the size and creates no renderer or thread; until setGLRenderer is called, methods
	 * that check mRenderer return their fallback values and do nothing else.
	 */
	public MakeupSurface(int surfaceWidth, int surfaceHeight) {
		mThisWeakRef = new WeakReference<MakeupSurface>(this);
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;

	}

	/** 图片是否被该部位化过  */
	public boolean IsCurrentPartMakeUp(int pupliid[], int FacePart){
		// Falls back to false when no renderer is set.
		boolean ishave=false;
		if(mRenderer!=null){
			ishave=mRenderer.IsCurrentPartMakeUp(pupliid, FacePart);
		}
		return  ishave;

	}

	public NativeBitmap autoSkinBeautyProcessor(final NativeBitmap noMakeupBmp,
			MakeupSetting makeup) {
		if (mRenderer != null) {
			return mRenderer.autoSkinBeautyProcessor(noMakeupBmp, makeup);
		} else {
			return null;
		}
	}

	public float[] getFaceDecoratePoint(int id, boolean isCurrent) {
		// With no renderer this returns {0, 0}.
		float[] point = { 0, 0 };
		if (mRenderer != null) {
			point = mRenderer.getFaceDecoratePoint(id, isCurrent);
		}
		return point;
	}

	public HashMap<String, PointF> getFaceEyePlist4(int faceNo) {
		if (mRenderer == null)
			return null;
		// The one-argument form passes 1 for both origFlag and nEyeFlag, so it matches calling the
		// three-argument form with 1, 1.
		HashMap<String, PointF> eyePlist4 = mRenderer.getFaceEyePlist4(faceNo,
				1, 1);
		return eyePlist4 == null ? null : eyePlist4;

	}
	public HashMap<String, PointF> getFaceEyePlist4(int faceNo,int origFlag,int nEyeFlag) {
		if (mRenderer == null)
			return null;
		HashMap<String, PointF> eyePlist4 = mRenderer.getFaceEyePlist4(faceNo,
				origFlag, nEyeFlag);
		return eyePlist4 == null ? null : eyePlist4;

	}

	/**
	 * 获得全人脸粉底原图
	 */
	public void getFundationBitmap(MakeupRender.RenderComplete l) {
		// The callback goes to the renderer first, then the GL thread is woken so the renderer's
		// update runs on that thread. getResultBitmap, loadImage, renderEraserMaskMix,
		// setWaterMark and updateMuEffect follow the same two steps.
		if (mRenderer != null) {
			mRenderer.getFundationBitmap(l);
			requestRender();
		}
	}

	public int getResultBeautyAlpha(float MinAlpha, MakingUpeffect makeupeffect) {
		// Stays 0 when no renderer is set.
		int alpha = 0;
		if (mRenderer != null) {
			alpha = mRenderer.getResultBeautyAlpha(MinAlpha, makeupeffect);
		}
		return alpha;
	}

	public void getResultBitmap(MakeupRender.RenderComplete l) {
		if (mRenderer != null) {
			mRenderer.getResultBitmap(l);
			requestRender();
		}
	}

	public int getSuggestBeautyLevel() {
		int level = 0;
		if (mRenderer != null) {
			level = mRenderer.getSuggestBeautyLevel();
		}
		return level;
	}

	public boolean initFaceData(NativeBitmap bmp, FaceData faceData){
		if (mRenderer != null)
		{
			//需要更新人脸状态
			return mRenderer.initFaceData(bmp,faceData);
		}	
		// Returns false without a renderer, the same value as a failed init from the renderer.
		return false;
	}

	public void loadImage(NativeBitmap frontBmp, NativeBitmap backBmp,
			MakeupSetting mkSetting,
			MakeupRender.RenderComplete l) {
		if (mRenderer != null) {
			mRenderer.loadImage(frontBmp, backBmp, mkSetting, l);
			requestRender();
		}
	}

	public void onChangeFocus(boolean isFocus) {
		if(mRenderer != null){
			mRenderer.changeFocusOperation(isFocus);
		}
	}

	/** OnDestroy 回调*/
	public void onDestroy() {
		// Blocks the caller until the GL thread has terminated EGL and returned from its loop; a
		// surface without a thread returns at once.
		if (mGLThread != null) {
			mGLThread.stopGL();
		}
	}

	public void onPartFeatureChanged(int partId, boolean isMakeup, int parentType) {
		if (mRenderer != null) {
			mRenderer.onPartFeatureChanged(partId, isMakeup, parentType);
		}
	}

	public void onPartFeatureChanged(SparseArray<Boolean> partsStatus, int parentType) {
		if (mRenderer != null) {
			mRenderer.onPartFeatureChanged(partsStatus, parentType);
		}
	}

	public void onSetFocusValue(float[] values) {
		if (mRenderer != null) {
			mRenderer.setFocusValue(values);
		}
	}

	public void renderEraserMaskMix(Bitmap map, MakeupRender.RenderComplete l) {
		if (mRenderer != null)
		{
			mRenderer.renderEraserMaskMix(map, l);
			requestRender();
		}
	}

	/** 请求执行Render*/
	public void requestRender() {
		// Only raises the thread's flag and notifies it; several calls made before the thread
		// wakes collapse into one renderer update.
		mGLThread.requestRender();
	}

	public boolean setFaceData(FaceData faceData, int index){
		if (mRenderer != null)
		{
			return mRenderer.setFaceData(faceData, index);
		}
		return false;
	}

	public void setFaceDecorateDegree(float degree, int id) {
		if (mRenderer != null) {
			mRenderer.setFaceDecorateDegree(degree, id);
		}
	}

	public void setFaceDecoratePoint(float[] value, int id) {
		if (mRenderer != null) {
			mRenderer.setFaceDecoratePoint(value, id);
		}
	}

	public boolean setFaceEyePlist4(HashMap<String, PointF> eyePlist4, int faceNo) {
		// A null map or a missing renderer gives false without calling the renderer; this form
		// uses flags 1 and 1.
		if (eyePlist4 == null || mRenderer == null)
			return false;
		return mRenderer.setFaceEyePlist4(eyePlist4, faceNo, 1, 1);
	}
	public boolean setFaceEyePlist4(HashMap<String, PointF> eyePlist4, int faceNo,int origFlag,int nEyeFlag) {
		if (eyePlist4 == null || mRenderer == null)
			return false;
		return mRenderer.setFaceEyePlist4(eyePlist4, faceNo, origFlag, nEyeFlag);
	}

	public void setGLRenderer(MakeupRender aRenderer)
	{
		// Runs first: it throws IllegalStateException if a thread already exists, so each instance
		// gets one renderer and one thread. A null renderer is rejected before any field changes.
		checkRenderThreadState();
		if (aRenderer == null) {
			throw new IllegalArgumentException(
					"setRenderer: renderer can not be null!!!");
		}
		mRenderer = aRenderer;
		// The thread starts immediately, and its first pass builds the EGL context at surfaceWidth
		// by surfaceHeight.
		mGLThread = new GLThread(mThisWeakRef);
		mGLThread.start();
	}
	public void setHairBodySkinMask(NativeBitmap mask) {
		if (mRenderer != null) {
			mRenderer.setHairBodySkinMask(mask);
		}
	}

	public void setHairMask(Bitmap mask) {
		if (mRenderer != null) {
			mRenderer.setHairMask(mask);
		}
	}
	public void setHairMaskFile( String hairMaskFile) {
		if (mRenderer != null) {
			mRenderer.setHairMaskFile(hairMaskFile);
		}
	}
	public void setLanguage( int language) {
		if (mRenderer != null) {
			mRenderer.setLanguage(language);
		}
	}
	/** 设置导出LOGO */
	public void setLocalWater(String filePath, RectF logoRect) {
		if (mRenderer != null)
		{
			mRenderer.setLocalWater(filePath, logoRect);
		}
	}
	public void setLutNumber(int number){
		if(mRenderer!=null){
			mRenderer.setLutNumber(number);
		}
	} 
	public void setMuEffect(MakingUpeffect effect, int paretid) {
		if (mRenderer != null) {
			mRenderer.setMuEffect(effect, paretid);
		}
	}

	public void setMuEffectAlpha(float alpha, int paretid) {
		if (mRenderer != null) {
			mRenderer.setMuEffectAlpha(alpha, paretid);
		}
	}

	/** 设置是否添加人脸锐化效果*/
	public void setNeedSharpMask(boolean needSharp){
		if (mRenderer != null)
		{
			mRenderer.setNeedSharpMask(needSharp);
		}
	}

	/** 设置GL监听器 */
	public void setOnGLRunListener(MakeupRender.OnGLRunListener l){
		if (mRenderer != null)
		{
			mRenderer.setOnGLRunListener(l);
		}
	}

	/** 设置是否添加水印并渲染 */
	public void setWaterMark(boolean isNeed, MakeupRender.RenderComplete l) {
		if(mRenderer != null){
			mRenderer.renderWaterMark(isNeed, l);
			requestRender();
		}
	}

	public void updateMuEffect(MakeupRender.RenderComplete l) {
		if (mRenderer != null)
		{
			mRenderer.updateMuEffect(l);
			requestRender();
		}
	}
	private void checkRenderThreadState() {
		if (mGLThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}
	}

	/** 持有EGL上下文并按请求执行渲染的线程 **/
	static class GLThread extends Thread {
		/**
		 * _lock guards mRequestRender and exit and carries the render wait and notify; _stopGLLock
		 * carries only the stop handshake with stopGL.
		 */
		private Object _lock = new Object(); 
		private Object _stopGLLock = new Object();
		private boolean mRequestRender = false;
		private boolean exit = false;
		private WeakReference<MakeupSurface> mGLSurfaceWeakRef;
		private MakeupSurface m_makeupSurface = null;

		public GLThread(WeakReference<MakeupSurface> mGLSurfaceWeakRef) {
			super();
			this.mGLSurfaceWeakRef = mGLSurfaceWeakRef;
		}

		/**
		 * The first pass sets up EGL once; isFirst is cleared even if the surface or renderer is
		 * missing, so setup is never retried. Each later pass checks for exit, then runs any
		 * pending update under _lock, then waits.
		 */
		private void guardedRun() throws InterruptedException {
			boolean isFirst = true;
			while (true) {
				m_makeupSurface = mGLSurfaceWeakRef.get();
				if (isFirst) {
					if (m_makeupSurface != null && m_makeupSurface.mRenderer != null) {
						m_makeupSurface.mRenderer.createEGLContext(
								m_makeupSurface.surfaceWidth, m_makeupSurface.surfaceHeight);
						m_makeupSurface.mRenderer.onSurfaceCreated(null, null);
						m_makeupSurface.mRenderer.onSurfaceChanged(null, m_makeupSurface.surfaceWidth, m_makeupSurface.surfaceHeight);
					}
					isFirst = false;
				}

				// Checked before any render, so an update still pending when stopGL arrives is
				// dropped, and EGL is terminated on this thread.
				if (exit) {
					if (m_makeupSurface != null && m_makeupSurface.mRenderer != null) {
						m_makeupSurface.mRenderer.terminateEGL();
					}
					// Resetting exit under _stopGLLock and notifying releases stopGL's wait loop.
					// This works because stopGL's wait gives up _stopGLLock.
					synchronized (_stopGLLock) {
						exit = false;
						_stopGLLock.notify();
					}
					return;
				}
				synchronized (_lock) {
					if (mRequestRender) {
						if (m_makeupSurface != null && m_makeupSurface.mRenderer != null) {
							m_makeupSurface.mRenderer.update();
						}
						mRequestRender = false;
					}

					// Skips the wait when exit was set before this pass took the lock; otherwise
					// the thread would sleep and no notify would follow.
					if (!exit) {
						_lock.wait();
					}
				}
			}

		}

		public void requestRender() {
			synchronized (_lock) {
				mRequestRender = true;
				_lock.notify();
			}
		}

		public void run() {
			// Names the thread after its id. An InterruptedException ends the loop without
			// terminating EGL, and the finally block sets the interrupt flag again on the way out.
			setName("GLThread " + getId());
			try {
				guardedRun();
			} catch (InterruptedException e) {
			} finally {

				Thread.currentThread().interrupt();
			}
		}

		public void stopGL() {
			// Locks are taken in the order _stopGLLock, then _lock. The GL thread takes
			// _stopGLLock only while it does not hold _lock, so the two threads cannot block each
			// other. The loop waits until guardedRun resets exit to false. An interrupt during the
			// wait is printed and the wait resumes.
			synchronized (_stopGLLock) {
				synchronized (_lock) {
					exit = true;
					_lock.notify();
				}
				while (exit) {
					try {
						_stopGLLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
