/*
 * Holds a de-duplicated observer list and exposes one dynamic proxy of the observer interface that
 * fans each call out to every registered observer. The interface is read from the subclass's
 * generic superclass argument, so the concrete subclass must extend Observable with a concrete
 * interface type directly.
 */
package com.renvozo.library.analytics.data.observer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class Observable<Observer> {
    protected final List<Observer> observers = new ArrayList<>();

    private Observer proxy;

    public void addObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    // Returns a proxy of the observer type that forwards every call to all registered observers.
    public Observer getProxy() {
        if (proxy == null) {
            synchronized (this) {
                if (proxy == null) {
                    InvocationHandler handler = new ProxyHandler();
                    // Only works when the direct superclass is parameterized with an interface;
                    // for example, a class extending Observable<SessionObserver> yields
                    // SessionObserver.
                    Class<Observer> observerClass = (Class<Observer>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    proxy = (Observer) Proxy.newProxyInstance(handler.getClass().getClassLoader(),
                            new Class[]{observerClass}, handler);
                }
            }
        }
        return proxy;
    }

    private class ProxyHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            synchronized (Observable.this) {
                for (Observer o : observers) {
                    // Calls run while holding the observable's lock, in registration order, and an
                    // exception from one observer stops the calls to the rest.
                    method.invoke(o, args);
                }
                return null;
            }
        }
    }
}
