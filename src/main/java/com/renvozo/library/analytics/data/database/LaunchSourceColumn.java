/*
 * Adds a nullable source text column to t_launch, so old rows read NULL; a second run throws,
 * because SQLite rejects a duplicate column name.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LaunchSourceColumn implements BaseColumns {
    public static void addSourceColumn(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("ALTER TABLE ");
        builder.append("t_launch");
        builder.append(" ADD COLUMN ");
        builder.append("source");
        builder.append(" TEXT");
        db.execSQL(builder.toString());
    }
}
