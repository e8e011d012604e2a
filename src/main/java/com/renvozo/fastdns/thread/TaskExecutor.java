/*
 * Process-wide executor with two lanes: a two-thread pool for immediate tasks and one
 * HandlerThread for delayed ones, both created with the lazily built singleton. destroy() closes
 * the instance and clears it, so the next getInstance() builds a fresh one. Anyone still holding
 * the old instance sees submit and postDelayed silently do nothing.
 */
package com.renvozo.fastdns.thread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 业务任务使用固定的2个线程处理，延时任务使用单独的 HandlerThread 处理
 */
public class TaskExecutor {
	private static volatile TaskExecutor instance;
	private volatile boolean closed = false;
	private ExecutorService businessPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "Fastdns_business_thread_pools");
			// Priority 3 is below Thread.NORM_PRIORITY (5).
			thread.setPriority(3);
			return thread;
		}
	});
	private HandlerThread delayThread = new HandlerThread("Fastdns_delay_thread");
	private Handler delayHandler;

	private TaskExecutor() {
		delayThread.start();
		delayHandler = new Handler(delayThread.getLooper());
	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			synchronized (TaskExecutor.class) {
				if (instance == null) {
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	public static ThreadPoolExecutor newLookupPool(int core, int max) {
		if (max < core) {
			max = core;
		}
		// A SynchronousQueue holds no tasks, so each submit needs an idle or new thread, up to
		// max. Beyond that, ThreadPoolExecutor's default policy throws RejectedExecutionException,
		// and threads above core exit after 60 s idle.
		return new ThreadPoolExecutor(core, max, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "Fastdns_lookup_thread_pools");
			}
		});
	}

	public static void execute(Runnable runnable) {
		getInstance().submit(runnable);
	}

	public static void executeDelayed(Runnable runnable, long delayTime) {
		getInstance().postDelayed(runnable, delayTime);
	}

	public static void destroy() {
		if (instance != null) {
			instance.stop();
		}
		instance = null;
	}

	private void stop() {
		closed = true;
		if (delayThread != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// quitSafely still delivers messages already due but drops future delayed ones;
				// quit drops all pending messages.
				delayThread.quitSafely();
			} else {
				delayThread.quit();
			}
			delayHandler = null;
		}
		if (businessPool != null) {
			businessPool.shutdownNow();
		}
	}

	public void submit(Runnable runnable) {
		if (!closed) {
			businessPool.submit(runnable);
		}
	}

	public void postDelayed(Runnable runnable, long delayTime) {
		if (!closed) {
			delayHandler.postDelayed(runnable, delayTime);
		}
	}
}
