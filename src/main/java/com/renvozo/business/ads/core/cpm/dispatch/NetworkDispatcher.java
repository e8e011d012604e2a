/*
 * Drives one round of ad data requests over a set of schedules and hands the result to a renderer.
 * Public send methods turn request events into numbered messages and post them to a handler on the
 * shared dispatcher thread, where a command handler processes them. The network callback checks
 * each result against the schedule list before posting success or failure. onCpmSuccess and
 * onPreloadFailure notify the renderer and then shut down, which clears queued messages and drops
 * the renderer and callback references. After shutdown the send methods post nothing and the
 * handler drops what arrives.
 */
package com.renvozo.business.ads.core.cpm.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.Constants;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.handler.NetworkCommandHandler;
import com.renvozo.business.ads.core.cpm.handler.NetworkTask;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * 请求分发器，根据({@link DspScheduleInfo})发起数据请求，接收返回结果后触发渲染({@link CpmAgent})
 */
public class NetworkDispatcher {
    /**
     * Copied once when the class loads, so changing LogUtils.isEnabled later does not change
     * logging here.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /** 分发调度信息 */
    private DspScheduleInfo scheduleInfo;
    /** 数据返回后分发至渲染层触发渲染 */
    private CpmAgent renderer;
    /** 分发器启动标识 */
    private volatile boolean initialized = false;
    /** 分发器关闭标识 */
    private volatile boolean shutdown = true;

    /**
     * Bound to the shared DispatcherThread looper in init, so every message posted here runs on
     * that one thread, in order with the messages of other dispatchers.
     */
    private Handler handler;
    /** 网络请求回调，校验返回的配置后发送对应的消息 */
    private ICpmCallback networkCallback = new ICpmCallback() {
        @Override
        public void onFailure(ConfigInfo.Config extra, int errorCode) {
            // Priority is the index into the schedule list. An index outside it fails the whole
            // dispatch through sendCpmFailure(null) rather than a single schedule; for example,
            // priority 3 with three schedules, or priority -1.
            List<DspScheduleInfo.DspSchedule> scheduleList = scheduleInfo.getScheduleList();
            if (extra.getPriority() >= scheduleList.size() || extra.getPriority() < 0) {
                sendCpmFailure(null);
                if (DEBUG) {
                    LogUtils.debug("NetworkDispatcher",
                            "[CPMTest] network dispatcher receives WRONG data config = " + extra + ", scheduleList = " + scheduleList);
                }
                return;
            }
            // A null entry at a valid index is ignored, the same as a stale callback.
            DspScheduleInfo.DspSchedule schedule = scheduleList.get(extra.getPriority());
            // The callback is accepted only if it belongs to the schedule's current config by
            // identity and that schedule is still running; late or stale callbacks are ignored.
            if (schedule == null || !schedule.isRunning() || schedule.getConfig() != extra) {
                if (DEBUG) {
                    LogUtils.debug("NetworkDispatcher",
                            "[CPMTest] network dispatcher receives WRONG data config = " + extra + ", scheduleList = " + scheduleList);
                }
                return;
            }
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher",
                        "[CPMTest] network dispatcher receives FAILURE data config = " + extra + ", scheduleList = " + scheduleList);
            }
            // Posts failure code 3 for this one schedule; the handler thread decides what follows.
            sendFailure(schedule);
        }

        @Override
        public boolean onIntercept(ConfigInfo.Config schedule) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher callback intercept ");
            }
            // Never intercepts: after the optional log it always returns false.
            return false;
        }

        @Override
        public void onSuccess(ConfigInfo.Config extra) {
            List<DspScheduleInfo.DspSchedule> scheduleList = scheduleInfo.getScheduleList();
            // Same range check as onFailure, with the log written before the failure is posted.
            if (extra.getPriority() >= scheduleList.size() || extra.getPriority() < 0) {
                if (DEBUG) {
                    LogUtils.debug("NetworkDispatcher",
                            "[CPMTest] network dispatcher receives WRONG data config = " + extra + ", scheduleList = " + scheduleList);
                }
                sendCpmFailure(null);
                return;
            }
            DspScheduleInfo.DspSchedule schedule = scheduleList.get(extra.getPriority());
            // Same identity and running check as onFailure; a success for a replaced or stopped
            // schedule is ignored and not rendered.
            if (schedule == null || !schedule.isRunning() || schedule.getConfig() != extra) {
                if (DEBUG) {
                    LogUtils.debug("NetworkDispatcher",
                            "[CPMTest] network dispatcher receives WRONG data config = " + extra + ", scheduleList = " + scheduleList);
                }
                return;
            }
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher",
                        "[CPMTest] network dispatcher receives SUCCESS data config = " + extra + ", scheduleList = " + scheduleList);
            }
            // Only a config that is current, in range and still running gets here and becomes
            // success code 2.
            sendSuccess(schedule);
        }
    };

    public NetworkDispatcher(DspScheduleInfo scheduleInfo, CpmAgent renderer) {
        this.scheduleInfo = scheduleInfo;
        this.renderer = renderer;
        // initialized starts false, so the guard in init never returns early from here; each
        // instance gets its handler at construction.
        init();
    }

    private void sendMessage(int what, NetworkTask task) {
        // The task carries this dispatcher and the schedule; the schedule is null for a new round.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = task;
        // handler is set by init in the constructor, so it is never null when a send method posts.
        handler.sendMessage(msg);
    }

    /** 初始化 */
    private void init() {
        if (initialized) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher has been initialized, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher initialized.");
        }
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound before any message is sent.
        handler = new NetworkHandler(DispatcherThread.getInstance().getLooper(), this);
        initialized = true;
        // shutdown starts true, so every send is refused until this point; clearing it opens the
        // dispatcher.
        shutdown = false;
    }

    /** 发送新一轮请求消息 */
    public void startRound() {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher execute new round!");
        }
        // Code 0 with no schedule starts a round; which schedules it requests is up to the command
        // handler.
        sendMessage(0, new NetworkTask(this, null));
    }

    /**
     * 发送超时消息，延时为对应{@link DspScheduleInfo.DspSchedule}配置的超时时间
     * @param schedule 延时对象
     */
    public void sendTimeout(DspScheduleInfo.DspSchedule schedule) {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher sends timeout message!");
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new NetworkTask(this, schedule);
        // The schedule's timeout is scaled by 1000 into milliseconds and then truncated: 1.5 gives
        // 1500 ms and 0.0015 gives 1 ms. If the message fires after shutdown, the handler drops
        // it.
        handler.sendMessageDelayed(msg, (long)(schedule.getConfig().getTimeout() * 1000.0));
    }

    /** 执行首轮请求 */
    public void executeFirstRound() {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher execute first round!");
        }
        // Differs from startRound only in its log line; it also posts nothing once the dispatcher
        // is shut down.
        startRound();
    }

    /**
     * 发送请求成功消息
     * @param schedule 请求成功的调度对象
     */
    public void sendSuccess(DspScheduleInfo.DspSchedule schedule) {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher sends success message for " + schedule);
        }
        sendMessage(2, new NetworkTask(this, schedule));
    }

    /**
     * 通知预加载及分发失败，然后关闭分发器
     */
    public void onPreloadFailure() {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher preload and cpm failure!");
        }
        if (renderer != null) {
            // renderer is null once removeMessages has run, so a repeated outcome after shutdown
            // notifies no one.
            renderer.dispatchNetFailed();
        }
        shutdown();
    }

    /**
     * 发送请求失败消息
     * @param schedule 请求失败的调度对象
     */
    public void sendFailure(DspScheduleInfo.DspSchedule schedule) {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher sends failure message for " + schedule);
        }
        sendMessage(3, new NetworkTask(this, schedule));
    }

    /**
     * 发送广告分发成功消息
     * @param schedule 分发成功的调度对象
     */
    public void sendCpmSuccess(DspScheduleInfo.DspSchedule schedule) {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher sends cpm_success message for " + schedule);
        }
        sendMessage(4, new NetworkTask(this, schedule));
    }

    /**
     * 发送广告分发失败消息
     */
    public void sendCpmFailure(DspScheduleInfo.DspSchedule schedule) {
        if (isShutdown()) {
            if (DEBUG) {
                LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown, do nothing!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher sends cpm_failure message for " + schedule);
        }
        sendMessage(5, new NetworkTask(this, schedule));
    }

    /** 判断是否终止数据请求分发 */
    public boolean isShutdown() {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] is network dispatcher shutdown = " + shutdown);
        }
        // The volatile field makes a shutdown set on one thread visible to sends made from other
        // threads.
        return shutdown;
    }

    public DspScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    /** 移除所有网络消息并释放引用 */
    public void removeMessages() {
        // Removes only the codes listed in NETWORK_MESSAGES, and only from this dispatcher's
        // handler. Other dispatchers on the same thread keep their messages.
        for (int messages : Constants.NETWORK_MESSAGES) {
            handler.removeMessages(messages);
        }
        // From here on getCallback returns null, and onCpmSuccess and onPreloadFailure skip the
        // renderer.
        renderer = null;
        networkCallback = null;
    }

    /** 分发成功，通知渲染后关闭分发器 */
    public void onCpmSuccess(DspScheduleInfo.DspSchedule schedule) {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher cpm success, begin to render for " + schedule);
        }
        if (renderer != null) {
            // Hands the chosen schedule to the renderer before shutdown clears the reference.
            renderer.dispatchNetSuccess(schedule);
        }
        shutdown();
    }

    /**
     * 标记请求分发器关闭，表明分发器数据请求流程不再继续，并移除该分发器的所有消息通知
     */
    public void shutdown() {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher shutdown");
        }
        // The flag changes only after init and only while the dispatcher is open. removeMessages
        // runs either way, so a repeated call still clears messages and references.
        if (initialized && !shutdown) {
            shutdown = true;
        }
        removeMessages();
    }

    /**
     * 分发器销毁，关闭分发器并取消清空调度信息
     */
    public void destroy() {
        if (DEBUG) {
            LogUtils.debug("NetworkDispatcher", "[CPMTest] network dispatcher destroy");
        }
        shutdown();
        // Runs after shutdown, so later sends and queued messages are ignored while the schedule
        // info is cancelled and cleared.
        scheduleInfo.cancelAndClear(null);
    }

    public ICpmCallback getCallback() {
        // Returns null once shutdown or removeMessages has run.
        return networkCallback;
    }

    /** 在分发器线程处理网络消息，分发器关闭后不再处理 */
    private static class NetworkHandler extends Handler {

        /**
         * Each handler owns its own command handler instance.
         */
        private NetworkCommandHandler commandHandler = new NetworkCommandHandler();
        /**
         * Back reference used to check for shutdown on every message.
         */
        private NetworkDispatcher dispatcher;

        public NetworkHandler(Looper looper, NetworkDispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any message handled after shutdown, including one posted before it and not
            // removed, such as a pending timeout.
            if (dispatcher.isShutdown()) {
                return;
            }
            // msg.obj is a NetworkTask because this private handler only receives messages from
            // sendMessage and sendTimeout.
            commandHandler.handle(msg.what, (NetworkTask)msg.obj);
        }

    }

}
