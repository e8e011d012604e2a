/*
 * Turns a marked download request into a resumed one by adding a Range header built from the saved
 * progress record. Tasks are registered through putHeader with a value that intercept later passes
 * on as the local file path. intercept finds the task by exact url match, requires a non-empty
 * RFBP header and no Range header, and then asks modifyRangeHeader for a header. Every branch that
 * finds a task removes it, so one registration affects at most one request. The map is guarded by
 * this instance's monitor.
 */
package com.renvozo.download.cache.interceptor;

import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.download.cache.DownloadDatabase;
import com.renvozo.download.cache.FileUtils;
import com.renvozo.download.cache.LogTag;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import static com.renvozo.download.cache.LogTag.LOGGER;

public class RangeResumeInterceptor implements Interceptor {

    private static final String TAG = RangeResumeInterceptor.class.getSimpleName();

    /**
     * Maps each registered task to the local file path of its download, kept in insertion order.
     */
    private LinkedHashMap<HttpRequest, String> rangeHeaders = new LinkedHashMap<>();

    /**
     * Scans in insertion order and returns the first task whose url equals the request url as
     * text, so of two tasks with the same url only the earlier one is found.
     */
    private HttpRequest findTask(Request request) {
        synchronized (this) {
            Iterator iterator = rangeHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                HttpRequest task = (HttpRequest) entry.getKey();
                if (request.url().toString().equals(task.getUrl())) {
                    return task;
                }
            }
        }
        return null;
    }

    private void removeTask(HttpRequest task) {
        synchronized (this) {
            rangeHeaders.remove(task);
        }
    }

    private String getHeader(HttpRequest task) {
        synchronized (this) {
            return rangeHeaders.get(task);
        }
    }

    /**
     * Returns "bytes=<write>-" only when the record agrees with the file on disk; every other
     * outcome returns an empty string. When a url and path are given, the stale file is deleted
     * and any bad record removed, so the download restarts from zero.
     */
    private String modifyRangeHeader(HttpRequest request, String filePath) {
        if (request != null && !TextUtils.isEmpty(request.getUrl()) && !TextUtils.isEmpty(filePath)) {
            DownloadDatabase helper = new DownloadDatabase(request.getContext());
            if (helper != null) {
                JSONObject object = helper.query(request.getUrl());
                if (object != null && object.has("filesize") && object.has("write")) {
                    //具备文件大小以及文件写进度
                    long fileSize = object.optLong("filesize", 0l);
                    long write = object.optLong("write", 0l);
                    LOGGER.debug(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader query in record [FileSize/Write][" + fileSize + "/" + write + "]");
                    //保证长度有效且实际本地文件写长度等于记录中的写长度
                    if (fileSize > write && fileSize > 0 && FileUtils.getFileLength(filePath) == write) {
                        String header = "bytes=" + String.valueOf(write) + "-";
                        LOGGER.debug(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader url : " + request.getUrl() + " the header is : " + header);
                        return header;
                    }
                    //否则记录无效，删除记录以及文件
                    helper.remove(request.getUrl());
                    FileUtils.deleteFile(filePath);
                    LOGGER.warn(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader find the record error or file error, delete it : " + request.getUrl());
                } else {
                    //尚无记录，删除文件
                    FileUtils.deleteFile(filePath);
                    LOGGER.debug(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
                }
            } else {
                //无helper，删除文件
                FileUtils.deleteFile(filePath);
                LOGGER.debug(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            }
        } else {
            LOGGER.debug(TAG, LogTag.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
        }
        return "";
    }

    public void putHeader(HttpRequest task, String header) {
        synchronized (this) {
            rangeHeaders.put(task, header);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpRequest task = findTask(request);
        //不符合下载请求，或者非添加Range下载的任务直接放行
        if (task == null) {
            LOGGER.debug(TAG, LogTag.getThreadTag() + "Chain no task in map: " + request.url());
            return chain.proceed(request);
        }
        //不含RFBP标记，移除任务并放行
        if (TextUtils.isEmpty(request.header("RFBP"))) {
            LOGGER.debug(TAG, LogTag.getThreadTag() + "Chain arrive a NO-RFBP request : " + request.url());
            this.removeTask(task);
            return chain.proceed(request);
        }
        //其他头已经含有Range，放行
        if (!TextUtils.isEmpty(request.header("Range"))) {
            LOGGER.debug(TAG, LogTag.getThreadTag() + "Chain arrive a RFBP request but Range has value :" + request.url() + "  Range:" + request.header("Range"));
            this.removeTask(task);
            return chain.proceed(request);
        }
        //尝试计算是否能进行文件断点
        String header = modifyRangeHeader(task, getHeader(task));
        if (TextUtils.isEmpty(header)) {
            LOGGER.debug(TAG, LogTag.getThreadTag() + "Chain arrive a RFBP request but Range modify nothing :" + request.url());
            this.removeTask(task);
            return chain.proceed(request);
        }
        //有效，替换Range头，同时去除RFBP头
        Request.Builder requestBuilder = request.newBuilder();
        // The marker is removed, so the outgoing request carries only the standard Range header.
        requestBuilder.removeHeader("RFBP");
        requestBuilder.header("Range", header);
        //最后删除此任务相关信息，保证只生效一次
        this.removeTask(task);
        LOGGER.debug(TAG, LogTag.getThreadTag() + "Chain a RFBP request success : " + request.url());
        return chain.proceed(requestBuilder.build());
    }

}
