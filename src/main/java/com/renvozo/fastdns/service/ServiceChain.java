/*
 * Holds the ordered service list and sends a lookup to the first usable service at or after a
 * given index. It does not loop through answers itself: the chosen service either answers or calls
 * lookup again with the index after it, so fall-through recurses through the services.
 * initServices runs once, from the constructor.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns.Address;
import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.ArrayUtils;
import com.renvozo.fastdns.util.StopWatch;

import java.util.LinkedList;
import java.util.List;

public class ServiceChain {

    private final boolean enableMetrics;
    private List<BaseService> services;

    public ServiceChain(List<BaseService> services, FastdnsConfig config) {
        // Metrics are always off here, because the field is final and set to false, so the timing
        // branch below never runs.
        enableMetrics = false;
        if (services == null) {
            services = new LinkedList<>();
        }
        this.services = services;
        initServices(config);
    }

    private Answer errorResult(String msg) {
        return new Answer(msg, "serviceChain", 0, new Address[0]);
    }

    private void initServices(FastdnsConfig config) {
        for (BaseService service : services) {
            service.initService(config);
        }
    }

    /**
     * True when nextIdx is at or past the last entry; with 4 services, nextIdx of 3 or more
     * returns true.
     */
    public boolean isLastedService(int nextIdx) {
        return nextIdx >= ArrayUtils.size(services) - 1;
    }

    public Answer lookup(String hostname, int netId, int idx, DnsProfile dnsProfile) {
        BaseService last = null;
        while (last == null && idx < services.size()) {
            // idx is incremented before the call, so the chosen service receives the index of its
            // successor.
            BaseService service = services.get(idx++);
            if (service == null) {
                continue;
            }
            // Entries are matched against the fully qualified class name, so names in skipServices
            // must use that form.
            if (!ArrayUtils.isEmpty(dnsProfile.skipServices)) {
                String name = service.getClass().getName();
                if (dnsProfile.skipServices.contains(name)) {
                    last = null;
                    continue;
                }
            }
            StopWatch stopWatch = null;
            if (enableMetrics) {
                stopWatch = StopWatch.start();
            }
            Answer answer = service.lookup(hostname, netId, idx, this, dnsProfile);
            if (stopWatch != null) {
                stopWatch.stop();
                Logger2.debug("service name: {0} , time cost: {1}, hostname: {2}", service.serviceName(),
                        stopWatch.getElapsed(), hostname);
            }
            // Returns right after the first service that is neither null nor skipped, whatever
            // that service answered.
            return answer;
        }
        // Reached when idx runs past the end, for example when every remaining entry was null or
        // skipped; the result has an empty address array.
        return errorResult("Couldn't find valid ip source.");
    }
}
