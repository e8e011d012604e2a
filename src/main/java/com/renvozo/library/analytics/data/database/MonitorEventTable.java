/*
 * Defines the t_monitor_event schema: createTable builds the table for a new database and
 * addErrorCodeColumn extends an existing one. The column list is built by string concatenation, so
 * each fragment except the last must end with a comma, and the closing parenthesis must come right
 * after the final column.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MonitorEventTable implements BaseColumns {

    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("t_monitor_event");
        builder.append("(");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        // The device and app context columns are all NOT NULL, so an insert must supply every one
        // of them or SQLite rejects the row.
        builder.append("app_key");
        builder.append(" TEXT NOT NULL,");
        builder.append("sdk_version");
        builder.append(" TEXT NOT NULL,");
        builder.append("app_version");
        builder.append(" TEXT NOT NULL,");
        builder.append("network");
        builder.append(" TEXT NOT NULL,");
        builder.append("carrier");
        builder.append(" TEXT NOT NULL,");
        builder.append("device_model");
        builder.append(" TEXT NOT NULL,");
        builder.append("language");
        builder.append(" TEXT NOT NULL,");
        builder.append("channel");
        builder.append(" TEXT NOT NULL,");
        builder.append("imei");
        builder.append(" TEXT NOT NULL,");
        builder.append("android_id");
        builder.append(" TEXT NOT NULL,");
        builder.append("iccid");
        builder.append(" TEXT NOT NULL,");
        builder.append("mac_addr");
        builder.append(" TEXT NOT NULL,");

        // The per-event measurement columns are nullable, except type, which every row must carry.
        builder.append("http_code");
        builder.append(" INTEGER,");
        builder.append("resp_code");
        builder.append(" TEXT,");
        builder.append("elapse_time");
        builder.append(" DOUBLE,");
        builder.append("is_connect");
        builder.append(" INTEGER,");
        builder.append("type");
        builder.append(" INTEGER NOT NULL,");
        builder.append("event_id");
        builder.append(" TEXT,");
        builder.append("time");
        builder.append(" DOUBLE,");
        builder.append("params");
        builder.append(" TEXT");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    public static void addErrorCodeColumn(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("ALTER TABLE ");
        builder.append("t_monitor_event");
        builder.append(" ADD COLUMN ");
        // The quoted '0' default is stored as integer 0 through INTEGER affinity; the NOT NULL
        // column needs that default for rows already present, and the statement throws if
        // error_code already exists.
        builder.append("error_code INTEGER NOT NULL DEFAULT '0'");
        db.execSQL(builder.toString());
    }
}
