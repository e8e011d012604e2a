/*
 * Mutable record of a Wi-Fi observation tied to a session, with name, time and address. toString
 * omits address.
 */
package com.renvozo.library.analytics.entity;

public class WifiEntity {
	public long id;

	public String sessionId;

	public String name;

	public long time;

	public String address;

	@Override
	public String toString() {
		return "WifiEntity{" +
				"_id=" + id +
				", sessionId='" + sessionId + '\'' +
				", name='" + name + '\'' +
				", time=" + time +
				'}';
	}
}
