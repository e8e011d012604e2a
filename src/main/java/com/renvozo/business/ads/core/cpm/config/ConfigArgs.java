/*
 * Holds the four inputs for one DSP entry (timeout, request, path and name), set once in the
 * constructor and only read afterwards. ConfigInfo.Builder.setPriorityList turns each one into a
 * Config whose priority is its position in the list.
 */
package com.renvozo.business.ads.core.cpm.config;

import com.renvozo.business.ads.core.AbsRequest;

/**
 * [CPMConfig 配置接口入参]
 */

public class ConfigArgs {
    /**
     * Copied unchanged into Config.setTimeout; no unit or range check is made here.
     */
    private double timeout;
    private AbsRequest absRequest;
    private String dspPath;
    private String dspName;

    public ConfigArgs(final double timeout, final AbsRequest absRequest, final String dspPath, final String dspName) {
        this.timeout = timeout;
        this.absRequest = absRequest;
        this.dspPath = dspPath;
        this.dspName = dspName;
    }

    public AbsRequest getAbsRequest() {
        return absRequest;
    }

    public String getDspName() {
        return dspName;
    }

    public String getDspPath() {
        return dspPath;
    }

    public double getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "ConfigArgs{" +
                "timeout=" + timeout +
                ", absRequest=" + absRequest +
                ", dspPath='" + dspPath + '\'' +
                ", dspName='" + dspName + '\'' +
                '}';
    }
}
