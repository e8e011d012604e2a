/*
 * Sends the source text to the service URL on a new thread, joins the translated segments of the
 * JSON reply and posts the result to the main thread. A single worker field marks the current
 * request: translate replaces it and cancel clears it. A result is delivered only while its thread
 * is still the worker, so results of cancelled or superseded requests are dropped. Threads are
 * never interrupted; cancelling only ignores their result.
 */
package com.renvozo.library.uxkit.util.translate;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Translates a text into English with Google's web translation service, on a background thread;
 * the listener is called on the main thread.
 */
public class GoogleTranslator {

    public interface TranslatorCallback {
        void onStart();

        void onResult(boolean success, @Nullable String result);

        void onCancel();
    }

    /**
     * The query asks for automatic source detection and an English target; the URL-encoded text is
     * appended to it.
     */
    static final String SERVICE_URL = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&tl=en&dt=t&q=";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TranslatorCallback listener;
    private String sourceText;
    /**
     * worker is set and read on the main thread by translate, cancel and the posted result, so
     * those methods are expected to run on that thread too.
     */
    private Thread worker;

    public void setListener(TranslatorCallback listener) {
        this.listener = listener;
    }

    public void setSourceText(String text) {
        sourceText = text;
    }

    public boolean isTranslating() {
        return worker != null;
    }

    public void translate() {
        // Cancelling first means a request still running reports onCancel before the new onStart.
        cancel();
        // The text is captured now, so a later setSourceText does not affect this request.
        final String text = sourceText;
        if (listener != null) {
            listener.onStart();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(text);
                } catch (Exception e) {
                    // Any failure, parsing included, becomes a null result and is reported as
                    // onResult(false, null).
                    result = null;
                }
                final String translated = result;
                final Thread self = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer translate or a cancel has replaced this thread, so its result is
                        // discarded without a callback.
                        if (worker != self) {
                            return;
                        }
                        worker = null;
                        if (listener != null) {
                            listener.onResult(translated != null, translated);
                        }
                    }
                });
            }
        }, "GoogleTranslator");
        // worker is assigned before start, so even a very fast result finds its own thread as the
        // worker.
        worker = thread;
        thread.start();
    }

    private static String request(String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL
                + URLEncoder.encode(text, "UTF-8")).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // [[["translated part","source part",...],...],...]
            JSONArray parts = new JSONArray(out.toString("UTF-8")).getJSONArray(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length(); i++) {
                // The first string of each segment is its translated text; segments are joined in
                // order with no separator.
                sb.append(parts.getJSONArray(i).getString(0));
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Drops the running translation, if any, and reports it as cancelled.
     */
    public void cancel() {
        // When no request is running, nothing happens and no onCancel is sent.
        if (worker != null) {
            worker = null;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * After the listener is cleared, a late result reaches no one, because cancel has already
     * cleared worker.
     */
    public void release() {
        cancel();
        listener = null;
    }
}
