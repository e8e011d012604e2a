/*
 * Builds transition timelines from videos through MtxxTransitionJNI, wrapping a non-zero native
 * handle in an MTMVTimeLine and returning null when the handle is zero. Effect application and
 * support queries are forwarded to the same JNI class.
 */
package com.renvozo.core;

import com.renvozo.mtmvcore.application.media.MTMVTimeLine;

import java.util.List;

public class MTMtxxTransition {

	/**
	 * 创建视频合成
	 */
	public static MTMVTimeLine createMTMVTimeline(String[] videos, int duration) {
		MtxxTransitionJNI xJni = new MtxxTransitionJNI(videos, duration);
		long nativeVideoTimeline=xJni.getNativeInstance();
		if(nativeVideoTimeline==0){
			return null;
		}
		MTMVTimeLine mvTimeline = new MTMVTimeLine(nativeVideoTimeline);
		return mvTimeline;
	}
	
	public static MTMVTimeLine createMTMVTimeline(List<TransitionVideoInfo> videos, int duration) {
		// A null or empty list returns null before any native object is created.
		if(videos == null || videos.size() <= 0) {
			return null;
		}
		
		// Only each info's native handle is passed, in list order, so the settings must already be
		// applied through its setters.
		long[] nativeVideos = new long[videos.size()];
		for(int i = 0; i < videos.size(); i++) {
			nativeVideos[i] = videos.get(i).getInstanceVideosInfo();
		}
		
		
		MtxxTransitionJNI xJni = new MtxxTransitionJNI(nativeVideos, duration);
		long nativeVideoTimeline=xJni.getNativeInstance();
		if(nativeVideoTimeline==0){
			return null;
		}
		MTMVTimeLine mvTimeline = new MTMVTimeLine(nativeVideoTimeline);
		return mvTimeline;
	}
	
	
	/**
	 * Returns false without any native call when mvTimeline is null.
	 */
	public static boolean MTMVTransitionEffect(MTMVTimeLine mvTimeline, int effectType) {
		boolean isSuccess=false;
		if(mvTimeline!=null){
		isSuccess = MtxxTransitionJNI.nativeMTMVTransitionEffect(mvTimeline.getNativeTimeLine(), effectType);
		}
		return isSuccess;
	}

	public static int isSupportEffect(String[] videos){
		return MtxxTransitionJNI.isSupportEffect(videos);
	}
}
