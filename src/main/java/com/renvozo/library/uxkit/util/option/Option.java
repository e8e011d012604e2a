/*
 * Holds one typed setting value (Boolean, Integer, Float, Long, String or a Pair of Longs) with a
 * default, allowed values, optional labels and change listeners, and registers itself with
 * OptionRegistry on construction. Changes pass through updateValue, which notifies listeners on
 * request and saves persistent options to the SharedPreferences named by category. The typed
 * getters first load the stored value once through loadIfNeeded. A temporary value can be shown
 * while the previous one waits in pendingValue until flushPending restores it.
 */
package com.renvozo.library.uxkit.util.option;

import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Option<PrimitiveWrapTypeOrPair> {
    public static final Boolean TRUE = true;
    public static final Boolean FALSE = false;
    private static final String TAG = Option.class.getSimpleName();
    /**
     * 全局唯一的key，目前必须创建指定key值
     */
    public String key;
    public String category;
    public PrimitiveWrapTypeOrPair defaultValue = null; // 支持以下类型，Boolean,Integer,Float,Long,String,Pair<Long, Long>
    public List<PrimitiveWrapTypeOrPair> possibleValues;
    public boolean persistent = false;               // 保存是否数据到本地

    /**
     * Latches to true on the first change accepted by updateValue.
     */
    private boolean changed;                              //  值确实发生了改变
    private PrimitiveWrapTypeOrPair currentValue;
    private Set<OptionListener> listeners;
    /**
     * True after the first successful read from preferences, so later getters keep the in-memory
     * value.
     */
    public boolean loaded = false;

    /**
     * 支持临时切换获取下一次设定。
     */
    private PrimitiveWrapTypeOrPair pendingValue = null; //setTemporaryValue 之前的旧值，flushPending 时恢复
    /**
     * Maps values to text for getLabel. A value without an entry yields null.
     */
    private HashMap<PrimitiveWrapTypeOrPair, String> labels = null;
    private Option linked; //当前值改变时，会主动修改linked的值

    /**
     * default option type support Boolean|Integer|Float|String|Long
     * possible is a list of values
     *
     * @param key          固定索引值
     * @param defaultValue 默认值
     */
    public Option(String key, Boolean defaultValue) {
        // Boolean options cycle between TRUE and FALSE, and this form is not persistent.
        this(null, key, (PrimitiveWrapTypeOrPair) defaultValue,
                (List<PrimitiveWrapTypeOrPair>) (List) Arrays.asList(TRUE, FALSE), false);
    }

    /**
     * 保存永久值
     *
     * @param key          固定索引值
     * @param defaultValue 默认值
     */
    public Option(String category, String key, Boolean defaultValue) {
        this(category, key, (PrimitiveWrapTypeOrPair) defaultValue,
                (List<PrimitiveWrapTypeOrPair>) (List) Arrays.asList(TRUE, FALSE), true);
    }

    public Option(String category, String key, Boolean defaultValue, boolean pps) {
        this(category, key, (PrimitiveWrapTypeOrPair) defaultValue,
                (List<PrimitiveWrapTypeOrPair>) (List) Arrays.asList(TRUE, FALSE), pps);
    }


    /**
     * default option type Boolean|Integer|Float|String|Pair<Long, Long>
     * possible is a list of values
     *
     * @param key            固定索引值
     * @param defaultValue   默认值
     * @param possibleValues 可以选择的总计值
     */
    public Option(String category, String key, PrimitiveWrapTypeOrPair defaultValue,
                  List<PrimitiveWrapTypeOrPair> possibleValues, boolean pps) {
        // Requires a non-empty key, a non-null default, and a non-empty list whose first entry is
        // non-null. The default's exact class must be one of the six supported types, so
        // subclasses are rejected.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Option key must not be empty!");
        }
        if (defaultValue == null || possibleValues == null || possibleValues.isEmpty() || possibleValues.get(0) == null) {
            throw new IllegalArgumentException("Option default and options must not be empty!");
        }

        Class defaultValueClass = defaultValue.getClass();
        Class valueClass = possibleValues.get(0).getClass();

        if (defaultValueClass != Boolean.class && defaultValueClass != Integer.class && defaultValueClass != Float.class &&
                defaultValueClass != Long.class && defaultValueClass != String.class && defaultValueClass != Pair.class) {
            throw new IllegalArgumentException("Option type must be types from Boolean, Integer, Float, Long, Double, String Or Pair!");
        }

        this.category = category;
        this.key = key;
        this.defaultValue = defaultValue;
        this.pendingValue = null;
        this.possibleValues = possibleValues;
        this.currentValue = this.defaultValue;
        this.persistent = !TextUtils.isEmpty(key) && pps;
        // Registration lets OptionRegistry.resetNonPersistent reach this option.
        OptionRegistry.register(this);
    }

    private void applyPending(boolean notify) {
        if (pendingValue != null) {
            updateValue(pendingValue, notify);
            pendingValue = null;
        }
    }

    public void flushPending(boolean notify) {
        applyPending(notify);
    }

    /**
     * Uses equals, so an equal but separate instance counts as valid.
     */
    public boolean isValidValue(PrimitiveWrapTypeOrPair value) {
        return possibleValues != null && possibleValues.contains(value);
    }

    public boolean addPossibleValue(PrimitiveWrapTypeOrPair value, int index) {
        boolean out = false;
        // Returns false when the list is null, the index is past the end, or the value is already
        // listed. An index equal to size appends. A new list replaces the old one because the
        // Boolean constructors pass a fixed-size Arrays.asList list.
        if (possibleValues != null && index <= possibleValues.size()) {
            if (!possibleValues.contains(value)) {
                List<PrimitiveWrapTypeOrPair> copy = new ArrayList<>();
                copy.addAll(possibleValues);
                if (index < possibleValues.size()) {
                    copy.add(index, value);
                } else {
                    copy.add(value);
                }
                possibleValues = copy;
                out = true;
            }
        }
        return out;
    }

    private void notifyListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            for (OptionListener l : listeners) {
                l.onValueChanged(this);
            }
        }
    }

    public interface OptionListener {
        void onValueChanged(Option option);
    }

    public String getLabel() {
        // Loads first so the label matches the stored value. Returns an empty string when no
        // labels were set.
        loadIfNeeded();
        String out = "";
        if (labels != null) {
            try {
                out = labels.get(currentValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public boolean updateValue(PrimitiveWrapTypeOrPair value, boolean notify) {
        boolean updated = false;
        // Accepts only a non-null value of exactly the current value's class that is a different
        // instance. Two equal but separately boxed Integer 1000 values therefore count as a
        // change. An Integer given to a Long option is ignored.
        if (value != null && currentValue.getClass() == value.getClass() && currentValue != value) {
            boolean changed = currentValue != value;
            if (!this.changed && changed) {
                this.changed = true;
            }
            currentValue = value;
            updated = true;
            if (notify) {
                notifyListeners();
            }

            // Each accepted change of a persistent option is written immediately, after the
            // listeners have run.
            if (persistent) {
                saveToPreferences(com.renvozo.library.util.storage.SharedPreferencesUtils.getSharedPreferences(this.category));
            }

            if (linked != null && !linked.getValue().equals(currentValue)) {
                linked.setValue(value);
            }
        }

        return updated;
    }

    /**
     * Always notifies. Use updateValue with false for a silent change.
     */
    public boolean setValue(PrimitiveWrapTypeOrPair value) {
        return updateValue(value, true);
    }

    public void resetToDefault() {
        setValue(defaultValue);
    }

    /**
     * 设置一个临时的值，一般用于临时显示
     *
     * @param value 临时显示的值，旧的值会备份在pending里面
     */
    public void setTemporaryValue(PrimitiveWrapTypeOrPair value) {
        // An earlier backup is restored silently first, so repeated temporaries still back up the
        // real value. For example, with current A, setTemporaryValue(B) leaves pending A and
        // current B. Then setTemporaryValue(C) restores A and leaves pending A and current C, and
        // flushPending(true) returns to A with notification.
        loadIfNeeded();
        applyPending(false);
        pendingValue = currentValue;
        setValue(value);
    }

    public void switchToNext() {
        // A current value missing from the list is first reset to the default without notifying.
        // The next entry is then chosen, wrapping from last to first: with [TRUE, FALSE], TRUE
        // goes to FALSE and FALSE back to TRUE. If the default is not listed either, the index is
        // -1 and nothing changes.
        if (!isValidValue(currentValue)) {
            updateValue(defaultValue, false);
        }
        if (possibleValues.size() > 1) {
            int index = possibleValues.indexOf(currentValue);
            if (index >= 0 && index < possibleValues.size() - 1) {
                setValue(possibleValues.get(index + 1));
            } else if (index == possibleValues.size() - 1) {
                setValue(possibleValues.get(0));
            }
        }
    }

    /**
     * 获取值的开关使用
     *
     * @return 当且仅当值为Boolean类型的时候有返回, 否则返回false
     */
    public Boolean getBooleanValue() {
        // The typed getters return a fallback of false, 0 or null when the value has another type.
        loadIfNeeded();
        return (currentValue instanceof Boolean) ? (Boolean) currentValue : false;
    }

    /**
     * 值的类型为Integer时，返回对应值，否则返回默认值0
     * INT 或者enumerate类型时使用
     *
     * @return value
     */
    public Integer getIntValue() {
        loadIfNeeded();
        return (currentValue instanceof Integer) ? (Integer) currentValue : 0;
    }

    public Float getFloatValue() {
        loadIfNeeded();
        return (currentValue instanceof Float) ? (Float) currentValue : 0.0f;
    }

    public Long getLongValue() {
        loadIfNeeded();
        return (currentValue instanceof Long) ? (Long) currentValue : 0l;
    }

    /**
     * STRING 或者enumerate类型时使用
     */
    public String getStringValue() {
        loadIfNeeded();
        return (currentValue instanceof String) ? (String) currentValue : null;
    }

    /**
     * 类型为Long,Long的Pair，主要用于范围的形式，需要范围的option使用该类型
     *
     * @return value
     */
    public Pair getPairValue() {
        loadIfNeeded();
        return (currentValue instanceof Pair) ? (Pair) currentValue : null;
    }

    public PrimitiveWrapTypeOrPair getValue() {
        // Returns the in-memory value without loading from preferences.
        return currentValue;
    }

    public void setDefaultValue(PrimitiveWrapTypeOrPair value) {
        // Only a different instance of the same exact class replaces the default. The current
        // value is left unchanged.
        if (value != null && defaultValue.getClass() == value.getClass() && defaultValue != value) {
            defaultValue = value;
        }
    }

    /*获取当前索引位直*/
    public int getValueIndex() {
        // Returns -1 for an empty list or a value that is not listed.
        if (possibleValues != null && possibleValues.size() > 0) {
            return possibleValues.indexOf(currentValue);
        }
        return -1;
    }

    public void setLabels(HashMap<PrimitiveWrapTypeOrPair, String> labels) {
        if (labels != null) {
            this.labels = labels;
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Option) && key.equals(((Option) o).key);
    }


    private void loadIfNeeded() {
        // Options that are not persistent, or have no category, keep their in-memory value.
        if (!loaded && persistent && !TextUtils.isEmpty(category)) {
            loadFromPreferences(com.renvozo.library.util.storage.SharedPreferencesUtils.getSharedPreferences(category));
        }
    }

    public void loadFromPreferences(SharedPreferences preferences) {
        if (preferences != null && !TextUtils.isEmpty(key)) {
            // The type to read is taken from the default. A Pair is read as two longs under key +
            // "_first" and key + "_second", each falling back to its half of the default.
            if (defaultValue instanceof Boolean) {
                currentValue = (PrimitiveWrapTypeOrPair) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Integer) {
                currentValue = (PrimitiveWrapTypeOrPair) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Float) {
                currentValue = (PrimitiveWrapTypeOrPair) Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Long) {
                currentValue = (PrimitiveWrapTypeOrPair) Long.valueOf(preferences.getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof String) {
                currentValue = (PrimitiveWrapTypeOrPair) preferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Pair) {
                Pair p = (Pair) defaultValue;
                currentValue = (PrimitiveWrapTypeOrPair) Pair.create(preferences.getLong(key + "_first", (Long) p.first),
                        preferences.getLong(key + "_second", (Long) p.second));
            }

            // Set only after an actual read, so a null preferences object leaves the option to be
            // loaded again on the next getter.
            loaded = true;
        }
    }

    public void addListener(OptionListener listener) {
        // The set is created on first use, and adding the same listener twice has no effect.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void removeListener(OptionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    /**
     * Writes currentValue as it is, without calling loadIfNeeded, so the stored value cannot
     * overwrite it before it is written.
     */
    public void saveToPreferences(SharedPreferences preferences) {
        if (preferences != null && !TextUtils.isEmpty(key)) {
            if (currentValue instanceof Boolean) {
                preferences.edit().putBoolean(key, (Boolean) currentValue).apply();
            } else if (currentValue instanceof Integer) {
                preferences.edit().putInt(key, (Integer) currentValue).apply();
            } else if (currentValue instanceof Float) {
                preferences.edit().putFloat(key, (Float) currentValue).apply();
            } else if (currentValue instanceof Long) {
                preferences.edit().putLong(key, (Long) currentValue).apply();
            } else if (currentValue instanceof String) {
                preferences.edit().putString(key, (String) currentValue).apply();
            } else if (currentValue instanceof Pair) {
                Pair p = (Pair) currentValue;
                // A Pair half that is not a Long is skipped, and each half goes in its own edit.
                if (p.first instanceof Long) {
                    preferences.edit().putLong(key + "_first", (Long) p.first).apply();
                }
                if (p.second instanceof Long) {
                    preferences.edit().putLong(key + "_second", (Long) p.second).apply();
                }
            }
        }
    }

}
