/*
 * An immutable pair handed to NetworkCommandHandler. Its fields are package-private, so only
 * classes in this package read them.
 */
package com.renvozo.business.ads.core.cpm.handler;

import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.NetworkDispatcher;

/**
 * 请求分发器的一条消息：分发器与相关的调度（新一轮请求时为 null）。
 */
public final class NetworkTask {
    final NetworkDispatcher dispatcher;
    final DspScheduleInfo.DspSchedule schedule;

    public NetworkTask(NetworkDispatcher dispatcher, DspScheduleInfo.DspSchedule schedule) {
        this.dispatcher = dispatcher;
        this.schedule = schedule;
    }
}
