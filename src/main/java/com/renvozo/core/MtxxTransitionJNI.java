/*
 * Holds the native timeline handle built from either file paths or native video-info handles, and
 * exposes static native calls for applying a transition effect and querying effect support.
 */
package com.renvozo.core;

import android.util.Log;

import com.renvozo.glx.utils.GlxNativesLoader;

public class MtxxTransitionJNI {

	
	/**
	 * Set once in a constructor. MTMtxxTransition treats zero as a failed build.
	 */
	private final long mMtxxEffectInstance;
	
	static {
		// Load failures are only logged, so a missing library shows up later as
		// UnsatisfiedLinkError on the first native call.
		try{
		GlxNativesLoader.load();
		System.loadLibrary("mtxxMvEffect");
		} catch (Throwable t) {
            Log.e("mvx", "##### Load Library error: " + t.toString(), t);
        }
	}
	
	public MtxxTransitionJNI(String videos[], int duration) {
		mMtxxEffectInstance = nativeVideoTimeline(videos, duration);
	}
	
	public MtxxTransitionJNI(long videos[], int duration) {
		mMtxxEffectInstance = nativeVideoTimelineWithVideoInfo(videos, duration);
		Log.v("mvx", "MtxxTransitionJNI->native instance = " + mMtxxEffectInstance);
	}
	
	public long getNativeInstance() {
		Log.v("mvx", "MtxxTransitionJNI->native instance = " + mMtxxEffectInstance);
		return mMtxxEffectInstance;
	}
		
	private native long nativeVideoTimeline(String[] videos, int duration);
	
	private native long nativeVideoTimelineWithVideoInfo(long[] videos, int  duration);
	
	public native static boolean nativeMTMVTransitionEffect(long mInstance, int effectType);
	
	private native static int nIsSupportEffect(String[] videos);
	
	public static int isSupportEffect(String[] videos){
		return nIsSupportEffect(videos);
	}
}
