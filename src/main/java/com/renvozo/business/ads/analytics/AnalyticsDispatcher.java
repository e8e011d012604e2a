/*
 * Fans each analytics event out to a fixed pair of listeners, a server-side one and a local one,
 * through one process-wide instance. Callers run init first to store the application context and
 * the upload settings in static fields, and to start the stats worker thread. Each event method
 * then builds the listener list if needed and forwards the same entity object to every listener in
 * turn. start2 and onFinish pass a finish signal to the same listeners.
 */
package com.renvozo.business.ads.analytics;

import android.content.Context;
import android.util.Log;

import com.renvozo.business.ads.analytics.avro.BigDataRequest;
import com.renvozo.business.ads.analytics.avro.CloudConfigReader;
import com.renvozo.business.ads.analytics.avro.LocalListener;
import com.renvozo.business.ads.analytics.common.DeviceUtils;
import com.renvozo.business.ads.analytics.common.EntityCallback;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.StatThreadPool;
import com.renvozo.business.ads.analytics.common.entities.bigdata.AdPreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.LaunchEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DamageIdeaEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DspEntity;
import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.analytics.common.entities.server.LoadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.MaterialEntity;
import com.renvozo.business.ads.analytics.common.entities.server.PreloadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.SettingEntity;
import com.renvozo.business.ads.analytics.common.entities.server.WidthHeightNotObtainEntity;
import com.renvozo.business.ads.analytics.server.ServerConfig;
import com.renvozo.business.ads.analytics.server.ServerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends EntityCallback so that it can stand in wherever a single callback is expected, while it
 * only relays each call onward.
 */
public class AnalyticsDispatcher extends EntityCallback {

    /**
     * Static and null until init runs, so getAppContext and start2 see null if they are called
     * before init.
     */
    private static Context appContext;

    /**
     * Holds the server listener first and the local listener second, and every dispatch loop
     * follows that order.
     */
    private List<EntityCallback> listeners;

    private AnalyticsDispatcher() {

    }

    /**
     * The Holder class is loaded only on the first call here, so the JVM creates INSTANCE lazily
     * and once, with no explicit locking.
     */
    public static AnalyticsDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Runs at the top of every dispatch, so events sent before init still reach both listeners. An
     * empty list is treated like null and filled with new listener instances.
     */
    private void ensureListeners() {
        if (listeners == null || listeners.size() == 0) {
            ServerListener server = new ServerListener();
            LocalListener local = new LocalListener();
            listeners = new ArrayList<>();
            listeners.add(server);
            listeners.add(local);
        }
    }

    /*
     * 初始化，数据统计sdk的初始化
     */
    public void init(Context context, String url, String uploadKey, String businessAlias, String scriptAlias, String pictureAlias, String versionAlias, boolean isTestServer) {
        Log.i("mt_business_ana", "3.4.3-SNAPSHOT201803140950");
        // The context is stored before the listeners are built and before the thread starts, so
        // work started from here can already read it.
        appContext = context;
        ServerConfig.channel = versionAlias;

        // The flag is static, so a later init call with a different value changes it for every
        // BigDataRequest use.
        BigDataRequest.testMode = isTestServer;

        MtbAnalyticConstants.setUrl(url);
        MtbAnalyticConstants.setUploadKey(uploadKey);
        MtbAnalyticConstants.setBusinessAlias(businessAlias);
        MtbAnalyticConstants.setScriptAlias(scriptAlias);
        MtbAnalyticConstants.setPictureAlias(pictureAlias);

        // Calls made before init may already have built the list, and in that case this leaves it
        // unchanged.
        ensureListeners();
        // getState is NEW only before start has ever run, so a second init call skips start
        // instead of starting the same thread twice. When useFixedTime is set, the thread is never
        // started.
        if (!DeviceUtils.useFixedTime && StatThreadPool.getInstance().getState() == Thread.State.NEW) {
            StatThreadPool.getInstance().start();
        }
    }

    @Override
    public void onAdPreImpression(AdPreImpressionEntity entity) {
        // The same entity reference goes to each listener, so a change one listener makes to it is
        // visible to the next one.
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onAdPreImpression(entity);
        }
    }

    @Override
    public void onClick(ClickEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onClick(entity);
        }
    }

    @Override
    public void onImpression(ImpressionEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onImpression(entity);
        }
    }

    @Override
    public void onLaunch(LaunchEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onLaunch(entity);
        }
    }

    @Override
    public void onPV(PVEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onPV(entity);
        }
    }

    @Override
    public void onPreImpression(PreImpressionEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onPreImpression(entity);
        }
    }

    @Override
    public void onDamageIdea(DamageIdeaEntity entity) {
        // Entities of the server-package kind go through the same pair of listeners as the bigdata
        // ones; no listener is filtered by event type.
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onDamageIdea(entity);
        }
    }

    @Override
    public void onDsp(DspEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onDsp(entity);
        }
    }

    @Override
    public void onInstallPackage(InstallPackageEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onInstallPackage(entity);
        }
    }

    @Override
    public void onLoad(LoadEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onLoad(entity);
        }
    }

    @Override
    public void onMaterial(MaterialEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onMaterial(entity);
        }
    }

    @Override
    public void onPreload(PreloadEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onPreload(entity);
        }
    }

    @Override
    public void onSetting(SettingEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onSetting(entity);
        }
    }

    @Override
    public void onWidthHeightNotObtain(WidthHeightNotObtainEntity entity) {
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onWidthHeightNotObtain(entity);
        }

    }

    /**
     * 将内存里面存储的统计数据信息全部发送
     */
    public void start2() {
        // When useFixedTime is true, neither the cloud request nor the flush happens.
        if (!(DeviceUtils.useFixedTime)) {
            // The request uses the stored context, which is null if init has not run yet. The
            // flush then follows right after this call.
            CloudConfigReader.requestCloudInfo(appContext);
            onFinish();
        }

    }

    /**
     * 将内存里面存储的统计数据信息全部发送
     */
    @Override
    public void onFinish() {
        // Like the event methods, this builds the listeners if needed, so a finish sent before
        // init still reaches both.
        ensureListeners();

        for (EntityCallback listener : listeners) {
            listener.onFinish();
        }
    }

    // Singleton as Holder
    private static class Holder {
        /**
         * Created once, when Holder is first loaded.
         */
        private static AnalyticsDispatcher INSTANCE = new AnalyticsDispatcher();
    }
}
