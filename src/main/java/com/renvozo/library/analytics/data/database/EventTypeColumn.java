/*
 * Adds an event_type text column to t_event, and existing rows get '1' because SQLite needs a
 * non-null default to add a NOT NULL column.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeColumn implements BaseColumns {
    public static void addEventTypeColumn(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("ALTER TABLE ");
        builder.append("t_event");
        builder.append(" ADD COLUMN ");
        builder.append("event_type");
        builder.append(" TEXT NOT NULL DEFAULT '1'");
        db.execSQL(builder.toString());
    }
}
