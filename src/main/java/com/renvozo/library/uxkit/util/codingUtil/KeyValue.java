/*
 * Pairs a Bundle key with a current value and a default, and moves the value between the pair and
 * a Bundle. putInto chooses the Bundle setter from the value's runtime type. Each getXInto reads
 * the value back, falling back to the pair's default, and reset restores that default. equals and
 * hashCode cover the key, the value and the default together.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class KeyValue<Value> {
    public final String key;
    public final Value defaultValue;
    public Value value;

    /**
     * With no separate default, the initial value also becomes the default that reset and the
     * typed getters fall back to.
     */
    public KeyValue(String key, Value value) {
        this.key = key;
        this.value = value;
        this.defaultValue = value;
    }

    public KeyValue(String key, Value value, Value defaultValue) {
        this.key = key;
        this.value = value;
        this.defaultValue = defaultValue;
    }

    public static <Value> KeyValue<Value> of(String key, Value value) {
        return new KeyValue<>(key, value);
    }

    public static <Value> KeyValue<Value> ofWithDefault(String key, Value value, Value defaultValue) {
        return new KeyValue<>(key, value, defaultValue);
    }

    public static void putInto(@NonNull KeyValue pair, @NonNull Bundle bundle) {
        // The checks run in order and the first matching type wins: a String is stored with
        // putString even though it is Serializable, and Short, Double or Character values fall
        // through to putSerializable. A null value, or a value of none of these types, is not
        // stored.
        if (pair.value instanceof Byte) {
            bundle.putByte(pair.key, (Byte) pair.value);
        } else if (pair.value instanceof Boolean) {
            bundle.putBoolean(pair.key, (Boolean) pair.value);
        } else if (pair.value instanceof Integer) {
            bundle.putInt(pair.key, (Integer) pair.value);
        } else if (pair.value instanceof Long) {
            bundle.putLong(pair.key, (Long) pair.value);
        } else if (pair.value instanceof Float) {
            bundle.putFloat(pair.key, (Float) pair.value);
        } else if (pair.value instanceof String) {
            bundle.putString(pair.key, (String) pair.value);
        } else if (pair.value instanceof Serializable) {
            try {
                bundle.putSerializable(pair.key, (Serializable) pair.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pair.value instanceof Parcelable) {
            try {
                bundle.putParcelable(pair.key, (Parcelable) pair.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isEqual(Object lhs, Object rhs) {
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }

    public static void getBooleanInto(@NonNull KeyValue<Boolean> pair, @NonNull Bundle bundle) {
        // The default is unboxed here, so this needs a non-null defaultValue, or a
        // NullPointerException is thrown.
        pair.value = bundle.getBoolean(pair.key, pair.defaultValue);
    }

    public static void getIntInto(@NonNull KeyValue<Integer> pair, @NonNull Bundle bundle) {
        pair.value = bundle.getInt(pair.key, pair.defaultValue);
    }

    public static void getFloatInto(@NonNull KeyValue<Float> pair, @NonNull Bundle bundle) {
        pair.value = bundle.getFloat(pair.key, pair.defaultValue);
    }

    public static void getStringInto(@NonNull KeyValue<String> pair, @NonNull Bundle bundle) {
        // The default is returned when the key is absent or maps to null.
        pair.value = bundle.getString(pair.key, pair.defaultValue);
    }

    public static void getSerializableInto(@NonNull KeyValue pair, @NonNull Bundle bundle) {
        try {
            // Unlike the typed getters, no default is used here: a missing key sets the value to
            // null.
            pair.value = bundle.getSerializable(pair.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getParcelableInto(@NonNull KeyValue pair, @NonNull Bundle bundle) {
        try {
            pair.value = bundle.getParcelable(pair.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        value = defaultValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyValue)) {
            return false;
        }

        KeyValue<Object> rhs = (KeyValue<Object>) obj;
        return isEqual(rhs.key, this.key)
                && isEqual(rhs.value, this.value)
                && isEqual(rhs.defaultValue, this.defaultValue);
    }

    @Override
    public int hashCode() {
        // The three hashes are combined with XOR, so a value equal to its default cancels out;
        // KeyValue.of("a", 5) hashes to 97 ^ 5 ^ 5, which is 97.
        return (key   == null ? 0 : key.hashCode())   ^
                (value == null ? 0 : value.hashCode()) ^
                (defaultValue == null ? 0 : defaultValue.hashCode());
    }

    @Override
    public String toString() {
        return "KeyValue{" + this.key + ": " + this.value + "(default:" + this.defaultValue + ")}";
    }
}
