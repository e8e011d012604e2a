/*
 * Persists UrlBean rows in the UrlBean table of chaos.db at schema version 2, each row tagged with
 * a source string. saveUrls turns every bean into ContentValues and inserts it. loadUrls queries
 * by source through the base helper, which hands the cursor to parseRow and so to readUrls; there
 * the rows become one array and expired links are dropped. deleteUrls removes rows by the same
 * source column.
 */
package com.renvozo.chaos.dispatcher.url;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.chaos.BaseDbHelper;
import com.renvozo.chaos.SQLBuilder;
import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.utils.DataUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrlDatabase extends BaseDbHelper<UrlBean[]> {

    public UrlDatabase(Context context) {
        super(context, "chaos.db", 2);
    }

    /**
     * UrlBean 转换成数据表字段
     */
    private ContentValues toContentValues(UrlBean bean, String sourceTag) {
        ContentValues values = new ContentValues();
        values.put("source", sourceTag);
        values.put("url", bean.getUrl());
        values.put("ttl", bean.getTtl());
        values.put("updateTime", bean.getUpdateTime());
        values.put("host", bean.getHost());
        values.put("url_prefix", bean.getUrlPrefix());

        if (bean.getBitrate() != null && bean.getBitrate().size() > 0) {
            JSONObject json = new JSONObject(bean.getBitrate());
            values.put("bitrate", json.toString());
        }
        return values;
    }

    @Override
    protected SQLBuilder createSqlBuilder() {
        // These column names must match the ones written in toContentValues and read in readUrls.
        return new SQLBuilder().setTableName("UrlBean")
                .addColumn("id", SQLBuilder.PropertyType.INTEGER, true, false)
                .addColumn("source", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("url", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("ttl", SQLBuilder.PropertyType.INTEGER, false, false)
                .addColumn("updateTime", SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn("host", SQLBuilder.PropertyType.TEXT, false, true)
                .addColumn("url_prefix", SQLBuilder.PropertyType.TEXT, false, true)
                .addColumn("bitrate", SQLBuilder.PropertyType.TEXT, false, true)
                .buildColumnNames();
    }

    @Override
    protected UrlBean[] parseRow(Cursor cursor) {
        return readUrls(cursor);
    }


    /**
     * 存储URL
     */
    public void saveUrls(String tag, UrlBean[] urls) {
        // A null or empty array writes nothing; each bean becomes one insert under the same tag.
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                insertValues(toContentValues(urls[i], tag));
            }
        }
    }


    /**
     * Same rule as UrlBean.isOutOfDate: updateTime is epoch milliseconds as text and ttl is in
     * seconds, so "1000000" with ttl 60 expires once the clock passes 1060000.
     */
    public boolean isExpired(String updateTime, int ttl) {
        long updatetime = Long.parseLong(updateTime);
        if (updatetime + ttl * 1000 < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }


    /**
     * 加载出URL
     *
     * @return 可能为空
     */
    public UrlBean[] loadUrls(String tag) {
        // Null when no row matches or when every matching row has expired, since readUrls returns
        // null in both cases.
        return queryFirst("source", tag);
    }

    /**
     * 删除URL
     */
    public void deleteUrls(String tag) {
        deleteRows("source", tag);
    }

    /**
     * 加载所有URL
     */
    protected UrlBean[] readUrls(Cursor cursor) {
        // An empty cursor yields null rather than an empty array.
        int count = cursor.getCount();
        if (count <= 0) return null;

        ArrayList<UrlBean> beans = new ArrayList<>();
        // The do-while reads the current row before moving, so the cursor must already sit on the
        // first row when this is called.
        do {
            String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            int ttl = cursor.getInt(cursor.getColumnIndexOrThrow("ttl"));
            String binding = cursor.getString(cursor.getColumnIndexOrThrow("host"));
            String updateTime = cursor.getString(cursor.getColumnIndexOrThrow("updateTime"));
            String prefix = cursor.getString(cursor.getColumnIndexOrThrow("url_prefix"));
            String jsonBitratet = cursor.getString(cursor.getColumnIndexOrThrow("bitrate"));

            /**
             * 过滤掉已经过期的链接
             */
            if (!isExpired(updateTime, ttl)) {
                beans.add(new UrlBean(url, ttl, binding, updateTime, prefix, DataUtils.parseJsonMap(jsonBitratet)));
            }

        } while (cursor.moveToNext());

        if (beans.size() <= 0) {
            return null;
        }

        UrlBean[] urls = new UrlBean[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            urls[i] = beans.get(i);
        }
        return urls;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ChaosLog.debug("url bean upgrade " + oldVersion + " " + newVersion);
        // Every upgrade path only calls createTable, with no per-version migration step.
        createTable(db);
    }
}
