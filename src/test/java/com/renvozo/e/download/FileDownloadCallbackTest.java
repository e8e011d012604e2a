/*
 * Enqueues two downloads of the same URL through HttpManager with a FileDownloadCallback that logs
 * errors and finishes into events. The handler declares a 300000-byte body but writes only the
 * first 100000 when no Range is asked. It answers a Range request with 206 and the remainder. The
 * first attempt ends in an error with part of the file on disk, and the second resumes from that
 * length. The test reads file.length() straight after the first enqueue, so it relies on each
 * download completing before enqueue returns.
 */
package com.renvozo.e.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvozo.download.cache.DownloadDatabase;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A resumable download: the first response is cut, the second resumes with a Range request. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadCallbackTest {

    private final List<String> events = new ArrayList<>();

    private void download(String url, File file) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setContext(RuntimeEnvironment.getApplication());
        HttpManager.getInstance().enqueue(request, new FileDownloadCallback(file.getPath()) {
            @Override
            public void onStart(long fileSize, long responseLength) {
            }

            @Override
            public void onProgress(long fileSize, long responseLength, long progress) {
            }

            @Override
            public void onError(HttpRequest request, int statusCode, Exception e) {
                events.add("error " + statusCode);
            }

            @Override
            public void onFinish(long fileSize, long responseLength, long written) {
                events.add("finish " + fileSize + "/" + written);
            }
        });
    }

    @Test
    public void cutDownloadResumesFromTheWrittenOffset() throws Exception {
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            // i * 7 cast to a byte gives a non-constant pattern, so bytes placed at a wrong offset
            // would fail the final comparison.
            data[i] = (byte) (i * 7);
        }
        List<String> ranges = new ArrayList<>();
        try (LocalServer server = new LocalServer().on("/pack.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Each request logs its Range and RFBP headers, with null for an absent one.
            ranges.add(range + " " + exchange.getRequestHeaders().getFirst("RFBP"));
            if (range == null) {
                // The full length is declared, but only a third is written before the handler
                // ends, so the client gets a short body.
                exchange.sendResponseHeaders(200, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data, 0, 100000);
                out.flush();
            } else {
                // Removing every non-digit from bytes=100000- leaves 100000, the start offset.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                LocalServer.reply(exchange, 206, Arrays.copyOfRange(data, from, data.length));
            }
        })) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/pack.zip");
            download(server.url("/pack.zip"), file);
            // cut is what the failed attempt kept on disk, the offset the resume must ask for.
            long cut = file.length();
            download(server.url("/pack.zip"), file);

            // The first request has no Range and RFBP set to enable. The resume sends bytes=cut-
            // and no RFBP.
            assertEquals(Arrays.asList("null enable", "bytes=" + cut + "- null"), ranges);
            // The short 200 response is reported as error 200. The resume finishes with total
            // 300000 and written equal to the rest: for a cut of 100000, 200000.
            assertEquals(Arrays.asList("error 200", "finish 300000/" + (data.length - cut)), events);
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
            // After the finished download no DownloadDatabase record remains for the URL.
            assertNull(new DownloadDatabase(RuntimeEnvironment.getApplication()).query(server.url("/pack.zip")));
        }
    }
}
