package com.renvozo.library.uxkit.util.weather.location;

/**
 * 定位观察者接口
 *
 */
public interface LocateObserver {

    /**
     * 定位结果回调
     *
     * @param geo 获取的位置
     */
    void onLocated(GeoBean geo);
}
