package com.renvozo.business.ads.core.cpm.callback;

import com.renvozo.business.ads.core.callback.ProgressCallback;

/**
 * 广告平台执行器逻辑接口
 */

public interface IExecutable {
    /**
     * 执行加载任务
     */
    void execute();

    /**
     * 加载下一个广告
     * @param failIndex  失败的索引位置
     * @param failDspName  失败的广告位名称
     */
    void loadNext(int failIndex,String failDspName,ProgressCallback progressCallback);
    
    /**
     * 清除Adapter使用的缓存对象
     */
    void clear();
    
    /**
     * 取消Adapter执行加载任务操作
     */
    void cancel();

    /**
     * cache是否可用
     * @return 可用返回true，否则false
     */
    boolean isCacheAvailable();
    
    /**
     * cache的归属是否为自己
     * @return 返回cache的归属
     */
    boolean isCacheOwnLoaded();

    /**
     * 处理加载超时的情况
     */
    void onTimeout();
}
