/*
 * Mutable holder carrying a task's tag and runnable from AsyncPool to PoolState, built through
 * create() and setters that return the same instance for chaining.
 */
package com.renvozo.business.ads.core.asyn;

final class PoolParameters {
    private String tag;
    private Runnable runnable;

    private PoolParameters() {
    }

    static PoolParameters create() {
        return new PoolParameters();
    }

    public PoolParameters setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public PoolParameters setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    @Override
    public String toString() {
        // Needs a runnable to be set first, because the runnable is shown only through its hash
        // code.
        return "MtbPoolParameters{" +
                "tag='" + tag + '\'' +
                ", runnable=" + runnable.hashCode() +
                '}';
    }
}
