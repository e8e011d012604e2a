/*
 * Creates t_wifi, whose rows are tied to a session by a required session_id text and carry an
 * optional name and time; the SessionTable trigger deletes them when their session row is deleted.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class WifiTable implements BaseColumns {

    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("t_wifi");
        builder.append("(");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("session_id");
        builder.append(" TEXT NOT NULL, ");
        builder.append("name");
        builder.append(" TEXT DEFAULT NULL, ");
        builder.append("time");
        // time is INTEGER here, unlike the DOUBLE time column of t_monitor_event.
        builder.append(" INTEGER DEFAULT NULL");
        builder.append(")");
        db.execSQL(builder.toString());
    }
}
