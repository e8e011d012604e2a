/*
 * Carries the flags for one load. Three are fixed at construction, and waitLoad is mutable. Both
 * setPrefetch and setColdStartup write waitLoad, so whichever runs last wins, and isPrefetch only
 * ever returns the constructor value. waitLoad is false until one of those setters runs.
 */
package com.renvozo.business.ads.core.agent;

/**
 * 一次广告加载的选项。
 */
public class LoadOption {
    private final boolean prefetch;
    /** 开屏广告位：配置已随开屏就绪 */
    private final boolean configReady;
    /** 开屏补量 */
    private final boolean supplyQuantity;
    /** 等待 load1 的结果并展示：开屏广告位在冷启动时，其他广告位按配置的 wait_load */
    private boolean waitLoad;

    public LoadOption(boolean prefetch, boolean configReady, boolean supplyQuantity) {
        this.prefetch = prefetch;
        this.configReady = configReady;
        this.supplyQuantity = supplyQuantity;
    }

    public boolean isPrefetch() {
        return prefetch;
    }

    /**
     * The session hands in the position's wait_load ({@link DspConfigFile#needWaitLoad}) under this
     * name: a load that waits sends load1 and shows its answer, one that does not fails at once and
     * only fills the cache for the next time (load2), as a DSP render that does not wait does.
     */
    public void setPrefetch(boolean waitLoad) {
        this.waitLoad = waitLoad;
    }

    public boolean isConfigReady() {
        return configReady;
    }

    public boolean isSupplyQuantity() {
        return supplyQuantity;
    }

    public void setColdStartup(boolean coldStartup) {
        // This writes the same field as setPrefetch. For example, setPrefetch(true) followed by
        // setColdStartup(false) leaves isWaitLoad false.
        this.waitLoad = coldStartup;
    }

    public boolean isWaitLoad() {
        return waitLoad;
    }
}
