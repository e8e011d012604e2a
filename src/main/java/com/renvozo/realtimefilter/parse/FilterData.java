/*
 * Base type that carries only the filter id; FilterOnlineConfig extends it with effects and a
 * vignette.
 */
package com.renvozo.realtimefilter.parse;

/**
 * 实时滤镜配置中的一个滤镜,以滤镜 id 区分。
 */
public class FilterData {
    private final int filterId;

    public FilterData(int filterId) {
        this.filterId = filterId;
    }

    public int getFilterId() {
        return filterId;
    }
}
