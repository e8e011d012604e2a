package com.renvozo.business.ads.core.agent;

/**
 * 解析 {@link DspConfigFile} 配置时候的回调
 */
public interface ConfigLoadListener {
    /**
     * True only if a non-empty config is present; it may be invoked on the parser thread.
     */
    void onLoaded(boolean isConfigLoaded);
}
