/*
 * Wraps a native makeup renderer behind a GLSurfaceView renderer and a command queue. The
 * constructor obtains the native handle, and every method passes it as the first argument of its
 * native call. Most setters and render requests do not call native code at once. They wrap the
 * call in a Runnable that runOnDraw appends to a shared queue, and the queue is later drained by
 * onSurfaceCreated and onDrawFrame, which GLSurfaceView calls on its GL thread, or by update.
 * Results come back through RenderComplete, and some failures also reach OnGLRunListener. A few
 * methods instead call native code directly on the caller's thread.
 */
package com.renvozo.makeup.core;

import com.renvozo.library.util.Debug.Debug;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView.Renderer;
import android.util.Log;
import android.util.SparseArray;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MakeupRender extends NativeBaseClass implements Renderer {

	private static final String TAG = "MakeupRender";

	/**
	 * Handle to the native renderer. It is set once in the constructor and passed unchanged to
	 * every native call, including the finalizer.
	 */
	protected long mNativeRender;
	/**
	 * Optional. While it is null, surface-created and error notifications are dropped.
	 */
	private OnGLRunListener mGLRunListener = null;




	/**
	 * Pending native commands, run in FIFO order. The queue object is also the lock: adding and
	 * draining both synchronize on it. A drain therefore runs every task before another thread can
	 * enqueue, including tasks added while the drain is running.
	 */
	private final Queue<Runnable> mRunOnDraw;

	public MakeupRender() {
		// The native handle is obtained through the base class helper. The log line below prints
		// whatever value mNativeRender holds once that call returns.
		tryRunSyncNativeMethod(new Runnable() {
			@Override
			public void run() {
				mNativeRender = nativeCreate();
			}
		});

		mRunOnDraw = new LinkedList<Runnable>();
		Log.d(TAG, "MakeupRender create address=" + mNativeRender);
	}


	/**
	 * Receives the produced bitmap, or null when the operation failed or made nothing, plus the
	 * elapsed milliseconds measured around the native call. It is invoked on the draining thread,
	 * while that thread holds the queue lock.
	 */
	public interface RenderComplete{
		void complete(NativeBitmap nb, long spendTime);
	}
	
	/**
	 * ERROR_CODE_SUCAI is the only code raised in this class. loadImage, setMuEffect and
	 * updateMuEffect raise it when native code reports failure.
	 */
	public interface OnGLRunListener{
		int ERROR_CODE_UNKNOWN = 0;
		int ERROR_CODE_SUCAI = 1;
		public void onSurfaceCreated();
		public void onError(int errorCode);
	}
	
	public void setOnGLRunListener(OnGLRunListener l) {
		mGLRunListener = l;
	}

	private static native long nativeCreate();

	private static native void nativeRelease(long nativeRender);

	private static native void finalizer(long nativeRender);

	private static native void nativeChangeFocusOperation(long nativeRender, boolean needFocus);

	private static native void nativeCreateEGLContext(long nativeRender, int width, int height);

	private static native boolean nativeIsCurrentPartMakeUp(long nativeRender, int erase_area[], int nBitmap);

	private static native boolean nativeAutoSkinBeautyProcessor(long nativeRender, long nativeBitmap, long bitmap,
			long makeupSetting);

	private static native void nativeOnPartFeatureChanged(long nativeRender, int operationType, boolean lip, int index);

	private static native boolean nativeLoadImage(long nativeRender, long nativeBitmap, long bitmap, long makeupSetting);

	private static native void nativeOnSurfaceCreated(long nativeRender);

	private static native void nativeRenderEraserMaskMix(long nativeRender, Bitmap map, long nBitmap);

	private static native boolean nativeRenderWaterMark(long nativeRender, boolean hasText, long nBitmap);
	
	private static native boolean nativeSetFaceData(long nativeRender, long FaceData, int index);

	private static native void nativeSetFaceDecorateDegree(long nativeRender, float value, int faceIndex);

	private static native void nativeSetFaceDecoratePoint(long nativeRender, float[] Point, int index);

	
	private static native boolean nativeInitFaceData(long nativeRender, long nativeBitmap, long FaceData);

	private static native void nativeSetFocusValue(long nativeRender, float[] values);

	private static native void nativeSetHairBodySkinMask(long nativeRender, long mask);

	private static native void nativeSetHairMask(long nativeRender, Bitmap mask);

	private static native void nativeSetHairMaskWithFile(long nativeRender, String name);

	private static native void nativeSetLanguage(long nativeRender, int language);

	private static native boolean nativeSetLensesPoint4(long nativeRender, float[] eyePointArray, int index);

	private static native void nativeSetLocalWater(long nativeRender, float[] rect, String path);

	private static native boolean nativeSetLutNumber(long nativeRender, int num);

	private static native boolean nativeSetMuEffect(long nativeRender, long makingupeffect, int faceIndex);

	private static native void nativeSetMuEffectAlpha(long nativeRender, float value, int faceIndex);

	private static native boolean nativeSetNeedSharpMask(long nativeRender, boolean MaxMask);

	private static native void nativeTerminateEGL(long nativeRender);

	private static native boolean nativeUpdateMuEffect(long nativeRender, long bitmap);

	private static native float[] nativeGetLensesPoint4(long nativeRender, int faceIndex);

	private static native float[] nativeGetFaceDecoratePoint(long nativeRender, int faceIndex, boolean isLargeFieldData);

	private static native boolean nativeGetFundationBitmap(long nativeRender, long nBitmap);

	private static native boolean nativeGetReslustBitmap(long nativeRender, long nBitmap);

	private static native int nativeGetSuggestBeautyLevel(long nativeRender);
	
	
	protected boolean IsCurrentPartMakeUp(int erase_area[], int nBitmap) {
		return nativeIsCurrentPartMakeUp(mNativeRender, erase_area, nBitmap);
	}

	/**
	 * Runs synchronously on the caller's thread, not through the queue. A fresh NativeBitmap
	 * receives the output: it is returned on success and recycled on failure. Returns null without
	 * any native work if either argument is null.
	 */
	protected NativeBitmap autoSkinBeautyProcessor(NativeBitmap bitmap, MakeupSetting settings) {
		if (bitmap == null||settings==null) {
			return null;
		}
		NativeBitmap rBitmap = NativeBitmap.createBitmap();
		boolean result = nativeAutoSkinBeautyProcessor(mNativeRender, rBitmap.nativeInstance(), bitmap.nativeInstance(),
				settings.nativeInstance());
		if (result) {
			return rBitmap;
		} else {
			rBitmap.recycle();
			return null;
		}
	}

	/**
	 * The flag is captured now but reaches native code only at the next drain.
	 */
	protected void changeFocusOperation(final boolean needFocus) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeChangeFocusOperation(mNativeRender, needFocus);
			}
		});
	}

	/**
	 * Direct native call on the caller's thread. Unlike queued commands it takes effect
	 * immediately, so it can run before commands that were queued earlier.
	 */
	protected void createEGLContext(int width, int height) {
		nativeCreateEGLContext(mNativeRender, width, height);
	}

	/**
	 * Hands the native handle to the native finalizer when the object is collected. super.finalize
	 * still runs if that call throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			Log.e(TAG, "java finalize render obj address=" + mNativeRender);
			finalizer(mNativeRender);
		} finally {
			super.finalize();
		}
	}

	protected float[] getFaceDecoratePoint(int faceIndex, boolean isLargeFieldData) {
		return nativeGetFaceDecoratePoint(mNativeRender, faceIndex, isLargeFieldData);
	}

	/**
	 * Loads the original and processed images at the next drain, reading their native handles only
	 * then. The callback always receives a null bitmap together with the load time, whether or not
	 * the load worked. A failure is reported afterwards, as ERROR_CODE_SUCAI, to the listener if
	 * one is set.
	 */
	protected void loadImage(final NativeBitmap oriImage, final NativeBitmap beautyImage, final MakeupSetting settings,
			final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				boolean result = nativeLoadImage(mNativeRender, oriImage.nativeInstance(), beautyImage.nativeInstance(),
						settings.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					rc.complete(null, e - s);
				}
				if(mGLRunListener != null && !result){
					mGLRunListener.onError(OnGLRunListener.ERROR_CODE_SUCAI);
					Debug.e("makeupcore", "MakeupRender loadImage ERROR");
				}
			}
		});
	}

	protected void onPartFeatureChanged(int featureType, boolean isOpen, int faceIndex) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeOnPartFeatureChanged(mNativeRender, featureType, isOpen, faceIndex);
			}
		});
	}

	/**
	 * Replays a batch of toggles. Only keys 1 through 5 are read, each key is passed as the
	 * feature type, and absent keys are skipped. For example, {2:true, 4:false} produces two
	 * native calls, for types 2 and 4, in ascending order. The map is read when the task runs, so
	 * edits made before the drain are included.
	 */
	protected void onPartFeatureChanged(final SparseArray<Boolean> states, final int faceIndex) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i < 6; i++) {
					Boolean state = states.get(i);
					if (state != null) {
						nativeOnPartFeatureChanged(mNativeRender, i, state, faceIndex);
					}
				}
			}
		});
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Sets up native GL state for the new surface and notifies the listener before draining.
	 * Commands queued before the surface existed therefore run after both of those steps.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "MakeupRender onSurfaceCreated");
		nativeOnSurfaceCreated(mNativeRender);
		if (mGLRunListener != null) {
			mGLRunListener.onSurfaceCreated();
		}

		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

	/**
	 * Success is judged by the output's size, not by a return value. A bitmap with positive width
	 * and height goes to the callback; otherwise the bitmap is recycled and null is passed.
	 */
	protected void renderEraserMaskMix(final Bitmap mask, final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				NativeBitmap srcBitmap = NativeBitmap.createBitmap();
				nativeRenderEraserMaskMix(mNativeRender, mask, srcBitmap.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					if (srcBitmap.getWidth() > 0 && srcBitmap.getHeight() > 0) {
						rc.complete(srcBitmap, e - s);
					} else {
						srcBitmap.recycle();
						rc.complete(null, e - s);
					}
				}
			}
		});

	}

	/**
	 * Renders the watermark, with text when hasText is set, into a fresh bitmap. On native failure
	 * the bitmap is recycled and the callback gets null.
	 */
	public void renderWaterMark(final boolean hasText, final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				NativeBitmap rBitmap = NativeBitmap.createBitmap();
				long s = System.currentTimeMillis();
				boolean result = nativeRenderWaterMark(mNativeRender, hasText, rBitmap.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					if (!result) {
						rBitmap.recycle();
						rc.complete(null, e - s);
					} else {
						rc.complete(rBitmap, e - s);
					}
				}
			}
		});
	}

	/**
	 * Only enqueues; nothing runs until a drain. A queued task may call this without blocking,
	 * because Java monitors are reentrant, and the draining loop then runs the new entry in the
	 * same pass.
	 */
	protected void runOnDraw(Runnable r) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.add(r);
		}
	}

	/**
	 * Synchronous, unlike most setters. Null face data returns false without calling native code.
	 */
	protected boolean setFaceData(FaceData facedata, final int faceIndex) {
		if (facedata == null) {
			return false;
		}
		boolean result = nativeSetFaceData(mNativeRender, facedata.nativeInstance(), faceIndex);
		return result;
	}

	protected void setFaceDecorateDegree(final float value, final int faceIndex) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetFaceDecorateDegree(mNativeRender, value, faceIndex);
			}
		});
	}

	/**
	 * The array reference is captured, not copied. Native code receives whatever the array holds
	 * when the task runs; setFocusValue behaves the same way.
	 */
	protected void setFaceDecoratePoint(final float[] Point, final int faceIndex) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetFaceDecoratePoint(mNativeRender, Point, faceIndex);
			}
		});
	}

	/**
	 * Synchronous. Returns false if either argument is null, otherwise the native result.
	 */
	protected boolean initFaceData(NativeBitmap nativeBitmap,FaceData faceData ) {
		if (nativeBitmap == null||faceData==null) {
			return false;
		}
		boolean result = nativeInitFaceData(mNativeRender, nativeBitmap.nativeInstance(),faceData.nativeInstance());
		return result;
	}
	
	protected void setFocusValue(final float[] values) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetFocusValue(mNativeRender, values);
			}
		});
	}

	protected void setHairBodySkinMask(final NativeBitmap mask) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetHairBodySkinMask(mNativeRender, mask.nativeInstance());
			}
		});
	}

	protected void setHairMask(final Bitmap mask) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetHairMask(mNativeRender, mask);
			}
		});
	}

	protected void setHairMaskFile(final String name) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetHairMaskWithFile(mNativeRender, name);
			}
		});
	}

	public void setLanguage(int language) {
		nativeSetLanguage(mNativeRender, language);
	}

	/**
	 * Packs the rectangle as left, top, right, bottom. The RectF is read only when the task runs,
	 * so edits made before the drain are included.
	 */
	protected void setLocalWater(final String path, final RectF rectF) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetLocalWater(mNativeRender, new float[] { rectF.left, rectF.top, rectF.right, rectF.bottom },
						path);
			}
		});
	}

	protected boolean setLutNumber(int num) {
		return nativeSetLutNumber(mNativeRender, num);
	}

	/**
	 * A null effect is ignored before anything is queued. At the drain, a native failure is
	 * reported to the listener as ERROR_CODE_SUCAI; there is no callback, so success produces no
	 * notification.
	 */
	protected void setMuEffect(final MakingUpeffect effect, final int faceIndex) {
		if (effect == null) {
			return;
		}
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				boolean bResult = nativeSetMuEffect(mNativeRender, effect.nativeInstance, faceIndex);
				if(mGLRunListener != null && bResult == false){
					mGLRunListener.onError(OnGLRunListener.ERROR_CODE_SUCAI);
					Debug.e("makeupcore", "MakeupRender setMuEffect ERROR");
				}
			}
		});
	}

	protected void setMuEffectAlpha(final float value, final int faceIndex) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativeSetMuEffectAlpha(mNativeRender, value, faceIndex);
			}
		});
	}

	protected boolean setNeedSharpMask(boolean state) {
		return nativeSetNeedSharpMask(mNativeRender, state);
	}

	protected void terminateEGL() {
		nativeTerminateEGL(mNativeRender);
	}

	/**
	 * Each frame only runs all pending commands, holding the queue lock throughout. A runOnDraw
	 * caller on another thread waits until the drain ends.
	 */
	public void onDrawFrame(GL10 gl) {
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

	/**
	 * The same drain as onDrawFrame, but callable outside the GL callbacks; tasks then run on the
	 * caller's thread.
	 */
	protected void update() {
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

	/**
	 * Re-renders the current effect into a fresh bitmap. The listener hears of a failure only when
	 * a callback was given, and only after that callback has received null. With rc null, nothing
	 * is reported either way.
	 */
	protected void updateMuEffect(final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				NativeBitmap rBitmap = NativeBitmap.createBitmap();
				long s = System.currentTimeMillis();
				boolean result = nativeUpdateMuEffect(mNativeRender, rBitmap.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					if (result) {
						rc.complete(rBitmap, e - s);
					} else {
						rBitmap.recycle();
						rc.complete(null, e - s);
						if(mGLRunListener != null){
							mGLRunListener.onError(OnGLRunListener.ERROR_CODE_SUCAI);
						}
					}
				}
			}
		});
	}

	/**
	 * Converts named pupil landmarks from pixels to fractions of the image width and height, two
	 * floats per name in adjustEyePupil order, and sends them synchronously. For example, (300,
	 * 400) in a 600 by 800 image becomes 0.5, 0.5. A missing name is logged and its slots stay 0.
	 * A null map returns false.
	 */
	public boolean setFaceEyePlist4(HashMap<String, PointF> faceEyePoints, int face_index, int iWidth, int iHeight) {

		if (faceEyePoints == null) {
			return false;
		}

		float[] point_array = new float[MakeupFacePoint.adjustEyePupil.length * 2];

		for (int i = 0; i < MakeupFacePoint.adjustEyePupil.length; i++) {
			PointF pointF = faceEyePoints.get(MakeupFacePoint.adjustEyePupil[i]);
			if (pointF != null) {
				point_array[i * 2] = pointF.x / iWidth;
				point_array[i * 2 + 1] = pointF.y / iHeight;
				Debug.d("makeupcore", "Point"+i+"["+pointF.x+","+pointF.y+"]");
			} else {
				Debug.e("makeupcore", "ERROR: failed to get landmark '"+MakeupFacePoint.adjustEyePupil[i]+"' from hashmap");
			}
		}

		return nativeSetLensesPoint4(mNativeRender, point_array, face_index);
	}

	/**
	 * Inverse of setFaceEyePlist4: scales the native fractions back to pixels and keys them by
	 * adjustEyePupil names. Returns null when native code returns null or fewer than eight floats.
	 */
	public HashMap<String, PointF> getFaceEyePlist4(int face_index, int iWidth, int iHeight) {

		float[] temp = nativeGetLensesPoint4(mNativeRender, face_index);
		if (temp == null || temp.length < 4 * 2) {
			return null;
		}
		HashMap<String, PointF> pfmap = new HashMap<String, PointF>();
		for (int k = 0; k < MakeupFacePoint.adjustEyePupil.length; k++) {
			PointF pf = new PointF(temp[k * 2] * iWidth, temp[k * 2 + 1] * iHeight);
			pfmap.put(MakeupFacePoint.adjustEyePupil[k], pf);
		}
		return pfmap;
	}

	/**
	 * Fetches the foundation layer into a fresh bitmap. On failure the bitmap is recycled and the
	 * callback gets null; on success the callback receives it.
	 */
	protected void getFundationBitmap(final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				NativeBitmap rBitmap = NativeBitmap.createBitmap();
				boolean result = nativeGetFundationBitmap(mNativeRender, rBitmap.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					if (!result) {
						rBitmap.recycle();
						rc.complete(null, e - s);
					}
					else{
						rc.complete(rBitmap, e - s);
					}
				}
				
			}
		});
	}

	/**
	 * Produces the composite result at the next drain, with the same recycle-on-failure handling
	 * as getFundationBitmap.
	 */
	protected void getResultBitmap(final RenderComplete rc) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				NativeBitmap rBitmap = NativeBitmap.createBitmap();
				boolean result = nativeGetReslustBitmap(mNativeRender, rBitmap.nativeInstance());
				long e = System.currentTimeMillis();
				if (rc != null) {
					if (!result) {
						rBitmap.recycle();
						rc.complete(null, e - s);
					}
					else{
						rc.complete(rBitmap, e - s);
					}
				}
			}
		});
	}
	
	public int getSuggestBeautyLevel() {
		int beutiValue = nativeGetSuggestBeautyLevel(mNativeRender);
		return beutiValue;
	}

	/**
	 * Treats value as a percentage of the effect's alpha range, so 100 reaches max. Rounding is
	 * done by adding 0.5 before truncation. For example, min 20, max 80 and value 50 give 20 + 60
	 * * 0.5 + 0.5 = 50.5, returned as 50. A null effect returns 0.
	 */
	public int getResultBeautyAlpha(float value,MakingUpeffect effect) {
		float unit = 0.01f;
		if(effect == null){
			return 0;
		}
		float min = effect.getMinBeautiAlpha();
		float max = effect.getMaxBeautiAlpha();
		float result = (min + (max-min)*value*unit + 0.5f);
				
		return (int)result;
	}
}
