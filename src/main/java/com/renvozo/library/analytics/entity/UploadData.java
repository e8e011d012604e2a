/*
 * One upload record made of common device and app fields plus a payload chosen by type. toJson
 * always writes the common fields and type. For type 2 it nests an event object; for type 1 it
 * adds HTTP result fields; any other type carries only the common fields. In Android's org.json,
 * putting a null String removes the key, so null fields are absent from the JSON rather than
 * written as null.
 */
package com.renvozo.library.analytics.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadData {

	public long id;

	/**
	 * Selects the payload toJson adds: 2 for the event object, 1 for the HTTP result fields.
	 */
	public int type;

	public String appKey;
	public String sdkVersion;
	public String appVersion;
	public String network;
	public String carrier;
	public String deviceModel;
	public String language;
	public String channel;
	public String imei;
	public String androidId;
	public String iccid;
	public String macAddr;

	/**
	 * This field and the four after it are serialized only when type is 1. connect goes out under
	 * the key "is_connect".
	 */
	public int httpCode;
	public String respCode;
	public int errorCode;
	public double elapseTime;
	public int connect;

	//---------------------------- event ----------------------------

	public String eventId;
	/**
	 * Must hold JSON object text when type is 2, because toJson parses it with new JSONObject.
	 * Malformed text makes toJson throw JSONException.
	 */
	public String params;

	public double time;

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("app_key", appKey);
		object.put("sdk_version", sdkVersion);
		object.put("app_version", appVersion);
		object.put("network", network);
		object.put("carrier", carrier);
		object.put("device_model", deviceModel);
		object.put("language", language);
		object.put("channel", channel);
		object.put("imei", imei);
		object.put("android_id", androidId);
		object.put("iccid", iccid);
		object.put("mac_addr", macAddr);
		object.put("type", type);
		if (type == 2) {
			JSONObject event_obj = new JSONObject();
			event_obj.put("event_id", eventId);
			// JSONObject.put rejects NaN and infinite doubles with JSONException, so time and
			// elapseTime must be finite for their payload type.
			event_obj.put("time", time);
			event_obj.put("params", new JSONObject(params));
			object.put("event", event_obj);
		} else if (type == 1) {
			object.put("http_code", httpCode);
			object.put("resp_code", respCode);
			object.put("elapse_time", elapseTime);
			object.put("is_connect", connect);
			object.put("error_code", errorCode);
		}
		return object;
	}

	@Override
	public boolean equals(Object o) {
		// Compares every field except id. The doubles use Double.compare, so NaN equals NaN while
		// 0.0 and -0.0 differ, keeping equals consistent with the bit-based hashing below.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UploadData that = (UploadData) o;

		if (httpCode != that.httpCode) return false;
		if (errorCode != that.errorCode) return false;
		if (Double.compare(that.elapseTime, elapseTime) != 0) return false;
		if (connect != that.connect) return false;
		if (type != that.type) return false;
		if (Double.compare(that.time, time) != 0) return false;
		if (appKey != null ? !appKey.equals(that.appKey) : that.appKey != null) return false;
		if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null) return false;
		if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null) return false;
		if (network != null ? !network.equals(that.network) : that.network != null) return false;
		if (carrier != null ? !carrier.equals(that.carrier) : that.carrier != null) return false;
		if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null) return false;
		if (language != null ? !language.equals(that.language) : that.language != null) return false;
		if (channel != null ? !channel.equals(that.channel) : that.channel != null) return false;
		if (imei != null ? !imei.equals(that.imei) : that.imei != null) return false;
		if (androidId != null ? !androidId.equals(that.androidId) : that.androidId != null) return false;
		if (iccid != null ? !iccid.equals(that.iccid) : that.iccid != null) return false;
		if (macAddr != null ? !macAddr.equals(that.macAddr) : that.macAddr != null) return false;
		if (respCode != null ? !respCode.equals(that.respCode) : that.respCode != null) return false;
		if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
		return params != null ? params.equals(that.params) : that.params == null;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// id is not hashed, matching equals, so equal objects with different ids hash
		// the same in hash-based collections.
		result = 0;
		result = 31 * result + (appKey != null ? appKey.hashCode() : 0);
		result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
		result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
		result = 31 * result + (network != null ? network.hashCode() : 0);
		result = 31 * result + (carrier != null ? carrier.hashCode() : 0);
		result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + (channel != null ? channel.hashCode() : 0);
		result = 31 * result + (imei != null ? imei.hashCode() : 0);
		result = 31 * result + (androidId != null ? androidId.hashCode() : 0);
		result = 31 * result + (iccid != null ? iccid.hashCode() : 0);
		result = 31 * result + (macAddr != null ? macAddr.hashCode() : 0);
		result = 31 * result + httpCode;
		result = 31 * result + (respCode != null ? respCode.hashCode() : 0);
		result = 31 * result + errorCode;
		temp = Double.doubleToLongBits(elapseTime);
		// Folds the 64-bit pattern into 32 bits by XOR of its halves. For example, elapseTime 1.0
		// has bits 0x3FF0000000000000, giving 0x3FF00000.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + connect;
		result = 31 * result + type;
		result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
		temp = Double.doubleToLongBits(time);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (params != null ? params.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Prints every field except id, with keys spelled as in the JSON output.
		return "{" +
				"app_key='" + appKey + '\'' +
				", sdk_version='" + sdkVersion + '\'' +
				", app_version='" + appVersion + '\'' +
				", network='" + network + '\'' +
				", carrier='" + carrier + '\'' +
				", device_model='" + deviceModel + '\'' +
				", language='" + language + '\'' +
				", channel='" + channel + '\'' +
				", imei='" + imei + '\'' +
				", android_id='" + androidId + '\'' +
				", iccid='" + iccid + '\'' +
				", mac_addr='" + macAddr + '\'' +
				", http_code=" + httpCode +
				", resp_code='" + respCode + '\'' +
				", error_code=" + errorCode +
				", elapse_time=" + elapseTime +
				", is_connect=" + connect +
				", type=" + type +
				", event_id='" + eventId + '\'' +
				", time=" + time +
				", params='" + params + '\'' +
				'}';
	}
}
