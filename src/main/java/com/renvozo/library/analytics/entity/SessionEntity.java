/*
 * Mutable record of a session's times, app version, network and abCodes, plus an int state that
 * starts at 0. toString prints every field.
 */
package com.renvozo.library.analytics.entity;

public class SessionEntity {

	public String sessionId;
	public long startTime;
	public long endTime;
	public String appVersion;
	public String network;
	public String abCodes;

	public int state = 0;

	public SessionEntity() {
	}

	@Override
	public String toString() {
		return "SessionEntity{" +
				"session_id='" + sessionId + '\'' +
				", start_time=" + startTime +
				", end_time=" + endTime +
				", state=" + state +
				", app_version='" + appVersion + '\'' +
				", network='" + network + '\'' +
				", ab_codes='" + abCodes +'\'' +
				'}';
	}
}
