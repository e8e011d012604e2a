package com.renvozo.business.ads.meitu.ui.fragment;

import static org.junit.Assert.assertEquals;

import com.renvozo.http.LocalServer;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /** With no app post listener, a page's synchronous POST goes out with its form and headers, and its body comes back. */
    @Test
    public void syncPostSendsFormAndHeadersAndReturnsTheBody() throws Exception {
        final String[] header = new String[1];
        try (LocalServer server = new LocalServer().on("/post", exchange -> {
            header[0] = exchange.getRequestHeaders().getFirst("X-Page");
            LocalServer.reply(exchange, 200, "done".getBytes("UTF-8"));
        })) {
            HashMap<String, String> form = new HashMap<>();
            form.put("name", "value");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Page", "landing");
            NetworkConfig config = new NetworkConfig();
            config.timeout = 5000;

            MTCommandScriptListener page = new WebViewFragment();
            String body = page.onDoHttpPostSyncRequest(RuntimeEnvironment.getApplication(), server.url("/post"), form, headers, config);

            assertEquals("done", body);
            assertEquals("POST /post name=value", server.requests.get(0));
            assertEquals("landing", header[0]);
        }
    }
}
