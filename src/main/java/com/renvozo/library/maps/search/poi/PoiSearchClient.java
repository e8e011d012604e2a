/*
 * Sends place searches around a point to a remote HTTP service and hands the answers to one
 * Listener on the main thread. The constructor reads an "appKey:appSecret" pair from the manifest
 * meta-data and builds one OkHttpClient. Each search turns a PoiQuery into a signed, key-sorted
 * query string, enqueues the call and returns a SearchTask for cancelling it. One shared Callback
 * serves every call, so the query, caller tag and page number travel in the OkHttp request tag.
 * Results become PoiResult objects that can start the next page through searchPage.
 */
package com.renvozo.library.maps.search.poi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import timber.log.Timber;

public class PoiSearchClient
{
    /**
     * Handle returned for each enqueued request. Only cancellation is exposed, and it is forwarded
     * to the OkHttp call.
     */
    public static final class SearchTask
    {

        private final Call call;
        private final int pageNo;
        private final PoiQuery query;
        private final Object tag;

        private SearchTask(@NonNull Call call, @NonNull PoiQuery query, int pageNo, @Nullable Object tag)
        {
            this.call = call;
            this.query = query;
            this.pageNo = pageNo;
            this.tag = tag;
        }


        public void cancel()
        {
            // Skips the call when it is already canceled, so repeated cancel() calls do nothing
            // more.
            if (!isCanceled())
            {
                call.cancel();
            }
        }

        public boolean isCanceled()
        {
            if (call != null)
            {
                return call.isCanceled();
            } else
            {
                return false;
            }
        }

    }

    public static interface Listener
    {

        /**
         * 回调执行在主线程.
         * @param poiQuery 用户的查询条件
         * @param pageNo 请求页码，超过0;第一页为0.
         * @param taskTag 任务的Tag属性，跟用户任务一一对应.
         * @param e 失败的原因.
         */
        @MainThread
        void onError(@NonNull PoiQuery poiQuery, @IntRange(from=0L) int pageNo, @Nullable Object taskTag, @Nullable Exception e);

        /**
         * 请求成功时的回调，请通过{@link PoiResult#hasNextPage()}判断是否有下一页，如果有的话通过{@link PoiResult#nextPage(Object)}方法可以继续检索.
         * 回调执行在主线程.
         * @param poiResult 请求结果.
         */
        @MainThread
        void onResult(@NonNull PoiResult poiResult);
    }


    /**
     * Static, so every client instance builds its URLs from the same base. buildUrl falls back to
     * the same literal when it is empty.
     */
    private static String baseUrl = "https://api.search.example/geo";
    private String appKey;
    private String appSecret;
    /**
     * Bound to the main looper, so listener callbacks posted from OkHttp worker threads run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loggingEnabled;
    private HttpLoggingInterceptor loggingInterceptor;
    private final OkHttpClient.Builder clientBuilder;
    private OkHttpClient client;
    /**
     * Resolves normally for every host except the test host, which gets a fixed fallback address
     * when system lookup fails.
     */
    private final Dns dns = new Dns() {

        @Override
        public List<InetAddress> lookup(String hostname)
            throws UnknownHostException
        {
            if (hostname == null)
            {
                throw new UnknownHostException("hostname == null");
            }
            if ("test-search.example".equals(hostname))
            {
                List<InetAddress> addresses = new ArrayList<>();
                try
                {
                    addresses.addAll(Arrays.asList(InetAddress.getAllByName(hostname)));
                }
                catch (UnknownHostException e)
                {
                    // Fall back to a fixed address when the test host cannot be resolved.
                    addresses.add(Inet4Address.getByAddress("test-search.example", new byte[] {
                        -84, 18, 5, -69
                    }));
                }
                return addresses;
            } else
            {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            }
        }

    };
    private Listener listener;
    /**
     * One instance handles all calls. It learns which query, tag and page a response belongs to
     * only from the RequestTag attached in createRequest.
     */
    private final Callback callback = new Callback() {

        private final Gson gson = new Gson();

        // Checks listener once before posting and again on the main thread, because
        // setListener(null) may run between the two. With no listener, the error is dropped.
        private void postError(@NonNull final PoiQuery poiQuery, final int pageNo, @Nullable final Object taskTag, @Nullable final Exception error)
        {
            if (listener != null)
            {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onError(poiQuery, pageNo, taskTag, error);
                        }
                    }
                });
            }
        }

        // Uses the same double listener check as postError.
        private void postResult(final PoiResult poiResult)
        {
            if (listener != null)
            {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onResult(poiResult);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(Call call, IOException e)
        {
            // The cast relies on createRequest having set a RequestTag on every request this
            // callback sees.
            RequestTag requestTag = (RequestTag) call.request().tag();
            PoiQuery poiQuery = requestTag.query;
            Object taskTag = requestTag.tag;
            int pageNo;
            // A missing page number is reported as 0, the first page.
            if (requestTag.pageNo != null)
            {
                pageNo = requestTag.pageNo;
            } else
            {
                pageNo = 0;
            }
            postError(poiQuery, pageNo, taskTag, e);
        }

        @Override
        public void onResponse(Call call, Response response)
            throws IOException
        {
            RequestTag requestTag = (RequestTag) call.request().tag();
            PoiQuery poiQuery = requestTag.query;
            Object taskTag = requestTag.tag;
            int pageNo;
            if (requestTag.pageNo != null)
            {
                pageNo = requestTag.pageNo;
            } else
            {
                pageNo = 0;
            }
            JsonParseException error;
            try
            {
                // Gson reads the body as a stream. The finally block closes it on every path,
                // including the early return after a success.
                Reader reader = response.body().charStream();
                PoiResponse poiResponse = gson.fromJson(reader, PoiResponse.class);
                // Success needs all three: a parsed object, code 0 and a data block. For example,
                // valid JSON with code 1 falls through and is reported through onError with a null
                // exception.
                if (poiResponse != null && poiResponse.code == 0 && poiResponse.data != null)
                {
                    // With no listener, no result is built or delivered, yet the method still
                    // returns without reporting an error.
                    if (listener != null)
                    {
                        PoiResponse.PoiResponseData data = poiResponse.data;
                        List pois = data.pois;
                        String pageToken = data.pageToken;
                        postResult(new PoiResult(PoiSearchClient.this, poiQuery, pageNo, pois, taskTag, pageToken, data.inChina));
                    }
                    return;
                }
                error = null;
            }
            catch (JsonSyntaxException | JsonIOException e)
            {
                // Malformed or unreadable JSON is reported with the parse exception. Other
                // exceptions propagate out of onResponse.
                error = e;
            }
            finally
            {
                response.body().close();
            }
            postError(poiQuery, pageNo, taskTag, error);
        }
    };

    /**
     * Throws IllegalArgumentException when the meta-data value is empty or not of the form
     * key:secret, and wraps a missing package in RuntimeException. A constructed client therefore
     * always has both credentials and a built OkHttpClient.
     */
    public PoiSearchClient(@NonNull Context context)
    {
        clientBuilder = new OkHttpClient.Builder();
        loggingEnabled = false;
        try
        {
            String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.renvozo.mapsearch.v1.apikey");
            if (TextUtils.isEmpty(apiKey))
            {
                throw new IllegalArgumentException("\u8BF7\u786E\u8BA4\u4F7F\u7528\u5408\u6CD5\u7684\u793A\u4F8B\u5B9A\u4F4D\u68C0\u7D22key.");
            } else
            {
                // Splits at the first colon. "abc:xyz" gives appKey "abc" and appSecret "xyz", and
                // "a:b:c" gives "a" and "b:c". ":xyz" (index 0), "abc:" (colon last) and "abc"
                // (index -1) are rejected.
                int colonIndex = apiKey.indexOf(":");
                if (colonIndex < 1 || colonIndex == apiKey.length() - 1)
                {
                    throw new IllegalArgumentException("\u8BF7\u4F7F\u7528\u5408\u6CD5\u7684\u793A\u4F8B\u5B9A\u4F4D\u68C0\u7D22key\uFF0C\u683C\u5F0F\u4E3A\uFF1A\u201CappKey:appSecret\u201D.");
                } else
                {
                    appKey = apiKey.substring(0, colonIndex);
                    appSecret = apiKey.substring(colonIndex + 1);
                    initClient();
                    return;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the single OkHttpClient with 15-second connect, read and write timeouts, redirects
     * and retry enabled, Timber logging and the custom resolver.
     */
    private void initClient()
    {
        clientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.retryOnConnectionFailure(true);
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            public void log(String message)
            {
                Timber.d(message, new Object[0]);
            }
        });
        HttpLoggingInterceptor.Level level;
        // loggingEnabled is false whenever the constructor reaches this, so logging starts at NONE
        // until setLoggingEnabled(true).
        if (loggingEnabled)
        {
            level = HttpLoggingInterceptor.Level.BODY;
        } else
        {
            level = HttpLoggingInterceptor.Level.NONE;
        }
        loggingInterceptor.setLevel(level);
        // The interceptor is kept in a field, so setLoggingEnabled can change its level later
        // without rebuilding the client.
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.dns(dns);
        client = clientBuilder.build();
    }

    /**
     * Parameters go into a TreeMap, so both the signature input and the final query string list
     * keys in alphabetical order, which the signature depends on.
     */
    private void buildUrl(Request.Builder builder, @NonNull PoiQuery poiQuery, @Nullable String pageToken)
    {
        TreeMap<String, String> params = new TreeMap<>();
        // putIfPresent drops null or empty values, so an unset keyword, language or page token is
        // left out of the URL entirely rather than sent empty.
        putIfPresent(params, "appkey", appKey);
        putIfPresent(params, "keyword", poiQuery.getKeyword());
        putIfPresent(params, "lng", String.valueOf(poiQuery.getLongitude()));
        putIfPresent(params, "lat", String.valueOf(poiQuery.getLatitude()));
        putIfPresent(params, "radius", String.valueOf(poiQuery.getRadius()));
        putIfPresent(params, "language", poiQuery.getLanguage());
        putIfPresent(params, "pagetoken", pageToken);
        String withAddress;
        if (poiQuery.isWithAddress())
        {
            withAddress = "1";
        } else
        {
            withAddress = "0";
        }
        putIfPresent(params, "with_address", withAddress);
        // Signs after every other parameter is in place. The token key is not among the signed
        // keys, so adding it leaves the signed text unchanged. If md5 returns null, the token is
        // simply omitted.
        putIfPresent(params, "token", RequestSigner.sign(appSecret, params));
        String url;
        if (TextUtils.isEmpty(baseUrl))
        {
            url = "https://api.search.example/geo";
        } else
        {
            url = baseUrl;
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        // Drop trailing slashes before appending the path.
        int i = urlBuilder.length() - 1;
        for (; urlBuilder.charAt(i) == '/'; i--)
        {
            urlBuilder.deleteCharAt(i);
        }

        urlBuilder.append("/place/around");
        urlBuilder.append('?');
        // Here every parameter is written, the token included, not just the signed ones.
        urlBuilder.append(RequestSigner.toQueryString(params, false));
        builder.url(urlBuilder.toString());
    }

    @NonNull
    private Request createRequest(@NonNull PoiQuery poiQuery, @Nullable Object tag, @Nullable String pageToken, int pageNo)
    {
        Request.Builder builder = new Request.Builder();
        // Without a page token the request is for the first page, so any pageNo passed in is
        // forced to 0.
        if (TextUtils.isEmpty(pageToken))
        {
            pageNo = 0;
        }
        builder.tag(new RequestTag(poiQuery, tag, Integer.valueOf(pageNo)));
        buildUrl(builder, poiQuery, pageToken);
        return builder.build();
    }

    private static void putIfPresent(SortedMap<String, String> params, String key, String value)
    {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            params.put(key, value);
        }
    }

    /**
     * Starts a first-page search. The result or the error reaches the listener set through
     * setListener.
     */
    public SearchTask search(@NonNull PoiQuery poiQuery, @Nullable Object tag)
    {
        return searchPage(poiQuery, tag, null, 0);
    }

    /**
     * Package-private so PoiResult.nextPage can reuse it. The call is enqueued asynchronously, and
     * this returns the task handle at once.
     */
    SearchTask searchPage(@NonNull PoiQuery poiQuery, @Nullable Object tag, @Nullable String pageToken, int pageNo)
    {
        Request request = createRequest(poiQuery, tag, pageToken, pageNo);
        Call call = client.newCall(request);
        call.enqueue(callback);
        return new SearchTask(call, poiQuery, pageNo, tag);
    }

    public void setListener(@Nullable Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Takes effect on the live client because it changes the shared interceptor's level. BODY logs
     * full request and response bodies.
     */
    public void setLoggingEnabled(boolean enabled)
    {
        loggingEnabled = enabled;
        HttpLoggingInterceptor.Level level;
        if (loggingEnabled)
        {
            level = HttpLoggingInterceptor.Level.BODY;
        } else
        {
            level = HttpLoggingInterceptor.Level.NONE;
        }
        loggingInterceptor.setLevel(level);
    }

}
