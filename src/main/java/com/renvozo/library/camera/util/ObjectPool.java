/*
 * Keeps a fixed-capacity stack of reusable objects guarded by one private lock: release pushes,
 * and acquire pops the most recently released item. release returns false for an instance already
 * pooled (by identity) or when the pool is full. acquire returns null when the pool is empty.
 */
package com.renvozo.library.camera.util;

import android.support.v4.util.Pools;

public class ObjectPool<T> implements Pools.Pool<T> {
    private final Object[] items;
    private int size;

    private final Object lock = new Object();

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxSize];
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                T instance = (T) items[lastPooledIndex];
                // Clearing the slot keeps the pool from holding a reference to an object it has
                // handed out.
                items[lastPooledIndex] = null;
                --size;
                return instance;
            }
            return null;
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {

            if (contains(instance)) {
                return false;
            }

            if (size < items.length) {
                items[size] = instance;
                ++size;
                return true;
            }

            return false;
        }
    }

    private boolean contains(T instance) {
        // Linear identity scan over the pooled items, run under the caller's lock, so each release
        // costs time proportional to size.
        for (int i = 0; i < size; ++i) {
            if (items[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
