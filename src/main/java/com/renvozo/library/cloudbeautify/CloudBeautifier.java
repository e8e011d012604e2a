/*
 * Entry point of the library: a lazily created singleton whose concrete type is
 * CloudBeautifierImpl, holding the shared BeautifyConfig that subclasses read when running tasks.
 * The static factories create reporters and status queries without needing a config, while
 * createEvent requires one.
 */
package com.renvozo.library.cloudbeautify;

import android.support.annotation.Nullable;

import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.statistics.ActionReporter;
import com.renvozo.library.cloudbeautify.task.BaseTask;
import com.renvozo.library.cloudbeautify.task.BeautifyBindTask;
import com.renvozo.library.cloudbeautify.task.BeautifyListQueryTask;

/**
 * 云美化器
 * 使用：
 * 1. CloudBeautifier.getInstance();
 * 2. CloudBeautifier.getInstance().beautify(BeautifyTask, BeautifyCallback)
 * 3. CloudBeautifier.getInstance().getConfig().setAppCredentials(appId,appSecret);
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class CloudBeautifier {

    private static CloudBeautifier instance;
    protected BeautifyConfig config;

    /**
     * 创建上报的构造器
     *
     * @param path
     * @return
     */
    public static ActionReporter newBuilder(String path) {
        return ActionReporter.create(path);
    }

    /**
     * 创建状态查询任务
     *
     * @return
     */
    public static BeautifyListQueryTask newStatus(int code, @Nullable String extra) {
        return new BeautifyListQueryTask(code, extra);
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static CloudBeautifier getInstance() {
        // Double-checked locking so only one CloudBeautifierImpl is created even when several
        // threads call this first.
        if (instance == null) {
            synchronized (CloudBeautifier.class) {
                if (instance == null) {
                    instance = new CloudBeautifierImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 执行美化任务
     *
     * @param task
     * @param callback
     */
    public abstract BaseTask beautify(BeautifyTask task, @Nullable BeautifyCallback callback);

    public abstract void clearCache();

    /**
     * 设置配置参数
     *
     * @param config
     */
    public void setConfig(BeautifyConfig config) {
        UrlConfig.clearUrls();
        this.config = config;
    }

    // Returns null until setConfig has supplied a config; the config itself is not passed to the
    // bind task.
    public BeautifyBindTask createEvent(int index, String eventToken) {
        if (config == null) {
            return null;
        }
        return new BeautifyBindTask(index, eventToken);
    }

    public BeautifyConfig getConfig() {
        return config;
    }

}
