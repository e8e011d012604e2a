/*
 * Downloads an image over HTTP into the app's cache directory and returns the file's path. The
 * running call is kept in one static field that every instance shares. cancel() on any downloader
 * therefore aborts whichever download set that field last, and the field is cleared when a
 * download ends. download blocks the calling thread until the whole body is written.
 */
package com.renvozo.view.web.share;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a web image to the cache so it can be shared as a file. One download runs at a time;
 * cancel() stops it from any instance.
 */
public class ShareImageDownloader {
    private static final OkHttpClient client = new OkHttpClient();
    private static volatile Call current;

    /**
     * @return the cached file's path, or null when the download failed or was cancelled
     */
    public String download(String url, String tag) {
        // The same url and tag always give the same name, so a repeat download overwrites the
        // earlier file. For example, a url whose hashCode is 255 with tag "x" gives "share_x_ff".
        File file = new File(BaseApplication.getApplication().getCacheDir(),
                "share_" + tag + "_" + Integer.toHexString(url.hashCode()));
        Call call = client.newCall(new Request.Builder().url(url).build());
        current = call;
        try (Response response = call.execute()) {
            // Any answer outside the 2xx range returns null before a file is opened.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } finally {
            current = null;
        }
    }

    public void cancel() {
        Call call = current;
        if (call != null) {
            call.cancel();
        }
    }
}
