/*
 * Starts the HTTP-DNS client through MemberCallback.init against one LocalServer that serves the
 * strategy, the host whitelist and DNSPod-style lookups. start points DnsStrategyManager.testApi
 * at the server root and overwrites DnsPodService's static apiUrl by reflection. It then waits for
 * the Fastdns handed to the callback. Request order shows strategy, then list, then lookups only
 * on demand. stop destroys the singleton after each test so the next start builds a fresh one.
 */
package com.renvozo.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsSingleton;
import com.renvozo.fastdns.service.dnspod.DnsPodService;
import com.renvozo.http.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** HTTP-DNS start: strategy and host lists from a local strategy server, addresses from a local DNSPod. */
@RunWith(RobolectricTestRunner.class)
public class MemberCallbackTest {

    private LocalServer server;

    @After
    public void stop() {
        FastdnsSingleton.destroy();
        server.close();
    }

    private Fastdns start() throws Exception {
        server = new LocalServer()
                .on("/httpdns/strategy", LocalServer.text(200, "{\"Data\":{\"Ab\":1,\"Strategies\":\"dnspod,\"}}"))
                .on("/httpdns/parselist", LocalServer.text(200, "{\"Data\":{\"Whitelist\":[\"api.example.test\"]}}"))
                .on("/d", LocalServer.text(200, "192.0.2.10;192.0.2.11,60"));
        DnsStrategyManager.testApi = server.url("");
        Field apiUrl = DnsPodService.class.getDeclaredField("apiUrl");
        apiUrl.setAccessible(true);
        // apiUrl is static, so it is set with a null target. It is replaced before init so every
        // lookup goes to /d.
        apiUrl.set(null, server.url("/d"));
        BlockingQueue<Fastdns> ready = new ArrayBlockingQueue<>(1);
        // The callback puts the Fastdns into a one-slot queue. poll returns null after 10 seconds,
        // which assertNotNull in the first test would catch.
        MemberCallback.init(RuntimeEnvironment.getApplication(), "mtxx", true, ready::add, 0);
        return ready.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void resolvesWhiteListedHostsThroughDnsPodThenCache() throws Exception {
        Fastdns fastdns = start();
        assertNotNull(fastdns);
        assertTrue(server.requests.get(0).startsWith("GET /httpdns/strategy?"));
        assertTrue(server.requests.get(1).startsWith("GET /httpdns/parselist?app=mtxx"));

        // The first lookup of a whitelisted host becomes the third request, goes to /d with dn set
        // to the host, and reports DNSPodService with both addresses in served order.
        Fastdns.Answer answer = fastdns.getAnswerByHost("api.example.test");
        assertEquals("DNSPodService", answer.closedService);
        assertEquals("192.0.2.10", answer.addresses[0].ip);
        assertEquals("192.0.2.11", answer.addresses[1].ip);
        assertTrue(server.requests.get(2).startsWith("GET /d?"));
        assertTrue(server.requests.get(2).contains("dn=api.example.test"));

        // A repeat lookup is answered by cacheService, and the cached answer keeps the second
        // address.
        assertEquals("cacheService", fastdns.getAnswerByHost("api.example.test").closedService);
        assertEquals("192.0.2.11", fastdns.getCachedAnswerByHost("api.example.test").addresses[1].ip);
    }

    @Test
    public void hostsOutsideTheWhiteListAreNotLookedUp() throws Exception {
        Fastdns fastdns = start();
        Fastdns.Answer answer = fastdns.getAnswerByHost("other.example.test");
        // A host outside the whitelist gets an empty address array from HostnameFilterService.
        assertEquals(0, answer.addresses.length);
        assertEquals("HostnameFilterService", answer.closedService);
        // Only the two start-up requests reached the server, so no lookup was sent for it.
        assertEquals(2, server.requests.size());
    }
}
