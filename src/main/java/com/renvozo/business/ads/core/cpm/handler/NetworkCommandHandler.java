/*
 * Carries out one step of a round-based state machine shared through DspScheduleInfo. Message 0
 * starts a round, 1 times out a running schedule, 2 and 3 record success and failure, 4 keeps the
 * winner and cancels the rest, and 5 cancels everything and reports preload failure. After a
 * timeout or failure, checkRound chooses between waiting, starting the next round and failing
 * overall. State values are indices into Constants.STATE.
 */
package com.renvozo.business.ads.core.cpm.handler;

import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.NetworkDispatcher;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在分发器线程上处理请求分发消息：按轮发起各广告源请求，第一个成功的广告源胜出，
 * 一轮全部失败或超时后发起下一轮，没有下一轮时整体失败。
 */
public final class NetworkCommandHandler {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public void handle(int what, NetworkTask task) {
        if (DEBUG) {
            LogUtils.d("NetworkCommandHandler", "[CPMTest] handle what = " + what + ", schedule = " + task.schedule);
        }
        NetworkDispatcher dispatcher = task.dispatcher;
        DspScheduleInfo scheduleInfo = dispatcher.getScheduleInfo();
        // Null for message 0, and message 5 does not use it.
        DspScheduleInfo.DspSchedule schedule = task.schedule;
        switch (what) {
            case 0:
                startRound(dispatcher, scheduleInfo);
                break;
            case 1:
                // Only a RUNNING (1) schedule moves to TIMEOUT (4), so a timeout that arrives
                // after a success or failure is ignored.
                if (schedule.isRunning()) {
                    schedule.setState(4);
                    schedule.getExecutable().onTimeout();
                    checkRound(dispatcher, scheduleInfo);
                }
                break;
            case 2:
                // Marks SUCCESS and passes the schedule to the dispatcher instead of finishing the
                // load here.
                schedule.setState(2);
                dispatcher.sendCpmSuccess(schedule);
                break;
            case 3:
                // Unlike a timeout, a failure is recorded whatever state the schedule was in.
                schedule.setState(3);
                checkRound(dispatcher, scheduleInfo);
                break;
            case 4:
                // Keeps the schedule that won and cancels the others. Message 5 passes null, which
                // cancels all of them.
                scheduleInfo.cancelAndClear(schedule);
                dispatcher.onCpmSuccess(schedule);
                break;
            case 5:
                scheduleInfo.cancelAndClear(null);
                dispatcher.onPreloadFailure();
                break;
            default:
                break;
        }
    }

    private static void startRound(NetworkDispatcher dispatcher, DspScheduleInfo scheduleInfo) {
        // Loops over a copy, so a change to the schedule list while executables run does not
        // disturb this loop.
        List<DspScheduleInfo.DspSchedule> round = new ArrayList<>(scheduleInfo.getNextScheduleList());
        // An empty round means no sources are left, so the load fails at once and no timeouts are
        // armed.
        if (round.isEmpty()) {
            dispatcher.sendCpmFailure(null);
            return;
        }
        // Every executable gets the names of all configured sources, in config order.
        List<String> dspNames = new ArrayList<>();
        for (ConfigInfo.Config config : scheduleInfo.getConfigInfo().getConfigList()) {
            dspNames.add(config.getDspName());
        }
        for (DspScheduleInfo.DspSchedule schedule : round) {
            IExecutable executable = schedule.initExecutable(dispatcher.getCallback(), dspNames);
            // A schedule whose executable cannot be built is marked FAILURE (3) at once, and no
            // timeout is armed for it.
            if (executable == null) {
                schedule.setState(3);
                continue;
            }
            schedule.setState(1);
            // The timeout is armed before execute, so the timer covers the whole request.
            dispatcher.sendTimeout(schedule);
            executable.execute();
        }
        // Needed when no schedule in the round got an executable. For example, with two schedules
        // whose executables are both null, both become FAILURE, and without this check no later
        // message would ever move the load forward.
        checkRound(dispatcher, scheduleInfo);
    }

    private static void checkRound(NetworkDispatcher dispatcher, DspScheduleInfo scheduleInfo) {
        // While the round has not failed, this returns and leaves the pending timeouts and results
        // to drive the next step.
        if (!scheduleInfo.isCurrentScheduleFailed()) {
            return;
        }
        if (scheduleInfo.isScheduleOver()) {
            dispatcher.sendCpmFailure(null);
        } else {
            dispatcher.startRound();
        }
    }
}
