/*
 * Describes one clip for a transition timeline as a native object created in the constructor.
 * MTMtxxTransition passes its handle to native timeline building. Each setter forwards its values
 * only to that native object, so the public fields stay untouched by them.
 */
package com.renvozo.core;

import android.util.Log;

import com.renvozo.glx.utils.GlxNativesLoader;

public class TransitionVideoInfo {
	
	public String  mVideoPath;

	public int mVideoDuration = 0;

	public int mVideoStartTime = 0;
	
	public int mRotateType = 0;
	
	/**
	 * Handle from nCreateVideos, used by every setter and returned by getInstanceVideosInfo.
	 */
	private long instanceVideoInfo;
	
	static {
	    // Load failures are only logged, as in MtxxTransitionJNI, and surface later as link
	    // errors.
	    try{
		GlxNativesLoader.load();
		System.loadLibrary("mtxxMvEffect");
	    } catch (Throwable t) {  
            Log.e("mvx", "##### Load Library error: " + t.toString(), t);
        }
	}
	
	public TransitionVideoInfo() {
		this.instanceVideoInfo = nCreateVideos();
		Log.v("mvxinfo", "VideoInfo:instanceVideoInfo=" + this.instanceVideoInfo);
	}
	
	public long getInstanceVideosInfo() {
		return instanceVideoInfo;
	}
	
	public void setVideoFilePath(String videoPath) {
		nVideoFilePath(instanceVideoInfo, videoPath);
	}
	
	/**
	 * The start time and duration are forwarded together in one native call.
	 */
	public void setVideoTime(int startTime, int duration) {
		nVideoTime(instanceVideoInfo, startTime, duration);
	}
	
	public void setVideoSpeed(float speed) {
	    nVideoSpeed(instanceVideoInfo, speed);
	}
	
	public void setVideoRotateType(int rotateType) {
		nVideoRotateType(instanceVideoInfo, rotateType);
	}
	
	private native long nCreateVideos();
	
	private native void nVideoFilePath(long vids, String videopath);
	
	private native void nVideoTime(long vids, int start, int duration);
	
	private native void nVideoSpeed(long vids, float speed);
		
	private native void nVideoRotateType(long vids, int rotateType);
}
