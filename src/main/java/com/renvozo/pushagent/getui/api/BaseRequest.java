/*
 * execute builds an OkHttp request from RequestParams: a query string for GET, a form body for any
 * other method, or a multipart body for uploads. The address passes through resolveUrl, and send
 * does the rest. send posts the callback's onStart to the main thread, enqueues the call on one
 * shared client, and picks the hooks from the parsed body and the status. Every path that reaches
 * the callback ends with finish() on the main thread, which dismisses the progress dialog and
 * calls onFinish. With a null callback the request is still sent, but no hook runs.
 */
package com.renvozo.pushagent.getui.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.getui.oauth.OauthBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request asynchronously and hands the JSON answer to a {@link Callback}: an array as a
 * list of T, an object with "error" as an {@link ErrorBean}, any other object as one T; any other
 * answer with a failing HTTP status as {@link Callback#onException()}, as a dropped connection. In
 * the test environment the request goes to the environment's API host instead of the fixed one.
 */
public class BaseRequest {
    protected static final String TAG = "BaseRequest";
    /**
     * One client shared by all requests, so its connection pool and threads serve every call.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Moves the main-thread hooks and finish() off OkHttp's worker thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final OauthBean oauthBean;

    public BaseRequest(OauthBean oauthBean) {
        this.oauthBean = oauthBean;
    }

    public static String resolveUrl(String url) {
        if (AppSettings.isTestEnvironment()) {
            // Only the path is kept: a url whose path is /a/b.json becomes getApiUrl("a/b.json"),
            // losing its host and any query.
            String path = Uri.parse(url).getPath();
            // substring(1) drops the leading slash; an absent or empty path is passed as empty.
            return AppSettings.getApiUrl(path == null || path.isEmpty() ? "" : path.substring(1));
        }
        return url;
    }

    protected <T> void execute(String url, RequestParams params, String method, Callback<T> callback) {
        Request.Builder builder = new Request.Builder();
        // Only the exact text GET builds a query string; any other method, including get in lower
        // case or PUT, is sent as a POST form.
        if ("GET".equals(method)) {
            // HttpUrl.parse returns null for an address it cannot parse, so newBuilder throws here
            // on the calling thread before anything is sent.
            HttpUrl.Builder httpUrl = HttpUrl.parse(resolveUrl(url)).newBuilder();
            for (Map.Entry<String, String> e : params.params.entrySet()) {
                // Parameters keep RequestParams' insertion order, and addQueryParameter encodes
                // both keys and values.
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(httpUrl.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(resolveUrl(url)).post(form.build());
        }
        // A request without lastid counts as a newest-page request, so its list answer also
        // reaches onNewestSuccess; with lastid, only onPostListSuccess runs.
        send(builder.build(), !params.params.containsKey("lastid"), callback);
    }

    /**
     * Multipart upload: each File in files becomes a file part under its key.
     */
    protected <T> void execute(String url, RequestParams params, HashMap<String, Object> files, Callback<T> callback) {
        // The FORM type makes the body multipart/form-data; plain parameters go first, then files.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : files.entrySet()) {
            // Entries whose value is not a File, including null, are skipped without notice.
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                // The part takes the file's own name, and OkHttp reads the content from disk when
                // it writes the body, not here.
                body.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        // Uploads always pass false, so a list answer to an upload never reaches onNewestSuccess.
        send(new Request.Builder().url(resolveUrl(url)).post(body.build()).build(), false, callback);
    }

    private <T> void send(Request request, final boolean newest, final Callback<T> callback) {
        if (callback != null) {
            // Posted so the dialog is shown on the main thread; the same handler later posts
            // finish(), so the dialog is always shown before it is dismissed.
            mainHandler.post(callback::onStart);
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onException();
                        callback.finish();
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The whole body is read into a string on the worker thread; a missing body
                    // counts as empty text.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // A read error is handled like a connection failure, after the response is
                    // closed.
                    response.close();
                    onFailure(call, e);
                    return;
                }
                // Closed before parsing, because the body is already in memory; code() and
                // isSuccessful() can still be read afterwards.
                response.close();
                // With no callback, the answer is read and then dropped.
                if (callback == null) {
                    return;
                }
                int code = response.code();
                Gson gson = new Gson();
                try {
                    // A malformed body makes the parser throw a RuntimeException, which the catch
                    // below turns into onException.
                    JsonElement json = new JsonParser().parse(body);
                    // Checked before the status, so an error object goes to onError whether the
                    // status is 200 or 4xx or 5xx.
                    if (json.isJsonObject() && json.getAsJsonObject().has("error")) {
                        // Gson fills error_code and error from the JSON names spelled the same
                        // way.
                        ErrorBean error = gson.fromJson(json, ErrorBean.class);
                        mainHandler.post(() -> {
                            callback.onError(error);
                            callback.finish();
                        });
                    } else if (!response.isSuccessful()) {
                        // Thrown only to reach the catch, so a failing status without an error
                        // object ends as onException, the same as a dropped connection.
                        throw new IllegalStateException("HTTP " + code);
                    } else if (json.isJsonArray()) {
                        // Builds ArrayList of the callback's type argument, so Gson creates
                        // elements of that class instead of generic maps.
                        Type type = com.google.gson.reflect.TypeToken.getParameterized(ArrayList.class, resultType(callback)).getType();
                        ArrayList<T> list = gson.fromJson(json, type);
                        // Delivered first on the worker thread, and then the main-thread hooks are
                        // queued; code is the HTTP status, e.g. 200.
                        callback.onSuccess(code, list);
                        mainHandler.post(() -> {
                            callback.onPostListSuccess(code, list);
                            if (newest) {
                                // Runs only for requests sent without lastid, after
                                // onPostListSuccess and before finish.
                                callback.onNewestSuccess(code, list);
                            }
                            callback.finish();
                        });
                    } else {
                        // Any other JSON, such as a bare string or number, is converted to T; a
                        // type mismatch throws and ends as onException.
                        T result = gson.fromJson(json, resultType(callback));
                        // If this network-thread hook throws a RuntimeException, the catch posts
                        // onException, and no success hook reaches the main thread.
                        callback.onSuccess(code, result);
                        mainHandler.post(() -> {
                            callback.onPostSuccess(code, result);
                            callback.finish();
                        });
                    }
                } catch (RuntimeException e) {
                    // Parse, conversion and status errors all end here as onException followed by
                    // finish.
                    mainHandler.post(() -> {
                        callback.onException();
                        callback.finish();
                    });
                }
            }
        });
    }

    /**
     * The T of the callback's class, e.g. Chat for {@code new ListCallback<Chat>(...) {}}.
     */
    private static Type resultType(Callback<?> callback) {
        // Walks up from the callback's concrete class until it reaches Callback, taking the first
        // superclass type argument that is a class or a parameterized type.
        Class<?> c = callback.getClass();
        while (c != null && c != Callback.class) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                // Only the first argument is read; for class A extends Callback<List<Chat>>,
                // List<Chat> is returned.
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                // A type variable is skipped and the search goes up a level; a subclass declared
                // as ApiCallback<T> gives T, which is skipped, and then Callback ends the walk.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
            c = c.getSuperclass();
        }
        // With no usable argument, Gson falls back to its default mapping for Object, such as maps
        // and lists.
        return Object.class;
    }
}
