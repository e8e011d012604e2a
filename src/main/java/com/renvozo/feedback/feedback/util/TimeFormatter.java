/*
 * Parses times in the "yyyy-MM-dd HH:mm:ss" form and reformats them for display, returning an
 * empty string when parsing fails. The today and this-year checks compare formatted strings of the
 * parsed date and of the current date. It also holds the feedback-entry check, which needs the
 * feedback switch to equal 1, a connected push channel and a non-test environment.
 */
package com.renvozo.feedback.feedback.util;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.helper.PushHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化的帮助类
 */
public class TimeFormatter {

	private static final String TAG = TimeFormatter.class.getName();

	/**
	 * 将时间格式化为HH:mm的格式，解析失败时返回空字符串
	 */
	public static String formatTime(String time) {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe; an
		// input whose time part is 14:07:09 yields "14:07".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date date = parseDateTime(time);
		if (date == null)
			return "";
		return formatter.format(date);
	}

	/**
	 * 格式化日期为yyyy-MM-dd
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static boolean canShowFeedbackEntry() {
		return AppSettings.getInstance().getFeedbackSwitch(BaseApplication.getApplication(), true) == 1
				&& PushHelper.isConnected() && !AppSettings.isTestEnvironment();
	}

	public static String formatMonthDayTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date date = parseDateTime(time);
		if (date == null)
			return "";
		return formatter.format(date);
	}

	public static String formatYear(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(date);
	}

	public static String formatDateTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = parseDateTime(time);
		if (date == null)
			return "";
		return formatter.format(date);
	}

	/**
	 * Any parse failure, including null input, is logged and returns null, which the format
	 * methods turn into an empty string; the parser is lenient by default, so out-of-range fields
	 * roll over instead of failing.
	 */
	public static Date parseDateTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd "
				+ "HH:mm:ss");
		try {
			return formatter.parse(time);
		} catch (Exception e) {
			Debug.printException(e);
			return null;
		}
	}

	/**
	 * 判断该时间是否是今天的
	 */
	public static boolean isToday(String time) {
		try {
			Date date = parseDateTime(time);
			if (date != null) {
				// Days are compared as yyyy-MM-dd strings in the default time zone, so any time on
				// the same calendar day matches.
				String dateFormat = formatDate(date);
				if (dateFormat.equals(formatDate(new Date()))) {
					Debug.trace(TAG, ">>>time=" + time + "  isToday");
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			Debug.printException(e);
		}
		// Reached when parsing gave null or a formatting step threw.
		return false;
	}

	/**
	 * 判断该时间是否今年
	 */
	public static boolean isThisYear(String time) {
		try {
			Date date = parseDateTime(time);
			if (date != null) {
				// Only the four-digit year is compared.
				String dateFormat = formatYear(date);
				if (dateFormat.equals(formatYear(new Date()))) {
					Debug.trace(TAG, ">>>time=" + time + "  is this year");
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			Debug.printException(e);
		}
		return false;
	}
}
