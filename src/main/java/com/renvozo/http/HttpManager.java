/*
 * Runs HttpRequest objects on one shared OkHttpClient held by a lazily created singleton, either
 * blocking on the calling thread or queued on OkHttp's dispatcher. Every public request method
 * first calls notifyAndCache to link the request to its callback and, for file downloads, hand the
 * target path to the RangeResumeInterceptor. It then builds the Call, stores it on the request,
 * and executes or enqueues it. An HttpConfig either replaces the shared client permanently through
 * setConfig, or, when passed per call, yields a one-off client that buildClient derives from the
 * shared one. Blocking results are wrapped in an HttpResponse together with their request.
 */
package com.renvozo.http;

import android.text.TextUtils;

import com.renvozo.download.cache.interceptor.ConnectionInterceptor;
import com.renvozo.download.cache.interceptor.RangeResumeInterceptor;
import com.renvozo.download.cache.interceptor.TimingInterceptor;
import com.renvozo.net.http.cache.log.Logger;
import com.renvozo.e.download.FileDownloadCallback;
import com.renvozo.e.listener.Callback;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * http 网络请求入口 使用okhttp3封装
 */
@SuppressWarnings("all")
public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();

    /**
     * Used when no per-call config is given; setConfig replaces it, and buildClient derives from
     * it, so the interceptors added in the constructor stay on every derived client.
     */
    private OkHttpClient okHttpClient;
    private TimingInterceptor headerInterceptor;
    private RangeResumeInterceptor loggingInterceptor;
    private ConnectionInterceptor retryInterceptor;

    public HttpManager() {
        // Timeouts come from the static HttpConfig defaults as they stand at construction time;
        // redirects, TLS redirects and retries after connection failures are enabled.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(HttpConfig.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConfig.DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true);

        // 自定义拦截器
        headerInterceptor = new TimingInterceptor();
        loggingInterceptor = new RangeResumeInterceptor();
        retryInterceptor = new ConnectionInterceptor();

        // Application interceptors run in the order added, so the TimingInterceptor sees each call
        // before the RangeResumeInterceptor.
        builder.addInterceptor(headerInterceptor); // application interceptors
        builder.addInterceptor(loggingInterceptor); // application interceptors
        // As a network interceptor, this one runs for each network attempt, including the requests
        // made while following redirects and retrying.
        builder.addNetworkInterceptor(retryInterceptor); // network interceptors
        okHttpClient = builder.build();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile HttpManager instance = null;

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks until the response headers arrive; the Call is stored on the request before execute
     * so it is reachable while in flight. Exceptions from buildRequest or execute propagate to the
     * caller.
     */
    private final Response executeCall(HttpRequest req, OkHttpClient okClient) throws IOException {
        Call call = okClient.newCall(req.buildRequest());
        req.setCall(call);
        Response response = call.execute();
        return response;
    }

    /**
     * If building the request fails, nothing is enqueued: the callback's OkHttp callback gets
     * onFailure with a null Call and an IOException carrying only the original message, or, with
     * no callback, the message is just logged.
     */
    private final void enqueueCall(HttpRequest req, final Callback callback, OkHttpClient okClient) {
        Request okRequest = null;
        try {
            okRequest = req.buildRequest();
        } catch (Exception e) {
            if (callback == null) {
                Logger.warn(TAG, "not set callback . use default callback onFailure " + e.getMessage());
                return;
            } else {
                callback.getOkHttpCallback().onFailure(null, new IOException(e.getMessage()));
                return;
            }
        }
        Call call = okClient.newCall(okRequest);
        req.setCall(call);

        if (callback == null) {
            // Without a callback the response is closed here so its connection is released.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.warn(TAG, "not set callback . use default callback onFailure " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.debug(TAG, "not set callback . use default callback onResponse");
                    response.close();
                }
            });
        } else {
            call.enqueue(callback.getOkHttpCallback());
        }
    }

    /**
     * newBuilder shares the connection pool, dispatcher and interceptors with the shared client
     * and leaves that client unchanged; only timeouts, DNS and optionally TLS come from the
     * config. Example: a config with readTimeout 5000 gives a client with a 5-second read timeout
     * while the shared client keeps 60 seconds.
     */
    private OkHttpClient buildClient(HttpConfig http) {
        if (okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        OkHttpClient.Builder okBuilder = okHttpClient.newBuilder();
        okBuilder.connectTimeout(http.getConnectTimeout(), TimeUnit.MILLISECONDS);
        okBuilder.readTimeout(http.getReadTimeout(), TimeUnit.MILLISECONDS);
        okBuilder.writeTimeout(http.getWriteTimeout(), TimeUnit.MILLISECONDS);
        okBuilder.dns(http.getProxy() != null ? http.getProxy() : Dns.SYSTEM);
        // Installs a custom X509TrustManager whose client check does nothing, whose server check
        // delegates to the platform default trust manager, and which reports no accepted issuers.
        if (http.isTrustAll()) {
            SSLContext sc = null;
            SSLSocketFactory trustAllSslSocketFactory = null;
            X509TrustManager trustManager = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store; the
                // first trust manager it returns is cast to X509TrustManager.
                factory.init((KeyStore) null);
                final X509TrustManager platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
                trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        platformTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };

                sc = SSLContext.getInstance("SSL");
                sc.init(null, new TrustManager[]{trustManager}, null);
                trustAllSslSocketFactory = sc.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.logException(e);
            } catch (KeyManagementException e) {
                Logger.logException(e);
            } catch (KeyStoreException e) {
                Logger.logException(e);
            } finally {

                // 安全证书
                if (trustAllSslSocketFactory != null && trustManager != null) {
                    // Runs only when both objects were built; if one of the caught exceptions left
                    // either null, the builder keeps the TLS settings inherited from the shared
                    // client.
                    okBuilder.sslSocketFactory(trustAllSslSocketFactory, trustManager);
                    // Host names are checked by delegating to OkHttp's standard
                    // OkHostnameVerifier.
                    okBuilder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                        }
                    });
                }
            }
        }
        return okBuilder.build();
    }

    /**
     * Does nothing for a null request or callback. Otherwise it sets the request on the callback.
     * For a FileDownloadCallback whose request has a context and whose file path is non-empty, it
     * also passes the request and path to the RangeResumeInterceptor via putHeader. Every public
     * request method calls this before building the Call.
     */
    private void notifyAndCache(HttpRequest req, Callback callback) {
        if (req != null) {
            if (callback != null) {
                callback.setRequest(req);

                // 文件下载任务：把请求和保存路径交给拦截器
                if (callback instanceof FileDownloadCallback) {
                    if (req.getContext() != null && !TextUtils.isEmpty(((FileDownloadCallback) callback).getFilePath())) {
                        if (retryInterceptor != null) {
                            String path = ((FileDownloadCallback) callback).getFilePath();
                            loggingInterceptor.putHeader(req, path);
                        }
                    }
                }
            }
        }
    }

    /**
     * 同步请求 传入请求体
     * 适应子线程操作 如果直接执行主线程会生异常 {@link android.os.NetworkOnMainThreadException}
     * 长请求任务使用 enqueueDefault 代替
     *
     * @param req 请求实体
     * @return http response
     * @throws Exception
     */
    public HttpResponse execute(HttpRequest req) throws Exception {
        // Runs on the calling thread using the shared client, with no per-call config.
        return new HttpResponse(req, executeCall(req, okHttpClient));
    }

    /**
     * 同步请求 传入请求体、配置项
     * 适应子线程操作 如果直接执行主线程会生异常 {@link android.os.NetworkOnMainThreadException}
     * 长请求任务使用 enqueueWithConfig 代替
     *
     * @param req  请求实体
     * @param http 配置
     * @return http response
     * @throws Exception
     */
    public HttpResponse execute(HttpRequest req, HttpConfig http) throws Exception {
        // A null config falls back to the shared client; otherwise a one-off client is built for
        // this call only.
        return new HttpResponse(req, (http == null ? executeCall(req, okHttpClient) : executeCall(req, buildClient(http))));
    }

    /**
     * 请求配置
     *
     * @see HttpConfig
     */
    public void setConfig(HttpConfig http) {
        // Replaces the shared client, so the config applies to every later call on the singleton;
        // each repeated call derives from the previous result.
        if (okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        } else if (http == null) {
            throw new NullPointerException("parameters is null.");
        } else {
            okHttpClient = buildClient(http);
        }
    }

    /**
     * 请求 传入请求体、Callback
     * 在当前线程中同步执行，结果通过callback返回
     *
     * @param req
     * @param callback
     * @see com.renvozo.e.download.FileDownloadCallback
     */
    public void enqueue(HttpRequest req, final Callback callback) {
        // callback is used in both the try and the catch, so it must be non-null. Exceptions from
        // notifyAndCache, request building, execution and handleResponse all reach
        // handleException.
        try {
            notifyAndCache(req, callback);
            callback.handleResponse(new HttpResponse(req, executeCall(req, okHttpClient)));
        } catch (Exception e) {
            e.printStackTrace();
            callback.handleException(req, e);
        }
    }

    /**
     * 请求 传入请求体、Callback、配置项
     * 在当前线程中同步执行，结果通过callback返回
     * @param req
     * @param callback
     * @param http
     * @see com.renvozo.http.HttpConfig
     * @see com.renvozo.e.download.FileDownloadCallback
     */
    public void enqueue(HttpRequest req, final Callback callback, HttpConfig http) {
        try {
            notifyAndCache(req, callback);
            // Same flow as the two-argument overload; a non-null http builds a one-off client for
            // this call only.
            callback.handleResponse(new HttpResponse(req, (http == null ? executeCall(req, okHttpClient) : executeCall(req, buildClient(http)))));
        } catch (Exception e) {
            e.printStackTrace();
            callback.handleException(req, e);
        }
    }

    /**
     * 异步请求 传入请求体、Callback
     * @param req
     * @param callback
     */
    public void enqueueDefault(final HttpRequest req, final Callback callback) {
        // Returns as soon as the call is queued; the outcome arrives on an OkHttp dispatcher
        // thread through the callback's OkHttp callback.
        notifyAndCache(req, callback);
        enqueueCall(req, callback, okHttpClient);
    }

    /**
     * 异步请求 传入请求体、Callback、配置项
     * @param req
     * @param callback
     * @param http
     */
    public void enqueueWithConfig(final HttpRequest req, final Callback callback, HttpConfig http) {
        notifyAndCache(req, callback);
        // With a per-call config, the derived client is built on the calling thread before the
        // call is queued.
        enqueueCall(req, callback, (http == null ? okHttpClient : buildClient(http)));
    }

}
