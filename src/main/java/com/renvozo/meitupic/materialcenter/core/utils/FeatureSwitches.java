/*
 * Fetches hardware-related feature switches from a remote endpoint, saves them in shared
 * preferences and answers whether each feature may be used. refreshSwitches runs fetchSwitches on
 * the calling thread and blocks for the whole network call. fetchSwitches skips the request when
 * one is already running or the last fetch is recent enough. Otherwise it sends the app id, OS
 * version and device model, parses the JSON with Gson and passes its data part to applySwitches,
 * which sets the three static holders and writes them to the "feature_switches" preferences. The
 * is*Enabled checks read those preferences, not the holders.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.codingUtil.KeyValue;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.meitupic.materialcenter.core.download.RequestRegistry;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

/**
 * 该类保存来自特定接口的特性开关，用来控制一些特性的使用，主要是一些硬件相关的
 *
 * 开关数据保存到{@link com.renvozo.library.util.storage.PreferenceUtils}中
 */
public class FeatureSwitches {
	private static final String TAG = FeatureSwitches.class.getSimpleName();

	/**
	 * 接口返回的开关名称对应不同的特性，这里用KeyValue包装一下
	 * 请按照下面格式定义新的开关
	 * */

	static KeyValue<Boolean> hdEncoding = KeyValue.ofWithDefault("hd_encoding", true, true);

	static KeyValue<Boolean> hdImport = KeyValue.ofWithDefault("hd_import", true, true);

	static KeyValue<Boolean> variousBackground = KeyValue.ofWithDefault("various_background", true, true);

	/**
	 * Set on entry and cleared on every path out, so an overlapping call returns at once without
	 * sending a second request.
	 */
	private volatile boolean fetching;

	private static volatile FeatureSwitches instance = null;

	public static FeatureSwitches getInstance() {
		if (instance == null) {
			synchronized (FeatureSwitches.class) {
				if (instance == null) {
					instance = new FeatureSwitches();
				}
			}
		}
		return instance;
	}

	/**
	 * A bean of null, meaning the response had no data part, puts all three switches back to their
	 * defaults. In both cases the values are then persisted, because the query methods read only
	 * the preferences.
	 */
	private void applySwitches(FeatureSwitchesBean.SwitchesBean bean) {
		if (bean != null) {
			hdEncoding.value = bean.hd_encoding;
			hdImport.value = bean.hd_import;
			variousBackground.value = bean.various_background;
		} else {
			hdEncoding.reset();
			hdImport.reset();
			variousBackground.reset();
		}

		// 保存开关数据
		SharedPreferencesUtils.putBoolean("feature_switches", hdEncoding.key, hdEncoding.value);

		SharedPreferencesUtils.putBoolean("feature_switches", hdImport.key, hdImport.value);

		SharedPreferencesUtils.putBoolean("feature_switches", variousBackground.key, variousBackground.value);
	}

	/**
	 * 向服务器请求开关状态
	 * @param maxAgeInMs 数据允许的最大年龄，这个参数用于控制请求的频率
	 */
	private void fetchSwitches(long maxAgeInMs) {

		//正在请求中的不再重复请求
		if (fetching) {
			return;
		}
		fetching = true;
		//检查数据是否已经过时
		if (maxAgeInMs > 0) {
			// Worked case: with maxAgeInMs 3600000 and a fetch 600000 ms ago, the age falls inside
			// the window and nothing is sent. With no stored time (0) the age is huge, so the
			// request goes out. A negative age from a clock set back also goes out, and a
			// maxAgeInMs of zero or less always fetches.
			long lastFetchTime = SharedPreferencesUtils.getLong("MaterialCenterTable",
					"FeatureSwitchesLastFetchDataTime", 0L);
			long now = System.currentTimeMillis();
			long dataAge = now - lastFetchTime;
			if (dataAge > 0 && dataAge < maxAgeInMs) {
				// The flag must be cleared before this early return, or every later call would be
				// skipped for good.
				fetching = false;
				return;
			}
		}

		String url;
		if (AppSettings.isTestEnvironment()) {
			url = "http://betaapi.data.example/update/hardware_switch";
		} else {
			url = "https://api.data.example/update/hardware_switch";
		}
		// The same id is passed to removeRequest in the finally block, so the registration is
		// dropped whether execute returns or throws.
		HttpRequest request = RequestRegistry.createRequest(80088008L, url);
		request.addQueryParam("softid", AppSettings.getSoftId() + "");
		String osversion = Build.VERSION.RELEASE;
		request.addQueryParam("osversion", osversion);
		String model = Build.MODEL;
		request.addQueryParam("device", model);

		HttpResponse response = null;
		try {
			response = HttpManager.getInstance().execute(request);
		} catch (Exception e) {
			// A failed call leaves response null, so the stored switches and the fetch time stay
			// as they were.
			e.printStackTrace();
		} finally {
			RequestRegistry.removeRequest(80088008L);
		}

		if (response != null) {
			//解析接口返回的数据
			String bodyString = response.getBodyString();
			if (!TextUtils.isEmpty(bodyString)) {
				try {
					FeatureSwitchesBean featureSwitchesBean = GsonProvider
							.getGson()
							.fromJson(bodyString,
									FeatureSwitchesBean.class);

					// The fetch time is written only after a body parses, so an empty or failed
					// response is retried on the next call whatever maxAgeInMs is.
					if (featureSwitchesBean != null) {
						//应用新的switches
						applySwitches(featureSwitchesBean.data);

						//记录请求数据的时间
						SharedPreferencesUtils.putLong(
								"MaterialCenterTable",
								"FeatureSwitchesLastFetchDataTime",
								System.currentTimeMillis());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		fetching = false;
	}

	/**
	 * 请求开关数据
	 * @param maxAgeInMs 数据允许的最大年龄，这个参数用于控制请求的频率
	 */
	public void refreshSwitches(final long maxAgeInMs) {
		fetchSwitches(maxAgeInMs);
	}

	/**
	 * 检查硬编码特性是否支持
	 */
	public boolean isHdEncodingEnabled() {
		// Until the first successful fetch, the default in the holder is returned. Later values
		// set on the holder count only once they have been persisted.
		return SharedPreferencesUtils.getBoolean("feature_switches", hdEncoding.key, hdEncoding.defaultValue);
	}

	/**
	 * 检查多种背景支持特性是否支持
	 */
	public boolean isVariousBackgroundEnabled() {
		//多背景依赖硬编
		if (!isHdEncodingEnabled()) {
			return false;
		}

		//多背景特性，通过系统版本+开关控制
		boolean isVersionMatch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		boolean isSettingEnabled =
				SharedPreferencesUtils.getBoolean("feature_switches", variousBackground.key, variousBackground.defaultValue);
		// Both conditions must hold: Lollipop or newer, and the stored switch on. The check above
		// means a disabled HD encoding switch wins over both.
		return isVersionMatch && isSettingEnabled;
	}

	/**
	 * 检查高清导入特性是否可用
	 */
	public boolean isHdImportEnabled() {
		//高清导入依赖硬编
		if (!isHdEncodingEnabled()) {
			return false;
		}

		//高清导入特性，通过系统版本+开关控制
		boolean isVersionMatch = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
		boolean isSettingEnabled =
				SharedPreferencesUtils.getBoolean("feature_switches", hdImport.key, hdImport.defaultValue);
		// Same pattern as the multi-background check, with Jelly Bean MR2 as the minimum level.
		return isVersionMatch && isSettingEnabled;
	}
}
