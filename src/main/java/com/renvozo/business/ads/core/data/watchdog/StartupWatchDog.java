/*
 * A lazy singleton decides whether a hot-start splash ad may show when the app returns from the
 * background. tryShowAds asks isShowStartupAd, which checks the elapsed background time against
 * the interval and the success count against the frequency, and sets the supply-quantity flag. If
 * the ad may show, tryShowAds counts the show, calls the listener and reports a PV.
 * recordShowStatus feeds back the outcome, resetState clears the counters, and loadConfig takes
 * the interval and frequency from SettingsManager.
 */
package com.renvozo.business.ads.core.data.watchdog;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.StartupPageIdHelper;
import com.renvozo.business.ads.core.data.ElapsedTimer;
import android.app.Activity;

import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 负责热启动时开机广告展示相关限制的管理。
 */
public final class StartupWatchDog {
	private static final boolean DEBUG = LogUtils.DEBUG;

	/**
	 * Defaults of 1800 for the interval and 3 for the frequency hold until loadConfig finds a
	 * settings bean.
	 */
	private volatile int hotSplashInterval = 1800;
	private volatile int hotFrequency = 3;
	/**
	 * 记录从后台返回后开机广告展示成功的次数
	 */
	private volatile int currentShowSuccessTimes;
	/**
	 * 记录是否正在补量
	 */
	private boolean supplyQuantity;

	/**
	 * 上次开机广告是否展示成功
	 */
	private volatile boolean lastStartupShowSuccess;
	/**
	 * Set to true by tryShowAds and back to false only by resetState; recordShowStatus counts a
	 * success only while it is true.
	 */
	private volatile boolean fromBacked;
	/**
	 * 记录开机广告的展示次数
	 */
	private volatile int currentShowTimes;

	/**
	 * 显示广告的回调。
	 *
	 */
	public interface ShownListener {
		/**
		 * 通知展示开机广告。
		 */
		void onStartupShown(Activity activity, boolean isSupplyQuantity);
	}

	public static StartupWatchDog getInstance() {
		// The holder class loads on the first call, so the constructor reads settings at that
		// moment, not at app start.
		return StartupWatchDog.InstanceHolder.instance;
	}

	private static final class InstanceHolder {
		private static StartupWatchDog instance = new StartupWatchDog();
	}

	/**
	 * 重置状态并加载配置
	 */
	private StartupWatchDog() {
		if (DEBUG) {
			LogUtils.d("StartupWatchDog", "StartupWatchDog 初始化方法！");
		}
		resetState();
		loadConfig();
	}

	/**
	 * 启动 PV 上报
	 *
	 * @param isCache : 是否为补量
	 */
	private void logStartUpPv(boolean isCache) {
		if (DEBUG) {
			LogUtils.d("StartupWatchDog", "logStartUpPv");
		}
		int launchType = StartupPageIdHelper.getPageIdByKey("startup_page_id");
		PVEntity pv = new PVEntity();
		pv.page_type = "1";
		pv.page_id = "startup_page_id";
		pv.launch_type = launchType;
		// Supply-quantity launches are marked by this load type; normal launches send an empty
		// string.
		pv.ad_load_type = isCache ? "cache_Buliang" : "";
		AdDataReporter.report(pv);
	}

	/**
	 * 判断是否展示开屏广告。
	 *
	 * @return true, 展示开机广告；false，不展示
	 */
	private boolean isShowStartupAd() {
		long backgroundDuration = ElapsedTimer.getElapsedTime();
		// 展示开机广告的基本条件：<br/>
		// 1、上次展示成功时，后台时长需不小于热启动间隔
		// 2、从后台返回后展示成功的次数未达到热启动频次
		boolean isShow = !(backgroundDuration < hotSplashInterval && lastStartupShowSuccess)
				&& !(currentShowSuccessTimes >= hotFrequency);
		// 补量条件：<br/>
		// 1、上次开机广告未展示成功，且已展示过<br/>
		// 2、需展示广告，且后台时长不超过热启动间隔
		supplyQuantity = !lastStartupShowSuccess && currentShowTimes > 0 && isShow && backgroundDuration <= hotSplashInterval;
		if (DEBUG) {
			LogUtils.d("StartupWatchDog", "isShowStartupAd "
							+ "\nisShow : " + isShow
							+ "\nhotStartUpShowInterval  :" + hotSplashInterval
							+ "\nbackgroundDuration      :" + backgroundDuration
							+ "\ncurrentShowSuccessTimes :" + currentShowSuccessTimes
							+ "\ncurrentShowTimes        :" + currentShowTimes
							+ "\nhotFrequency            :" + this.hotFrequency
							+ "\nisSupplyQuantity        :" + supplyQuantity
							+ "\nisLastStartupShowSuccess:" + lastStartupShowSuccess
			);
		}
		// Example with the defaults: after a successful last show, a background time of 600 blocks
		// the ad. If the last show failed and one show is counted, 600 shows the ad as a
		// supply-quantity one, while 2000 shows it as a normal one because 2000 > 1800.
		return isShow;
	}

	/**
	 * 判断并触发开机广告展示。
	 *
	 * @param activity       :宿主Activity，为广告的activity时不展示
	 * @param shownListener  : 展示广告的回调
	 */
	public void tryShowAds(Activity activity, ShownListener shownListener) {
		// Set before the check and never cleared here, so a success recorded later for this show
		// is counted.
		fromBacked = true;
		boolean isShow = isShowStartupAd();
		if (DEBUG) {
			LogUtils.d("StartupWatchDog", "isShowStartupAd:" + isShow);
		}
		if (!(activity instanceof AdActivity) && isShow && shownListener != null) {
			if (DEBUG) {
				LogUtils.d("StartupWatchDog", "showAds shownListener.showAds(activity)");
			}
			if (AdsGlobalConfig.isAllowUseNetwork()) {
				if (DEBUG) LogUtils.d("StartupWatchDog", "isAllowUseNetwork is true");
				// Counted before the listener runs, so a failure reported for this show makes the
				// next allowed show a supply-quantity one.
				currentShowTimes++;

				shownListener.onStartupShown(activity, supplyQuantity);

				if (DEBUG) {
					LogUtils.i("StartupWatchDog", "watch() called with: isSupplyQuantity = [" + supplyQuantity
									+ "], need pv [" + (!supplyQuantity) + "]");
				}
				logStartUpPv(this.supplyQuantity);
			} else {
				if (DEBUG) LogUtils.d("StartupWatchDog", "isAllowUseNetwork is false");
			}
		}
	}

	/**
	 * 记录开机广告展现是否成功
	 *
	 * @param isSuccess  开机广告展现是否成功
	 */
	public void recordShowStatus(boolean isSuccess) {
		if (DEBUG) {
			LogUtils.i("StartupWatchDog", "recordShowStatus() called with: isSuccess = [" + isSuccess + "]" + ", isFromBacked = [" + fromBacked + "]");
		}
		// Overwritten on every call, including failures and calls made before any return from the
		// background.
		this.lastStartupShowSuccess = isSuccess;
		if (isSuccess && fromBacked) {
			currentShowSuccessTimes++;
		}
	}

	public void resetState() {
		currentShowSuccessTimes = 0;
		currentShowTimes = 0;
		lastStartupShowSuccess = false;
		fromBacked = false;
		supplyQuantity = false;
	}

	/**
	 * 加载配置项目
	 */
	public void loadConfig() {
		SettingsBean settingsBean = SettingsManager.getSettingsBean();
		// With no settings bean, the current interval and frequency stay unchanged.
		if (null != settingsBean) {
			hotSplashInterval = settingsBean.getHotSplashInterval();
			if (DEBUG) {
				LogUtils.d("StartupWatchDog", "interval:" + hotSplashInterval);
			}
			hotFrequency = settingsBean.getHotFrequency();
			if (DEBUG) {
				LogUtils.d("StartupWatchDog", "hotFrequency:" + hotFrequency);
			}
		}
	}

	/**
	 * 增加开屏展示次数。
	 *
	 */
	public void increaseShowTimes() {
		if (DEBUG) {
			LogUtils.i("StartupWatchDog", "increaseShowTimes() called currentShowTimes [" + currentShowTimes + "]");
		}
		// Counts a show made outside tryShowAds; any count above zero, together with a failed last
		// show, enables the supply-quantity case.
		currentShowTimes++;
	}

}
