/*
 * Mutable record of an app launch: its session, start and end times, duration and source, all of
 * which toString prints.
 */
package com.renvozo.library.analytics.entity;

public class LaunchEntity2 {
	public long startTime;
	public long endTime;
	public String sessionId;
	public double duration;

	public String source;

	@Override
	public String toString() {
		return "LaunchEntity{" +
				"start_time=" + startTime +
				", end_time=" + endTime +
				", session_id='" + sessionId + '\'' +
				", duration=" + duration +
				", source='" + source + '\'' +
				'}';
	}
}
