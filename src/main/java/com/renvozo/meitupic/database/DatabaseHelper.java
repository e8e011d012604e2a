/*
 * Maps annotated model classes to SQLite tables through reflection and builds SQL strings for
 * schema setup, joined reads and JSON-driven writes. On create or upgrade, getSchemaStatements
 * gathers CREATE, ALTER and extra statements from every class returned by getTableClasses, sorts
 * them by version and runs them in one transaction. Reads combine buildJoinClause and
 * getProjection into a query, then getColumnIndexMap and fillObject copy each row into an object
 * using the per-class column metadata from getTableInfo. Writes go through buildJsonSql, whose
 * statements executeSql runs; each level of a class hierarchy is its own table, linked to the
 * others by primary-key column names.
 */
package com.renvozo.meitupic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.annotation.ExtraColumn;
import com.renvozo.meitupic.database.callback.DataFillListener;
import com.renvozo.meitupic.database.json.JsonValueResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses pass the database name and schema version to the constructor and list the table
 * classes. The schema comes entirely from annotations, so a DBColumn whose version is above the
 * installed one is what produces an ALTER on upgrade.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds annotation data for one class, built once by getTableInfo. A class without DBTable
     * still gets an entry, with a null tableName and no columns, and every caller treats that as
     * no table at this level.
     */
    private static class TableInfo {
        private static class ColumnInfo {
            String columnName;
            /**
             * Name this column gets in result sets: the table alias, an underscore, then the
             * column name, so alias u and column id give u_id. getProjection selects under this
             * name, and getColumnIndexMap and fillObject look it up.
             */
            String alias;
            String defaultValue;
            /**
             * Optional SQL expression that getProjection selects instead of alias.column; an empty
             * value means the plain column.
             */
            String projection;
            boolean primaryKey;
            /**
             * Key that buildJsonSql reads from the JSON object; when empty, the column only gets a
             * value if the resolver supplies one.
             */
            String jsonKey;
            /**
             * Reflected field, already made accessible, that fillObject writes into. Its type
             * decides how cursor values are read and whether an empty JSON value is kept.
             */
            Field field;

            int version;
        }

        String tableName;
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        String alias;
        /**
         * When true, buildJoinClause moves this table to the front of the join, which makes it the
         * base table whose primary keys drive every ON condition.
         */
        boolean prepend;

        int version;
    }

    private static class SqlStatement {
        /**
         * Sort key: the table or column version, or 10000 plus the version for extra statements.
         */
        int order;
        String sql;

        SqlStatement(int version, String sql) {
            order = version;
            this.sql = sql;
        }
    }

    protected DatabaseHelper(Context context, String name, int version) {
        // Uses the application context, so the helper holds no reference to the caller's own
        // context.
        super(context.getApplicationContext(), name, null, version);
    }

    /**
     * Lists every class whose table should exist. Its order also decides the order of statements
     * that share a version.
     */
    protected abstract List<Class> getTableClasses();

    private Map<Class, String> joinClauseCache = new HashMap<Class, String>();

    /**
     * Filled lazily by getTableInfo and never cleared.
     */
    private Map<Class, TableInfo> tableInfoCache = new HashMap<Class, TableInfo>();

    /**
     * Returns cached metadata, building it on first use from the class's own declared fields only.
     * Superclass fields belong to the superclass's entry, so callers walk getSuperclass
     * themselves. Never returns null.
     */
    private TableInfo getTableInfo(Class<?> tableClass) {
        TableInfo tableInfo = tableInfoCache.get(tableClass);
        if (tableInfo == null) {
            tableInfo = new TableInfo();
            Annotation[] annotations = tableClass.getAnnotations();
            DBTable dbTable = null;
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof DBTable) {
                        dbTable = (DBTable) annotation;
                        break;
                    }
                }
            }

            if (dbTable != null) {
                tableInfo.tableName = dbTable.name();
                tableInfo.alias = dbTable.alias();
                tableInfo.prepend = dbTable.prepend();
                tableInfo.version = dbTable.version();
                Field[] fields = tableClass.getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(DBColumn.class)) {
                        // Lets fillObject read and write private fields.
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        TableInfo.ColumnInfo ci = new TableInfo.ColumnInfo();
                        DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                        ci.columnName = dbColumn.name();
                        ci.primaryKey = dbColumn.primaryKey();
                        ci.defaultValue = dbColumn.defaultValue();
                        ci.projection = dbColumn.projection();
                        ci.jsonKey = dbColumn.jsonKey();
                        ci.alias = tableInfo.alias + "_" + ci.columnName;
                        ci.field = field;

                        ci.version = dbColumn.version();

                        tableInfo.columns.add(ci);
                    }
                }
            }
            // Cached even when the class has no DBTable, so later lookups skip the annotation
            // scan.
            tableInfoCache.put(tableClass, tableInfo);
        }
        return tableInfo;
    }

    /**
     * Builds a full CREATE TABLE from every supported field, whatever each column's own version,
     * plus the class's extra statements. For example, an int id marked primary key and a String
     * name give CREATE TABLE t (id INTEGER,name NVARCHAR,PRIMARY KEY(id)), ordered at the table
     * version.
     */
    private List<SqlStatement> buildCreateTableStatements(int tableVersion, String tableName, Class<?> tableClass) {
        List<SqlStatement> statements = new ArrayList<SqlStatement>();
        String createTableSql = null;
        String primaryKeySql = null;
        Field[] fields = tableClass.getDeclaredFields();

        for (Field field : fields) {
            if (field.isAnnotationPresent(DBColumn.class)) {
                String fieldType;
                // Only int, long, boolean, String and their boxed forms become columns, with
                // booleans stored as INTEGER. Fields of any other type are skipped without error.
                if (field.getType() == int.class || field.getType() == Integer.class
                        || field.getType() == boolean.class || field.getType() == Boolean.class) {
                    fieldType = "INTEGER";
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    fieldType = "LONG";
                } else if (field.getType() == String.class) {
                    fieldType = "NVARCHAR";
                } else {
                    continue;
                }

                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                String columnName = dbColumn.name();
                String defaultValue = dbColumn.defaultValue();
                // The default is pasted into the SQL text verbatim, so defaultValue 0 gives id
                // INTEGER DEFAULT 0.
                if (defaultValue.length() > 0) {
                    defaultValue = " DEFAULT " + defaultValue;
                }

                if (createTableSql == null) {
                    createTableSql = columnName + " " + fieldType + defaultValue;
                } else {
                    createTableSql = createTableSql + "," + columnName + " " + fieldType + defaultValue;
                }
                // Several primary-key columns form one composite key, listed in the order
                // getDeclaredFields returns them.
                if (dbColumn.primaryKey()) {
                    if (primaryKeySql == null) {
                        primaryKeySql = columnName;
                    } else {
                        primaryKeySql = primaryKeySql + "," + columnName;
                    }
                }
            } else if (field.isAnnotationPresent(ExtraColumn.class)) {
                ExtraColumn extraColumn = field.getAnnotation(ExtraColumn.class);
                // Extra statements are String fields whose value is a whole SQL statement. The
                // value is read by reflection and run unchanged.
                if (field.getType() == String.class) {
                    try {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        String extraSql = (String) field.get(tableClass);
                        if (!TextUtils.isEmpty(extraSql)) {
                            // offset so extra statements are ordered after the table statements
                            statements.add(new SqlStatement(10000 + extraColumn.version(), extraSql));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A class with no supported columns yields no CREATE, though its extra statements are
        // still returned.
        if (createTableSql != null) {
            String sql = "CREATE TABLE " + tableName + " (" + createTableSql +
                    ((primaryKeySql == null) ? "" : (",PRIMARY KEY(" + primaryKeySql + ")")) + ")";
            statements.add(new SqlStatement(tableVersion, sql));
        }
        return statements;
    }

    /**
     * Adds only the columns whose version is above the installed version, each ordered at its own
     * version. With currentVersion 2, a column at version 3 gets ALTER TABLE t ADD c plus its
     * type, while one at version 2 is skipped. Extra statements are filtered the same way.
     */
    private List<SqlStatement> buildAlterTableStatements(String tableName, int currentVersion, Class<?> tableClass) {
        List<SqlStatement> statements = new ArrayList<SqlStatement>();
        Field[] fields = tableClass.getDeclaredFields();

        for (Field field : fields) {
            if (field.isAnnotationPresent(DBColumn.class)) {
                String fieldType;
                if (field.getType() == int.class || field.getType() == Integer.class
                        || field.getType() == boolean.class || field.getType() == Boolean.class) {
                    fieldType = "INTEGER";
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    fieldType = "LONG";
                } else if (field.getType() == String.class) {
                    fieldType = "NVARCHAR";
                } else {
                    continue;
                }

                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                if (dbColumn.version() > currentVersion) {
                    String columnName = dbColumn.name();
                    String defaultValue = dbColumn.defaultValue();
                    if (defaultValue.length() > 0) {
                        defaultValue = " DEFAULT " + defaultValue;
                    }
                    String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " " + fieldType + defaultValue;
                    statements.add(new SqlStatement(dbColumn.version(), sql));
                }
            } else if (field.isAnnotationPresent(ExtraColumn.class)) {
                ExtraColumn extraColumn = field.getAnnotation(ExtraColumn.class);
                if (extraColumn.version() > currentVersion && field.getType() == String.class) {
                    try {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        String extraSql = (String) field.get(tableClass);
                        if (!TextUtils.isEmpty(extraSql)) {
                            statements.add(new SqlStatement(10000 + extraColumn.version(), extraSql));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return statements;
    }

    /**
     * An oldVersion of 0 means a fresh database. A table whose version is above oldVersion did not
     * exist before and is created whole; otherwise only its newer columns are added. Returns null
     * when nothing needs to run.
     */
    private String[] getSchemaStatements(int oldVersion) {
        List<SqlStatement> statements = new ArrayList<SqlStatement>();

        List<Class> classes = getTableClasses();
        for (Class<?> tableClass : classes) {
            String tableName = null;
            int tableVersion = 0;

            Annotation[] annotations = tableClass.getAnnotations();
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof DBTable) {
                        DBTable dbTable = (DBTable) annotation;
                        tableName = dbTable.name();
                        tableVersion = dbTable.version();
                        break;
                    }
                }
            }

            if (tableName != null) {
                if (tableName.length() == 0) {
                    // An empty table name would yield invalid SQL, so this fails the whole create
                    // or upgrade.
                    throw new RuntimeException("[Database] DBTable Name Undefined");
                }
                List<SqlStatement> ss;
                if (oldVersion == 0 || tableVersion > oldVersion) {
                    ss = buildCreateTableStatements(tableVersion, tableName, tableClass);
                } else {
                    ss = buildAlterTableStatements(tableName, oldVersion, tableClass);
                }
                if (ss != null && ss.size() > 0)
                    statements.addAll(ss);
            }
        }

        // Statements run in ascending order across all tables, so a table created at version 3
        // runs before a column added at version 5. Extra statements carry 10000 plus their
        // version, so they run after every create and alter; ties keep their original order.
        Collections.sort(statements, new Comparator<SqlStatement>() {
            @Override
            public int compare(SqlStatement entity1, SqlStatement entity2) {
                return entity1.order < entity2.order ? -1 : (entity1.order == entity2.order ? 0 : 1);
            }
        });
        if (statements.size() > 0) {
            String sql[] = new String[statements.size()];
            for (int i = 0; i < sql.length; ++i) {
                sql[i] = statements.get(i).sql;
            }
            return sql;
        }
        // A null result makes executeInTransaction return false without opening a transaction.
        return null;
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' literal, so it's becomes it''s.
     */
    private String escapeSql(String raw) {
        return raw.replace("'", "''");
    }

    /**
     * Runs raw SQL under the helper's lock and returns the cursor. Returns null when the database
     * can't be opened or the query throws. The caller owns the cursor, and only the call itself is
     * synchronized, not later reads from the cursor.
     */
    public Cursor query(String sql) {
        Cursor cursor = null;

        synchronized (this) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Builds a SELECT list covering each class and all of its table superclasses. Each entry is an
     * expression followed by its alias, as in u.id u_id,u.name u_name. Returns null if no columns
     * are found.
     */
    public String getProjection(Class<?>... tableClasss) {
        String projection = null;
        for (Class<?> tableClass : tableClasss) {
            Class<?> clazz = tableClass;
            do {
                TableInfo tableInfo = getTableInfo(clazz);
                // A continue inside a do-while still evaluates the loop condition, so the walk
                // moves on to the superclass.
                if (tableInfo == null || tableInfo.tableName == null) continue;

                for (TableInfo.ColumnInfo column : tableInfo.columns) {
                    String value = column.projection;
                    if (value.length() <= 0) {
                        value = tableInfo.alias + '.' + column.columnName;
                    }
                    projection = (projection == null ? "" : (projection + ",")) + value + ' ' + column.alias;
                }
            } while ((clazz = clazz.getSuperclass()) != Object.class);
        }
        return projection;
    }

    public List<String> buildJsonSql(JSONObject json, Class unionClass, JsonValueResolver resolver) {
        return buildJsonSql(json, unionClass, false, resolver);
    }

    /**
     * For each table level of unionClass's hierarchy, subclass first, builds an INSERT OR IGNORE
     * that creates the row if absent and an UPDATE that overwrites it. Every value is written as a
     * quoted literal, and forceUpdate drops the INSERT so only existing rows change. With jsonKeys
     * id and name, id the primary key, and json {id:7,name:it's}, the result is INSERT OR IGNORE
     * INTO t (id,name) VALUES ('7','it''s') and UPDATE t SET id='7',name='it''s' WHERE id='7'.
     */
    public List<String> buildJsonSql(JSONObject json, Class unionClass, boolean forceUpdate, JsonValueResolver resolver) {
        List<String> sqlStatement = new ArrayList<String>();
        Class<?> clazz = unionClass;
        do {
            TableInfo tableInfo = getTableInfo(clazz);
            if (tableInfo == null || tableInfo.tableName == null) {
                continue;
            }

            String columns = null;
            String values = null;
            String updateClause = null;
            String whereClause = null;
            for (TableInfo.ColumnInfo column : tableInfo.columns) {
                String value = column.columnName;
                if (!TextUtils.isEmpty(value)) {
                    value = null;
                    String key = column.jsonKey;
                    if (key.length() > 0) {
                        if (json.has(key)) {
                            // A key that is present but holds JSON null falls back to the column's
                            // default value. A missing key leaves value null, so the column is
                            // left out unless the resolver supplies a value.
                            value = json.isNull(key) ? column.defaultValue : json.optString(key, column.defaultValue);
                        }
                    }
                    if (resolver != null) {
                        // The resolver sees the value found so far, possibly null, and may replace
                        // it; returning null keeps that value.
                        String resolvedValue = resolver.resolveValue(column.columnName, column.jsonKey, json, value);
                        if (resolvedValue != null) {
                            value = resolvedValue;
                        }
                    }
                    if (value != null) {
                        // Empty strings are kept only for String fields. For number and boolean
                        // fields, an empty value leaves the column out of both statements.
                        if (column.field.getType() == String.class || value.length() > 0) {
                            value = escapeSql(value);
                            if (column.primaryKey) {
                                if (value.length() > 0) {
                                    whereClause = (whereClause == null ? "" : (whereClause + " AND ")) + column.columnName + "='" + value + '\'';
                                } else {
                                    // An empty primary-key value is left out of the INSERT, the
                                    // SET list and the WHERE clause.
                                    continue;
                                }
                            }
                            if (!forceUpdate) {
                                columns = (columns == null ? "" : (columns + ",")) + column.columnName;
                                values = (values == null ? "" : (values + ",")) + '\'' + value + '\'';
                            }
                            updateClause = (updateClause == null ? "" : (updateClause + ",")) + column.columnName + "='" + value + '\'';
                        }
                    }
                }
            }

            if (columns != null) {
                String sql = "INSERT OR IGNORE INTO " + tableInfo.tableName + " (" + columns + ") VALUES (" + values + ")";
                sqlStatement.add(sql);
            }
            // With no primary-key value there is no WHERE clause, so no UPDATE is emitted. If
            // forceUpdate is also set, nothing is emitted for that table.
            if (updateClause != null && whereClause != null) {
                String sql = "UPDATE " + tableInfo.tableName + " SET " + updateClause + " WHERE " + whereClause;
                sqlStatement.add(sql);
            }
        } while ((clazz = clazz.getSuperclass()) != Object.class);
        return sqlStatement;
    }

    /**
     * Maps each result-set alias to its cursor index, or -1 when the cursor lacks it. It covers
     * the given classes, their table superclasses, and any class from getTableClasses that extends
     * them, so a query over a base type can also fill subtype fields.
     */
    public Map<String, Integer> getColumnIndexMap(Cursor cursor, Class<?>... classes) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        List<Class> tables = getTableClasses();
        for (Class<?> baseClass : classes) {
            List<TableInfo> tableInfos = new ArrayList<TableInfo>();
            for (Class<?> tableClass : tables) {
                Class<?> clazz = tableClass;
                do {
                    if (baseClass.isAssignableFrom(clazz)) {
                        TableInfo tableInfo = getTableInfo(clazz);
                        if (tableInfo != null && tableInfo.tableName != null) {
                            tableInfos.add(tableInfo);
                        }
                    }
                } while ((clazz = clazz.getSuperclass()) != Object.class && clazz != baseClass);
            }

            {
                Class<?> clazz = baseClass;
                do {
                    TableInfo tableInfo = getTableInfo(clazz);
                    if (tableInfo != null && tableInfo.tableName != null) {
                        tableInfos.add(tableInfo);
                    }
                } while ((clazz = clazz.getSuperclass()) != Object.class);
            }

            for (TableInfo tableInfo : tableInfos) {
                for (TableInfo.ColumnInfo column : tableInfo.columns) {
                    int index = cursor.getColumnIndex(column.alias);
                    map.put(column.alias, index);
                }
            }
        }
        return map;
    }

    /**
     * Copies the current cursor row into obj, walking its class hierarchy and converting by field
     * type; integers above zero become true. Columns missing from indexMap or mapped to -1 are
     * left untouched, as are fields of other types. The cursor must already point at a row.
     */
    public void fillObject(Object obj, Map<String, Integer> indexMap, Cursor cursor) {
        Class<?> clazz = obj.getClass();
        do {
            TableInfo tableInfo = getTableInfo(clazz);
            if (tableInfo == null || tableInfo.tableName == null) continue;

            for (TableInfo.ColumnInfo column : tableInfo.columns) {
                Integer index = indexMap.get(column.alias);
                if (index == null || index < 0) continue;
                Field field = column.field;
                try {
                    if (field.getType() == int.class) {
                        field.setInt(obj, cursor.getInt(index));
                    } else if (field.getType() == Integer.class) {
                        field.set(obj, cursor.getInt(index));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(obj, cursor.getInt(index) > 0);
                    } else if (field.getType() == Boolean.class) {
                        field.set(obj, cursor.getInt(index) > 0);
                    } else if (field.getType() == long.class) {
                        field.setLong(obj, cursor.getLong(index));
                    } else if (field.getType() == Long.class) {
                        field.set(obj, cursor.getLong(index));
                    } else if (field.getType() == String.class) {
                        field.set(obj, cursor.getString(index));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } while ((clazz = clazz.getSuperclass()) != Object.class);

        // Runs after every level of the hierarchy is filled, so the object can derive state from
        // the complete set of fields.
        if (obj instanceof DataFillListener) {
            ((DataFillListener) obj).onDataFillFinished();
        }
    }

    /**
     * Runs all statements as one unit. If any statement throws, setTransactionSuccessful is never
     * reached and endTransaction rolls back, so the result is false and none of the statements
     * takes effect. Null or empty input returns false without starting a transaction.
     */
    protected boolean executeInTransaction(SQLiteDatabase db, String... sql) {
        boolean result = false;
        synchronized (this) {
            if (sql == null || sql.length <= 0) {
                return false;
            }
            try {
                db.beginTransaction();
                for (String s : sql) {
                    db.execSQL(s);
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Being in finally, endTransaction closes the transaction on both the success
                    // and the failure path.
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Opens the writable database and runs the statements in one transaction, returning true only
     * when all of them committed. The nested lock on this is reentrant.
     */
    public boolean executeSql(String... sql) {
        boolean result = false;
        synchronized (this) {
            try {
                SQLiteDatabase database = getWritableDatabase();
                if (database != null) {
                    result = executeInTransaction(database, sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a FROM clause for each class: the base table, then each other table of its hierarchy
     * LEFT JOINed on the base table's primary-key column names, so base rows appear even when a
     * subtype row is missing. Clauses for several classes are joined with commas.
     */
    public String buildJoinClause(Class<?>... classes) {
        String clause = null;

        for (Class<?> clazz : classes) {
            String unionClause = joinClauseCache.get(clazz);
            if (unionClause == null) {
                List<TableInfo> tableInfos = new ArrayList<TableInfo>();
                do {
                    TableInfo tableInfo = getTableInfo(clazz);
                    if (tableInfo == null || tableInfo.tableName == null) continue;
                    // Prepended tables go to the front. The walk runs subclass first, so with B
                    // extends A and only A prepended, [B] becomes [A, B].
                    if (tableInfo.prepend) {
                        tableInfos.add(0, tableInfo);
                    } else {
                        tableInfos.add(tableInfo);
                    }
                } while ((clazz = clazz.getSuperclass()) != Object.class);

                // A class with no table anywhere in its hierarchy is a caller error.
                if (tableInfos.size() <= 0) {
                    throw new RuntimeException("Incoming parameters error");
                }

                // A single table needs no join and gives just the name and alias, as in a x.
                if (tableInfos.size() == 1) {
                    TableInfo firstTableInfo = tableInfos.get(0);
                    unionClause = firstTableInfo.tableName + ' ' + firstTableInfo.alias;
                } else {
                    List<String> primaryKeys = new ArrayList<String>();
                    String baseTableAlias = null;
                    for (int i = 0; i < tableInfos.size(); ++i) {
                        TableInfo tt = tableInfos.get(i);
                        if (i == 0) {
                            for (TableInfo.ColumnInfo column : tt.columns) {
                                if (column.primaryKey) {
                                    primaryKeys.add(column.columnName);
                                }
                            }
                            baseTableAlias = tt.alias;
                            if (primaryKeys.size() <= 0) {
                                // The joins match on the base table's primary-key names, so
                                // without a primary key there is nothing to join on.
                                throw new RuntimeException("Primary key error");
                            }
                            unionClause = tt.tableName + ' ' + baseTableAlias;
                        } else {
                            String on = null;
                            for (String colName : primaryKeys) {
                                // Each other table must have columns with the same names. A base
                                // table a x with key id and a table b y give a x LEFT JOIN b y ON
                                // x.id=y.id.
                                on = (on == null ? "" : (on + " AND ")) + baseTableAlias + '.' + colName + '=' + tt.alias + '.'
                                        + colName;
                            }
                            unionClause = unionClause + " LEFT JOIN " + tt.tableName + ' ' + tt.alias + " ON " + on;
                        }
                    }
                }
                joinClauseCache.put(clazz, unionClause);
            }
            if (unionClause != null) {
                clause = (clause == null ? "" : (clause + ",")) + unionClause;
            }
        }
        return clause;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Version 0 gives every table a full CREATE.
        executeInTransaction(db, getSchemaStatements(0));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables introduced after oldVersion are created; older ones get only their newer columns
        // and extra statements. If nothing changed, the null statement list makes this a no-op.
        executeInTransaction(db, getSchemaStatements(oldVersion));
    }
}
