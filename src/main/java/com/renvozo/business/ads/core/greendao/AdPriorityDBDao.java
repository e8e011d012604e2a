package com.renvozo.business.ads.core.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.business.ads.core.data.bean.AdPriorityDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for AD_PRIORITY_DB, keyed by mainKey. Columns are positional: mainKey 0, positionId 1,
 * priority 2, and bind indexes are one higher.
 */
public class AdPriorityDBDao extends AbstractDao<AdPriorityDB, String> {

    public static final String TABLENAME = "AD_PRIORITY_DB";

    /**
     * Properties of entity AdPriorityDB with their column names.
     */
    public static class Properties {
        public final static Property mainKey = new Property(0, String.class, "mainKey", true, "MAIN_KEY");
        public final static Property positionId = new Property(1, int.class, "positionId", false, "POSITION_ID");
        public final static Property priority = new Property(2, String.class, "priority", false, "PRIORITY");
    }


    public AdPriorityDBDao(DaoConfig config, AdDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_PRIORITY_DB\" (" +
                "\"MAIN_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: mainKey
                "\"POSITION_ID\" INTEGER NOT NULL ," + // 1: positionId
                "\"PRIORITY\" TEXT);"); // 2: priority
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_PRIORITY_DB\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to an Android statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdPriorityDB entity) {
        // Cleared first so that a null priority or mainKey is written as NULL instead of a value
        // left over from an earlier bind.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        // A null mainKey stays unbound and is rejected by the NOT NULL primary key on insert.
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }
        stmt.bindLong(2, entity.getPositionId());

        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(3, priority);
        }
    }

    /** Binds the entity's values to a greenDAO statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdPriorityDB entity) {
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }
        stmt.bindLong(2, entity.getPositionId());

        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(3, priority);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // The key column sits at the entity's first offset, so this matches position 0 in
        // readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public AdPriorityDB readEntity(Cursor cursor, int offset) {
        // positionId is read with getInt directly because the column is NOT NULL.
        AdPriorityDB entity = new AdPriorityDB(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mainKey
                cursor.getInt(offset + 1), // positionId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // priority
        );
        return entity;
    }

    /** Reads the cursor row at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AdPriorityDB entity, int offset) {
        // Every field is overwritten, so values from the entity's earlier row do not survive.
        entity.setMainKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPositionId(cursor.getInt(offset + 1));
        entity.setPriority(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** Reads the key for the base DAO. */
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /** Reads a new entity for the base DAO. */
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * The string mainKey, not the row id, identifies the row, so the entity must hold its key
     * before it is stored.
     */
    @Override
    protected final String updateKeyAfterInsert(AdPriorityDB entity, long rowId) {
        // The key is a string, so the row id is not used.
        return entity.getMainKey();
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public String getKey(AdPriorityDB entity) {
        if (entity != null) {
            return entity.getMainKey();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(AdPriorityDB entity) {
        return entity.getMainKey() != null;
    }

    /** Entities of this DAO can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
