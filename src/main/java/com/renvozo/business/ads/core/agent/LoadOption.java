package com.renvozo.business.ads.core.agent;

/**
 * 一次广告加载的选项。
 */
public class LoadOption {
    private boolean prefetch;
    /** 开屏广告位：配置已随开屏就绪 */
    private final boolean configReady;
    /** 开屏补量 */
    private final boolean supplyQuantity;
    /** 冷启动开屏需等待网络加载结果 */
    private boolean waitLoad;

    public LoadOption(boolean prefetch, boolean configReady, boolean supplyQuantity) {
        this.prefetch = prefetch;
        this.configReady = configReady;
        this.supplyQuantity = supplyQuantity;
    }

    public boolean isPrefetch() {
        return prefetch;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    public boolean isConfigReady() {
        return configReady;
    }

    public boolean isSupplyQuantity() {
        return supplyQuantity;
    }

    public void setColdStartup(boolean coldStartup) {
        this.waitLoad = coldStartup;
    }

    public boolean isWaitLoad() {
        return waitLoad;
    }
}
