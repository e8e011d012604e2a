/*
 * Adapts the project's HttpManager requests to HttpConnection. setUrl builds a fresh request, the
 * timeout setters lazily build the HttpConfig, and the first getResponseCode or getInputStream
 * executes the request and caches the response. When a delegate Dns is given, it also acts as the
 * Dns for its own config and records the addresses each lookup returns, which getInetAddresses
 * then reports. disconnect cancels the request, closes the raw response and clears both.
 */
package com.renvozo.chaos.http;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;

public class OkHttpConnection extends HttpConnection implements Dns {

    private HttpConfig client = null;
    private Dns dns;
    private HttpRequest request;
    private HttpResponse response;
    private List<InetAddress> addresses;

    public OkHttpConnection(Dns dns) {
        this.dns = dns;
    }

    /**
     * The config is only built here, so getResponse receives a null client unless a timeout setter
     * ran first.
     */
    private HttpConfig getClient() {
        if (client == null) {
            client = new HttpConfig();
            if (dns != null) {
                client.setProxy(this);
            }
        }
        return client;
    }

    /**
     * The request executes once per connection. An IOException propagates, while any other
     * exception is logged and leaves the response null, so the next call tries again.
     */
    private HttpResponse getResponse() throws IOException {
        if (response == null) {
            try {
                response = HttpManager.getInstance().execute(request, client);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        getResponse();
        return response != null ? response.getStatusCode() : 0;
    }

    @Override
    public void setConnectTimeout(int time) {
        getClient().setConnectTimeout(time);
    }

    @Override
    public void setUrl(String url) {
        request = new HttpRequest();
        request.setUrl(url);
    }

    @Override
    public void setHeader(String key, String value) {
        if (request != null) {
            request.addHeader(key, value);
        }
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public String getHeader(String key) {
        // Headers are available only after the response has been fetched; before that, and after
        // disconnect, this returns null.
        return response != null ? response.getHeader(key) : null;
    }

    @Override
    public void setReadTimeout(int time) {
        getClient().setReadTimeout(time);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        getResponse();
        return response != null ? response.getBodyStream() : null;
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        return addresses;
    }

    @Override
    public void disconnect() {
        if (request != null) {
            request.cancel();
        }

        if (response != null) {
            Response responseBody = response.getRawResponse();
            if (responseBody != null) {
                responseBody.close();
            }
        }

        request = null;
        response = null;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Without a delegate, the previously recorded addresses are returned unchanged; they start
        // out null.
        if (dns != null) {
            addresses = dns.lookup(host);
        }
        return addresses;
    }
}
