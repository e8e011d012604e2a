// Stand-in for the account sign-in service and the member center's charge service, which are not
// part of this app: a small local HTTP server for the test environment (AppSettings' test API
// host). The sign-in form of the stand-in account page (api/oauth/access_token.json) signs any
// account with a password in under a new token and answers with the page command the account code
// handles (a redirect to mtcommand://accountLoginConnect with the login). charge/home lists the
// member packages of a file and, for a token it gave, the user's member state, which is never VIP:
// nothing is paid here.
package com.renvozo.account.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountServer implements AutoCloseable {
    /** "path form" of each request received, in order, with the Access-Token it carried. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File packages;
    /** The account each token was given to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> accounts = new ArrayList<>();

    /**
     * Starts serving on 127.0.0.1:port; charge/home lists the packages of the JSON file packages.
     */
    public AccountServer(int port, File packages) throws IOException {
        this.packages = packages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/oauth/access_token.json", this::signIn);
        server.createContext("/charge/home", this::chargeHome);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Reads the request's form and records the request. */
    private Map<String, String> form(HttpExchange exchange) throws IOException {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        String token = exchange.getRequestHeaders().getFirst("Access-Token");
        requests.add(exchange.getRequestURI().getPath() + " " + body + (token == null ? "" : " Access-Token=" + token));
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        return form;
    }

    private void chargeHome(HttpExchange exchange) throws IOException {
        form(exchange);
        String token = exchange.getRequestHeaders().getFirst("Access-Token");
        String user = token != null && tokens.containsKey(token) ? ",\"user\":{\"is_vip\":false,\"expiration_time\":0}" : "";
        String list = new String(Files.readAllBytes(packages.toPath()), StandardCharsets.UTF_8);
        byte[] out = ("{\"code\":0,\"msg\":\"\",\"data\":{\"products\":" + list + user + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String account = form.get("account");
        if (account == null || account.isEmpty() || form.get("password") == null || form.get("password").isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        int id;
        synchronized (accounts) {
            if (!accounts.contains(account)) {
                accounts.add(account);
            }
            id = 1000 + accounts.indexOf(account);
        }
        long now = System.currentTimeMillis() / 1000L;
        String login = "{\"access_token\":" + JSONObject.quote(token) + ",\"expires_at\":" + (now + 30 * 86400)
                + ",\"user\":{\"id\":\"" + id + "\",\"screen_name\":" + JSONObject.quote(account) + ",\"avatar\":\"\"}}";
        exchange.getResponseHeaders().add("Location",
                "mtcommand://accountLoginConnect?type=1&data=" + URLEncoder.encode(login, "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
