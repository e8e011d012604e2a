/*
 * Defines the base type for every resolver in the lookup chain. Each service receives the
 * hostname, the current network id, the index of the service after it and the chain itself. It
 * either answers directly or hands off by calling serviceChain.lookup with that index.
 * DnsServiceAdapter wraps a plain DnsService that only offers lookup(hostname) so it fits the same
 * chain, and falls through to later services when the wrapped one returns nothing.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.Fastdns.DnsService;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.util.ArrayUtils;
import com.renvozo.fastdns.util.StopWatch;

public abstract class BaseService implements DnsService {

    /**
     * idx already points past this service, so passing it unchanged to serviceChain.lookup
     * continues with the next service in order.
     */
    public abstract Answer lookup(String hostname, int netId, int idx, ServiceChain serviceChain,
                                  DnsProfile dnsProfile);

    /**
     * Called once per service from the ServiceChain constructor; the default does nothing, so
     * subclasses override it only when they need config.
     */
    public void initService(FastdnsConfig config) {
    }

    @Override
    public Answer lookup(String hostname) {
        // The chain never uses the single-argument form; here it returns an error answer instead
        // of resolving anything.
        return Answer.ofError("Called empty lookup!!!", "null");
    }

    public String serviceName() {
        return getClass().getSimpleName();
    }

    public static class DnsServiceAdapter extends BaseService {

        private DnsService service;

        public DnsServiceAdapter(DnsService service) {
            this.service = service;
        }

        @Override
        public Answer lookup(String hostname, int netId, int idx, ServiceChain serviceChain,
                             DnsProfile dnsProfile) {
            StopWatch stopWatch = StopWatch.start();
            Answer answer = null;
            if (service != null) {
                answer = service.lookup(hostname);
            }
            // A null answer or one with no addresses counts as a miss, so the request falls
            // through to the rest of the chain and the stopwatch is dropped.
            if (answer == null || ArrayUtils.isEmpty(answer.addresses)) {
                return serviceChain.lookup(hostname, netId, idx, dnsProfile);
            }
            // Only a hit is timed, and both time fields get the same value; a wrapped call taking
            // 40 ms sets both to 40.
            long cost = stopWatch.stop();
            answer.consumeTimeMillis = cost;
            answer.originConsumeTimeMillis = cost;
            return answer;
        }

        @Override
        public String serviceName() {
            return service.getClass().getSimpleName();
        }

    }

}
