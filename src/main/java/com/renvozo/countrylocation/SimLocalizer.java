package com.renvozo.countrylocation;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.countrylocation.util.AdvertisingIdProvider;
import com.renvozo.countrylocation.util.DeviceUtils;
import com.renvozo.countrylocation.util.TokenSigner;
import com.renvozo.secret.MtSecret;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class SimLocalizer extends Localizer {

	public SimLocalizer(Context context, LocationParameter parameters) {
		super(context, parameters);
	}
	
	private HashMap<String, Object> buildSimParams(String countryCode) {

		HashMap<String, Object> params = DeviceUtils.buildCommonParams(context);
		
		params.put("country_code", countryCode);

		long timestamp = (new Date()).getTime();
		String token = parameters.getToken();
		if(TextUtils.isEmpty(token)) {
			token = String.valueOf(timestamp);
		}
		params.put("token", token);
		
		String softid = parameters.getSoftId();
		params.put("softid", softid);
		
		String skin = parameters.getSkin();
		if(!TextUtils.isEmpty(skin)) {
			params.put("skin", skin);
		}
		
		String channel = parameters.getChannel();
		if(!TextUtils.isEmpty(channel)) {
			params.put("channel", channel);
		}
		
		int test = parameters.getTestFlag();
		if(test == 1) {
			params.put("istest", test);
		}

		// key: selected characters of the signed token plus the current hour in GMT+8
		String keyParams = TokenSigner.sign(token);
		String key = "";
		if(!TextUtils.isEmpty(keyParams) && keyParams.length() > 22) {
			StringBuilder ksb = new StringBuilder();
			ksb.append(keyParams.charAt(2));
			ksb.append(keyParams.charAt(4));
			ksb.append(keyParams.charAt(7));
			ksb.append(keyParams.charAt(9));
			ksb.append(keyParams.charAt(12));
			ksb.append(keyParams.charAt(22));
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
			ksb.append(sdf.format(timestamp));
			
			key = ksb.toString();
		}
		
		String secret = MtSecret.DesEnCrypt(token, key);
		params.put("secret", secret == null ? "" : secret);

		params.put("timestamp", timestamp/1000);

		String fString = "";
		try{
			JSONObject fieldsJson = new JSONObject();
			String imeiString = "";
			String iccidString = "";
			if(DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)){
				imeiString = DeviceUtils.getImei(context);
				iccidString = DeviceUtils.getIccid(context);
			}
			fieldsJson.put("imei", (imeiString == null) ? "" : imeiString);
			fieldsJson.put("iccid", (iccidString == null ) ? "" : iccidString);
			
			String advertisingId = "";
			try {
				advertisingId = AdvertisingIdProvider.getInstance(context).getAdvertisingId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			fieldsJson.put("advertsingid", (advertisingId == null ) ? "" : advertisingId);
			
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			fieldsJson.put("androidid", (androidId == null) ? "" : androidId);
			String macAddress = DeviceUtils.getMacAddress();
			fieldsJson.put("mac", (macAddress == null) ? "" : macAddress);

			fieldsJson.put("lat", "");
			fieldsJson.put("lng", "");
			
			fString = fieldsJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String fields = MtSecret.DesEnCrypt(fString, key);
		params.put("info", (fields == null) ? "" : fields);

		return params;
	}

	@Override
	public void start3() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AssetManager assetManager = context.getAssets();
					InputStream is = assetManager.open("location/location_iso.json");
					
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						bytes.write(buffer, 0, len);
				    }
					
					JSONObject json = new JSONObject(new String(bytes.toByteArray(), Charset.defaultCharset()));
					String countryCode = DeviceUtils.getSimCountry(context);
					if(TextUtils.isEmpty(countryCode)) {
						notifyFailure();
					} else {
						countryCode = countryCode.toUpperCase();
						Gson gson = new Gson();
						
						if(!parameters.isServerOnly()){
							String data = json.getString(countryCode);
							LocationBean bean = gson.fromJson(data, LocationBean.class);
							notifyResult(Type.SIM,  data, bean);
						}
						
						HashMap<String, Object> params = buildSimParams(countryCode);

						MemberCenterFragment httpRequest = new MemberCenterFragment();
						String result = httpRequest.post(parameters.getUrl(), params, timeoutMillis);
						if(!parameters.isServerOnly()){
							return;
						}
                        Log.v("zsy", "sim result = " + result);
						if(isTimedOut()) {
							return;
						}
						if(TextUtils.isEmpty(result)) {
							notifyFailure();
						} else {
							json = new JSONObject(result);
							if(json.isNull("data")) {
								notifyFailure();
							} else {
								String data = json.getString("data");
								LocationBean bean = gson.fromJson(data, LocationBean.class);
								notifyResult(Type.SIM,  data, bean);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyFailure();
				}
			}
		}).start();
	}

}
