/*
 * Generic SQLite helper for one table. Its SQL comes from an SQLBuilder that the subclass
 * supplies, and the subclass also turns each cursor row into a T. Queries, inserts and deletes all
 * use the writable database and the builder's single-column equality condition.
 */
package com.renvozo.chaos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper<T> extends SQLiteOpenHelper {
    private SQLBuilder sqlBuilder;

    public BaseDbHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        // createSqlBuilder runs from inside the superclass constructor, so a subclass
        // implementation cannot rely on its own instance fields being initialised yet.
        sqlBuilder = createSqlBuilder();
    }

    /**
     * Returns the parsed first matching row, or null when nothing matches or any exception is
     * thrown; the cursor is closed in every case.
     */
    protected T queryFirst(String queryCondition, String queryArgs) {
        Cursor cursor = null;
        T result = null;
        try {
            cursor = sqlBuilder.query(getWritableDatabase(), queryCondition, queryArgs);
            if (cursor != null && cursor.moveToFirst()) {
                result = parseRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    protected void insertValues(ContentValues values) {
        sqlBuilder.insert(getWritableDatabase(), values);
    }

    /**
     * Drop and create share one transaction. If either throws SQLException, it is logged and the
     * transaction ends without being marked successful, so both steps roll back together.
     */
    protected void createTable(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            sqlBuilder.dropTable(db);
            db.execSQL(sqlBuilder.buildCreateTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    protected void deleteRows(String queryCondition, String args) {
        sqlBuilder.delete(getWritableDatabase(), queryCondition, args);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlBuilder.buildCreateTableSql());
    }

    protected abstract T parseRow(Cursor cursor);

    protected abstract SQLBuilder createSqlBuilder();
}
