/*
 * Lazily created singleton Wi-Fi detector that listens to its own sessions. A success stops and
 * marks the session, then schedules the next round; an exception or failure raises the fail count
 * and stops the session once all have failed, otherwise only deactivates it.
 */
package com.igexin.push.detect;

import android.text.TextUtils;

import com.igexin.base.core.log.Logger;
import com.igexin.push.core.CoreConfig;

public class WifiDetector extends BaseDetector implements DetectListener {
	private static final String tag = WifiDetector.class.getName();
	
	private static WifiDetector instance;
	
	private WifiDetector() {
		// Delay and period are read from CoreConfig once, when the single instance is built.
		super(CoreConfig.wifiDetectDelay, CoreConfig.wifiDetectPeriod);
	}
	
	public static WifiDetector getInstance() {
		// Locking on the class keeps concurrent first calls from creating two instances.
		synchronized(WifiDetector.class) {
			if(instance == null) {
				instance = new WifiDetector();
			}
			
			return instance;
		}
	}
	
	@Override
	public void onDetectResult(DetectStatus status, DetectTarget target) {
		// Sessions are found by host, so results without a host are dropped.
		if(target != null && !TextUtils.isEmpty(target.getHost())) {
			DetectSession session = this.getSession(target.getHost());
			if(session != null) {
				this.recordResult(target);
				if(status == DetectStatus.SUCCESS) {
					session.stopDetect();
					session.markSuccess();
					this.onSessionSuccess();
					this.scheduleNext();
				}
				else if(status == DetectStatus.EXCEPTION || status == DetectStatus.FAILED) {
					this.increaseFailCount();
					Logger.log(tag + "|detect" + this.getTargetInfo(target) + "failed --------------");
					if(this.isAllFailed()) {
						session.stopDetect();
					}
					else {
						session.setActive(false);
					}
				}
			}
		}
	}
	
	@Override
	public void onDetectStart(DetectTarget target) {
	}
	
	@Override
	public NetworkType getNetworkType() {
		return NetworkType.WIFI;
	}
	
	@Override
	public DetectListener getListener() {
		return this;
	}
}
