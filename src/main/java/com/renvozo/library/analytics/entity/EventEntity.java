/*
 * Mutable record of one tracked event in a session, with its timing and name/value params.
 * toString leaves out id, eventType and params.
 */
package com.renvozo.library.analytics.entity;

import java.util.ArrayList;
import java.util.List;

public class EventEntity {

	public long id;

	public String sessionId;

	public String eventId;
	public String eventType;

	public long startTime;
	public long endTime;
	public double duration;

	public List<Param> params = new ArrayList<Param>();

	@Override
	public String toString() {
		return "{" + "session_id='" + sessionId + '\'' + ", event_id='" + eventId + '\'' + ", start_time=" + startTime + ", end_time=" + endTime + ", duration=" + duration + '}';
	}
}
