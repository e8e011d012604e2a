/*
 * A pooled value object that holds a position, a start, an end and a state. obtain reuses an
 * instance from a shared pool, or allocates one when the pool is empty. recycle gives the instance
 * back, and the pool is locked on each access.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import java.util.ArrayList;

public class ItemRange {
    int state;
    public int end;
    public int start;
    public int position;
    // Small pool of reusable instances, capped at 5.
    private static ArrayList<ItemRange> pool = new ArrayList<ItemRange>(5);

    private ItemRange() {
    }

    static ItemRange obtain(int position, int start, int end, int state) {
        ItemRange item = acquire();
        item.position = position;
        item.start = start;
        item.end = end;
        item.state = state;
        return item;
    }

    private void reset() {
        start = end = state = position = 0;
    }

    private static ItemRange acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                ItemRange item = pool.remove(0);
                item.reset();
                return item;
            }
        }
        return new ItemRange();
    }

    /**
     * An instance is dropped when the pool already holds five. The caller must not use this object
     * after recycle, because obtain may hand it out again.
     */
    public void recycle() {
        synchronized (pool) {
            if (pool.size() < 5) {
                pool.add(this);
            }

        }
    }
}
