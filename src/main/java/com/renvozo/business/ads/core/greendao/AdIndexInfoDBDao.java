/*
 * Maps AdIndexInfoDB objects to rows of the AD_INDEX_INFO_DB table and back, keyed by the text
 * column MAIN_KEY. Properties, the CREATE TABLE statement, bindValues and readEntity all list the
 * same eleven columns in the same order. A column's Property ordinal is therefore its cursor
 * offset, and one less than its statement parameter index. Writes go through either bindValues
 * overload, reads go through readKey and the two readEntity methods, and the key methods let the
 * base DAO use mainKey as the identity after inserts and in its cache.
 */
package com.renvozo.business.ads.core.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdIndexInfoDBDao extends AbstractDao<AdIndexInfoDB, String> {

    public static final String TABLENAME = "AD_INDEX_INFO_DB";

    /**
     * Properties of entity AdIndexInfoDB with their column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) must equal the column's position in createTable and in
         * readEntity; the fourth argument marks mainKey as the primary key.
         */
        public final static Property mainKey = new Property(0, String.class, "mainKey", true, "MAIN_KEY");
        public final static Property date = new Property(1, String.class, "date", false, "DATE");
        public final static Property positionId = new Property(2, int.class, "positionId", false, "POSITION_ID");
        public final static Property adId = new Property(3, String.class, "adId", false, "AD_ID");
        public final static Property adIdeaId = new Property(4, String.class, "adIdeaId", false, "AD_IDEA_ID");
        public final static Property adSaleType = new Property(5, int.class, "adSaleType", false, "AD_SALE_TYPE");
        public final static Property isDailyAd = new Property(6, int.class, "isDailyAd", false, "IS_DAILY_AD");
        public final static Property showTime = new Property(7, String.class, "showTime", false, "SHOW_TIME");
        public final static Property adNetworkId = new Property(8, String.class, "adNetworkId", false, "AD_NETWORK_ID");
        public final static Property trackingUrl = new Property(9, String.class, "trackingUrl", false, "TRACKING_URL");
        public final static Property clickTrackingUrl = new Property(10, String.class, "clickTrackingUrl", false, "CLICK_TRACKING_URL");
    }


    public AdIndexInfoDBDao(DaoConfig config, AdDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept unchanged, rows included.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on the int columns matches bindValues always binding them; text columns other
        // than MAIN_KEY may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AD_INDEX_INFO_DB\" (" +
                "\"MAIN_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: mainKey
                "\"DATE\" TEXT," + // 1: date
                "\"POSITION_ID\" INTEGER NOT NULL ," + // 2: positionId
                "\"AD_ID\" TEXT," + // 3: adId
                "\"AD_IDEA_ID\" TEXT," + // 4: adIdeaId
                "\"AD_SALE_TYPE\" INTEGER NOT NULL ," + // 5: adSaleType
                "\"IS_DAILY_AD\" INTEGER NOT NULL ," + // 6: isDailyAd
                "\"SHOW_TIME\" TEXT," + // 7: showTime
                "\"AD_NETWORK_ID\" TEXT," + // 8: adNetworkId
                "\"TRACKING_URL\" TEXT," + // 9: trackingUrl
                "\"CLICK_TRACKING_URL\" TEXT);"); // 10: clickTrackingUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_INDEX_INFO_DB\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to an Android statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdIndexInfoDB entity) {
        // Clearing first matters because statements are reused: a null field is skipped below, so
        // without this it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        String mainKey = entity.getMainKey();
        if (mainKey != null) {
            // Parameter indexes are 1-based, so ordinal 0 binds to 1. A null mainKey stays
            // unbound, and SQLite rejects it on insert because MAIN_KEY is NOT NULL.
            stmt.bindString(1, mainKey);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        // Primitive int fields are bound with no null check; bindLong widens the int, so
        // positionId 7 is stored as INTEGER 7.
        stmt.bindLong(3, entity.getPositionId());

        String adId = entity.getAdId();
        if (adId != null) {
            stmt.bindString(4, adId);
        }

        String adIdeaId = entity.getAdIdeaId();
        if (adIdeaId != null) {
            stmt.bindString(5, adIdeaId);
        }
        stmt.bindLong(6, entity.getAdSaleType());
        stmt.bindLong(7, entity.getIsDailyAd());

        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(8, showTime);
        }

        String adNetworkId = entity.getAdNetworkId();
        if (adNetworkId != null) {
            stmt.bindString(9, adNetworkId);
        }

        String trackingUrl = entity.getTrackingUrl();
        if (trackingUrl != null) {
            stmt.bindString(10, trackingUrl);
        }

        String clickTrackingUrl = entity.getClickTrackingUrl();
        if (clickTrackingUrl != null) {
            stmt.bindString(11, clickTrackingUrl);
        }
    }

    /** Binds the entity's values to a greenDAO statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdIndexInfoDB entity) {
        // This does the same binding as the SQLiteStatement overload above, for greenDAO's own
        // statement wrapper; both must change together to keep the parameter order identical.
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

        String adId = entity.getAdId();
        if (adId != null) {
            stmt.bindString(4, adId);
        }

        String adIdeaId = entity.getAdIdeaId();
        if (adIdeaId != null) {
            stmt.bindString(5, adIdeaId);
        }
        stmt.bindLong(6, entity.getAdSaleType());
        stmt.bindLong(7, entity.getIsDailyAd());

        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(8, showTime);
        }

        String adNetworkId = entity.getAdNetworkId();
        if (adNetworkId != null) {
            stmt.bindString(9, adNetworkId);
        }

        String trackingUrl = entity.getTrackingUrl();
        if (trackingUrl != null) {
            stmt.bindString(10, trackingUrl);
        }

        String clickTrackingUrl = entity.getClickTrackingUrl();
        if (clickTrackingUrl != null) {
            stmt.bindString(11, clickTrackingUrl);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // Column offset+0 is MAIN_KEY; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public AdIndexInfoDB readEntity(Cursor cursor, int offset) {
        // Column k of the entity is read at offset+k. With offset 0, positionId comes from column
        // 2; when this entity's columns start at 5 in a joined row, it comes from column 7. NULL
        // text becomes null.
        AdIndexInfoDB entity = new AdIndexInfoDB(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mainKey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
                cursor.getInt(offset + 2), // positionId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adIdeaId
                cursor.getInt(offset + 5), // adSaleType
                cursor.getInt(offset + 6), // isDailyAd
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // showTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // adNetworkId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // trackingUrl
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // clickTrackingUrl
        );
        return entity;
    }

    /** Reads the cursor row at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AdIndexInfoDB entity, int offset) {
        // Overwrites every field of the given entity in place, using the same offset rule as the
        // constructor-based readEntity above.
        entity.setMainKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPositionId(cursor.getInt(offset + 2));
        entity.setAdId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdIdeaId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdSaleType(cursor.getInt(offset + 5));
        entity.setIsDailyAd(cursor.getInt(offset + 6));
        entity.setShowTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdNetworkId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackingUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setClickTrackingUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** Reads the key for the base DAO. */
    public Object c(Cursor cursor, int offset) {
        // Delegates to readKey, so it returns the same String or null.
        return readKey(cursor, offset);
    }

    /** Reads a new entity for the base DAO. */
    public Object d(Cursor cursor, int offset) {
        // Delegates to the constructor-based readEntity, returning a new AdIndexInfoDB on each
        // call.
        return readEntity(cursor, offset);
    }

    /**
     * The value returned here is what the base DAO uses as the entity's key after insert, for
     * example in its identity cache.
     */
    @Override
    protected final String updateKeyAfterInsert(AdIndexInfoDB entity, long rowId) {
        // The key is a string, so the row id is not used.
        return entity.getMainKey();
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public String getKey(AdIndexInfoDB entity) {
        if (entity != null) {
            return entity.getMainKey();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(AdIndexInfoDB entity) {
        // Unlike getKey, this expects a non-null entity; a null mainKey means the entity has no
        // key yet.
        return entity.getMainKey() != null;
    }

    /** Entities of this DAO can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
