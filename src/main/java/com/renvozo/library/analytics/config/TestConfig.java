/*
 * Loads SDK settings from an XML file at SdkEnvironment.configFilePath into the fields it
 * inherits. These cover the app key, channel, keys, URLs, log switches and monitor settings. It
 * then applies the advertising id and switches storage to a DualStorage. Most getters return those
 * inherited fields directly. Upload interval, session interval and upload strategy are instead
 * read from and written to storage, with defaults and lower bounds. The file is only read during
 * construction, so later changes to it have no effect on an existing instance.
 */
package com.renvozo.library.analytics.config;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.data.storage.keyvalue.DualStorage;
import com.renvozo.library.analytics.device.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestConfig extends SdkConfig {
	private boolean enabled = true;
	private boolean testMode;
	/**
	 * Set only from the file while testMode is on. When it is non-empty, setAdvertisingId uses it
	 * in place of the value passed in.
	 */
	private String debugAdvertisingId;

	/**
	 * savePermissions runs first so that testMode and debugAdvertisingId from the file are already
	 * set when setAdvertisingId reads them. Storage is replaced only after both steps.
	 */
	public TestConfig(AnalyticsClient.Builder builder) {
		super(builder);
		savePermissions();
		setAdvertisingId(builder.getAdvertisingId());
		setRabbitUrl("https://rabbit.analytics.example/plain");
		setDcUrl("https://dc.analytics.example/app/");
		setMonitorUrl("https://mdc.analytics.example/sdk_monitor");
		storage = new DualStorage(this);
		LogUtils.logger.warn(this, "TestContext", "Use test config.");
	}

	public void setRabbitUrl(String url) {
	}

	public void setMonitorUrl(String url) {
	}

	public void setDcUrl(String url) {
	}

	@Override
	public boolean isLogcatEnabled() {
		return logCatEnabled;
	}

	@Override
	public boolean isFileLogEnabled() {
		return fileLogEnabled;
	}

	@Override
	public boolean isToastLogEnabled() {
		return toastLogEnabled;
	}

	@Override
	public String getPlainUrl() {
		return plainUrl;
	}

	@Override
	public String getMonitorUrl() {
		return monitorUrl;
	}

	@Override
	public String getGidUrl() {
		return gidUrl;
	}

	@Override
	public String getDcUrl() {
		return dcUrl;
	}

	@Override
	public long getUploadInterval() {
		// Falls back to 90000 until setUploadInterval stores a value. The session interval and
		// upload strategy getters below follow the same pattern, with defaults 10000 and 1.
		return this.storage.getLong("upload_data_interval", 90000L);
	}

	@Override
	public long getSessionInterval() {
		return this.storage.getLong("session_interval", 10000L);
	}

	@Override
	public int getUploadStrategy() {
		return this.storage.getInt("upload_data_strategy", 1);
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getChannel() {
		return channel;
	}

	@Override
	public String getRsaKey() {
		return rsaKey;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public boolean isDebugMode() {
		return testMode;
	}

	@Override
	public String getMonitorSecretKey() {
		return monitorSecretKey;
	}

	@Override
	public int getMonitorProtocolVersion() {
		return monitorProtocolVersion;
	}

	@Override
	public int getMonitorSecretKeyVersion() {
		return monitorSecretKeyVersion;
	}

	@Override
	public void setUploadStrategy(int uploadStrategy) {
		if (!enabled) {
			return;
		}
		this.storage.putInt("upload_data_strategy", uploadStrategy);
	}

	@Override
	public void setAdvertisingId(String advertisingId) {
		if (TextUtils.isEmpty(debugAdvertisingId)) { //use debug advertising id if have
			super.setAdvertisingId(advertisingId);
		} else {
			super.setAdvertisingId(debugAdvertisingId);
		}
	}

	@Override
	public void setUploadInterval(long interval) {
		if (!enabled) {
			return;
		}
		// Values below the floor are raised rather than rejected. For example, 30000 is logged and
		// stored as 90000, while 120000 is stored as given.
		if (interval < 90000L) {
			LogUtils.logger.debug(this, "TestContext", "Invalid upload interval time:" + interval + "<" + 90000L);
			interval = 90000L;
		}
		this.storage.putLong("upload_data_interval", interval);
	}

	@Override
	public void setSessionInterval(long interval) {
		if (!enabled) {
			return;
		}
		// Same clamp with a floor of 10000, so 5000 is stored as 10000.
		if (interval < 10000L) {
			LogUtils.logger.debug(this, "TestContext", "Invalid session interval time:" + interval + "<" + 10000L);
			interval = 10000L;
		}
		this.storage.putLong("session_interval", interval);
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	private void savePermissions() {
		try {
			File f = new File(SdkEnvironment.configFilePath);
			// A missing, non-regular or unreadable file returns silently and leaves every
			// inherited field at its prior value.
			if (!f.exists() || !f.isFile() || !f.canRead()) {
				return;
			}

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new FileInputStream(f), "utf-8");

			// Only START_TAG events for elements named attr are used, through their name and value
			// attributes. Other elements are ignored, and a later attr with the same name
			// overwrites an earlier one.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.equals("attr")) {
							String key = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							// Every attr needs a name attribute, since switching on a null String
							// throws NullPointerException.
							switch (key) {
								case "is_debug":
									// Only the exact text "true" enables a flag; "True", "1" or a
									// missing value all give false. is_debug must appear before
									// gid_debug_status and debug_advertising_id, because those
									// cases read testMode as it stands at that point.
									setTestMode(value != null && value.equals("true"));
									break;
								case "ana_app_key":
									// Unlike the URL and monitor keys below, these plain
									// assignments store null when the value attribute is missing.
									appKey = value;
									break;
								case "ana_password":
									password = value;
									break;
								case "ana_channel":
									channel = value;
									break;
								case "ana_rsa_key":
									rsaKey = value;
									break;
								case "ana_version":
									if (value != null) {
										// value must be a decimal int. A NumberFormatException
										// from parseInt is not among the exceptions caught below,
										// so it leaves the constructor.
										versionCode = Integer.parseInt(value);
									}
									break;

								case "is_log_enabled":
									// Sets all three log switches together, and a later specific
									// key overrides only its own switch. For example,
									// is_log_enabled=true followed by is_file_log_enabled=false
									// leaves file logging off, while the reverse order turns it
									// back on.
									logCatEnabled = value != null && value.equals("true");
									fileLogEnabled = logCatEnabled;
									toastLogEnabled = logCatEnabled;
									break;
								case "is_log_cat_enabled":
									logCatEnabled = value != null && value.equals("true");
									break;
								case "is_file_log_enabled":
									fileLogEnabled = value != null && value.equals("true");
									break;
								case "is_toast_log_enabled":
									toastLogEnabled = value != null && value.equals("true");
									break;

								//URL
								case "url_upload_analytics_data":
									// A missing value keeps the inherited URL; the same holds for
									// the monitor entries below.
									if (value != null) {
										plainUrl = value;
									}
									break;
								case "url_gid_refresh_config":
									if (value != null) {
										gidUrl = value;
									}
									break;
								case "url_download_config":
									if (value != null) {
										dcUrl = value;
									}
									break;
								case "url_upload_monitor_data":
									if (value != null) {
										monitorUrl = value;
									}
									break;
								case "monitor_secret_key":
									if (value != null) {
										monitorSecretKey = value;
									}
									break;
								case "monitor_protocol_version":
									if (value != null) {
										monitorProtocolVersion = Integer.parseInt(value);
									}
									break;
								case "monitor_secret_key_version":
									if (value != null) {
										monitorSecretKeyVersion = Integer.parseInt(value);
									}
									break;

								//---------------------------- gid ----------------------------
								case "gid_debug_status":
									if (testMode && value != null) {
										uploadType = Integer.parseInt(value);
									}
									break;

								case "debug_advertising_id":
									if (testMode && !TextUtils.isEmpty(value)) {
										debugAdvertisingId = value;
									}
									break;
								default:
									// Unknown names are logged and skipped.
									LogUtils.logger
											.debug(this, "TestContext", "Invalid tag: " + tag);
							}
						}
						break;
					default:
						break;
				}
			}
		} catch (FileNotFoundException e) {
			// Any of these errors ends parsing early, and fields assigned before the failure keep
			// their new values.
			LogUtils.logger.debug(this, "TestContext", "Test config file isn't exist.");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
