/*
 * Turns integer codes into readable names and lists the accepted message codes. Each state name
 * sits at the index of its value: STATE[4] is "TIMEOUT", matching setState(4) on a timeout in
 * NetworkCommandHandler. The two lists give the codes the network and render handlers accept.
 */
package com.renvozo.business.ads.core.cpm.config;

import java.util.Arrays;
import java.util.List;

/**
 * CPM 调度的状态名与消息码。
 */
public final class Constants {

    /** {@link DspScheduleInfo.DspSchedule} 的状态，下标即状态值 */
    public static final String[] STATE = {"IDLE", "RUNNING", "SUCCESS", "FAILURE", "TIMEOUT"};

    /** CpmAgent 预加载状态，下标即状态值 */
    public static final String[] CPM_AGENT_STATE = {"IDLE", "RUNNING", "CANCELED", "SUCCESS", "FAILURE", "DESTROYED"};

    /** 请求分发器的消息：0 新一轮请求，1 超时，2 成功，3 失败，4 分发成功，5 分发失败 */
    public static final List<Integer> NETWORK_MESSAGES = Arrays.asList(0, 1, 2, 3, 4, 5);

    /** 渲染分发器的消息：0 渲染，3 渲染成功，4 渲染失败，5 请求失败 */
    public static final List<Integer> RENDER_MESSAGES = Arrays.asList(0, 3, 4, 5);

    private Constants() {
    }
}
