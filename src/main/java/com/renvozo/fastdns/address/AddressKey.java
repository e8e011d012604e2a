/*
 * Value key pairing a hostname with a network id, so one hostname resolved on different networks
 * gets separate cache entries. equals and hashCode use exactly these two fields.
 */
package com.renvozo.fastdns.address;

public class AddressKey {
	public String hostname = "";
	public int netId = 0;

	public AddressKey(String hostname, int netId) {
		this.hostname = hostname;
		this.netId = netId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AddressKey that = (AddressKey) o;
		if (netId != that.netId) return false;
		// Null-safe: two keys with null hostnames and equal netIds are equal.
		return hostname != null ? hostname.equals(that.hostname) : that.hostname == null;
	}

	@Override
	public int hashCode() {
		int result = hostname != null ? hostname.hashCode() : 0;
		result = 31 * result + netId;
		return result;
	}

	@Override
	public String toString() {
		return "AddressKey{" +
				"hostname='" + hostname + '\'' +
				", netId=" + netId +
				'}';
	}
}
