/*
 * Formats counters and millisecond durations as zero-padded text, either as minutes and seconds or
 * as hours, minutes and seconds.
 */
package com.renvozo.library.uxkit.widget.date;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeFormatter {

	public static String joinWithSeparator(int time, int total, String separator){

		String currentPosition = "" + time;
		String totalTime = "" + total;

		// Values below 10 get one leading zero: (5, 12, ":") gives "05:12".
		if (time < 10) {
			currentPosition = "0" + time;
		}
		if (total < 10) {
			totalTime = "0" + total;
		}
		return currentPosition + separator + totalTime;
	}
	
	public static String formatTime(long time){
		return formatTimeWithHours(time, false);
	}
	
	public static String formatTimeWithHours(long time , boolean forceIncludeHours){
		// Hours are rounded, not truncated: 1,500,000 ms is 0.42 h and prints "25:00", while
		// 2,000,000 ms rounds to 1 and prints "00:33:20".
		int hours = Math.round(time / 1000f / 3600f);
		if(hours <= 0 && !forceIncludeHours){
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			// Formatting in GMT makes the millisecond value read as a duration from zero rather
			// than a local clock time.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			return formatter.format(time);		
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			return formatter.format(time);
		}
	}

}
