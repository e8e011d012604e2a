package com.renvozo.countrylocation;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.countrylocation.util.AdvertisingIdProvider;
import com.renvozo.countrylocation.util.DeviceUtils;
import com.renvozo.countrylocation.util.TokenSigner;
import com.renvozo.secret.MtSecret;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class GpsLocalizer extends Localizer{

	private LocationListener locationListener;

	public GpsLocalizer(Context context, LocationParameter parameters) {
		super(context, parameters);
	}

	private void resolveGpsLocation(final Location location) {
		if(location == null) {
			notifyFailure();
			return;
		}
		notifyLocation(location.getLongitude(), location.getLatitude());

		new Thread() {
			public void run () {
				boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(context);
				
				if(!isNetworkAvailable) {
					notifyFailure();
				} else {
					HashMap<String, Object> params = buildGpsParams(location);

					MemberCenterFragment httpRequest = new MemberCenterFragment();
					String result = httpRequest.post(parameters.getUrl(), params, timeoutMillis);
                    Log.v("zsy", "gps result = " + result);
					if(isTimedOut()) {
						return;
					}

					if(TextUtils.isEmpty(result)) {
						notifyFailure();
					} else {
						try {
							JSONObject json = new JSONObject(result);
							if(json.isNull("data")) {
								notifyFailure();
							} else {
								Gson gson = new Gson();
								String data = json.getString("data");
								LocationBean bean = gson.fromJson(data, LocationBean.class);
								bean.setLongitude(location.getLongitude());
								bean.setLatitude(location.getLatitude());
								notifyResult(Type.GPS, data, bean);
							}
						} catch (Exception e) {
							e.printStackTrace();
							notifyFailure();
						}
					}
				}
			}
		}.start();
	}
	
	private HashMap<String, Object> buildGpsParams(Location location) {

		HashMap<String, Object> params = DeviceUtils.buildCommonParams(context);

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

			fieldsJson.put("lat", location.getLatitude());
			fieldsJson.put("lng", location.getLongitude());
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
		super.start3();
		if (parameters == null || TextUtils.isEmpty(parameters.getUrl())) {
			notifyFailure();
			return;
		}
		boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(context);
		if(!isNetworkAvailable) {
			notifyFailure();
			return;
		}

		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 

		String provider = null;

		if(DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}else if(DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if(!TextUtils.isEmpty(provider)) {
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener = new LocationListener() {
				@Override  
				public void onLocationChanged(Location location) {
                                    Log.v("zsy", "onLocationChanged location  = " + location);
					locationManager.removeUpdates(this);
					if(!isTimedOut()) {
						resolveGpsLocation(location);
					}
				}  

				@Override  
				public void onProviderDisabled(String provider) {
                                    Log.v("zsy", "onProviderDisabled   " + provider);
					locationManager.removeUpdates(this);
					if(!isTimedOut()) {
						notifyFailure();
					}
				}

				@Override  
				public void onProviderEnabled(String provider) {
                                    Log.v("zsy", "onProviderEnabled   " + provider);
				}

				@Override  
				public void onStatusChanged(String provider, int status, Bundle extras) {
                                    Log.v("zsy", "onStatusChanged   " + provider);
				}
			});
		} else {
			notifyFailure();
		}
	}

	@Override
	protected void onTimeout() {
		super.onTimeout();
		if (locationListener != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}

}
