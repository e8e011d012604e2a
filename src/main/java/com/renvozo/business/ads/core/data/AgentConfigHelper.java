/*
 * Points the DSP config at another file name and reloads it with no listener, so callers get no
 * signal when loading finishes.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.agent.ConfigLoadListener;
import com.renvozo.business.ads.core.agent.DspConfigFile;

/**
 * 代理商列表助手。
 *
 */
public final class AgentConfigHelper {

    /**
     * 直接替换当前配置，并重新加载
     *
     * @param key dsp集合文件名
     */
    public static void setCurrentAgentKey(final String key) {
        // 这里还是需要重新生成指定配置文件的
        DspConfigFile.configFileName = key;
        DspConfigFile.loadConfig((ConfigLoadListener) null);
    }
}
