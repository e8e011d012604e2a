/*
 * Performs one blocking fetch through a ConnectionFactory and packs the outcome into a Segment.
 * The index holds the HTTP status code, the name holds the body decoded as UTF-8, and the size
 * holds the elapsed milliseconds. executeRequest opens and sends the request, and fetch reads the
 * body only when that step returned a connection.
 */
package com.renvozo.chaos.http;

import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.dispatcher.url.Segment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpFetcher {

    /**
     * Reading the response code is what sends the request. On any exception the connection is
     * disconnected and null is returned, so the caller skips reading and leaves the segment name
     * null.
     */
    private static HttpConnection executeRequest(RequestParams params, Segment segment, ConnectionFactory factory) {
        HttpConnection conn = null;
        try {
            conn = factory.createConnection();
            conn.setUrl(params.url);
            conn.setConnectTimeout(params.readTimeout);
            conn.setReadTimeout(params.connectTimeout);
            ChaosLog.debug("http get: " + params.readTimeout + " " + params.connectTimeout);
            if (params.headers != null && !params.headers.isEmpty()) {
                for (Map.Entry<String, String> header : params.headers.entrySet()) {
                    conn.setHeader(header.getKey(), header.getValue());
                }
            }
            segment.setIndex(conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            conn = null;
        }
        return conn;
    }

    public static Segment fetch(ConnectionFactory factory, RequestParams params) {
        // The name is cleared first so that a failed request or a failed read leaves it null
        // rather than holding a partial body.
        Segment seg = new Segment();
        seg.setName(null);
        long startTime = System.currentTimeMillis();
        HttpConnection conn = executeRequest(params, seg, factory);
        if (conn != null) {
            InputStream is = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                is = conn.getInputStream();
                byte[] bts = new byte[1024];
                int nLen = 0;
                // Copies the stream in 1024-byte chunks until read returns -1; the body is decoded
                // only after the whole stream has been read.
                while (-1 != (nLen = is.read(bts))) {
                    out.write(bts, 0, nLen);
                    out.flush();
                }
                seg.setName(out.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    out.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Elapsed time covers both connecting and reading: starting at 1000 ms and finishing at
        // 1350 ms stores a size of 350.
        int size = (int) (System.currentTimeMillis() - startTime);
        seg.setSize(size);
        return seg;
    }

    /**
     * url请求请求参数
     */
    public static class RequestParams {
        private String url;
        private int connectTimeout = 1000;
        private int readTimeout = 1200;
        private Map<String, String> headers;

        public RequestParams(String url) {
            this.url = url;
        }


        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }
    }
}
