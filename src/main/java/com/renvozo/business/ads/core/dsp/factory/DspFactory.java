package com.renvozo.business.ads.core.dsp.factory;

import com.renvozo.business.ads.core.dsp.Dsp;

/**
 * 创建Dsp实例工厂接口
 *
 */
public interface DspFactory {
    /**
     * 构建Dsp实例
     * @param dspName 需要构建的Dsp实例的类名
     * @param <T> Dsp的具体子类类型
     * @return 所需要的Dsp或构建失败则会返回null
     */
    <T extends Dsp> T buildDsp(String dspName);
}
