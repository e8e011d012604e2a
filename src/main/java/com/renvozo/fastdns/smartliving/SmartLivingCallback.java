/*
 * Keep-alive controls implemented by SmartLivingManager: start and stop, per-host profile
 * adjustment, and bad-address reports.
 */
package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.service.DnsProfile;

public interface SmartLivingCallback {
	DnsProfile adjustDnsProfile(String hostname, DnsProfile profile);

	void fbBadInetAddress(String hostname);

	void startSmartLiving();

	void stopSmartLiving();
}
