/*
 * Stores analytics records in a local SQLite database through one shared SQLiteOpenHelper:
 * sessions, events with their parameters, launches, page visits, wifi records, monitor events and
 * a list of event types. Callers write rows as they happen with the insert and update methods.
 * Later they read finished sessions (state 1) and everything linked to them through
 * queryDataEntity, then remove them with deleteSessions. SQL triggers cascade each session delete
 * to its events, launches, pages and wifi rows, and each event delete to its parameters. Schema
 * changes go through onUpgrade and migrate, or a full rebuild in createTables.
 */
package com.renvozo.library.analytics.data.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.entity.DataEntity;
import com.renvozo.library.analytics.entity.EventEntity;
import com.renvozo.library.analytics.entity.LaunchEntity2;
import com.renvozo.library.analytics.entity.PageEntity;
import com.renvozo.library.analytics.entity.Param;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.entity.SessionPages;
import com.renvozo.library.analytics.entity.UploadBatch;
import com.renvozo.library.analytics.entity.UploadData;
import com.renvozo.library.analytics.entity.WifiEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide helper whose only constructor is private, so getInstance is the only way to obtain
 * it; every query and write method opens its database through getWritableDatabase or
 * getReadableDatabase.
 */
public class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "AnalyticsSdk.db";

    /**
     * Held statically so that getInstance can build the helper with no arguments; it must be set
     * through setAppContext before the first getInstance call.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static Context appContext = null;
    /**
     * Lazily created singleton, guarded by the class lock in both getInstance and setAppContext.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static AnalyticsDatabaseHelper sInstance;

    /**
     * Schema version 13 is what SQLiteOpenHelper compares with the stored version to choose
     * onCreate, onUpgrade or onDowngrade; raising it needs a matching case in migrate for the
     * version being left.
     */
    private AnalyticsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 13);
    }

    /**
     * Creates the instance on first call with whatever appContext holds at that moment; a later
     * setAppContext does not affect an instance that already exists.
     */
    public static AnalyticsDatabaseHelper getInstance() {
        AnalyticsDatabaseHelper analyticsDatabaseHelper;
        synchronized (AnalyticsDatabaseHelper.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsDatabaseHelper(appContext);
            }
            analyticsDatabaseHelper = sInstance;
        }
        return analyticsDatabaseHelper;
    }

    /**
     * Takes effect only if called before the first getInstance, because the context is read only
     * when the singleton is created.
     */
    public static void setAppContext(Context context) {
        synchronized (AnalyticsDatabaseHelper.class) {
            appContext = context;
        }
    }

    /**
     * Rebuilds the whole schema from nothing: drops all eight tables, recreates them, then adds
     * the five cascade triggers, so every stored row is lost.
     */
    private void createTables(SQLiteDatabase db) {
        // Dropping first lets the trigger CREATE statements below, which lack IF NOT EXISTS, run
        // again without a duplicate-name error, because SQLite removes a table's triggers together
        // with the table.
        db.execSQL("DROP TABLE IF EXISTS t_wifi");
        db.execSQL("DROP TABLE IF EXISTS t_session");
        db.execSQL("DROP TABLE IF EXISTS t_event");
        db.execSQL("DROP TABLE IF EXISTS t_launch");
        db.execSQL("DROP TABLE IF EXISTS t_param");
        db.execSQL("DROP TABLE IF EXISTS t_page");
        db.execSQL("DROP TABLE IF EXISTS t_event_type");
        db.execSQL("DROP TABLE IF EXISTS t_monitor_event");
        // state defaults to 0; only rows with state 1 and a valid time range (end_time present and
        // not before start_time) are read for upload or trimmed by deleteExcessSessions.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_session(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,start_time INTEGER NOT NULL,end_time INTEGER DEFAULT NULL,state INTEGER DEFAULT 0,app_version TEXT,network TEXT,ab_codes TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,event_id TEXT NOT NULL,start_time INTEGER NOT NULL,end_time INTEGER NOT NULL,duration DOUBLE DEFAULT 0,event_type TEXT NOT NULL DEFAULT '1')");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_launch(_id INTEGER PRIMARY KEY AUTOINCREMENT,start_time INTEGER NOT NULL,end_time INTEGER NOT NULL,session_id TEXT NOT NULL, duration DOUBLE DEFAULT 0,source TEXT )");
        // Each parameter row points at its event by both event_id and event_minor_id, which
        // insertEvent fills with the event's own _id row number.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_param(_id INTEGER PRIMARY KEY AUTOINCREMENT,param_name TEXT NOT NULL,param_value TEXT NOT NULL,event_id TEXT NOT NULL,event_minor_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_page(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL, page_id TEXT NOT NULL, start_time INTEGER NOT NULL,end_time INTEGER DEFAULT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_wifi(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL, name TEXT DEFAULT NULL, time INTEGER DEFAULT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_event_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,event_id TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_monitor_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_key TEXT NOT NULL,sdk_version TEXT NOT NULL,app_version TEXT NOT NULL,network TEXT NOT NULL,carrier TEXT NOT NULL,device_model TEXT NOT NULL,language TEXT NOT NULL,channel TEXT NOT NULL,imei TEXT NOT NULL,android_id TEXT NOT NULL,iccid TEXT NOT NULL,mac_addr TEXT NOT NULL,http_code INTEGER,resp_code TEXT,elapse_time DOUBLE,is_connect INTEGER,type INTEGER NOT NULL,event_id TEXT,time DOUBLE,params TEXT,error_code INTEGER NOT NULL DEFAULT '0')");
        // Deleting a t_session row removes the t_event, t_launch, t_page and t_wifi rows that
        // carry the same session_id, so callers delete only sessions.
        db.execSQL("CREATE TRIGGER trigger_auto_delete_event AFTER DELETE ON t_session BEGIN DELETE FROM t_event WHERE session_id = OLD.session_id; END");
        db.execSQL("CREATE TRIGGER trigger_auto_delete_launch AFTER DELETE ON t_session BEGIN DELETE FROM t_launch WHERE session_id = OLD.session_id; END");
        db.execSQL("CREATE TRIGGER trigger_auto_delete_page AFTER DELETE ON t_session BEGIN DELETE FROM t_page WHERE session_id =  OLD.session_id; END");
        db.execSQL("CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END");
        // Fires in turn for events removed by the session trigger, so one session delete also
        // clears the parameters of its events.
        db.execSQL("CREATE TRIGGER trigger_auto_delete_param AFTER DELETE ON t_event BEGIN DELETE FROM t_param WHERE event_id = OLD.event_id AND event_minor_id = OLD._id; END");
    }

    /**
     * Swallows and logs exceptions from endTransaction, for example when beginTransaction itself
     * threw and no transaction is open, so a finally block cannot replace the method's own return
     * value with a new exception.
     */
    private static void endTransactionSafely(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Versions up to 7 are rebuilt from scratch; later ones are upgraded one version at a time.
    private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal or lower versions do nothing here.
        if (oldVersion < newVersion) {
            // Each step handles one version and then calls migrate again with the next version, so
            // the steps chain until oldVersion reaches newVersion. Example: 10 to 13 runs the case
            // 10 step, then case 11, then case 12, and stops at migrate(13, 13).
            switch (oldVersion) {
                case 8:
                    SessionTable.addAppVersionAndNetworkColumns(db);
                    EventTypeColumn.addEventTypeColumn(db);
                    EventTypeTable.createTable(db);
                    migrate(db, 9, newVersion);
                    return;
                case 9:
                    MonitorEventTable.createTable(db);
                    migrate(db, 10, newVersion);
                    return;
                case 10:
                    MonitorEventTable.addErrorCodeColumn(db);
                    migrate(db, 11, newVersion);
                    return;
                case 11:
                    WifiTable.createTable(db);
                    SessionTable.addAbCodesColumnAndTrigger(db);
                    migrate(db, 12, newVersion);
                    return;
                case 12:
                    LaunchSourceColumn.addSourceColumn(db);
                    migrate(db, 13, newVersion);
                    return;
                // Schemas this old are not migrated; createTablesSafely drops and recreates
                // everything.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    createTablesSafely(db);
                    return;
                // Any version without a case, such as 0 or 13 and above, leaves the schema
                // unchanged.
                default:
                    return;
            }
        }
    }

    // Once more than 200 finished sessions exist, drops all but the 100 most recently ended ones.
    public int deleteExcessSessions() {
        // Returns the number of t_session rows removed. The triggers also remove the events,
        // launches, pages, wifi rows and parameters of those sessions, and those rows are not
        // counted. Example: 250 finished sessions leads to deleting the 150 that ended earliest.
        return getWritableDatabase().delete("t_session", "200<(                                                     \n   SELECT COUNT(_id) FROM t_session    \n   WHERE state=1     \n)                                                                                 \nAND _id IN (                                                 \n   SELECT _id FROM t_session           \n   WHERE state=1     \n   ORDER BY end_time DESC                             \n   LIMIT 100000 OFFSET 100                                           \n)", null);
    }

    /**
     * Deletes, one row at a time and outside a transaction, each monitor event whose _id appears
     * in the batch, typically one built by queryMonitorEvents; a null batch does nothing.
     */
    public void deleteMonitorEvents(UploadBatch uploadBatch) {
        if (uploadBatch != null) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            Iterator it = uploadBatch.getItems().iterator();
            while (it.hasNext()) {
                UploadData uploadData = (UploadData) it.next();
                try {
                    // A failed delete is logged and the loop moves on to the next item, so some
                    // rows can be removed while others stay.
                    writableDatabase.delete("t_monitor_event", "_id = ?", new String[]{uploadData.id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes each session of the entity by session_id, and the triggers cascade to its linked
     * rows; a failure on one session is logged and does not stop the others.
     */
    public void deleteSessions(DataEntity dataEntity) {
        if (dataEntity != null) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            for (SessionEntity sessionEntity : (List<SessionEntity>) (List) dataEntity.getSessions()) {
                try {
                    writableDatabase.delete("t_session", "session_id = ?", new String[]{sessionEntity.sessionId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one DataEntity from the finished, time-valid sessions. It then reads events and
     * launches joined to those same sessions, the parameters of each event, and the pages and wifi
     * rows of each session. The result can be passed to deleteSessions once it has been handled.
     */
    public DataEntity queryDataEntity(SdkConfig sdkConfig) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        DataEntity dataEntity = new DataEntity(sdkConfig);
        // Rows with end_time before start_time, or with state other than 1, are left in place and
        // skipped.
        Cursor sessionCursor = writableDatabase.rawQuery("SELECT * FROM t_session WHERE session_id IS NOT NULL AND start_time IS NOT NULL AND end_time IS NOT NULL AND end_time >= start_time AND state = 1", null);
        if (sessionCursor != null) {
            while (sessionCursor.moveToNext()) {
                SessionEntity sessionEntity = new SessionEntity();
                sessionEntity.sessionId = sessionCursor.getString(sessionCursor.getColumnIndex("session_id"));
                sessionEntity.startTime = sessionCursor.getLong(sessionCursor.getColumnIndex("start_time"));
                sessionEntity.endTime = sessionCursor.getLong(sessionCursor.getColumnIndex("end_time"));
                sessionEntity.appVersion = sessionCursor.getString(sessionCursor.getColumnIndex("app_version"));
                sessionEntity.network = sessionCursor.getString(sessionCursor.getColumnIndex("network"));
                sessionEntity.abCodes = sessionCursor.getString(sessionCursor.getColumnIndex("ab_codes"));
                dataEntity.addSession(sessionEntity);
            }
            sessionCursor.close();
        }
        // The join repeats the session filter so that only events of sessions read above are
        // included; the event's own end_time is not selected.
        Cursor eventCursor = writableDatabase.rawQuery("SELECT events._id, events.event_id, events.session_id, events.start_time, events.duration, events.event_type FROM t_event AS events INNER JOIN t_session AS sessions ON events.session_id = sessions.session_id WHERE events.event_id IS NOT NULL AND events.start_time IS NOT NULL AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time AND sessions.state = 1", null);
        if (eventCursor != null) {
            while (eventCursor.moveToNext()) {
                EventEntity eventEntity = new EventEntity();
                eventEntity.id = eventCursor.getLong(eventCursor.getColumnIndex("_id"));
                eventEntity.eventId = eventCursor.getString(eventCursor.getColumnIndex("event_id"));
                eventEntity.sessionId = eventCursor.getString(eventCursor.getColumnIndex("session_id"));
                eventEntity.startTime = eventCursor.getLong(eventCursor.getColumnIndex("start_time"));
                eventEntity.duration = eventCursor.getDouble(eventCursor.getColumnIndex("duration"));
                eventEntity.eventType = eventCursor.getString(eventCursor.getColumnIndex("event_type"));
                // Matches the event's row number against event_minor_id as well as the event_id
                // text, the same pair insertEvent stores and the t_param trigger uses.
                Cursor paramCursor = writableDatabase.rawQuery("SELECT * FROM t_param WHERE event_minor_id = ? AND event_id = ?", new String[]{eventEntity.id + "", eventEntity.eventId});
                if (paramCursor != null) {
                    while (paramCursor.moveToNext()) {
                        Param param = new Param();
                        param.name = paramCursor.getString(paramCursor.getColumnIndex("param_name"));
                        param.value = paramCursor.getString(paramCursor.getColumnIndex("param_value"));
                        eventEntity.params.add(param);
                    }
                    paramCursor.close();
                }
                dataEntity.addEvent(eventEntity);
            }
            eventCursor.close();
        }
        // Launches with a duration of zero or less are skipped, even if their session qualifies.
        Cursor launchCursor = writableDatabase.rawQuery("SELECT launches.session_id, launches.start_time, launches.duration, launches.source FROM t_launch AS launches INNER JOIN t_session AS sessions ON launches.session_id = sessions.session_id WHERE launches.session_id IS NOT NULL AND launches.start_time IS NOT NULL AND launches.duration > 0 AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time AND sessions.state = 1", null);
        if (launchCursor != null) {
            while (launchCursor.moveToNext()) {
                LaunchEntity2 launchEntity = new LaunchEntity2();
                launchEntity.sessionId = launchCursor.getString(launchCursor.getColumnIndex("session_id"));
                launchEntity.startTime = launchCursor.getLong(launchCursor.getColumnIndex("start_time"));
                launchEntity.duration = launchCursor.getDouble(launchCursor.getColumnIndex("duration"));
                launchEntity.source = launchCursor.getString(launchCursor.getColumnIndex("source"));
                dataEntity.addLaunch(launchEntity);
            }
            launchCursor.close();
        }
        // Runs one page query and one wifi query for each session collected above, so the number
        // of queries grows with the number of finished sessions.
        for (SessionEntity sessionEntity : (List<SessionEntity>) (List) dataEntity.getSessions()) {
            Cursor pageCursor = writableDatabase.rawQuery("SELECT pages.session_id, pages.page_id, pages.start_time, pages.end_time FROM t_page AS pages INNER JOIN t_session AS sessions ON pages.session_id = sessions.session_id WHERE pages.session_id = ? AND pages.start_time IS NOT NULL AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time AND sessions.state = 1", new String[]{sessionEntity.sessionId});
            if (pageCursor != null) {
                SessionPages sessionPages = new SessionPages();
                sessionPages.sessionId = sessionEntity.sessionId;
                while (pageCursor.moveToNext()) {
                    PageEntity pageEntity = new PageEntity();
                    pageEntity.sessionId = sessionEntity.sessionId;
                    pageEntity.pageId = pageCursor.getString(pageCursor.getColumnIndex("page_id"));
                    pageEntity.startTime = pageCursor.getLong(pageCursor.getColumnIndex("start_time"));
                    pageEntity.endTime = pageCursor.getLong(pageCursor.getColumnIndex("end_time"));
                    sessionPages.pages.add(pageEntity);
                }
                // A SessionPages entry is added for every session, even when the session has no
                // pages and its list is empty.
                dataEntity.addPages(sessionPages);
                pageCursor.close();
            }
            // queryWifiRecords returns null when a session has no wifi rows, so nothing is added
            // for that session.
            Collection<WifiEntity> wifiRecords = queryWifiRecords(writableDatabase, sessionEntity);
            if (wifiRecords != null) {
                dataEntity.addWifi(wifiRecords);
            }
        }
        return dataEntity;
    }

    /**
     * Returns the stored event_id strings in query order, or an empty list when the table has no
     * rows; the cursor is closed even if reading throws.
     */
    public List<String> queryEventTypes() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        List<String> eventTypes = new ArrayList<>();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM t_event_type", null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex("event_id");
                while (cursor.moveToNext()) {
                    eventTypes.add(cursor.getString(columnIndex));
                }
            } finally {
                cursor.close();
            }
        }
        return eventTypes;
    }

    /**
     * Reads every monitor event row, with no filter or ordering, into one batch; each item keeps
     * its _id so that deleteMonitorEvents can remove exactly these rows later.
     */
    public UploadBatch queryMonitorEvents() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        UploadBatch uploadBatch = new UploadBatch();
        Cursor cursor = writableDatabase.rawQuery("SELECT * FROM t_monitor_event", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UploadData uploadData = new UploadData();
                uploadData.id = cursor.getInt(cursor.getColumnIndex("_id"));
                uploadData.appKey = cursor.getString(cursor.getColumnIndex("app_key"));
                uploadData.sdkVersion = cursor.getString(cursor.getColumnIndex("sdk_version"));
                uploadData.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
                uploadData.network = cursor.getString(cursor.getColumnIndex("network"));
                uploadData.carrier = cursor.getString(cursor.getColumnIndex("carrier"));
                uploadData.deviceModel = cursor.getString(cursor.getColumnIndex("device_model"));
                uploadData.language = cursor.getString(cursor.getColumnIndex("language"));
                uploadData.channel = cursor.getString(cursor.getColumnIndex("channel"));
                uploadData.imei = cursor.getString(cursor.getColumnIndex("imei"));
                uploadData.androidId = cursor.getString(cursor.getColumnIndex("android_id"));
                uploadData.iccid = cursor.getString(cursor.getColumnIndex("iccid"));
                uploadData.macAddr = cursor.getString(cursor.getColumnIndex("mac_addr"));
                uploadData.httpCode = cursor.getInt(cursor.getColumnIndex("http_code"));
                uploadData.respCode = cursor.getString(cursor.getColumnIndex("resp_code"));
                uploadData.elapseTime = cursor.getDouble(cursor.getColumnIndex("elapse_time"));
                uploadData.connect = cursor.getInt(cursor.getColumnIndex("is_connect"));
                uploadData.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                uploadData.time = cursor.getDouble(cursor.getColumnIndex("time"));
                uploadData.params = cursor.getString(cursor.getColumnIndex("params"));
                uploadData.type = cursor.getInt(cursor.getColumnIndex("type"));
                uploadData.errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
                uploadBatch.add(uploadData);
            }
            cursor.close();
        }
        return uploadBatch;
    }

    /**
     * Collects the wifi rows for one session. It returns null both when the cursor is null and
     * when no rows match, so callers never receive an empty collection.
     */
    private Collection<WifiEntity> queryWifiRecords(SQLiteDatabase db, SessionEntity sessionEntity) {
        Cursor cursor = db.rawQuery("SELECT session_id, name, time FROM t_wifi WHERE session_id = ?", new String[]{sessionEntity.sessionId});
        if (cursor != null) {
            Collection<WifiEntity> wifiRecords = new ArrayList<>();
            int nameIndex = cursor.getColumnIndex("name");
            int timeIndex = cursor.getColumnIndex("time");
            while (cursor.moveToNext()) {
                WifiEntity wifiEntity = new WifiEntity();
                wifiEntity.sessionId = sessionEntity.sessionId;
                wifiEntity.name = cursor.getString(nameIndex);
                wifiEntity.time = cursor.getLong(timeIndex);
                wifiRecords.add(wifiEntity);
            }
            cursor.close();
            if (!wifiRecords.isEmpty()) {
                return wifiRecords;
            }
        }
        return null;
    }

    /**
     * Inserts every event type in one transaction that commits only if all inserts succeed. The
     * first failed insert stops the loop, and everything already inserted by this call is rolled
     * back. An empty list commits nothing and returns true, and a null list throws inside the try
     * and returns false.
     */
    public boolean insertEventTypes(List<String> eventTypes) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            boolean inserted = true;
            for (String eventType : eventTypes) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_id", eventType);
                inserted = writableDatabase.insert("t_event_type", null, contentValues) != -1;
                if (!inserted) {
                    break;
                }
            }
            // setTransactionSuccessful is skipped after a failed insert, so endTransactionSafely
            // rolls the whole batch back.
            if (inserted) {
                writableDatabase.setTransactionSuccessful();
            }
            return inserted;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransactionSafely(writableDatabase);
        }
    }

    /**
     * Writes the event row and all of its parameters in one transaction and returns the new
     * event's _id, or -1 if any insert fails or throws. In that case nothing from this call is
     * kept. A null params list stores just the event.
     */
    public long insertEvent(EventEntity eventEntity) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        long rowId = -1;
        try {
            writableDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", eventEntity.sessionId);
            contentValues.put("event_id", eventEntity.eventId);
            contentValues.put("start_time", Long.valueOf(eventEntity.startTime));
            contentValues.put("end_time", Long.valueOf(eventEntity.endTime));
            contentValues.put("duration", Double.valueOf(eventEntity.duration));
            contentValues.put("event_type", eventEntity.eventType);
            long insert = writableDatabase.insert("t_event", null, contentValues);
            if (!(insert == -1 || eventEntity.params == null)) {
                Iterator it = eventEntity.params.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Param param = (Param) it.next();
                    ContentValues paramValues = new ContentValues();
                    paramValues.put("event_id", eventEntity.eventId);
                    // The new event's row id goes into event_minor_id. Example: if the event gets
                    // _id 42, every parameter row stores 42, which is what queryDataEntity and the
                    // param trigger match on.
                    paramValues.put("event_minor_id", Long.valueOf(insert));
                    paramValues.put("param_name", param.name);
                    paramValues.put("param_value", param.value);
                    // Setting insert to -1 here makes the check below skip
                    // setTransactionSuccessful, which rolls back the event row as well.
                    if (writableDatabase.insert("t_param", null, paramValues) == -1) {
                        insert = -1;
                        break;
                    }
                }
            }
            if (insert != -1) {
                rowId = insert;
                writableDatabase.setTransactionSuccessful();
            }
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            endTransactionSafely(writableDatabase);
        }
    }

    /**
     * Inserts one monitor event inside its own transaction and returns its new _id, or -1 when the
     * insert fails or throws, in which case nothing is committed.
     */
    public long insertMonitorEvent(UploadData uploadData) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        long rowId = -1;
        try {
            writableDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_key", uploadData.appKey);
            contentValues.put("sdk_version", uploadData.sdkVersion);
            contentValues.put("app_version", uploadData.appVersion);
            contentValues.put("network", uploadData.network);
            contentValues.put("carrier", uploadData.carrier);
            contentValues.put("device_model", uploadData.deviceModel);
            contentValues.put("language", uploadData.language);
            contentValues.put("channel", uploadData.channel);
            contentValues.put("imei", uploadData.imei);
            contentValues.put("android_id", uploadData.androidId);
            contentValues.put("iccid", uploadData.iccid);
            contentValues.put("mac_addr", uploadData.macAddr);
            contentValues.put("http_code", Integer.valueOf(uploadData.httpCode));
            contentValues.put("resp_code", uploadData.respCode);
            contentValues.put("elapse_time", Double.valueOf(uploadData.elapseTime));
            contentValues.put("is_connect", Integer.valueOf(uploadData.connect));
            contentValues.put("type", Integer.valueOf(uploadData.type));
            contentValues.put("event_id", uploadData.eventId);
            contentValues.put("time", Double.valueOf(uploadData.time));
            contentValues.put("params", uploadData.params);
            contentValues.put("error_code", Integer.valueOf(uploadData.errorCode));
            long insert = writableDatabase.insert("t_monitor_event", null, contentValues);
            if (insert != -1) {
                rowId = insert;
                writableDatabase.setTransactionSuccessful();
            }
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            endTransactionSafely(writableDatabase);
        }
    }

    /**
     * Inserts one page row with no transaction and returns its _id, or -1 on failure; exceptions
     * are dropped without logging.
     */
    public long insertPage(String sessionId, String pageId, long startTime, long endTime) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", sessionId);
            contentValues.put("page_id", pageId);
            contentValues.put("start_time", Long.valueOf(startTime));
            contentValues.put("end_time", Long.valueOf(endTime));
            return writableDatabase.insert("t_page", null, contentValues);
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Returns the new t_session row id, -1 for a null entity, or -1 when the insert fails or
     * throws. session_id has no unique constraint, so inserting the same id twice creates two
     * rows.
     */
    public long insertSession(SessionEntity sessionEntity) {
        if (sessionEntity == null) {
            return -1;
        }
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", sessionEntity.sessionId);
            contentValues.put("start_time", Long.valueOf(sessionEntity.startTime));
            contentValues.put("end_time", Long.valueOf(sessionEntity.endTime));
            contentValues.put("state", Integer.valueOf(sessionEntity.state));
            contentValues.put("app_version", sessionEntity.appVersion);
            contentValues.put("network", sessionEntity.network);
            contentValues.put("ab_codes", sessionEntity.abCodes);
            return writableDatabase.insert("t_session", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns true only when the insert succeeds, and writes the new row id, or -1 on failure,
     * back into the entity's id field. A null entity returns false and nothing is written.
     */
    public boolean insertWifiRecord(WifiEntity wifiEntity) {
        if (wifiEntity != null) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("session_id", wifiEntity.sessionId);
                contentValues.put("name", wifiEntity.name);
                contentValues.put("time", Long.valueOf(wifiEntity.time));
                wifiEntity.id = writableDatabase.insert("t_wifi", null, contentValues);
                if (wifiEntity.id != -1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                wifiEntity.id = -1;
            }
        }
        return false;
    }

    /**
     * Used by onCreate, onDowngrade, onUpgrade and the oldest migrate cases; an exception partway
     * through is only logged, so later statements in createTables do not run.
     */
    private void createTablesSafely(SQLiteDatabase db) {
        try {
            createTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all stored event types; a failure is logged and nothing is returned to the caller.
     */
    public void clearEventTypes() {
        try {
            getWritableDatabase().execSQL("DELETE FROM t_event_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the launch row was inserted, and false for a null entity or a failed or
     * throwing insert.
     */
    public boolean insertLaunch(LaunchEntity2 launchEntity) {
        if (launchEntity != null) {
            try {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("session_id", launchEntity.sessionId);
                contentValues.put("start_time", Long.valueOf(launchEntity.startTime));
                contentValues.put("end_time", Long.valueOf(launchEntity.endTime));
                contentValues.put("duration", Double.valueOf(launchEntity.duration));
                contentValues.put("source", launchEntity.source);
                if (writableDatabase.insert("t_launch", null, contentValues) != -1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the row with the highest _id whatever its state, which is the session inserted most
     * recently, or null when the table is empty or reading throws.
     */
    public SessionEntity getLatestSession() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM t_session ORDER BY _id DESC LIMIT 0,1", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    SessionEntity sessionEntity = new SessionEntity();
                    sessionEntity.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    sessionEntity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    sessionEntity.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    sessionEntity.state = cursor.getInt(cursor.getColumnIndex("state"));
                    sessionEntity.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
                    sessionEntity.network = cursor.getString(cursor.getColumnIndex("network"));
                    sessionEntity.abCodes = cursor.getString(cursor.getColumnIndex("ab_codes"));
                    return sessionEntity;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs on first open of a database file with no schema and builds every table and trigger.
     */
    public void onCreate(SQLiteDatabase db) {
        createTablesSafely(db);
    }

    /**
     * Runs when the stored version is higher than 13. It drops every user table found in
     * sqlite_master and then rebuilds the current schema, so all stored data is discarded.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tableNames = new ArrayList<>();
        while (cursor.moveToNext()) {
            tableNames.add(cursor.getString(0));
        }
        cursor.close();
        for (String tableName : tableNames) {
            // SQLite reserves names starting with sqlite_ for internal tables and refuses to drop
            // them, so these are skipped.
            if (!tableName.startsWith("sqlite_")) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                Log.d("DatabaseHelper", "Clear database with:" + tableName);
            }
        }
        createTablesSafely(db);
    }

    /**
     * Runs the chained migration inside a transaction that is marked successful only if migrate
     * completes without throwing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            migrate(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (Exception unused) {
            // If a migration step throws, the transaction is left unmarked and createTablesSafely
            // is called to rebuild the schema.
            createTablesSafely(db);
        } finally {
            endTransactionSafely(db);
        }
    }

    /**
     * Updates the events in one transaction and returns true unless something throws. Rows whose
     * _id and event_id pair matches nothing are skipped without error, and end_time is never
     * changed. A null or empty list returns false without opening the database.
     */
    public boolean updateEvents(List<EventEntity> events) {
        if (events != null) {
            if (!events.isEmpty()) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                try {
                    writableDatabase.beginTransaction();
                    for (EventEntity eventEntity : events) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("session_id", eventEntity.sessionId);
                        contentValues.put("event_id", eventEntity.eventId);
                        contentValues.put("start_time", Long.valueOf(eventEntity.startTime));
                        contentValues.put("duration", Double.valueOf(eventEntity.duration));
                        contentValues.put("event_type", eventEntity.eventType);
                        // Both the row number and the event_id must match, so changing an entity's
                        // eventId makes its update match no row.
                        writableDatabase.update("t_event", contentValues, "_id = ? AND event_id = ?", new String[]{String.valueOf(eventEntity.id), String.valueOf(eventEntity.eventId)});
                    }
                    writableDatabase.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    endTransactionSafely(writableDatabase);
                }
            }
        }
        return false;
    }

    /**
     * Overwrites one page row found by _id and page_id and returns true only when at least one row
     * changed; a null entity returns false.
     */
    public boolean updatePage(PageEntity pageEntity) {
        if (pageEntity == null) {
            return false;
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        boolean updated = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", pageEntity.sessionId);
            contentValues.put("page_id", pageEntity.pageId);
            contentValues.put("start_time", Long.valueOf(pageEntity.startTime));
            contentValues.put("end_time", Long.valueOf(pageEntity.endTime));
            // Both keys are turned into text for the selection arguments; a null pageId becomes
            // the text "null".
            StringBuilder idBuilder = new StringBuilder();
            idBuilder.append(pageEntity.id);
            idBuilder.append("");
            String idArg = idBuilder.toString();
            StringBuilder pageIdBuilder = new StringBuilder();
            pageIdBuilder.append(pageEntity.pageId);
            pageIdBuilder.append("");
            if (writableDatabase.update("t_page", contentValues, "_id = ? AND page_id = ?", new String[]{idArg, pageIdBuilder.toString()}) > 0) {
                updated = true;
            }
            return updated;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Batch form of updatePage in one transaction. It returns true unless something throws, even
     * if no row matched. A null or empty list returns false.
     */
    public boolean updatePages(List<PageEntity> pages) {
        if (pages != null) {
            if (!pages.isEmpty()) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                try {
                    writableDatabase.beginTransaction();
                    for (PageEntity pageEntity : pages) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("session_id", pageEntity.sessionId);
                        contentValues.put("page_id", pageEntity.pageId);
                        contentValues.put("start_time", Long.valueOf(pageEntity.startTime));
                        contentValues.put("end_time", Long.valueOf(pageEntity.endTime));
                        writableDatabase.update("t_page", contentValues, "_id = ? AND page_id = ?", new String[]{String.valueOf(pageEntity.id), String.valueOf(pageEntity.pageId)});
                    }
                    writableDatabase.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    endTransactionSafely(writableDatabase);
                }
            }
        }
        return false;
    }

    /**
     * Overwrites every column of the rows whose session_id matches, and returns true when at least
     * one row changed. Because session_id is not unique, duplicate rows are all updated. Setting
     * state to 1 here is what makes a session visible to queryDataEntity and deleteExcessSessions.
     */
    public boolean updateSession(SessionEntity sessionEntity) {
        if (sessionEntity == null) {
            return false;
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        boolean updated = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", sessionEntity.sessionId);
            contentValues.put("start_time", Long.valueOf(sessionEntity.startTime));
            contentValues.put("end_time", Long.valueOf(sessionEntity.endTime));
            contentValues.put("state", Integer.valueOf(sessionEntity.state));
            contentValues.put("app_version", sessionEntity.appVersion);
            contentValues.put("network", sessionEntity.network);
            contentValues.put("ab_codes", sessionEntity.abCodes);
            if (writableDatabase.update("t_session", contentValues, "session_id = ?", new String[]{sessionEntity.sessionId}) > 0) {
                updated = true;
            }
            return updated;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
