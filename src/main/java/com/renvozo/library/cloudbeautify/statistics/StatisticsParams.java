package com.renvozo.library.cloudbeautify.statistics;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * For example:
 * Calls newParams()
 * Calls putTypeValue(ImageCompressTask.class, 100)
 * Calls putString("fail_step", "upload")
 */
public class StatisticsParams {
    private HashMap<Type, String> typeKeys;
    private HashMap<String, String> params;

    public StatisticsParams(HashMap<Type, String> keys) {
        this.typeKeys = keys;
        this.params = new HashMap<>();
    }

    /**
     * @return 统计参数
     */
    public HashMap<String, String> getParams() {
        // Returns the live map, not a copy, so reads outside the lock can race with puts.
        return params;
    }

    /**
     * 存储int变量
     * @param key 存储字段
     * @param value 存储的值
     */
    public void putInt(String key, int value) {
        synchronized (this) {
            if (key != null) {
                params.put(key, String.valueOf(value));
            }
        }
    }

    /**
     * 存储String字符串
     * @param key 存储字段
     * @param value 存储值
     */
    public void putString(String key, String value) {
        synchronized (this) {
            if (key != null) {
                // A null value is stored as is. Null keys are always ignored.
                params.put(key, value);
            }
        }
    }

    /**
     * 存储对应Type的任务的int值
     * @param taskType Type类型
     * @param value int值
     */
    public void putTypeValue(Type taskType, int value) {
        synchronized (this) {
            // Task types missing from the table are ignored without error.
            String key = typeKeys.get(taskType);
            if (key != null) {
                params.put(key, String.valueOf(value));
            }
        }
    }
}
