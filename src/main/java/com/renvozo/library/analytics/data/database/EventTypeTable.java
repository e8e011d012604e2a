/*
 * Creates t_event_type, where each auto-numbered row holds one required event_id text; IF NOT
 * EXISTS lets the call run again harmlessly on an existing database.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeTable implements BaseColumns {
    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("t_event_type");
        builder.append("(");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("event_id");
        builder.append(" TEXT NOT NULL");
        builder.append(")");
        db.execSQL(builder.toString());
    }
}
