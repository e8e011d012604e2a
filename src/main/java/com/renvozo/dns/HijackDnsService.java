/*
 * Answers every lookup, for any host, with one fixed address tied to the requested host name, and
 * makes no network query.
 */
package com.renvozo.dns;

import com.renvozo.fastdns.Fastdns;

public class HijackDnsService implements Fastdns.DnsService {

    @Override
    public Fastdns.Answer lookup(String hij) {
        return Fastdns.Answer.ofService("MTHijackService", 0L,
                new Fastdns.Address[] { new Fastdns.Address("1.1.1.1", "MTHijackService", 60, hij, "") });
    }
}
