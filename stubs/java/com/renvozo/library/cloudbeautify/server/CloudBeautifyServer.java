// Stand-in for the cloud retouching service (picture gateway and upload host), which is not part
// of this app: a small local HTTP server for the cloud beautify test environment (UrlConfig's test
// hosts, localhost:18095). It renders nothing: it lists one effect (strategy/handle/get), whose
// result is the picture with its mask below it (extra "2"), keeps the uploaded picture ("upload/"),
// answers pic/handle with "still processing" for the picture the request names, answers the
// pic/status poll with "done" and a download URL, and hands the uploaded picture back as the
// result ("result/<id>"): a PNG of it over a white mask (the effect covers all of it). When told to
// fail, the status poll answers "failed" (status 3).
package com.renvozo.library.cloudbeautify.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CloudBeautifyServer {
    public static final int PORT = 18095;
    private static final String BASE = "http://localhost:" + PORT + "/";

    /** The effect list (strategy/handle/get): one group "3" with one effect "7", answered as the picture over its mask. */
    private static final String EFFECTS = "{\"meta\":{\"code\":0},\"response\":[{\"groupId\":\"3\",\"effectList\":[{\"effectId\":\"7\",\"extra\":\"2\"}]}]}";

    private final HttpServer server;
    private final List<byte[]> pictures = new ArrayList<>();
    private volatile boolean failing;

    public CloudBeautifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** From now on the service reports every picture as failed. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The pictures received so far, in order. */
    public synchronized List<byte[]> getPictures() {
        return new ArrayList<>(pictures);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/upload")) {
            pictures.add(filePart(body, text, exchange.getRequestHeaders().getFirst("Content-Type")));
            reply(exchange, ("{\"type\":\"photo\",\"data\":\"cloud_" + pictures.size() + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("strategy/handle/get")) {
            reply(exchange, EFFECTS.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("pic/handle")) {
            Matcher m = Pattern.compile("cloud_(\\d+)").matcher(text);
            String answer = m.find()
                    ? "{\"code\":0,\"extCode\":0,\"meta\":{\"code\":0,\"msg\":\"ok\"},\"response\":{\"pic_id\":\"" + m.group(1) + "\",\"status\":2,\"wait_time\":0}}"
                    : "{\"code\":0,\"extCode\":0,\"meta\":{\"code\":4,\"msg\":\"picture not received\"}}";
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("pic/status")) {
            Matcher m = Pattern.compile("pic_id=(\\d+)").matcher(text);
            String id = m.find() ? m.group(1) : "0";
            String answer = failing
                    ? "{\"meta\":{\"code\":0},\"response\":{\"pic_id\":\"" + id + "\",\"status\":3,\"result_code\":3}}"
                    : "{\"meta\":{\"code\":0},\"response\":{\"pic_id\":\"" + id + "\",\"status\":1,\"download_url\":\"" + BASE + "result/" + id + "\"}}";
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/result/")) {
            int index = Integer.parseInt(path.substring("/result/".length())) - 1;
            if (index >= 0 && index < pictures.size()) {
                reply(exchange, overMask(pictures.get(index)));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The picture with a white mask of its size below it, as a PNG. */
    private static byte[] overMask(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage stacked = new BufferedImage(w, h * 2, BufferedImage.TYPE_INT_RGB);
        stacked.setRGB(0, 0, w, h, image.getRGB(0, 0, w, h, null, 0, w), 0, w);
        int[] mask = new int[w * h];
        Arrays.fill(mask, 0xffffffff);
        stacked.setRGB(0, h, w, h, mask, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(stacked, "png", out);
        return out.toByteArray();
    }

    /** The content of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String text, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        int name = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] part = new byte[end - start];
        System.arraycopy(body, start, part, 0, part.length);
        return part;
    }

    private static void reply(HttpExchange exchange, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
