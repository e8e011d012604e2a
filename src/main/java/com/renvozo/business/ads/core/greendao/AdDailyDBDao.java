/*
 * Maps AdDailyDB entities to the SQLite table AD_DAILY_DB for greenDAO, keyed by the string
 * mainKey, with a date text column and a positionId integer. Column positions are repeated in
 * places that must stay in step: the Property ordinals and CREATE TABLE order (0 to 2), the read
 * offsets offset+0 to offset+2, and the 1-based statement indexes 1 to 3 used when binding.
 * AbstractDao calls bindValues on writes, readEntity and readKey on reads, and getKey, hasKey and
 * updateKeyAfterInsert to track entity keys.
 */
package com.renvozo.business.ads.core.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.business.ads.core.data.bean.AdDailyDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdDailyDBDao extends AbstractDao<AdDailyDB, String> {

    public static final String TABLENAME = "AD_DAILY_DB";

    /**
     * Properties of entity AdDailyDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true argument marks mainKey as the primary key. The last argument is the column name
         * used in SQL.
         */
        public final static Property mainKey = new Property(0, String.class, "mainKey", true,
                "MAIN_KEY");
        public final static Property date = new Property(1, String.class, "date", false,
                "DATE");
        public final static Property positionId = new Property(2, int.class, "positionId",
                false, "POSITION_ID");
    }

    public AdDailyDBDao(DaoConfig config, AdDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DAILY_DB\" (" + //
                "\"MAIN_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: mainKey
                "\"DATE\" TEXT," + // 1: date
                "\"POSITION_ID\" INTEGER NOT NULL );"); // 2: positionId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DAILY_DB\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdDailyDB entity) {
        // Clearing first matters because statements are reused. A null mainKey or date is left
        // unbound and so is written as NULL rather than the previous entity's value. A null
        // mainKey then violates the NOT NULL primary key and the write fails.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        stmt.bindLong(3, entity.getPositionId());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdDailyDB entity) {
        // Same binding as the overload above, but against greenDAO's DatabaseStatement wrapper.
        // Both overloads must change together.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        stmt.bindLong(3, entity.getPositionId());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public AdDailyDB readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Text columns are checked with isNull
        // first, while positionId is NOT NULL and is read directly.
        AdDailyDB entity = new AdDailyDB( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mainKey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
                cursor.getInt(offset + 2) // positionId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AdDailyDB entity, int offset) {
        entity.setMainKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPositionId(cursor.getInt(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(AdDailyDB entity, long rowId) {
        // The key is the entity's own string, so the SQLite rowId is not used.
        return entity.getMainKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(AdDailyDB entity) {
        if (entity != null) {
            return entity.getMainKey();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(AdDailyDB entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getMainKey() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
