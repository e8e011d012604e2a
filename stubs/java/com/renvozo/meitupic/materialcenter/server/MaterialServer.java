// Stand-in for the material center service, which is not part of this app: a small local HTTP
// server for the test environment (AppSettings' test API host). It answers tool/material/center.json
// with center.json, tool/material/detail.json?id=N with detail-N.json (or, for a package's
// sub-category id, with the package's detail file that lists it), packages/<name>.zip with the
// folder packages/<name> zipped on the fly, and any other path with the file of that path (the
// previews and covers), all from a folder of plain test materials.
package com.renvozo.meitupic.materialcenter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaterialServer {
    private final HttpServer server;
    private final File dir;
    private final List<String> requests = new ArrayList<>();

    /**
     * Starts serving the folder dir on 127.0.0.1:port.
     */
    public MaterialServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Paths and queries received so far, in order.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        byte[] body = null;
        if (path.endsWith("/tool/material/center.json")) {
            body = read(new File(dir, "center.json"));
        } else if (path.endsWith("/tool/material/detail.json")) {
            body = detail(param(query, "id"));
        } else if (path.startsWith("/packages/") && path.endsWith(".zip")) {
            File folder = new File(dir, path.substring(1, path.length() - 4));
            body = folder.isDirectory() && folder.getParentFile().getName().equals("packages") ? zip(folder) : null;
        } else {
            body = read(new File(dir, path.substring(1)));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    /**
     * The detail file of module, package or sub-category id; a package's sub-category is answered
     * with its package's file, which lists it.
     */
    private byte[] detail(String id) throws IOException {
        byte[] body = read(new File(dir, "detail-" + id + ".json"));
        File[] files = dir.listFiles((folder, name) -> name.startsWith("detail-") && name.endsWith(".json"));
        for (int i = 0; body == null && files != null && i < files.length; i++) {
            String text = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
            if (text.contains("\"is_vip\"") && text.matches("(?s).*\"sub_category_id\":\\s*" + id + "\\D.*")) {
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        }
        return body;
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    /** Adds the folder's files under prefix, and its sub-folders' files under their paths. */
    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    add(zip, file, prefix + file.getName() + "/");
                } else {
                    zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
    }
}
