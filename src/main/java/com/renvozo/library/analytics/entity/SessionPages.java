/*
 * Groups one session's PageEntity records under its id. toString nests each page's own toString.
 */
package com.renvozo.library.analytics.entity;

import java.util.ArrayList;
import java.util.List;

public class SessionPages {
	public String sessionId;
	public List<PageEntity> pages = new ArrayList<PageEntity>();

	@Override
	public String toString() {
		return "{" +
				"session_id='" + sessionId + '\'' +
				", pages=" + pages +
				'}';
	}
}
