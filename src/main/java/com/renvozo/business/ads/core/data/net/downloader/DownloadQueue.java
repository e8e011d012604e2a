/*
 * Limits how many HTTP downloads run at once. Waiting requests sit in a priority queue, running
 * ones in a list, and each request's URL in a map. enqueue only stores a request; nothing starts
 * until dispatch runs from resume, pause, or a failed or finished download. dispatch then moves
 * waiting requests into the running list while its size allows. Each started request gets a
 * QueueCallback that forwards events to the abstract hooks and, on error or finished write, frees
 * its running slot and dispatches again. The public methods lock on this instance.
 */
package com.renvozo.business.ads.core.data.net.downloader;

import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载队列
 */
abstract class DownloadQueue implements Serializable {
    private static final boolean debugEnabled = LogUtils.DEBUG;
    private static final String TAG = "MtbDownloadQueue";
    /**
     * 序列化编号
     */
    private static final long serialVersionUID = -2070833545569104396L;
    /**
     * 等待队列
     */
    private final Queue waitingQueue = new PriorityQueue();
    /**
     * 正在下载队列
     */
    private final Queue<? super HttpRequest> runningQueue = new LinkedList();
    /**
     * 最大下载量
     */
    private int maxRunning;
    /**
     * URL集合
     */
    private final Map<? super HttpRequest, String> urlMap = new LinkedHashMap();

    DownloadQueue(int maxDownload) {
        maxRunning = maxDownload;
    }

    public abstract void onComplete(HttpRequest request, long total, long current, long steps);

    public abstract void onStart(HttpRequest request, long total, long current);

    public abstract void onProgress(HttpRequest request, long total, long current, long steps);

    public abstract void onError(HttpRequest request, int errorCode, Exception e);

    /**
     * Called only from dispatch's loop, so removal goes through the iterator to avoid a
     * ConcurrentModificationException. A request with no stored URL is dropped from the waiting
     * queue without starting. One that is not admitted stays waiting for the next dispatch.
     */
    private void startIfAllowed(Iterator<HttpRequest> iterator, HttpRequest item) {
        String url = this.urlMap.get(item);
        if (TextUtils.isEmpty(url)) {
            iterator.remove();
        } else {
            if (this.runningQueue.size() <= this.maxRunning) {
                this.runningQueue.add(item);
                this.startDownload(item, url);
                iterator.remove();
            }

        }
    }

    /**
     * Each download gets its own QueueCallback, carrying the URL as the file argument and the
     * request, which routes the HTTP events back to this queue.
     */
    private void startDownload(HttpRequest request, String url) {
        HttpManager.getInstance().enqueueDefault(request, new QueueCallback(url, request));
    }

    /**
     * Reached from QueueCallback.onError before the onError hook runs, so the next waiting request
     * can start before the failure is reported.
     */
    private void cancelRunning(HttpRequest request) {
        synchronized (this) {
            if (request != null) {
                this.runningQueue.remove(request);
                this.dispatch();
            }

        }
    }

    /**
     * Reached from onWriteFinished before onComplete is called, so the slot is already free, and
     * the next request may have started, by the time subclasses see completion.
     */
    private void finishRunning(HttpRequest request) {
        synchronized (this) {
            if (request != null) {
                this.runningQueue.remove(request);
                this.dispatch();
            }

        }
    }

    /**
     * When the running list already exceeds maxRunning, nothing starts and only a log line is
     * written. Otherwise every waiting request is offered a slot. PriorityQueue's iterator follows
     * no particular order, so requests are not necessarily tried by priority.
     */
    private void dispatch() {
        synchronized (this) {
            if (this.runningQueue.size() > this.maxRunning) {
                if (debugEnabled) {
                    LogUtils.i(TAG, "strike running list : " + this.runningQueue.size());
                }
            } else {
                if (!this.waitingQueue.isEmpty()) {
                    Iterator iterator = this.waitingQueue.iterator();

                    while (iterator.hasNext()) {
                        HttpRequest item = (HttpRequest) iterator.next();
                        this.startIfAllowed(iterator, item);
                    }
                }

            }
        }
    }

    /**
     * pauseRunning cancels each running request and moves it into the waiting queue, so clearing
     * the waiting queue afterwards drops those too. The URL map is left as it is.
     */
    public void cancelAll() {
        synchronized (this) {
            this.pauseRunning();
            this.waitingQueue.clear();
            this.runningQueue.clear();
        }
    }

    /**
     * pause runs first and puts a running request back into the waiting queue, so the remove that
     * follows is what takes it out for good.
     */
    public void cancel(HttpRequest request) {
        synchronized (this) {
            if (request != null) {
                this.pause(request);
                this.waitingQueue.remove(request);
            }

        }
    }

    /**
     * Only stores the request and its URL. A null request or an empty URL is ignored, and nothing
     * starts until dispatch runs, for example through resume.
     */
    public void enqueue(HttpRequest request, String url) {
        synchronized (this) {
            if (request != null && !TextUtils.isEmpty(url)) {
                this.waitingQueue.add(request);
                this.urlMap.put(request, url);
            }

        }
    }

    public void resume() {
        synchronized (this) {
            this.dispatch();
        }
    }

    /**
     * A waiting request is simply removed. A running one is cancelled, taken off the running list,
     * and re-added to waiting only after dispatch, so the freed slot goes to other waiting
     * requests rather than straight back to this one.
     */
    public void pause(HttpRequest request) {
        synchronized (this) {
            if (request != null) {
                if (this.waitingQueue.contains(request)) {
                    this.waitingQueue.remove(request);
                }

                boolean wasRunning = this.runningQueue.contains(request);
                if (wasRunning) {
                    request.cancel();
                    this.runningQueue.remove(request);
                }

                this.dispatch();
                if (wasRunning) {
                    this.waitingQueue.add(request);
                }
            }

        }
    }

    /**
     * Cancels every running request and moves it back to waiting without dispatching, so nothing
     * new starts until resume or another dispatch.
     */
    public void pauseRunning() {
        synchronized (this) {
            Iterator iterator = this.runningQueue.iterator();

            while (iterator.hasNext()) {
                HttpRequest request = (HttpRequest) iterator.next();
                request.cancel();
                this.waitingQueue.add(request);
                iterator.remove();
            }

        }
    }

    /**
     * Returns a new queue holding the waiting requests followed by the running ones, so callers
     * can iterate it and call cancel without touching the live queues.
     */
    public Queue snapshot() {
        synchronized (this) {
            ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
            queue.addAll(this.waitingQueue);
            queue.addAll(this.runningQueue);
            return queue;
        }
    }

    /**
     * Binds one request to the download events. As an inner class it reaches the enclosing queue's
     * state and hooks, forwarding each event with the request attached.
     */
    private final class QueueCallback extends DownloadFileCallback {
        private final HttpRequest task;

        QueueCallback(String file, HttpRequest request) {
            super(file);
            this.task = request;
        }

        @Override
        public void onError(int errorCode, Exception e) {
            if (debugEnabled) {
                LogUtils.w(TAG, "[download] onException errorCode:" + errorCode + "  e=" + e);
            }

            DownloadQueue.this.cancelRunning(this.task);
            DownloadQueue.this.onError(task, errorCode, e);
        }

        @Override
        public void onStart(long total, long current) {
            DownloadQueue.this.onStart(task, total, current);
        }

        @Override
        public void onProgress(long total, long current, long steps) {
            DownloadQueue.this.onProgress(task, total, current, steps);
        }

        @Override
        public void onWriteFinished(long total, long current, long steps) {
            DownloadQueue.this.finishRunning(task);
            DownloadQueue.this.onComplete(task, total, current, steps);
        }
    }
}
