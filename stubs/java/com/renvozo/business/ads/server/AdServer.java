// Stand-in for the ad server, which is not part of this app: a small local HTTP server for the
// test environment (ServerEnvironment's "test" entry, http://localhost:18090). It answers the
// setting request with default settings and every load request with "no ad" (sale type 0),
// unless a test has handed it a creative for that ad position. Other paths serve the material
// files a test put in. Every request is recorded with its form parameters.
package com.renvozo.business.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /** Port of the test environment's ad server URL. */
    public static final int PORT = 18090;

    private final HttpServer server;
    private final Map<String, String> creatives = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> params = new ArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The load answer (a JSON object) for requests of this ad position. */
    public synchronized void putCreative(int position, String loadJson) {
        creatives.put(String.valueOf(position), loadJson);
    }

    /** A file served at this path, e.g. a material picture. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Parameters of the requests received at this path, in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                found.add(params.get(i));
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8) : (query == null ? "" : query);
        Map<String, String> form2 = parse(form);
        paths.add(path);
        params.add(form2);
        byte[] out;
        String type = "application/json";
        if (path.endsWith("/getsetting.json")) {
            out = ("{\"ad_join_id\":\"" + form2.get("ad_join_id") + "\",\"hot_frequency\":3,\"dfp_splash_duration\":3,"
                    + "\"hot_splash_interval\":1800,\"preload_wifi\":true,\"preload_4g\":true}").getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/getload.json")) {
            String creative = creatives.get(form2.get("position"));
            out = (creative != null ? creative
                    : "{\"ad_join_id\":\"" + form2.get("ad_join_id") + "\",\"ad_sale_type\":0}").getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            out = files.get(path);
            type = "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }
}
