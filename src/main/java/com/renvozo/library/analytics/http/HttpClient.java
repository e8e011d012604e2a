/*
 * Sends GET and POST requests over HttpURLConnection, either returning a filled HttpResponse or
 * reporting through an HttpCallback. Each request method opens or reuses a connection and tries to
 * connect up to maxRetries times, with a connect timeout that grows on each try. It then writes
 * any body and reads the whole reply. A failure sets code -1 plus a category number: 3 when every
 * connect try timed out, 4 for a later socket timeout, 2 for other I/O errors and 1 for anything
 * else, while a completed exchange carries 0. The timeouts and retry count are inherited fields,
 * not declared here.
 */
package com.renvozo.library.analytics.http;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.renvozo.library.analytics.device.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpClient extends HttpClient2 {

    /**
     * When non-null, every request method uses this one connection instead of opening a new one,
     * so the url argument is then ignored.
     */
    @VisibleForTesting
    private HttpURLConnection connection;

    /**
     * Blocking POST that returns its result. The category number is stored in response.duration,
     * so a caller checks for code -1 and then reads duration to tell the failure kinds apart.
     */
    @Override
    public HttpResponse post(String url, byte[] input) {
        BufferedInputStream bufferedInputStream = null;
        DataOutputStream writer = null;
        HttpURLConnection con;
        ByteArrayOutputStream outputStream = null;
        HttpResponse response = new HttpResponse();
        try {
            con = connection != null ? connection : (HttpURLConnection) new URL(url).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            // Only a SocketTimeoutException leads to another try, and each try waits longer: with
            // connectTimeout 5000 and maxRetries 3, the tries use 5000, 10000 and 15000 ms. Any
            // other exception leaves the loop for the outer catches. With maxRetries 0 the loop
            // does nothing, and getOutputStream then connects on its own.
            for (int i = 0; i < maxRetries; i++) {
                try {
                    con.setConnectTimeout(connectTimeout * (i + 1));
                    con.connect();
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (i == maxRetries - 1) {
                        response.code = -1;
                        response.duration = 3;
                        return response;
                    }
                }
            }
            writer = new DataOutputStream(con.getOutputStream());
            writer.write(input);
            // Closing the writer completes the request body before the reply is read.
            writer.close();

            outputStream = new ByteArrayOutputStream();

            // HttpURLConnection throws an IOException from getInputStream for status 400 and
            // above, so such replies land in the category 2 branch instead of carrying their
            // status.
            bufferedInputStream = new BufferedInputStream(con.getInputStream());
            // The reply is copied in 64-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buf = new byte[64];
            int cnt;
            while ((cnt = bufferedInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, cnt);
            }
            response.code = con.getResponseCode();
            response.duration = 0;
            response.body = outputStream.toByteArray();

        } catch (SocketTimeoutException e) {
            response.code = -1;
            response.duration = 4;
            return response;
        } catch (IOException e) {
            response.code = -1;
            response.duration = 2;
            return response;
        } catch (Exception e) {
            response.code = -1;
            response.duration = 1;
            return response;
        } finally {
            IoUtils.closeQuietly(bufferedInputStream, writer, outputStream);
        }

        return response;
    }

    /**
     * Blocking GET that reports through callback. onFinish comes first and onRetry always comes
     * last, even after an early return.
     */
    @Override
    public void get(String url, HttpCallback callback) {
        HttpURLConnection con = null;
        BufferedReader br = null;

        try {
            if (callback != null) {
                callback.onFinish();
            }

            // The request method is set before connect, since it cannot be changed once the
            // connection is open.
            con = connection != null ? connection : (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(connectTimeout);
            for (int i = 0; i < maxRetries; i++) {
                try {
                    Log.d("HttpClient", "Try connect ro resource: " + i);
                    con.setConnectTimeout(connectTimeout * (i + 1));
                    con.connect();
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // Only the last failed try reports. Earlier timeouts are printed and the loop
                    // goes on with a longer timeout.
                    if (i == maxRetries - 1) {
                        if (callback != null) {
                            callback.onError(-1, null, 3);
                        }
                        return;
                    }
                }

            }
            if (callback != null) {
                callback.onStart();
            }
            // onStart has already fired at this point, so a callback can see onStart followed by
            // onError if reading fails.
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String output;
            // readLine strips line terminators, so a body of "a\nb" reaches the callback as "ab".
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            int code = con.getResponseCode();
            // Only exactly 200 counts as success; other codes that still return a body go to
            // onError with that body.
            if (code == 200 && callback != null) {
                callback.onSuccess(code, sb.toString(), 0);
            } else if (code != 200 && callback != null) {
                callback.onError(code, sb.toString(), 0);
            }
        } catch (SocketTimeoutException e) {
            // Category 4 here means a timeout after the connect loop. Category 3 comes only from
            // running out of connect tries.
            if (callback != null) {
                callback.onError(-1, null, 4);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(-1, null, 2);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, null, 1);
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

    /**
     * Runs on the calling thread and follows the same callback order as get. Failure callbacks get
     * a short description string as the body instead of null.
     */
    @Override
    public void postAsync(String url, byte[] input, HttpCallback callback) {
        HttpURLConnection con = null;
        DataOutputStream writer = null;
        BufferedReader br = null;
        try {
            con = connection != null ? connection : (HttpURLConnection) new URL(url).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);

            // Unlike get, the connection settings are applied before onFinish, so a failure while
            // opening the connection skips onFinish but still reaches onError and onRetry.
            if (callback != null) {
                callback.onFinish();
            }

            for (int i = 0; i < maxRetries; i++) {
                try {
                    con.setConnectTimeout(connectTimeout * (i + 1));
                    con.connect();
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // After the last try, onError is reported before the early return, and the
                    // finally block still calls onRetry.
                    if (i == maxRetries - 1) {
                        if (callback != null) {
                            callback.onError(-1, "Connect timeout", 3);
                        }
                        return;
                    }
                }

            }

            if (callback != null) {
                callback.onStart();
            }

            // Writing the body follows onStart, so a callback sees the connection before any
            // data is sent.
            writer = new DataOutputStream(con.getOutputStream());

            writer.write(input);
            // Flushing before close sends any buffered bytes of the body.
            writer.flush();
            writer.close();

            //Get Response
            InputStream is = con.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            // The status is read only after the body has been fully read. For status 400 and
            // above, getInputStream has already thrown, so this line is never reached.
            int code = con.getResponseCode();
            if (code == 200 && callback != null) {
                callback.onSuccess(code, sb.toString(), 0);
            } else if (code != 200 && callback != null) {
                callback.onError(code, sb.toString(), 0);
            }

        } catch (SocketTimeoutException e) {
            if (callback != null) {
                callback.onError(-1, "Read timeout", 4);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(-1, "IO exception", 2);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, "Unknown exception", 1);
            }
        } finally {
            // The writer may already be closed here; closing again is tolerated, and any error is
            // only printed so onRetry still runs.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

}
