/*
 * Plain event for download outcomes; CloudFilterDownloader always posts it with type 0 and the
 * model's jointId.
 */
package com.renvozo.meitupic.modularcloudfilter.event;

/**
 * 滤镜事件
 */
public class FilterEvent {
    public FilterEvent(int type, boolean success, String jointId) {
        this.type = type;
        this.success = success;
        this.jointId = jointId;
    }

    /**
     * 类型
     */
    public int type;

    /**
     * 是否成功
     */
    public boolean success;

    /**
     * 滤镜联合id
     */
    public String jointId;
}
