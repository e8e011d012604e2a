/*
 * Tracks whether a value of one class has changed by comparing its DigestCalculator digest with
 * the last digest stored. update only stores the value and marks the watcher dirty.
 * updateIfChanged digests the new value and either records it, for a real update, or only flags
 * dirty, for a trial check. The LazyValue cache holds the current value, and its refresh callback
 * recomputes lastDigest from it while dirty.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 摘要观察员。
 *
 * 用以按需检测对象摘要的改变。
 */
public class DigestWatcher  {
    private static final String TAG = DigestWatcher.class.getSimpleName();
    final DigestCalculator digester;
    /**
     * The validator refuses values of any other class, matching the checks in update and
     * updateIfChanged.
     */
    LazyValue<Object> cache = new LazyValue<>(new LazyValue.RefreshCallback() {
        @Override
        public void onRefresh(@Nullable Object oldValue) {
            if (dirty) {
                lastDigest = computeValue();
                dirty = false;
            }
        }
    }, new LazyValue.ValueValidator() {
        @Override
        public boolean isValid(@Nullable Object target) {
            // 需满足 target == null || digester.clazz.isInstance(target)
            return target == null || digester.clazz.isInstance(target);
        }

        @Override
        public void onInvalid(@Nullable Object target) {
            //do nothing
        }
    });
    /**
     * Starts at the digest of null, matching the null offered in the constructor, so a first
     * updateIfChanged(null, true) reports no change.
     */
    int lastDigest = DigestCalculator.NULL_HASH;
    boolean dirty = true;

    public DigestWatcher(@NonNull Class clazz, @NonNull String dimension) {
        this.digester = DigestCalculator.getInstance(clazz, dimension);
        this.cache.offer(null);
    }

    /**
     * 计算指定值的摘要
     */
    private int computeValue() {
        return digester.digestOf(cache.get());
    }

    /**
     * 更新指定的值
     *
     * @param newValue 新值
     * @return true：更新成功
     */
    public boolean update(@Nullable Object newValue) {
        if (newValue != null && !digester.clazz.isInstance(newValue)) {
            return false;
        }
        dirty = true;
        return cache.offer(newValue);
    }

    /**
     * 更新指定值，如果发生变化，返回true
     *
     * @param newValue      新值
     * @param isRealUpdate  是否真实更新指定值
     * @return true：数据发生变化
     */
    public boolean updateIfChanged(@Nullable Object newValue, boolean isRealUpdate) {
        if (newValue != null && !digester.clazz.isInstance(newValue)) {
            return false;
        }

        // 伪更新且已标记为dirty，直接视为发生变化
        if (!isRealUpdate && dirty) {
            // While dirty, a trial check reports a change without digesting anything, for example
            // right after construction or after update.
            return true;
        }

        // 对比摘要
        int digest = DigestWatcher.this.digester.digestOf(newValue);

        // 发生变化时：
        // 1. isRealUpdate == true 为真实更新 -> 1. 更新摘要 2. dirty改为false
        // 2. isRealUpdate == false 为伪更新 -> dirty改为true
        boolean isChanged = lastDigest != digest;

        //判断是否发生变化
        if (isChanged) {
            // Only a real update stores the new digest and value and clears dirty; when nothing
            // changed, the state is left as it was.
            if (isRealUpdate) {
                dirty = false;
                lastDigest = digest;
                // 同时更新缓存
                DigestWatcher.this.cache.offer(newValue);
            } else {
                dirty = true;
            }
        }

        return isChanged;
    }
}
