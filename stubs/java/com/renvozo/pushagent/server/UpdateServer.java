// Stand-in for the app's update service, which is not part of this app: a small local HTTP server
// for the test environment (AppSettings' test API host). It answers common/update.json?version=N
// with the update a test offered ({"update_data": ...}) when that update's version is above N,
// and with {} otherwise.
package com.renvozo.pushagent.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private final HttpServer server;
    private String update;
    private int version;

    /** Starts serving on 127.0.0.1:port. */
    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The update offered from now on: a JSON object with at least a numeric "version". */
    public synchronized void offer(String updateJson) {
        Matcher m = Pattern.compile("\"version\"\\s*:\\s*\"?(\\d+)").matcher(updateJson);
        if (!m.find()) {
            throw new IllegalArgumentException("no version in " + updateJson);
        }
        version = Integer.parseInt(m.group(1));
        update = updateJson;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (!path.endsWith("/common/update.json")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Matcher asked = Pattern.compile("(?:^|&)version=(\\d+)").matcher(query == null ? "" : query);
        boolean newer = update != null && (!asked.find() || version > Integer.parseInt(asked.group(1)));
        byte[] body = (newer ? "{\"update_data\":" + update + "}" : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
