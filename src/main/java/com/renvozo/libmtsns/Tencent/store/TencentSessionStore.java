/*
 * Keeps a Tencent login session and cached profile, album and second-profile data in one
 * EncryptedPreferences file named "com_tencent_sdk_android", opened anew by each static method.
 * The save methods write a JSON string together with the current time in milliseconds, and the
 * is...Expired methods compare that time with a delay given in seconds. The getters parse the
 * stored JSON through parseUserInfo, parseProfile and parseAlbums, and get null when nothing is
 * stored or parsing fails. restoreSession feeds the stored token, expiry and openId back into a
 * Tencent instance, and clearSession wipes every key in the file, cached data included.
 */
package com.renvozo.libmtsns.Tencent.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renvozo.libmtsns.Tencent.model.Album;
import com.renvozo.libmtsns.Tencent.model.QQUserInfo;
import com.renvozo.libmtsns.Tencent.model.UserProfile;
import com.renvozo.libmtsns.framwork.util.EncryptedPreferences;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TencentSessionStore {

	/**
	 * Key names inside the shared preference file; each *_UPDATE_TIME key holds the epoch
	 * milliseconds of the last save of the matching data key.
	 */
	private static final String TOKEN = "TOKEN";
	private static final String EXPIRESTIME = "EXPIRESTIME";
	private static final String OPENID = "OPENID";
	private static final String USERINFO = "USERINFO";
	private static final String USERINFO_UPDATE_TIME = "USERINFO_UPDATE_TIME";
	private static final String ALBUMINFO = "ALBUMINFO";
	private static final String ALBUMINFO_UPDATE_TIME = "ALBUMINFO_UPDATE_TIME";
	private static final String WB_USERINFO = "WB_USERINFO";
	private static final String WB_USERINFO_UPDATE_TIME = "WB_USERINFO_UPDATE_TIME";
	private static final String EMPTY_STRING = "";

	/**
	 * With needRest set, the whole file is cleared first, so cached user info, albums and VIP
	 * flags are dropped along with the old token; the token itself is logged only as "***" or
	 * empty, and the result is the commit's success flag.
	 */
	public static boolean saveAccessToken(Context context, String token, long expiresTime, String openId, boolean needRest){
		SNSLog.info("TOKEN" + (TextUtils.isEmpty(token) ? EMPTY_STRING : "***"));
		SNSLog.info("EXPIRESTIME" + expiresTime);
		SNSLog.info("OPENID" + openId);
		if(needRest){
			// clearSession commits its own clear before the new editor opens, so the values
			// written below are not wiped by it.
			clearSession(context);
		}
    	Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	SNSLog.debug("keepAccessToken: pref:"+ (TextUtils.isEmpty(token) ? EMPTY_STRING : "***"));
    	editor.putString(TOKEN, token);
    	editor.putString(OPENID, openId);
    	editor.putLong(EXPIRESTIME, expiresTime);
    	return editor.commit();
	}
		
	/**
	 * Writes the three VIP values under fixed keys in the same file; clearSession and
	 * saveAccessToken with needRest remove them again.
	 */
	public static boolean saveVipInfo(Context context, boolean isQQVip, int qqVipLevel, boolean isQQYearVip){
    	Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	editor.putBoolean("IS_QQ_VIP", isQQVip);
    	editor.putInt("QQ_VIP_LEVEL", qqVipLevel);
    	editor.putBoolean("ITEM_IS_QQ_YEAR_VIP", isQQYearVip);
    	return editor.commit();
    }

	/**
	 * 返回null，调用者要判断下
	 */
	public static QQUserInfo getUserInfo(Context context){
		// Null comes back both when no user info was saved and when the stored JSON lacks any
		// field parseUserInfo requires.
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		return parseUserInfo(sp.getString(USERINFO, null));
	}

	/**
	 * The stored string must be a JSON object with a nested "data" object, as parseProfile
	 * expects.
	 */
	public static UserProfile getWbUserInfo(Context context){
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		return parseProfile(sp.getString(WB_USERINFO, null));
	}
	
	/**
	 * Yields null when nothing is stored or parsing fails, but an empty list when "albumnum" is 0
	 * or absent.
	 */
	public static List<Album> getAlbums(Context context){
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		return parseAlbums(sp.getString(ALBUMINFO, null));
	}
	
	/**
	 * The string is stored as given without parsing, and the timestamp is reset to now, so
	 * isUserInfoExpired reports fresh data until the delay passes.
	 */
	public static boolean saveUserInfo(Context context, String userInfo){
		Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	editor.putString(USERINFO, userInfo);
    	editor.putLong(USERINFO_UPDATE_TIME, System.currentTimeMillis());
    	return editor.commit();
	}

	public static boolean saveAlbumInfo(Context context, String albumInfo){
		Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	editor.putString(ALBUMINFO, albumInfo);
    	editor.putLong(ALBUMINFO_UPDATE_TIME, System.currentTimeMillis());
    	return editor.commit();
	}

	public static boolean saveWbUserInfo(Context context, String userInfo){
		Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	editor.putString(WB_USERINFO, userInfo);
    	editor.putLong(WB_USERINFO_UPDATE_TIME, System.currentTimeMillis());
    	return editor.commit();
	}


	/**
	 * The delay is in seconds and is multiplied by 1000. Example: saved at 1,000,000 ms, now
	 * 1,500,000 ms, delay 600 gives 500,000 ≤ 600,000, so not expired. With nothing saved the
	 * stored time reads as 0, and the gap equals the current time.
	 */
	public static boolean isUserInfoExpired(Context context, long delay) {
		boolean isExpired = true;
		
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		long lastUpdateTime = sp.getLong(USERINFO_UPDATE_TIME, 0);
		long now = System.currentTimeMillis();
		
		// A negative gap means the stored time lies ahead of the clock; the time is reset to now
		// and this call still reports expired.
		if(now-lastUpdateTime < 0){
			sp.edit().putLong(USERINFO_UPDATE_TIME, System.currentTimeMillis()).commit();
		} else if(now-lastUpdateTime <= delay*1000){
			isExpired = false;
		}
		
		return isExpired;
	}

	/**
	 * Same rules and arithmetic as isUserInfoExpired, applied to the album timestamp.
	 */
	public static boolean isAlbumInfoExpired(Context context, long delay) {
		boolean isExpired = true;
		
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		long lastUpdateTime = sp.getLong(ALBUMINFO_UPDATE_TIME, 0);
		long now = System.currentTimeMillis();
		
		if(now-lastUpdateTime < 0){
			sp.edit().putLong(ALBUMINFO_UPDATE_TIME, System.currentTimeMillis()).commit();
		} else if(now-lastUpdateTime <= delay*1000){
			isExpired = false;
		}
		
		return isExpired;
	}

	/**
	 * Same rules and arithmetic as isUserInfoExpired, applied to the second profile's timestamp.
	 */
	public static boolean isWbUserInfoExpired(Context context, long delay) {
		boolean isExpired = true;
		
		SharedPreferences sp = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		long lastUpdateTime = sp.getLong(WB_USERINFO_UPDATE_TIME, 0);
		long now = System.currentTimeMillis();
		
		if(now-lastUpdateTime < 0){
			sp.edit().putLong(WB_USERINFO_UPDATE_TIME, System.currentTimeMillis()).commit();
		} else if(now-lastUpdateTime <= delay*1000){
			isExpired = false;
		}
		
		return isExpired;
	}

	/**
	 * 返回""，调用者要判断下
	 */
	public static String getAccessToken(Context context){
		SharedPreferences pref = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		// The log masks the token as "***" or empty; the value is then read again for the return.
		SNSLog.debug("readToken: pref:"+ (TextUtils.isEmpty(pref.getString(TOKEN, EMPTY_STRING)) ? EMPTY_STRING : "***"));
		return pref.getString(TOKEN, EMPTY_STRING);
	}
	
	public static String getOpenId(Context context){
		SharedPreferences pref = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		return pref.getString(OPENID, EMPTY_STRING);
	}
	
	/**
	 * The expiry is returned as a decimal string, "0" when absent, because restoreSession hands it
	 * to setAccessToken in string form.
	 */
	public static String getExpiresTime(Context context){
		SharedPreferences pref = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND);
		return pref.getLong(EXPIRESTIME, 0) + "";
	}
	
	/**
	 * Stored under "userName"; the commit result is discarded, so the caller gets no success flag.
	 */
	public static void saveUserName(Context activity, String strUserName){
    	Editor editor = EncryptedPreferences.create(activity, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
    	editor.putString("userName", strUserName);
    	editor.commit();
    }
	
	/**
	 * Removes every key in the file: token, openId, expiry, VIP flags, cached JSON and timestamps.
	 */
	public static void clearSession(Context context) {
		Editor editor = EncryptedPreferences.create(context, "com_tencent_sdk_android", Context.MODE_APPEND).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 将本地保存的 token, openId, expiresTime 信息放入SDK中，使SDK处于已登录状态
	 */
	public static boolean restoreSession(Context context, Tencent mTencent){
		// When the SDK already reports a valid session, stored values are not read and true is
		// returned; otherwise the stored token, expiry and openId are applied and the SDK's own
		// validity check decides the result.
		if(!mTencent.isSessionValid()){
			mTencent.setAccessToken(getAccessToken(context), getExpiresTime(context));
			mTencent.setOpenId(getOpenId(context));
			SNSLog.info("tencent.isSessionValid():" + mTencent.isSessionValid());
		} else return true;
		
		return mTencent.isSessionValid();
	}
	
	/**
	 * Any missing or mistyped field in any album element makes the whole result null. Each Album's
	 * rawJson holds the full input string, not just its own element.
	 */
	public static List<Album> parseAlbums(String strJson){
		if(TextUtils.isEmpty(strJson)) return null;
		
		try {
			List<Album> albumList = new ArrayList<Album>();
			// The string is parsed twice, once for the count and once for the array; a count of 0
			// skips the array entirely.
			if(new JSONObject(strJson).optInt("albumnum") > 0){
				JSONArray array = new JSONObject(strJson).getJSONArray("album");
				for(int i=0; i<array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Album album = new Album();
					album.albumId = object.getString("albumid");
					album.classId = object.getInt("classid");
					album.coverUrl = object.getString("coverurl");
					album.createTime = object.getString("createtime");
					album.desc = object.getString("desc");
					album.name = object.getString("name");
					album.picNum = object.getInt("picnum");
					album.priv = object.getInt("priv");
					album.rawJson = strJson;
					albumList.add(album);
				}
			}
			return albumList;
		} catch (Exception e) {
			SNSLog.error(e.toString());
			return null;
		}
	}
	
	/**
	 * All listed fields are required. The VIP flags map the int 1 to true and any other int to
	 * false, so is_yellow_vip 2 gives false.
	 */
	public static QQUserInfo parseUserInfo(String strJson) {
		if(TextUtils.isEmpty(strJson)) return null;
		
		QQUserInfo userInfo = new QQUserInfo();
		try {
			JSONObject jb = new JSONObject(strJson);
			userInfo.nickname = jb.getString("nickname");
			userInfo.gender = jb.getString("gender");
			userInfo.figureUrl = jb.getString("figureurl");
			userInfo.figureUrl1 = jb.getString("figureurl_1");
			userInfo.figureUrl2 = jb.getString("figureurl_2");
			userInfo.figureUrlQq1 = jb.getString("figureurl_qq_1");
			userInfo.figureUrlQq2 = jb.getString("figureurl_qq_2");
			
			userInfo.isYellowVip = jb.getInt("is_yellow_vip") == 1 ? true : false;
			userInfo.yellowVipLevel = jb.getInt("yellow_vip_level");
			userInfo.isYellowYearVip = jb.getInt("is_yellow_year_vip") == 1 ? true : false;

			userInfo.rawJson = strJson;
		} catch (Exception e) {
			SNSLog.error(e.toString());
			return null;
		}
		
		return userInfo;
	}

	/**
	 * Fields are read from the nested "data" object, while rawJson keeps the full outer string;
	 * any missing field gives null.
	 */
	public static UserProfile parseProfile(String strJson) {
		if(TextUtils.isEmpty(strJson)) return null;
		
		UserProfile userProfile = new UserProfile();
		try {
			JSONObject jb = new JSONObject(strJson);
			jb = jb.getJSONObject("data");
			userProfile.birthDay = jb.getInt("birth_day");;
			userProfile.birthMonth = jb.getInt("birth_month");;
			userProfile.birthYear = jb.getInt("birth_year");
			userProfile.head = jb.getString("head");
			userProfile.introduction = jb.getString("introduction");;
			userProfile.isVip = jb.getInt("isvip");
			userProfile.location = jb.getString("location");;
			userProfile.name = jb.getString("name");;
			userProfile.nick = jb.getString("nick");;
			userProfile.sex = jb.getInt("sex");;
			userProfile.rawJson = strJson;
		} catch (Exception e) {
			SNSLog.error(e.toString());
			return null;
		}
		
		return userProfile;
	}

}
