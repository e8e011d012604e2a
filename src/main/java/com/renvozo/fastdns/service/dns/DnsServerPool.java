/*
 * Keeps one process-wide list of DNS server addresses and hands out the servers that are not
 * backing off after a failure. getServers loads the list once under a lock, and reloadServers
 * replaces it. markServerFailed pushes one server's next usable time 3 s ahead, so getServers
 * leaves it out until then.
 */
package com.renvozo.fastdns.service.dns;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.ArrayUtils;
import com.renvozo.fastdns.util.DnsServers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DNS Server Pool，寻找本地dns服务器
 */
public class DnsServerPool {

    private static DnsServer[] servers = null;

    /**
     * 当某一个dns出现异常后，将遍历servers 一次+3s的延时
     *
     * @param dnsServer
     */
    public static void markServerFailed(DnsServer dnsServer) {
        // Example: a failure at time t raises errorNumber and keeps the server out of getServers
        // until t + 3000 ms; a repeat failure restarts that window.
        if (dnsServer != null) {
            dnsServer.errorNumber.incrementAndGet();
            dnsServer.nextValidTimeMillis = System.currentTimeMillis() + 3000;
        }
    }

    public static boolean hasServers() {
        return !ArrayUtils.isEmpty(servers);
    }

    public static DnsServer[] getServers(Context context) {
        // The second null check inside the lock makes only the first of several racing callers
        // load the list.
        if (servers == null) {
            synchronized (DnsServerPool.class) {
                if (servers == null) {
                    reloadServers(context);
                }
            }
        }
        if (!ArrayUtils.isEmpty(servers)) {
            // 寻找有效地dns
            List dnsServers = new LinkedList<>();
            for (DnsServer server : servers) {
                // Servers with an empty address are dropped, as well as those still backing off,
                // so the result can be empty even when servers exist.
                if (!TextUtils.isEmpty(server.address) && server.nextValidTimeMillis <= System.currentTimeMillis()) {
                    dnsServers.add(server);
                } else {
                    Logger2.debug("Dns %s is invalid now!!!", server);
                }
            }
            return (DnsServer[]) dnsServers.toArray(new DnsServer[dnsServers.size()]);
        }
        return new DnsServer[0];
    }

    public static DnsServer[] reloadServers(Context context) {
        String[] entries = DnsServers.getDnsServers2(context);
        // With null entries the static list is left as it was; only this call sees an empty array.
        if (entries == null) {
            return new DnsServer[0];
        }
        DnsServer[] servers = new DnsServer[entries.length];
        for (int i = 0; i < entries.length; i++) {
            servers[i] = new DnsServer(entries[i]);
        }
        DnsServerPool.servers = servers;
        return servers;
    }

    public static class DnsServer {
        public String address = null;
        public AtomicInteger errorNumber = new AtomicInteger();
        public volatile long nextValidTimeMillis = 0L; // once there is error, we will update it

        public DnsServer(String addr) {
            address = addr;
        }

        @Override
        public String toString() {
            return "DnsServer{" +
                    "server='" + address + '\'' +
                    ", errorNumber=" + errorNumber +
                    ", nextValidTimeMillis=" + nextValidTimeMillis +
                    '}';
        }
    }

}
