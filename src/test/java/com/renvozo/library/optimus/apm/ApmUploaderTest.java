/*
 * Sends an APM upload through a local JDK HttpServer that serves two paths. /upload receives the
 * file and answers with its URL, and /apm/stat receives the stat record and answers with code 0.
 * One handler body per path stores the request body under that path, so the test can inspect both
 * after the upload. The request carries a crash log file whose token points at /upload, plus a
 * JSON reason. The stat posted afterwards must contain the app key, the reason, the returned file
 * URL and the org_collect flag, and the callback's response must name the log's path.
 */
package com.renvozo.library.optimus.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.library.optimus.apm.File.FileUploadItem;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each test creates its own server, which tearDown stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmUploaderTest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void uploadsTheFileThenPostsTheStatWithItsResult() throws Exception {
        // A concurrent map because the server's handler threads write into it while the test
        // thread later reads it.
        final Map<String, String> received = new ConcurrentHashMap<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The loop variable is final so each handler stores the body under its own path.
        for (final String path : new String[]{"/upload", "/apm/stat"}) {
            server.createContext(path, exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
                received.put(path, body.toString("UTF-8"));
                // /upload returns the file URL that the stat record must later carry; /apm/stat
                // returns code 0, which the callback reports as success.
                byte[] reply = (path.equals("/upload") ? "{\"url\":\"http://files.local/1\"}"
                        : "{\"code\":0,\"extCode\":0}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
        }
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "crash.log");
        Files.write(log.toPath(), "stack".getBytes("UTF-8"));
        MtUploadRequestTokenBean token = new MtUploadRequestTokenBean();
        // The upload token's server is what routes the file to the local /upload path.
        token.setRequestServer(local + "/upload");
        FileUploadItem item = new FileUploadItem("log", log);
        item.setRequestTokenBean(token);
        UploadRequest request = new UploadRequest.Builder("crash")
                .setJson(new JSONObject().put("reason", "oom")).addFile(item).build();

        ApmCallbacks apm = new ApmCallbacks.Builder(app).setConfig(new ApmConfig("apm-key", "rsa", "secret"))
                .setUrl(local + "/apm/stat").build();
        final StatResponse[] result = new StatResponse[1];
        // The assertions follow right after upload() with no waiting, so the test expects the file
        // upload, the stat post and onResult to have finished before upload() returns.
        apm.upload(request, new ApmCallbacks.ResultCallback() {
            @Override
            public void onPrepared(int fileCount, int jsonCount) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFilesReady(List<FileUploadItem> itemList) {
            }

            @Override
            public void onResult(boolean success, StatResponse response) {
                assertTrue(success);
                result[0] = response;
            }
        });

        assertTrue(received.get("/upload").contains("stack"));
        // The result names the uploaded file by its absolute local path under fpath.
        assertEquals(log.getAbsolutePath(), result[0].getResults().get(0).getString("fpath"));
        String stat = received.get("/apm/stat");
        assertTrue(stat.contains("\"appKey\":\"apm-key\"") && stat.contains("\"reason\":\"oom\""));
        // The stat must carry the host from the /upload reply, which shows the file's URL was
        // passed on.
        assertTrue(stat.contains("files.local") && stat.contains("\"org_collect\":1"));
    }
}
