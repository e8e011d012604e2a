/*
 * Static logging facade. Every level method funnels into logThrowable, which drops messages below
 * the current threshold, prefixes the caller's class and method, formats the arguments and appends
 * any stack trace. The line then goes to the installed LogWriter, or to logcat under the tag
 * fastdns.
 */
package com.renvozo.fastdns.log;

import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;

public class Logger2 {
	/**
	 * Android priority threshold. With the default INFO (4), debug (3) calls are discarded, while
	 * warn (5) and error (6) pass.
	 */
	private static volatile int level = Log.INFO;
	private static LogWriter writer = null;

	public static void setLevel(int level) {
		Logger2.level = level;
	}

	public static void error(Object msg) {
		log(Log.ERROR, String.valueOf(msg), new Object[0]);
	}

	public static void error(String msg, Object... args) {
		log(Log.ERROR, msg, args);
	}

	public static void warn(Object msg) {
		log(Log.WARN, String.valueOf(msg), new Object[0]);
	}

	public static void warn(String msg, Object... args) {
		log(Log.WARN, msg, args);
	}

	public static void info(Object msg) {
		log(Log.INFO, String.valueOf(msg), new Object[0]);
	}

	public static void info(String msg, Object... args) {
		log(Log.INFO, msg, args);
	}

	public static void debug(Object msg) {
		log(Log.DEBUG, String.valueOf(msg), new Object[0]);
	}

	public static void debug(String msg, Object... args) {
		log(Log.DEBUG, msg, args);
	}

	public static void error(Throwable throwable, String msg, Object... args) {
		logThrowable(Log.ERROR, throwable, msg, args);
	}

	public static void log(int priority, String msg, Object... args) {
		logThrowable(priority, null, msg, args);
	}

	public static void logThrowable(int priority, Throwable throwable, String msg, Object... args) {
		if (priority < Logger2.level) {
			return;
		}
		final StringBuilder sb = new StringBuilder("[" + callerName(1) + "] ");
		if (args != null && args.length > 0) {
			// A % in the pattern selects printf-style formatting. Otherwise {0}-style placeholders
			// are expected; for example "host {0}" with "a.com" gives "host a.com".
			if (!TextUtils.isEmpty(msg) && msg.contains("%")) {
				sb.append(String.format(msg, args));
			} else {
				sb.append(MessageFormat.format(msg, args));
			}
		} else {
			sb.append(msg);
		}
		if (throwable != null) {
			sb.append("\n");
			sb.append(Log.getStackTraceString(throwable));
		}
		if (writer != null) {
			writer.print(priority, "fastdns", sb.toString());
		} else {
			Log.println(priority, "fastdns", sb.toString());
		}
	}

	private static String callerName(int skip) {
		// This is a fixed depth into the current stack, so the frame it names depends on how many
		// calls sit between the public entry point and this method. A stack that is too short
		// yields an empty prefix.
		int index = 5 + skip;
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements == null || elements.length <= index) {
			return "";
		}
		final StackTraceElement element = elements[index];
		return element.getClassName() + "#" + element.getMethodName();
	}

	public static void setWriter(LogWriter writer) {
		Logger2.writer = writer;
	}
}
