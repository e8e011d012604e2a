/*
 * Mutable record of one page view in a session, bounded by start and end time. toString omits id.
 */
package com.renvozo.library.analytics.entity;

public class PageEntity {

	public long id;

	public String sessionId;

	public String pageId;

	public long startTime;
	public long endTime;

	@Override
	public String toString() {
		return "{" +
				"session_id='" + sessionId + '\'' +
				", page_id='" + pageId + '\'' +
				", start_time=" + startTime +
				", end_time=" + endTime +
				"}";
	}
}
