/*
 * Maps AdDataDB entities to the SQLite table AD_DATA_DB for greenDAO: a string primary key
 * mainKey, a text adIdeaId, a long cacheExpires, the text adData and an int videoDuration. The
 * Property ordinals 0 to 4, the CREATE TABLE column order, the read offsets offset+0 to offset+4
 * and the bind indexes 1 to 5 all describe the same column order and must be edited together.
 * Writes go through bindValues, reads through readEntity and readKey, and the string mainKey
 * serves as the entity key.
 */
package com.renvozo.business.ads.core.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.business.ads.core.data.bean.AdDataDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdDataDBDao extends AbstractDao<AdDataDB, String> {

    public static final String TABLENAME = "AD_DATA_DB";

    /**
     * Properties of entity AdDataDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property mainKey = new Property(0, String.class, "mainKey", true,
                "MAIN_KEY");
        public final static Property adIdeaId = new Property(1, String.class, "adIdeaId", false,
                "AD_IDEA_ID");
        /**
         * cacheExpires is a Java long stored in an INTEGER column. SQLite integers are 64-bit, so
         * the full long range round-trips through bindLong and getLong.
         */
        public final static Property cacheExpires = new Property(2, long.class, "cacheExpires",
                false, "CACHE_EXPIRES");
        public final static Property adData = new Property(3, String.class, "adData", false,
                "AD_DATA");
        /**
         * videoDuration is an int but is bound with bindLong, which widens it without loss. It is
         * read back with getInt.
         */
        public final static Property videoDuration = new Property(4, int.class, "videoDuration",
                false, "VIDEO_DURATION");
    }

    public AdDataDBDao(DaoConfig config, AdDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DATA_DB\" (" + //
                "\"MAIN_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: mainKey
                "\"AD_IDEA_ID\" TEXT," + // 1: adIdeaId
                "\"CACHE_EXPIRES\" INTEGER NOT NULL ," + // 2: cacheExpires
                "\"AD_DATA\" TEXT," + // 3: adData
                "\"VIDEO_DURATION\" INTEGER NOT NULL );"); // 4: videoDuration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DATA_DB\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdDataDB entity) {
        // clearBindings removes the previous entity's values. The nullable text fields mainKey,
        // adIdeaId and adData are bound only when non-null, so a null one is written as NULL,
        // while the two number columns are always bound. Example: an entity with adData null
        // writes NULL to AD_DATA, and a null mainKey fails the NOT NULL primary key.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }

        String adIdeaId = entity.getAdIdeaId();
        if (adIdeaId != null) {
            stmt.bindString(2, adIdeaId);
        }
        stmt.bindLong(3, entity.getCacheExpires());

        String adData = entity.getAdData();
        if (adData != null) {
            stmt.bindString(4, adData);
        }
        stmt.bindLong(5, entity.getVideoDuration());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdDataDB entity) {
        // Same binding as the overload above, but against greenDAO's DatabaseStatement wrapper.
        // Both overloads must change together.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            stmt.bindString(1, mainKey);
        }

        String adIdeaId = entity.getAdIdeaId();
        if (adIdeaId != null) {
            stmt.bindString(2, adIdeaId);
        }
        stmt.bindLong(3, entity.getCacheExpires());

        String adData = entity.getAdData();
        if (adData != null) {
            stmt.bindString(4, adData);
        }
        stmt.bindLong(5, entity.getVideoDuration());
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
    public AdDataDB readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Text columns check isNull first. cacheExpires and
        // videoDuration are NOT NULL and are read directly with getLong and getInt.
        AdDataDB entity = new AdDataDB( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mainKey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // adIdeaId
                cursor.getLong(offset + 2), // cacheExpires
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adData
                cursor.getInt(offset + 4) // videoDuration
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AdDataDB entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor path
        // above.
        entity.setMainKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAdIdeaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCacheExpires(cursor.getLong(offset + 2));
        entity.setAdData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoDuration(cursor.getInt(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(AdDataDB entity, long rowId) {
        // The key is the entity's own string, so the SQLite rowId is not used.
        return entity.getMainKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(AdDataDB entity) {
        if (entity != null) {
            return entity.getMainKey();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(AdDataDB entity) {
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
