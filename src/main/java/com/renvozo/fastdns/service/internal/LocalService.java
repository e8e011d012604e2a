/*
 * Resolves hostnames through the device's own DNS servers: it sends a UDP query to each in turn,
 * falls back to the native lookup, and hands the request to later chain services when that gives
 * nothing. lookup either defers at once, runs the work on a shared thread pool bounded by
 * maxDnsTimeoutMillis, or runs it on the calling thread. The server list comes from DnsServerPool
 * and is reloaded whenever the network id differs from the last one seen; that id and the pool are
 * static and shared by all instances.
 */
package com.renvozo.fastdns.service.internal;

import android.content.Context;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.Fastdns.Address;
import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.service.dns.DnsServerPool;
import com.renvozo.fastdns.service.dns.UdpDnsResolver;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.util.ArrayUtils;
import com.renvozo.fastdns.util.DnsServers;
import com.renvozo.fastdns.util.StopWatch;
import com.renvozo.fastdns.util.ThrowableUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 主要负责解析本地dns，localService，走各个平台进行本地的dns解析
 */
public class LocalService extends BaseService {

    // the dns servers are reloaded whenever the net id changes
    private static int lastSourceId = 0;

    private final UdpDnsResolver resolver = new UdpDnsResolver();
    /**
     * Because the pool is static, a constructor given a size replaces it for every instance;
     * initService creates one only when none exists yet.
     */
    private static ThreadPoolExecutor threadPool;

    public LocalService() {
    }

    public LocalService(int threadPoolSize) {
        threadPool = TaskExecutor.newLookupPool(2, threadPoolSize);
    }

    @Override
    public void initService(FastdnsConfig config) {
        if (null == threadPool) {
            threadPool = TaskExecutor.newLookupPool(2, config.localDnsMaxThreadPoolSize);
        }
    }

    /**
     * native lookup hostname
     * @param hostname
     * @return
     */
    private Address[] lookupNative(String hostname) {
        // Native results become addresses with a fixed TTL, and empty strings are dropped. The
        // method never returns null, so a failed native lookup reads as an empty array.
        Address[] addresses = null;
        String[] answers = nativeLookupHostname(hostname);
        if (!ArrayUtils.isEmpty(answers)) {
            final LinkedList _addresses = new LinkedList();
            for (String answer : answers) {
                if (!TextUtils.isEmpty(answer)) {
                    _addresses.add(new Address(answer, getServiceName(), 30, hostname, "")); // ttl fake 30
                }
            }
            addresses = (Address[]) _addresses.toArray(new Address[_addresses.size()]);
        }
        Logger2.debug("Native query answer: %s, hostname:%s", Arrays.toString(addresses), hostname);
        return addresses != null ? addresses : new Address[0];
    }

    private DnsServerPool.DnsServer[] selectServers(int netId) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return new DnsServerPool.DnsServer[0];
        }
        // A changed net id forces a reload so the queries go to that network's servers; the same
        // id reuses the cached list, minus servers that are backing off. Since lastSourceId starts
        // at 0, the first lookup with any other id reloads.
        if (netId != lastSourceId) {
            lastSourceId = netId;
            return DnsServerPool.reloadServers(context);
        } else {
            return DnsServerPool.getServers(context);
        }
    }

    /**
     * Runs lookupLocal on the pool and then decides. No addresses with a later service allowed:
     * the chain continues. A full pool with no later service: the lookup is repeated on this
     * thread. Otherwise the answer, or an error, is returned. A timeout with no next service
     * therefore ends in an error, not a second attempt.
     */
    private Answer lookupWithTimeout(String hostname, int netId,int serviceIndex, ServiceChain chain, DnsProfile profile) {
        boolean reject =  false;
        Answer answer = null;
        try{
            answer = queryAsync(hostname, netId, profile);
        }catch (Throwable throwable){
            if (throwable instanceof RejectedExecutionException) {
                reject = true;
                Logger2.warn("There is no free space in threadPool for hosntame: %s", hostname);
            } else {
                Logger2.warn("We do local dns lookup failed! Maybe is timeout. hostname: %s, error: %s",
                        hostname, String.valueOf(ThrowableUtils.getRootCause(throwable)));
            }
        }
        if ((answer == null || ArrayUtils.isEmpty(answer.addresses)) && hasNextService(chain, serviceIndex, profile)) {
            Logger2.debug("Do local lookup with timeout failed!! We go next chain. hostname [%s]", hostname);
            return  fallbackToChain(hostname, netId, serviceIndex, chain, profile);
        } else if( reject){
            // 那么这个时候意味着只能去本地dns做解析了
            Logger2.debug("Do local lookup with timeout failed!! "
                    + "And there is no other service or onlyLocalService=true,we do localDns！");
            return lookupWithLocalDns(hostname, netId, serviceIndex, chain, profile);
        }
        return answer != null ? answer : Fastdns.Answer.ofError(
                "Do lookup local timeout failed, and maybe we have not other service to do.",
                getServiceName());
    }

    private boolean hasNextService(ServiceChain chain, int serviceIndex, DnsProfile profile) {
        // Uses the same serviceIndex - 1 test as lookup, so both agree on whether a later service
        // exists; onlyLocalService forbids leaving this service.
        return !chain.isLastedService(serviceIndex - 1) && !profile.onlyLocalService;
    }

    /**
     * Runs on the calling thread with no time limit; an empty result goes to fallbackToChain,
     * which honours onlyLocalService.
     */
    private Answer lookupWithLocalDns(String hostname, int netId, int serviceIndex, ServiceChain chain, DnsProfile profile) {
        Answer localAnswer = this.lookupLocal(hostname, netId, profile);
        if (ArrayUtils.isEmpty(localAnswer.addresses)) {  // if mark failed, we call fallback!
            localAnswer = fallbackToChain(hostname, netId, serviceIndex, chain, profile);
        }
        return localAnswer;
    }

    /**
     * Times the whole attempt: UDP queries to the selected servers come first, and the native
     * lookup runs only if they give nothing. Consume and origin times are equal because the answer
     * is fresh; withDnsServers attaches the current system server list, tagged local.
     */
    private Answer lookupLocal(String hostname, int netId, DnsProfile profile) {
        StopWatch watch = StopWatch.start();
        Address[] addresses = this.queryDnsServers(hostname, netId, profile);
        if (ArrayUtils.isEmpty(addresses)) { // no dns servers found or none answered, use the native lookup
            addresses = lookupNative(hostname);
        }
        if (!ArrayUtils.isEmpty(addresses)) {

            Answer answer = new Answer();
            answer.addresses = addresses;
            answer.closedService = getServiceName();
            answer.consumeTimeMillis = watch.stop();
            answer.originConsumeTimeMillis = answer.consumeTimeMillis;

            if (profile.withDnsServers) {
                // attach the dns servers that were used
                String[] dnsServers = DnsServers.getDnsServers2(AppContextHolder.getContext());
                if (dnsServers == null) {
                    dnsServers = new String[0];
                }
                answer.dnsServers = DnsServers.joinServers(dnsServers, "local");
            }
            return answer;
        } else {
            return Answer.ofError(
                    "We can not find hostname[%s] record by local dns !!!", hostname);
        }
    }

    private Fastdns.Answer fallbackToChain(String hostname, int netId, int serviceIndex, ServiceChain chain, DnsProfile profile) {
        if (!profile.onlyLocalService) {
            return chain.lookup(hostname, netId, serviceIndex, profile);
        } else {
            return Fastdns.Answer.ofError("Lookup by local dns failed and you set onlyLocalService!", getServiceName());
        }
    }

    /**
     * Tries the servers in list order and stops at the first that returns addresses. Only an
     * ErrnoException root cause puts a server into back-off; other errors and null results do not.
     * Returns null when there are no servers and an empty array when none answered; lookupLocal
     * treats both as empty.
     */
    private Address[] queryDnsServers(String hostname, int netId, DnsProfile profile) {
        Address[] addresses = null;
        DnsServerPool.DnsServer[] servers = selectServers(netId);
        if (ArrayUtils.isEmpty(servers)) {
            Logger2.debug("We can not find dns servers!!! hostname: %s", hostname);
            return null;
        }
        for (DnsServerPool.DnsServer server : servers) {
            if (server == null || TextUtils.isEmpty(server.address)) {
                continue;
            }
            try {
                Logger2.debug("Start try dns querying... hostname:%s, dns:%s", hostname, server);
                addresses = resolver.resolve(hostname, server.address, profile.localDnsQueryTimeoutMillis);
            } catch (Throwable e) {
                Throwable error = ThrowableUtils.getRootCause(e);
                Logger2.debug("Hostname: %s, Dns server query error! \n %s", hostname, String.valueOf(error));
                if (error instanceof ErrnoException) { // mark dns server failed
                    DnsServerPool.markServerFailed(server);
                }
            }
            if (!ArrayUtils.isEmpty(addresses)) { // success, break
                break;
            }
        }
        Logger2.debug("Dns query answers: %s, Hostname: %s", Arrays.toString(addresses), hostname);
        return addresses != null ? addresses : new Address[0];
    }

    public static String getServiceName() {
        return "localService";
    }

    /**
     * Implemented in native code; lookupNative treats a null or empty result as no addresses.
     */
    private native String[] nativeLookupHostname(String hostname);

    /**
     * Waits for the pooled lookupLocal for at most maxDnsTimeoutMillis. On timeout the task is
     * cancelled with interruption and the TimeoutException itself is thrown. A full pool makes
     * submit throw RejectedExecutionException before future is set; it is rethrown unchanged so
     * lookupWithTimeout can detect it.
     */
    protected Answer queryAsync(final String hostname, final int netId, final DnsProfile profile) throws Throwable {
        Future<Answer> future = null;
        try {
            future = threadPool.submit(new Callable<Answer>() {
                @Override
                public Answer call() throws Exception {
                    return lookupLocal(hostname, netId, profile);
                }
            });
            return future.get(profile.maxDnsTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            //  we should process the timeout ourself.
            Throwable error = ThrowableUtils.getRootCause(throwable);
            if (error instanceof TimeoutException) {
                // give up the slow lookup and let the caller fall back
                future.cancel(true);
                throw error;
            } else {
                throw throwable;
            }
        }
    }

    @Override
    public Answer lookup(String hostname, int netId, int serviceIndex, ServiceChain chain, DnsProfile profile) {
        // With skipLocalIfAllowed and a later service available, this service is passed over
        // entirely; otherwise localTimeoutEnable picks between the pooled, time-limited path and
        // the direct one.
        if (profile.skipLocalIfAllowed && !chain.isLastedService(serviceIndex - 1)) {
            return chain.lookup(hostname, netId, serviceIndex, profile);
        } else {
            if (profile.localTimeoutEnable) {
                return this.lookupWithTimeout(hostname, netId, serviceIndex, chain, profile);
            } else {
                return this.lookupWithLocalDns(hostname, netId,serviceIndex, chain, profile);
            }
        }
    }
}
