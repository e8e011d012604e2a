/*
 * Collects server log entities and uploads them in batches. Each callback writes its entity as
 * UTF-8 JSON into a file cache under the "server" folder, keyed by the current System.nanoTime
 * value. Logs stay on disk until onFinish queues a ServerReport. That report reads every cached
 * entry, sends them as one JSON array, and deletes only the entries it sent. Logs saved while a
 * send is in progress therefore wait for the next onFinish.
 */
package com.renvozo.business.ads.analytics.server;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.EntityCallback;
import com.renvozo.business.ads.analytics.common.FileCache;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.StatHttpClient;
import com.renvozo.business.ads.analytics.common.entities.server.DamageIdeaEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DspEntity;
import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.analytics.common.entities.server.LoadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.MaterialEntity;
import com.renvozo.business.ads.analytics.common.entities.server.PreloadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.ServerEntity;
import com.renvozo.business.ads.analytics.common.entities.server.SettingEntity;
import com.renvozo.business.ads.analytics.common.entities.server.WidthHeightNotObtainEntity;

import java.nio.charset.Charset;

/**
 * 服务端日志：每条日志以 JSON 保存到缓存，onFinish 时批量发送到统计地址。
 */
public class ServerListener extends EntityCallback {

    /**
     * Built from the app context when the listener is created. If there is no context at that
     * point, every save is dropped.
     */
    private final FileCache cache = new FileCache(AnalyticsDispatcher.getAppContext(), "server");
    private final Gson gson = new Gson();

    private void save(ServerEntity entity) {
        // A key that matches an existing file overwrites that file. put drops the entry if the
        // folder cannot be created.
        cache.put(String.valueOf(System.nanoTime()), gson.toJson(entity).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void onDamageIdea(DamageIdeaEntity entity) {
        save(entity);
    }

    @Override
    public void onDsp(DspEntity entity) {
        save(entity);
    }

    @Override
    public void onInstallPackage(InstallPackageEntity entity) {
        save(entity);
    }

    @Override
    public void onLoad(LoadEntity entity) {
        save(entity);
    }

    @Override
    public void onMaterial(MaterialEntity entity) {
        save(entity);
    }

    @Override
    public void onPreload(PreloadEntity entity) {
        save(entity);
    }

    @Override
    public void onSetting(SettingEntity entity) {
        save(entity);
    }

    @Override
    public void onWidthHeightNotObtain(WidthHeightNotObtainEntity entity) {
        save(entity);
    }

    /**
     * Nothing is sent while the upload URL is null or empty. The cached logs stay and go out with
     * a later onFinish.
     */
    @Override
    public void onFinish() {
        if (!TextUtils.isEmpty(MtbAnalyticConstants.getUrl())) {
            StatHttpClient.getInstance().send(new ServerReport(cache));
        }
    }
}
