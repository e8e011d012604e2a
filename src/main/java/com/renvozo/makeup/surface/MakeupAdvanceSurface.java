/*
 * Drives an offscreen makeup renderer from its own GL thread. The constructor builds a
 * MakeupAdvanceRender and starts a GLThread that holds this surface only through a weak reference.
 * On its first pass the thread creates the EGL context at the stored surface size and sets up the
 * renderer. After that it sleeps until requestRender wakes it to call update. Most public methods
 * forward to the renderer, and those that change the picture also request a pass. onDestroy clears
 * the GL pool, then blocks until the thread has terminated EGL and returned.
 */
package com.renvozo.makeup.surface;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupSetting;

import java.lang.ref.WeakReference;

public class MakeupAdvanceSurface {
	/**
	 * Handed to GLThread so the thread can reach this surface without keeping it reachable; the
	 * thread re-reads it on every pass and skips renderer calls once it has been cleared.
	 */
	private final WeakReference<MakeupAdvanceSurface> mThisWeakRef;
	private MakeupAdvanceRender mRenderer;
	/**
	 * Only starting values for surfaceWidth and surfaceHeight, which nothing in this class changes
	 * later, so the first pass creates the EGL context at 720 by 1280.
	 */
	private static int DEFAULT_SURFACE_WIDTH = 720;
	private static int DEFAULT_SURFACE_HEIGHT = 1280;
	// Surface的尺寸
	private int surfaceWidth = DEFAULT_SURFACE_WIDTH;
	private int surfaceHeight = DEFAULT_SURFACE_HEIGHT;
	/**
	 * Non-null once construction finishes, which also marks that setGLRenderer has already run.
	 */
	private GLThread mGLThread;

	public MakeupAdvanceSurface() {
		mThisWeakRef = new WeakReference<MakeupAdvanceSurface>(this);
		mRenderer = new MakeupAdvanceRender();
		// Starts the GL thread right away, so EGL setup begins as soon as the object exists.
		setGLRenderer(mRenderer);
	}

	private void checkRenderThreadState() {
		if (mGLThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}
	}

	public void DoAdvancedMeiYanProc(MakeupSetting setting) {
		if (setting == null)
			return;
		if (mRenderer != null) {
			// The settings reach the renderer before the wake-up, so the next update sees them.
			mRenderer.DoAdvancedMeiYanProc(setting);
			requestRender();
		}
	}

	public void DoRealtimeMeiYanProc(int btLevel) {
		if (mRenderer != null) {
			mRenderer.DoRealtimeMeiYanProc(btLevel);
			requestRender();
		}
	}

	public void OnLoadImageEnd() {
		if (mRenderer != null) {
			mRenderer.OnLoadImageEnd();
			requestRender();
		}
	}

	/**
	 * 在GLThread执行的任务
	 * @param runnable
	 */
	public void RunOnGLThread(Runnable runnable) {
		// Adds no render request of its own, so the GL thread may stay asleep until something
		// calls requestRender.
		mRenderer.runOnDraw(runnable);
	}

	public void SetHaveOutFilter(boolean isHaveOutFilter) {
		if (mRenderer != null) {
			mRenderer.SetHaveOutFilter(isHaveOutFilter);
		}
	}

	public void SetPreferUseEPBeautityFaceLift(boolean isUseEPBeautityFaceLift) {
		if (mRenderer != null) {
			mRenderer.SetPreferUseEPBeautityFaceLift(isUseEPBeautityFaceLift);
		}
	}

	public void UpdateRealtimeMeiYanImage(Bitmap bitmap) {
		if (mRenderer != null) {
			mRenderer.UpdateRealtimeMeiYanImage(bitmap);
		}
	}

	public void clearPartMakeup(int puffPartId, int[] faceids) {
		// A null or empty id list does nothing; otherwise the same part is cleared on each face
		// id, with one renderer call per id.
		if (faceids == null || faceids.length == 0)
			return;
		if (mRenderer != null) {
			for (int faceid : faceids) {
				mRenderer.clearMakingUpPart(faceid, puffPartId);
			}
		}
	}

	public void disableMUFACE(int META_PARAM_TYPE, int faceid) {
		if (mRenderer != null) {
			mRenderer.disableMUFACE(META_PARAM_TYPE, faceid);
		}
	}

	public void enableMUFACE(int META_PARAM_TYPE, int faceid) {
		if (mRenderer != null) {
			mRenderer.enableMUFACE(META_PARAM_TYPE, faceid);
		}
	}

	public int getBeautyLevel() {
		if (mRenderer != null
		) {
			return mRenderer.getBeautyLevel();
		}
		return 0;
	}

	public float[] getEyePupilCenterRadio(int faceid) {
		if (mRenderer != null) {
			return mRenderer.getEyePupilCenterRadio(faceid);
		}
		
		// Falls back to a pair of zeros so callers can read both entries without a null check.
		return new float[]{0.0f, 0.0f};
	}

	public MakeupData getMakeupData(int mPuffPartType, int faceid) {
		if (mRenderer != null) {
			return mRenderer.getMakeupInfo(mPuffPartType, faceid);
		}
		return null;
	}

	public int getSuggestMouthLevel(int faceid) {
		if (mRenderer != null) {
			return mRenderer.getSuggestMouthLevel(faceid);
		}
		return 0;
	}

	/**
	 * 用于Release在底层申请的GlHandle
	 */
	public void glPoolClear() {
		if (mRenderer != null) {
			mRenderer.glPoolClear();
		}
	}

	public boolean isHaveDeEyeBrow() {
		if (mRenderer != null)
			return mRenderer.isHaveDeEyeBrow();
		return false;
	}

	public void loadImage(MtImageControl imageControl, FaceData faceData,
			int futuredaubindex) {
		if (imageControl == null || faceData == null || mRenderer == null) {
			return;
		}
		mRenderer.loadImage(imageControl, faceData, futuredaubindex);
	}

	public void loadImage(MtImageControl imageControl, FaceData faceData,
			int futuredaubindex, Bitmap undoBitmap) {
		if (imageControl == null || faceData == null || mRenderer == null) {
			return;
		}
		mRenderer.loadImage(imageControl, faceData, futuredaubindex, undoBitmap);
	}

	public void onDestroy() {
		// mGLThread is null only if setGLRenderer never finished, and then there is no context to
		// tear down.
		if (mGLThread != null) {// 确保已初始化gl
			// The pool is cleared while the EGL context still exists, because stopGL blocks until
			// the thread has terminated EGL.
			glPoolClear();
			mGLThread.stopGL();
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void requestRender() {
		// Only sets a flag and notifies, so the update runs later on the GL thread; several calls
		// before it wakes merge into one pass.
		mGLThread.requestRender();
	}
	
	public void resetGlPool(){
		if(mRenderer != null){
			mRenderer.resetGlPool();
		}
	}

	public void saveAdjustRubberBitmap(String path, String faceid) {
		if (mRenderer != null) {
			mRenderer.saveAdjustRubberBitmap(path, faceid);
		}
		// A render is requested even when no renderer is set.
		requestRender();
	}

	public void saveMakeUpBitmap(String path, String faceid, String eyetab,
			final int meiyanruleType) {
		if (mRenderer != null) {
			mRenderer.saveMakeUpBitmap(path, faceid, eyetab, meiyanruleType);
		}
		requestRender();
	}

	public void saveShowAdjustRubberBitmap(String path, String faceid) {
		if (mRenderer != null) {
			mRenderer.saveShowAdjustRubberBitmap(path, faceid);
		}
		requestRender();
	}

	public void saveShowMakeUpBitmap(String path, String faceid,
			String eyetab, final int meiyanruleType) {
		if (mRenderer != null) {
			mRenderer.saveShowMakeUpBitmap(path, faceid, eyetab, meiyanruleType);
		}
		requestRender();
	}

	public void setAreaParameter(final int areaType) {
		if (mRenderer != null) {
			mRenderer.setAreaParameter(areaType);
		}
	}

	/**
	 * 融合等级
	 * 
	 * @param btLevel
	 */
	public void setBeautyAlpha(int btLevel) {
		if (mRenderer != null
		) {
			mRenderer.setBeautyAlpha(btLevel);
		}
	}

	public void setDeEyebrow(boolean isDeEyebrow, int[] faceids) {
		if (faceids == null || faceids.length == 0)
			return;
		if (mRenderer != null) {
			for (int faceid : faceids) {
				mRenderer.setDeEyebrow(isDeEyebrow, faceid);
			}
		}
	}

	public void setEraserMaskMix(Bitmap mSourceBitmap, String savePath) {
		if (mRenderer != null) {
			mRenderer.setEraserMaskMix(mSourceBitmap, savePath);
		}
	}

	public void setEyePupilCenterRadio(int faceid, float centerX, float centerY) {
		if (mRenderer != null) {
			mRenderer.setEyePupilCenterRadio(faceid, centerX, centerY);
		}
	}

	public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType faceLiftType,
			float value) {
		// A null type is dropped instead of being forwarded.
		if (mRenderer != null && faceLiftType != null) {
			mRenderer.setFaceLiftParam(faceLiftType, value);
		}
	}

	public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType faceLiftType,
			float value, int[] faceIds) {
		if (mRenderer != null && faceLiftType != null) {
			for (int faceId : faceIds) {
				mRenderer.setFaceLiftParam(faceLiftType, value, faceId);
			}
		}
	}

	public void setFacePoint(FaceData faceData, int futuredaubindex) {
		if (mRenderer != null) {
			mRenderer.setFacePoint(faceData, futuredaubindex);
		}
	}

	public void setGLRenderer(MakeupAdvanceRender renderer) {
		// The constructor already calls this method, so any later call throws
		// IllegalStateException before the renderer is replaced.
		checkRenderThreadState();
		if (renderer == null) {
			throw new IllegalArgumentException(
					"setRenderer: renderer can not be null!!!");
		}
		mRenderer = renderer;
		// The thread gets the shared weak reference rather than this, and its first pass starts
		// immediately.
		mGLThread = new GLThread(mThisWeakRef);
		mGLThread.start();
	}

	public void setHairMaskWithFile(String filePath) {
		if (mRenderer != null) {
			mRenderer.setHairMaskWithFile(filePath);
			requestRender();
		}
	}

	public void setIsHalfFace(boolean isHalfFace, int[] faceids) {
		if (mRenderer != null) {
			for (int faceid : faceids) {
				mRenderer.setIsHalfFace(isHalfFace, faceid);
			}
		}
	}

	public void setMakingUpPart(MakeupData makeUpData) {
		if (makeUpData == null || mRenderer == null)
			return;
		mRenderer.setMakingUpPart(makeUpData);
	}

	public void setMakingUpPart(MakeupData makeUpData, int puffPartId,
			int[] faceids) {
		if (faceids == null || faceids.length == 0 || makeUpData == null)
			return;
		if (mRenderer != null) {
			for (int faceid : faceids) {
				// The renderer takes faceid before puffPartId, the reverse of this method's
				// parameter order.
				mRenderer.setMakingUpPart(makeUpData, faceid, puffPartId);
			}
		}
	}

	public void setMakingUpPartColor(MakeupEffectColor data, int puffPartId,
			int[] faceids) {
		if (faceids == null || faceids.length == 0 || data == null)
			return;
		if (mRenderer != null) {
			for (int faceid : faceids) {
				mRenderer.setMakingUpPartColor(data, faceid, puffPartId);
			}
		}
	}

	public void setOnGLRunListener(MakeupAdvanceRender.OnGLRunListener listener) {
		if (mRenderer != null) {
			mRenderer.setOnGLRunListener(listener);
		}
	}

	public void setPartMakeupAlpha(int alpha, int puffPartId, int[] faceids) {
		if (faceids == null || faceids.length == 0)
			return;
		if (mRenderer != null) {
			for (int faceid : faceids) {
				// Argument order differs here: face id, then alpha, then part id.
				mRenderer.setMakingUpPartColorAlpha(faceid, alpha, puffPartId);
			}
		}
	}

	public void setTeethWhiten(boolean isTeethWhiten) {
		if (mRenderer != null) {
			mRenderer.setTeethWhiten(isTeethWhiten);
		}
	}

	public void setWaterWithLanguage(boolean isFlip, int language) {
		if (mRenderer != null) {
			mRenderer.setWaterWithLanguage(isFlip, language);
		}
	}

	public void updateMuEffect() {
		if (mRenderer != null) {
			mRenderer.renderMuEffect();
			requestRender();
		}
	}

	public void updateMuEffectWithWater() {
		if (mRenderer != null) {
			mRenderer.renderMuEffectWithWater();
			requestRender();
		}
	}

	static class GLThread extends Thread {
		/**
		 * Pending-render flag, set under _lock by requestRender and stopGL and cleared by the
		 * loop.
		 */
		private boolean mRequestRender = false;
		private WeakReference<MakeupAdvanceSurface> mGLSurfaceWeakRef;
		/**
		 * _lock guards the render request and the loop's wait, while _stopGLLock pairs stopGL's
		 * wait with the thread's exit notice.
		 */
		private Object _lock = new Object();
		private Object _stopGLLock = new Object();
		/**
		 * Set by stopGL and cleared by the GL thread once EGL is terminated; stopGL waits for that
		 * clear.
		 */
		private boolean exit = false;

		public GLThread(WeakReference<MakeupAdvanceSurface> mGLSurfaceViewWeakRef) {
			this.mGLSurfaceWeakRef = mGLSurfaceViewWeakRef;
		}

		/**
		 * Each pass creates once, renders if requested, exits if asked, then waits. The wait is
		 * skipped while a request is pending, so a request that arrives before wait() is not lost.
		 */
		private void guardedRun() throws InterruptedException {
			boolean needCreate = true;
			while (true) {// exit若为ture退出

				MakeupAdvanceSurface sv = mGLSurfaceWeakRef.get();
				if (needCreate) {
					if (sv != null && sv.mRenderer != null) {
						// Both arguments of onSurfaceCreated and the first of onSurfaceChanged are
						// passed as null; the size comes from the surface fields.
						sv.mRenderer.createEGLContext(sv.surfaceWidth, sv.surfaceHeight);
						sv.mRenderer.onSurfaceCreated(null, null);
						sv.mRenderer.onSurfaceChanged(null, sv.surfaceWidth, sv.surfaceHeight);
					}
					needCreate = false;
				}
				if (mRequestRender) {
					// The flag is cleared before update, so a request made during update leaves it
					// set and the loop runs another pass instead of waiting.
					synchronized (_lock) {
						mRequestRender = false;
					}
					if (sv != null && sv.mRenderer != null) {
						sv.mRenderer.update();
					}
				}
				if (exit) {
					// EGL is torn down on this thread, the same one that created the context in
					// the first pass.
					if (sv != null && sv.mRenderer != null) {
						sv.mRenderer.terminateEGL();
					}
					// Clearing exit under _stopGLLock and notifying releases stopGL from its wait.
					synchronized (_stopGLLock) {
						exit = false;
						_stopGLLock.notify();
					}
					return;
				}
				synchronized (_lock) {
					// Waits only if no request or exit arrived since the checks above. Because the
					// check and the wait share _lock with requestRender, a notify cannot slip in
					// between them.
					if (!mRequestRender && !exit) {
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

		@Override
		public void run() {
			// Names the thread by its id, for example GLThread 42.
			setName("GLThread " + getId());

			try {
				guardedRun();
			} catch (InterruptedException e) {
				// fall thru and exit normally
			} finally {
				// Sets this thread's interrupt flag on the way out, whether the loop returned or
				// was interrupted.
				Thread.currentThread().interrupt();
			}
		}

		public void stopGL() {
			boolean isStop = true;
			synchronized (_stopGLLock) {
				synchronized (_lock) {
					exit = true;
					// Also raising mRequestRender keeps the loop from waiting and makes the final
					// pass run update once before EGL is terminated.
					mRequestRender = true;
					_lock.notify();
				}
				// _stopGLLock has been held since before exit was set, so the thread's notify
				// cannot come before this wait. An interrupt is printed and the wait repeats until
				// exit is cleared.
				while (isStop) {
					if (exit == false) {
						isStop = false;
					} else {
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
}
