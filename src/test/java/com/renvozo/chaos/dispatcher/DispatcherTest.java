/*
 * Runs Dispatcher against a LocalServer whose /dispatch reply maps the video URL to two entries,
 * each with url, ttl and host. Every dispatch call gets a ConnectionFactory that resolves all
 * names to loopback. The steps are chained. The first dispatch fetches and picks entry one.
 * Repeated reportError calls move the choice to entry two. A second Dispatcher for the same source
 * is answered without a new request.
 */
package com.renvozo.chaos.dispatcher;

import static org.junit.Assert.assertEquals;

import com.renvozo.chaos.http.ConnectionFactory;
import com.renvozo.chaos.http.HttpConnection;
import com.renvozo.chaos.http.OkHttpConnection;
import com.renvozo.chaos.dispatcher.url.VideoParams;
import com.renvozo.http.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Collections;

/** Video URL dispatch: URLs from a local dispatch server, cached in SQLite, switched after errors. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /** Every host name resolves to 127.0.0.1, so nothing leaves the machine. */
    private final ConnectionFactory localOnly = new ConnectionFactory() {
        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public HttpConnection createConnection() {
            // The lambda is the resolver OkHttpConnection is built with. One fixed address sends
            // even the video host to 127.0.0.1.
            return new OkHttpConnection(host -> Collections.singletonList(InetAddress.getByName("127.0.0.1")));
        }
    };

    @Test
    public void picksServedUrlsCachesThemAndSwitchesAfterErrors() throws Exception {
        String video = "http://video.example.test/a.mp4";
        try (LocalServer server = new LocalServer()) {
            String cdn = server.url("/cdn");
            server.on("/dispatch", LocalServer.text(200, "{\"" + video + "\":{\"urls\":["
                    + "{\"url\":\"" + cdn + "1/a.mp4\",\"ttl\":600,\"host\":\"cdn1\"},"
                    + "{\"url\":\"" + cdn + "2/a.mp4\",\"ttl\":600,\"host\":\"cdn2\"}]}}"));
            String source = server.url("/dispatch?url=" + URLEncoder.encode(video, "UTF-8"));

            Dispatcher dispatcher = new Dispatcher(RuntimeEnvironment.getApplication(), source);
            DispatchResult result = dispatcher.dispatch(localOnly, null, new VideoParams());
            assertEquals(cdn + "1/a.mp4", result.getUrl());
            assertEquals("cdn1", result.getHost());
            // Requests are recorded as method and path followed by a space, and the path shows the
            // dispatcher adds video_coding=H264 to the source query.
            assertEquals("GET " + source.substring(source.indexOf("/dispatch")) + "&video_coding=H264 ", server.requests.get(0));

            // Three reports of error 1 on one result return 0, 0, then 1. Only after the third
            // does the next dispatch yield the second URL.
            assertEquals(0, dispatcher.reportError(result, 1));
            assertEquals(0, dispatcher.reportError(result, 1));
            assertEquals(1, dispatcher.reportError(result, 1));
            assertEquals(cdn + "2/a.mp4", dispatcher.dispatch(localOnly, null, new VideoParams()).getUrl());

            // A fresh instance for the same source gets entry one again while the server has still
            // seen one request. The list was read from storage kept across instances, and the
            // first instance's switch did not carry into it.
            DispatchResult cached = new Dispatcher(RuntimeEnvironment.getApplication(), source)
                    .dispatch(localOnly, null, new VideoParams());
            assertEquals(cdn + "1/a.mp4", cached.getUrl());
            assertEquals(1, server.requests.size());
        }
    }
}
