/*
 * Blocking deque that turns queue insertion and removal into stack order, so the thread pool picks
 * up the most recently queued task first.
 */
package com.renvozo.business.ads.core.asyn;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;

@SuppressLint("NewApi")
final class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    private static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T e) {
        //先进后出策略
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
