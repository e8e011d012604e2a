/*
 * Describes one table through a fluent chain of a table name and columns, and generates its CREATE
 * TABLE statement. It runs insert, delete and query where the condition is a single column
 * compared with one bound argument. query selects the names captured by buildColumnNames, so that
 * call must come after every addColumn.
 */
package com.renvozo.chaos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLBuilder {
    public class Column {
        String name;
        boolean nullable;
        boolean primaryKey;
        PropertyType type;

        Column(String name, PropertyType type, boolean primaryKey, boolean nullable) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }

    public enum PropertyType {
        INTEGER,
        REAL,
        TEXT
    }

    private ArrayList<Column> columns = new ArrayList<>();
    private String tableName;
    private String[] columnNames;

    public SQLBuilder setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * Copies the current column names into an array; columns added later are left out until this
     * runs again.
     */
    public SQLBuilder buildColumnNames() {
        columnNames = new String[columns.size()];
        int index = 0;
        for (Column column : columns) {
            columnNames[index] = column.name;
            index++;
        }
        return this;
    }

    public void insert(SQLiteDatabase db, ContentValues values) {
        db.insert(tableName, null, values);
    }

    public void delete(SQLiteDatabase db, String queryCondition, String queryArgs) {
        // queryCondition is a column name: delete(db, "url", "x") deletes with the where clause
        // url=? bound to "x".
        db.delete(tableName, queryCondition + "=?", new String[]{queryArgs});
    }

    public Cursor query(SQLiteDatabase db, String queryCondition, String queryArgs) {
        return db.query(tableName, columnNames, queryCondition + "=?", new String[]{queryArgs}, null, null, null);
    }


    public SQLBuilder addColumn(String name, PropertyType type, boolean primaryKey, boolean nullable) {
        columns.add(new Column(name, type, primaryKey, nullable));
        return this;
    }

    public void dropTable(SQLiteDatabase db) {
        String buf = "DROP TABLE " +
                tableName;
        db.execSQL(buf);
    }

    /**
     * Example: a non-nullable INTEGER primary key id and a nullable TEXT url on table t give
     * CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT); and SQLite accepts
     * AUTOINCREMENT only on an INTEGER PRIMARY KEY.
     */
    public String buildCreateTableSql() {
        String sql = "CREATE TABLE " + tableName + " (";
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            sql += column.name + " " + column.type.name();
            if (column.primaryKey) {
                sql += " PRIMARY KEY AUTOINCREMENT";
            }
            if (!column.nullable) {
                sql += " NOT NULL";
            }
            if (i < columns.size() - 1) {
                sql += ",";
            }
        }
        sql += ");";
        return sql;
    }
}
