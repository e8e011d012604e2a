/*
 * Declares the fastdns contract with its value types: a DnsService turns a host name into an
 * Answer of Address entries. Callers either ask for addresses directly or let startWork take over
 * lookups, which it reports as a Status. FastdnsImpl implements it, and FastdnsSingleton hands out
 * the single instance.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.service.DnsProfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * HTTP-DNS: resolves host names through a chain of DNS services (cache, HTTP-DNS, local DNS) and
 * can take over the app's own name lookups.
 */
public interface Fastdns {

    /**
     * A source of addresses for a host name.
     */
    interface DnsService {
        Answer lookup(String hostname);
    }

    /**
     * One address a service gave for a host name; ttl in seconds.
     */
    class Address {
        public String ip;
        public String source;
        public int ttl;
        public String hostname;
        public String cname;

        public Address(String ip, String source, int ttl, String hostname, String cname) {
            this.ip = ip;
            this.source = source;
            this.ttl = ttl;
            this.hostname = hostname;
            this.cname = cname;
        }

        @Override
        public String toString() {
            return "Address{ip='" + ip + "', source='" + source + "', ttl=" + ttl + ", hostname='" + hostname
                    + "', cname='" + cname + "'}";
        }
    }

    /**
     * Result of a lookup: the addresses (empty on failure, with error saying why), the service that
     * answered and the time it took.
     */
    class Answer {
        /**
         * Every field starts empty rather than null, so an Answer made with the no-argument
         * constructor has no addresses and empty strings.
         */
        public Address[] addresses = new Address[0];
        public String error = "";
        /**
         * Both factories store their service argument here, e.g. "cacheService" for a cache hit in
         * FastdnsImpl.
         */
        public String closedService = "";
        public String dnsServers = "";
        public long consumeTimeMillis;
        /**
         * The constructor sets both this and consumeTimeMillis to the same value; no constructor
         * sets totalConsumeTimeMillis, so it stays 0 until assigned.
         */
        public long originConsumeTimeMillis;
        public long totalConsumeTimeMillis;

        public Answer() {
        }

        public Answer(String error, String closedService, long consumeTimeMillis, Address[] addresses) {
            this.error = error;
            this.closedService = closedService;
            this.consumeTimeMillis = consumeTimeMillis;
            this.originConsumeTimeMillis = consumeTimeMillis;
            this.addresses = addresses;
        }

        /**
         * Error answer: no addresses, zero time, the reason in error.
         */
        public static Answer ofError(String error, String service) {
            return new Answer(error, service, 0L, new Address[0]);
        }

        /**
         * Successful answer: error stays "" and the time fills both consume fields.
         */
        public static Answer ofService(String service, long consumeTimeMillis, Address[] addresses) {
            return new Answer("", service, consumeTimeMillis, addresses);
        }

        @Override
        public String toString() {
            return "Answer{addresses=" + Arrays.toString(addresses) + ", error='" + error + "', closedService='"
                    + closedService + "', dnsServers='" + dnsServers + "', consume=" + consumeTimeMillis
                    + ", total=" + totalConsumeTimeMillis + "}";
        }
    }

    /**
     * Which lookups fastdns has taken over.
     */
    class Status {
        public boolean javaDnsEnabled;
        public boolean webViewDnsEnabled;
        /**
         * Starts as an empty set, never null.
         */
        public Set<String> enabledLibraries = new HashSet<>();

        @Override
        public String toString() {
            return "Status{java=" + javaDnsEnabled + ", webview=" + webViewDnsEnabled + ", libraries=" + enabledLibraries + "}";
        }
    }

    void destroy();

    /**
     * Reports that an address given for hostname did not work.
     */
    void fbBadInetAddress(String hostname);

    /**
     * In FastdnsImpl these are the ip strings of getAllByHost, in the same order, and the array is
     * empty rather than null when nothing resolves.
     */
    String[] getAddressByHost(String hostname);

    Address[] getAllByHost(String hostname);

    Answer getAnswerByHost(String hostname);

    /**
     * The profile limits which services may answer; the one-argument form takes it from
     * ProfileProvider in FastdnsImpl.
     */
    Answer getAnswerByHost(String hostname, DnsProfile dnsProfile);

    /**
     * The cached answer, or null when nothing is cached for hostname.
     */
    Answer getCachedAnswerByHost(String hostname);

    Status getCurrentStatus();

    boolean injectLibrary(String libraryName);

    boolean isFastdnsWorking();

    boolean onWebViewLoaded();

    void preInitHosts(String[] hostnames);

    void setOnlyLocalDns(boolean onlyLocalDns);

    /**
     * In FastdnsImpl isFastdnsWorking turns true once this returns and false again after stopWork.
     */
    Status startWork();

    void stopWork();
}
