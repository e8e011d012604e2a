/*
 * Holds a single value that set() replaces and reports to an optional callback. offer() runs an
 * optional validator first; on rejection it reports the value to onInvalid and leaves the old
 * value in place.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.Nullable;

/**
 * 持有一个值；每次设置后通知回调，可选的校验器拒绝不合格的值。
 */
public class LazyValue<T> {

    public interface RefreshCallback {
        void onRefresh(@Nullable Object value);
    }

    public interface ValueValidator {
        boolean isValid(@Nullable Object target);

        void onInvalid(@Nullable Object target);
    }

    private final RefreshCallback callback;
    private final ValueValidator validator;
    private T value;

    public LazyValue(RefreshCallback callback) {
        this(callback, null);
    }

    public LazyValue(RefreshCallback callback, ValueValidator validator) {
        this.callback = callback;
        this.validator = validator;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        // The value is stored before the callback runs, so get() inside onRefresh already sees it;
        // the callback fires on every call, even for null or an unchanged value.
        value = newValue;
        if (callback != null) {
            callback.onRefresh(newValue);
        }
    }

    /**
     * 校验通过时设置新值。
     *
     * @return 是否设置成功
     */
    @SuppressWarnings("unchecked")
    public boolean offer(@Nullable Object newValue) {
        // Without a validator every value is accepted.
        if (validator != null && !validator.isValid(newValue)) {
            validator.onInvalid(newValue);
            return false;
        }
        set((T) newValue);
        return true;
    }
}
