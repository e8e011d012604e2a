/*
 * Persists scene-to-bind-type records in the "CloudBeautify" shared preferences under "bind", as a
 * JSON array of "key_CB_value_CB_time" strings. addBinding appends a record after pruning entries
 * 14 days old or older. collectBindings reads the live records into a map and finds the newest.
 * consumeBindings either wipes the list or keeps only that newest record. Each method needs
 * CloudBeautifier's config to carry a Context; otherwise it returns null or does nothing.
 */
package com.renvozo.library.cloudbeautify.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.BeautifyConfig;
import com.renvozo.library.cloudbeautify.CloudBeautifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class BindCache {
    /**
     * Returns null when there are no preferences, the value is empty, or the JSON is unparsable.
     * An unparsable value is also deleted, so later reads start clean.
     */
    public static JSONArray readBindings() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            String binds = sp.getString("bind", "");
            if (!binds.equals("")) {
                try {
                    return new JSONArray(binds);
                } catch (JSONException e) {
                    sp.edit().remove("bind").apply();
                }
            }
        }
        return null;
    }

    public static void addBinding(String sceneName, String bindType, long expireTime) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }

        JSONArray binds = readBindings();
        JSONArray newBinds;
        if (binds == null) {
            newBinds = new JSONArray();
        } else {
            ArrayList<BindRecord> allRecords = BindRecord.parseAll(binds);
            newBinds = new JSONArray();
            long nowTime = System.currentTimeMillis();
            for (BindRecord record : allRecords) {
                if (!record.isExpired(nowTime)) {
                    newBinds.put(record.serialize());
                }
            }
        }

        // expireTime is stored as the record's time, and isExpired counts age from it. Passing the
        // current time therefore keeps the record for 14 days.
        BindRecord newRecord = new BindRecord(sceneName, bindType, expireTime);
        newBinds.put(newRecord.serialize());

        sp.edit().putString("bind", newBinds.toString()).apply();
    }

    /**
     * 清理绑定缓存
     * @param requiredBind 为true时只保留最新的一条未过期绑定，否则全部删除
     */
    public static void consumeBindings(boolean requiredBind) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }

        if (!requiredBind) {
            sp.edit().remove("bind").apply();
            return;
        }

        // Bindings must be collected before the remove, because collectBindings reads the stored
        // value.
        BindResult bindResult = collectBindings();
        // 先删除，再写回最新的一条
        sp.edit().remove("bind").apply();

        if (bindResult != null && !bindResult.isEmpty()) {
            String lastBind = bindResult.bindings.get(bindResult.topKey);
            // Re-adds the newest key with its original time, so its 14-day window is not
            // restarted.
            addBinding(bindResult.topKey, lastBind, bindResult.topTime);
        }
    }

    public static BindResult collectBindings() {
        JSONArray bindRecords = readBindings();
        ArrayList<BindRecord> allRecords = BindRecord.parseAll(bindRecords);
        // Null only when nothing readable is stored. An array whose strings all fail to parse
        // gives an empty, non-null result.
        if (allRecords == null) {
            return null;
        }

        boolean hasExpired = false;
        JSONArray aliveRecords = new JSONArray();
        Map<String, String> binds = new HashMap<>();
        String topKey = null;
        long topTime = 0;
        long nowTime = System.currentTimeMillis();
        for (BindRecord record : allRecords) {
            if (record.isExpired(nowTime)) {
                hasExpired = true;
            } else {
                aliveRecords.put(record.serialize());

                binds.put(record.key, record.value);
                // With >=, ties go to the record later in the array; two records at time 5 yield
                // the second one's key.
                if (record.time >= topTime) {
                    topTime = record.time;
                    topKey = record.key;
                }
            }
        }

        // Storage is rewritten only when something has expired, so reading also prunes stale
        // records.
        if (hasExpired) {
            SharedPreferences sp = getPreferences();
            if (sp != null) {
                sp.edit().putString("bind", aliveRecords.toString()).apply();
            }
        }

        return new BindResult(binds, topKey, topTime);
    }

    public static class BindResult {
        public Map<String, String> bindings;
        public String topKey;
        public long topTime;

        BindResult(Map<String, String> bs, String tk, long tt) {
            bindings = bs;
            topKey = tk;
            topTime = tt;
        }

        /**
         * Also empty when the newest live key is an empty string.
         */
        public boolean isEmpty() {
            return bindings == null ||
                    bindings.size() == 0 ||
                    TextUtils.isEmpty(topKey);
        }

        /** eg: {scene1:"type1",scene2:"type2"} */
        public String toJsonString() {
            // Keys are written bare, and values are quoted without escaping. Entry order follows
            // the HashMap.
            StringBuilder builder = new StringBuilder();
            if (bindings == null || bindings.size() == 0) {
                return "{}";
            }

            builder.append("{");
            Iterator<Map.Entry<String, String>> iterator = bindings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.append(entry.getKey())
                        .append(':');
                builder.append('"').append(entry.getValue()).append('"');
                if (iterator.hasNext()) {
                    builder.append(',');
                }
            }
            builder.append("}");

            return builder.toString();
        }
    }

    // 绑定记录最多保存14天
    private static long MAX_BIND_PERSERVE_TIME = 14 * 24 * 60 * 60 * 1000L;

    static class BindRecord {
        private static final String splitTag = "_CB_";

        String key;
        String value;
        long time;

        BindRecord(String k, String v, long t) {
            key = k;
            value = v;
            time = t;
        }

        /**
         * Splits on "_CB_" and ignores any parts after the third; e.g. "s_CB_t_CB_99" gives key s,
         * value t, time 99. Fewer than three parts, or a non-numeric time, gives null.
         */
        static BindRecord parse(String record) {
            if (TextUtils.isEmpty(record)) {
                return null;
            }
            String[] items = record.split("_CB_");
            try {
                return new BindRecord(items[0], items[1], Long.parseLong(items[2]));
            } catch (IndexOutOfBoundsException e) {
                return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        static ArrayList<BindRecord> parseAll(JSONArray jsonArray) {
            if (jsonArray == null) {
                return null;
            }
            ArrayList<BindRecord> records = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    BindRecord record = parse((String) jsonArray.get(i));
                    if (record != null) {
                        records.add(record);
                    }
                } catch (JSONException e) {
                }
            }
            return records;
        }

        String serialize() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.key);
            builder.append(splitTag).append(this.value);
            builder.append(splitTag).append(this.time);
            return builder.toString();
        }

        /**
         * A record expires once its age reaches exactly 14 days; a time in the future gives a
         * negative age and is not expired.
         */
        boolean isExpired(long curTime) {
            return curTime - this.time >= MAX_BIND_PERSERVE_TIME;
        }
    }

    private static SharedPreferences getPreferences() {
        SharedPreferences sp = null;
        BeautifyConfig config = CloudBeautifier.getInstance().getConfig();
        if (config != null) {
            Context context = config.getContext();
            if (context != null) {
                sp = context.getSharedPreferences("CloudBeautify", Context.MODE_PRIVATE);
            }
        }
        return sp;
    }
}
