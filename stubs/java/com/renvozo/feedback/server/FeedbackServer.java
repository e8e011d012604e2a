// Stand-in for the feedback service and its picture upload and image hosts, which are not part of
// this app: a small local HTTP server for the test environment (AppSettings' test API host). It
// accepts the suggest/submit, suggest/data and suggest/gettoken requests and the picture upload
// ("/"), answers in the JSON the app reads, keeps what it received as files in its directory, and
// serves each uploaded picture at its own address (/<key>!X1), as the image host does.
package com.renvozo.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {
    private final HttpServer server;
    private final File dir;
    private final List<String> chats = new ArrayList<>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private int requests;
    /** This many of the next submits are kept but answered with a bare 502 (no body). */
    public volatile int failSubmits;

    /**
     * Starts serving on 127.0.0.1:port; received requests and pictures are written to dir.
     */
    public FeedbackServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        File record = new File(dir, (++requests) + "_" + ("/".equals(path) ? "upload" : path.substring(path.lastIndexOf('/') + 1)));
        String answer;
        if ("/".equals(path)) {
            try (FileOutputStream out = new FileOutputStream(record)) {
                out.write(body);
            }
            Map<String, String> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            pictures.put(parts.get("key"), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            answer = "{\"key\":" + quote(parts.get("key")) + "}";
        } else if (pictures.containsKey(path.substring(1).replace("!X1", ""))) {
            byte[] picture = pictures.get(path.substring(1).replace("!X1", ""));
            exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(picture);
            }
            return;
        } else {
            String form = "GET".equals(exchange.getRequestMethod()) ? (query == null ? "" : query)
                    : new String(body, StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(record)) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            Map<String, String> params = parse(form);
            if (path.endsWith("/suggest/gettoken")) {
                answer = "{\"upload_token\":\"token_" + requests + "\",\"key\":\"feedback_" + requests + "\"}";
            } else if (path.endsWith("/suggest/submit") && failSubmits-- > 0) {
                exchange.sendResponseHeaders(502, -1);
                exchange.close();
                return;
            } else if (path.endsWith("/suggest/submit")) {
                boolean picture = params.containsKey("image") && !params.get("image").isEmpty();
                // a picture's message holds the image host's address of it: this server, as the app reached it
                String content = picture ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + params.get("image") + "!X1"
                        : params.get("content");
                String chat = "{\"id\":" + (chats.size() + 1) + ",\"content\":" + quote(content) + ",\"hasimg\":" + (picture ? 1 : 0)
                        + ",\"role\":0,\"time\":\""
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\"}";
                chats.add(chat);
                answer = chat;
            } else if (path.endsWith("/suggest/data")) {
                answer = "[" + String.join(",", chats) + "]";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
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
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The fields of a multipart form, each as ISO-8859-1 text (a file's bytes unchanged). */
    private static Map<String, String> parts(String contentType, byte[] body) {
        Map<String, String> parts = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
