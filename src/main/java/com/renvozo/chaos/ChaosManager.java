/*
 * Holds process-wide state for chaos dispatch in a lazily created single instance: the application
 * context, the connection factory, and name-keyed maps of URL resolvers and dispatch listeners.
 * init stores the factory first. Only when a context is given does it also store the context,
 * initialise the dispatch strategy and set the initialized flag, so a call with a null context can
 * be repeated later.
 */
package com.renvozo.chaos;

import android.content.Context;

import com.renvozo.chaos.http.ConnectionFactory;
import com.renvozo.chaos.selector.listener.DispatchListener;
import com.renvozo.chaos.dispatcher.UrlResolver;
import com.renvozo.chaos.dispatcher.strategy.DispatchStrategyHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 混沌配置类
 */
public class ChaosManager {

    private Map<String, UrlResolver> dispatchers = new ConcurrentHashMap<String, UrlResolver>();
    private Map<String, DispatchListener> listeners = new ConcurrentHashMap<String, DispatchListener>();

    private ConnectionFactory connectionFactory;

    private Context context;

    private static ChaosManager chaosManager;

    private static boolean isDebug = false;

    public static ChaosManager getInstance() {
        if (chaosManager == null) {
            chaosManager = new ChaosManager();
        }
        return chaosManager;
    }

    private static boolean initialized = false;

    public static void init(final Context context, final ConnectionFactory factory) {
        init(context, factory, "null");
    }

    public static void init(final Context context, final ConnectionFactory factory, final String keyStr) {
        if (!initialized) {
            ChaosManager.getInstance().setConnectionFactory(factory);
            if (context != null) {
                ChaosManager.getInstance().setContext(context);
                // isDebug is never reassigned in this class, so the strategy always receives false
                // here.
                DispatchStrategyHolder.getStrategy().init(context, factory, isDebug, keyStr);
                initialized = true;
            }
        }
    }

    /**
     * Returns null for a name with no registered resolver; a null name throws NullPointerException
     * because the map is a ConcurrentHashMap.
     */
    public UrlResolver getDispatcher(String name) {
        return dispatchers.get(name);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConnectionFactory(ConnectionFactory factory) {
        this.connectionFactory = factory;
    }

    public Context getContext() {
        return context;
    }

    public DispatchListener getListener(String businessName) {
        return listeners.get(businessName);
    }

}
