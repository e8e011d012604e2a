/*
 * Implements Fastdns by passing every lookup, status and lifecycle call unchanged to a wrapped
 * delegate, and also holds a Context and a DnsStrategy that callers can read back. Only destroy
 * differs from plain delegation: it tears down FastdnsSingleton instead of calling the delegate.
 * isTest reads test mode straight from the strategy, and nothing in the wrapper changes any
 * answer.
 */
package com.renvozo.dns;

import android.content.Context;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsSingleton;
import com.renvozo.fastdns.service.DnsProfile;

public class FastdnsWrapper implements Fastdns {
    
    private final Fastdns delegate;
    private final DnsStrategy strategy;
    private final Context context;

    /**
     * Protected, so instances come from this package or from subclasses. No argument is
     * null-checked, so a null delegate or strategy fails only when a forwarding method or isTest
     * is called.
     */
    protected FastdnsWrapper(Context context, Fastdns delegate, DnsStrategy strategy) {
        this.delegate = delegate;
        this.strategy = strategy;
        this.context = context;
    }
    
    @Override
    public void destroy() {
        // Destroys the singleton instead of the wrapped object; delegate.destroy is never called
        // here.
        FastdnsSingleton.destroy();
    }

    @Override
    public void fbBadInetAddress(String s) {
        delegate.fbBadInetAddress(s);
    }

    @Override
    public String[] getAddressByHost(String s) {
        return delegate.getAddressByHost(s);
    }

    @Override
    public Address[] getAllByHost(String s) {
        return delegate.getAllByHost(s);
    }

    @Override
    public Answer getAnswerByHost(String s) {
        return delegate.getAnswerByHost(s);
    }

    @Override
    public Answer getAnswerByHost(String s, DnsProfile dnsProfile) {
        return delegate.getAnswerByHost(s, dnsProfile);
    }

    @Override
    public Answer getCachedAnswerByHost(String s) {
        return delegate.getCachedAnswerByHost(s);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Status getCurrentStatus() {
        return delegate.getCurrentStatus();
    }

    public DnsStrategy getStrategy() {
        return strategy;
    }

    @Override
    public boolean injectLibrary(String s) {
        return delegate.injectLibrary(s);
    }

    @Override
    public boolean isFastdnsWorking() {
        return delegate.isFastdnsWorking();
    }

    public boolean isTest() {
        return strategy.isTestMode();
    }

    @Override
    public boolean onWebViewLoaded() {
        return delegate.onWebViewLoaded();
    }

    @Override
    public void preInitHosts(String[] strings) {
        delegate.preInitHosts(strings);
    }

    @Override
    public void setOnlyLocalDns(boolean b) {
        delegate.setOnlyLocalDns(b);
    }

    @Override
    public Status startWork() {
        return delegate.startWork();
    }

    @Override
    public void stopWork() {
        delegate.stopWork();
    }
}
