/*
 * Turns JSON text into nested LinkedHashMap and List values, and reports the outcome as one of the
 * status strings below rather than throwing. parseJsonObject and parseJsonArray call each other to
 * handle nesting. A top-level array of objects is merged into a single map, so a key seen later
 * overwrites an earlier one. Callers compare the returned string with these instance fields.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	final public String successMessage = "success";
	/**
	 * Loaded from application resources when the parser is built, so the application must be
	 * available by then. It is also the starting status of both parse methods.
	 */
	final public String parseErrorMessage = BaseApplication.getApplication().getString(R.string.data_parsing_errors);
	final public String errorMessage = "error";
	final public String invalidJsonMessage = "can not create a json with zhe string";

	String TAG = "json";

	/**
	 * JSON字符串转化成Map，为数组时逐个合并到同一个Map中
	 */
	@SuppressWarnings("unchecked")
	public String parseJsonObject(Map<String, Object> jsonObject, String jsonString) {
		String mParseJson = parseErrorMessage;

		try {
			if (isJsonObject(jsonString)) {
				JSONObject json = null;
				json = new JSONObject(jsonString);
				@SuppressWarnings("rawtypes")
				Iterator keys = json.keys();
				Object obj = null;
				String value = null;
				while (keys.hasNext()) {
					String key = (String) keys.next();
					obj = null;
					try {
						// If reading or printing the value throws, the key is still stored, with
						// null if get failed, and the loop goes on.
						obj = json.get(key);
						value = obj.toString();
					} catch (Exception e) {
						jsonObject.put(key, obj);
						continue;
					}

					// Each value is tested by parsing it again, so nested objects and arrays of
					// objects become LinkedHashMap and List, keeping key order; other arrays are
					// stored as parsed.
					if (isJsonObject(value)) {
						Map<String, Object> temp = new LinkedHashMap<String, Object>();
						parseJsonObject(temp, value);
						jsonObject.put(key, temp);

					} else if (isJsonArray(value)) {

						List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
						// A failed element conversion throws away the partly filled list. For
						// example, [{"a":1},2] fails on its second element, so the raw JSONArray
						// is stored under the key instead.
						if (successMessage.equals(parseJsonArray(temp, value))) {
							jsonObject.put(key, temp);
						} else {
							jsonObject.put(key, obj);
						}

					} else {
						// Scalars keep the types org.json gives them, such as Integer, String,
						// Boolean or JSONObject.NULL.
						jsonObject.put(key, obj);
					}
				}
				mParseJson = successMessage;
			} else {
				if (isJsonArray(jsonString)) {
					JSONArray array = null;
					array = new JSONArray(jsonString);
					for (int i = 0; i < array.length(); i++) {
						// An element that is not an object throws a JSONException, which gives the
						// parse-error status. Keys merged from earlier elements stay in the map.
						// For example, [{"a":1},{"a":2}] produces {a=2}.
						JSONObject obj = array.getJSONObject(i);
						Debug.log(TAG, "jsonarray[" + i + "]=" + obj);
						parseJsonObject(jsonObject, obj.toString());
					}
					mParseJson = successMessage;

				} else {
					// Text that is neither an object nor an array, or null, leaves the map
					// untouched.
					mParseJson = invalidJsonMessage;
				}

			}
		} catch (JSONException e) {
			Debug.printThrowable(e);
			mParseJson = parseErrorMessage;
		} catch (Exception e) {
			Debug.printThrowable(e);
			mParseJson = errorMessage;
		}

		return mParseJson;
	}

	/**
	 * 字符转化成List<Map<String, Object>> 有批量操作
	 * 
	 * @param jsonArray
	 *            输出值
	 * @param jsonString
	 *            输入值
	 * @return String 执行状态
	 */
	public String parseJsonArray(List<Map<String, Object>> jsonArray,
			String jsonString) {
		String mParseJson = parseErrorMessage;
		try {
			// The input is not checked first, so text that is not an array ends in a JSONException
			// and the parse-error status.
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Debug.log(TAG, "jsonarray[" + i + "]=" + obj);
				Map<String, Object> temp = new LinkedHashMap<String, Object>();
				// The status of the nested call is ignored, so an element that fails partway is
				// still added with whatever keys it got.
				parseJsonObject(temp, obj.toString());

				// Elements are added one at a time, so after a failure the list keeps those parsed
				// before it.
				jsonArray.add(temp);
			}
			mParseJson = successMessage;

		} catch (JSONException e) {
			Debug.printThrowable(e);
			mParseJson = parseErrorMessage;
		} catch (Exception e) {
			Debug.printThrowable(e);
			mParseJson = errorMessage;
		}
		return mParseJson;
	}

	/**
	 * Both checks parse the whole string just to test it. The string is parsed again when it is
	 * used.
	 */
	public static boolean isJsonObject(String value) {
		boolean isJson = false;
		if (value == null) {
			return false;
		}
		try {
			new JSONObject(value);
			isJson = true;
		} catch (JSONException ex) {
			isJson = false;
		}

		return isJson;
	}

	public boolean isJsonArray(String value) {
		boolean isJson = false;
		if (value == null) {
			return false;
		}
		try {
			new JSONArray(value);
			isJson = true;
		} catch (JSONException ex) {
			isJson = false;
		}

		return isJson;

	}
}
