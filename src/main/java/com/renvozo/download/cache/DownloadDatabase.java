/*
 * Keeps one progress record per download url (total file size and bytes written) in an SQLite
 * table so that an interrupted download can be resumed. Each public operation takes the class-wide
 * LOCK, opens the database, creates the table if it is missing, runs its single query or write,
 * and closes the database in a finally block, so no connection stays open between calls. Because
 * LOCK is static, all instances in a process wait on it in turn. Failures are printed and
 * swallowed, not thrown. After release clears the context, every later call does nothing and query
 * returns null.
 */
package com.renvozo.download.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class DownloadDatabase {

    /**
     * Shared by all instances; open and close lock it again inside the public methods, which works
     * because Java monitors are reentrant.
     */
    public static final Object LOCK = new Object();

    private Context context = null;
    private SQLiteDatabase database;

    public DownloadDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns false when release has cleared the context or when opening throws, and callers then
     * skip their work; table creation runs on every open, and IF NOT EXISTS makes the repeat a
     * no-op once the table exists.
     */
    private boolean open() {
        synchronized (LOCK) {
            if (context != null) {
                try {
                    database = context.openOrCreateDatabase(
                            "filedownloader.db",
                            Context.MODE_MULTI_PROCESS, null);
                    String sql = "CREATE TABLE IF NOT EXISTS "
                            + "filedownloader"
                            + "( id INTEGER PRIMARY KEY, url VARCHAR, filesize INTEGER, write INTEGER)";
                    database.execSQL(sql);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return false;
        }

    }

    private void close() {
        synchronized (LOCK) {
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the url, filesize and write columns of the matching row, or null when the database
     * cannot be opened, when no row matches, when more than one row matches, or when reading
     * fails.
     */
    public JSONObject query(String url) {
        synchronized (LOCK) {
            if (open()) {
                Cursor cursor = null;
                JSONObject itemObjects = null;
                try {
                    String sql = " Select * From " + "filedownloader" + " Where url=?";
                    // String.valueOf turns a null url into the text "null", which is then matched
                    // literally.
                    cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
                    // found
                    if (cursor != null && cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        if (itemObjects == null) {
                            itemObjects = new JSONObject();
                        }
                        itemObjects.put("url", cursor.getString(cursor.getColumnIndex("url")));
                        itemObjects.put("filesize", cursor.getLong(cursor.getColumnIndex("filesize")));
                        itemObjects.put("write", cursor.getLong(cursor.getColumnIndex("write")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The values are already copied into the JSON object, so closing here does not
                    // affect what is returned.
                    close();
                }
                return itemObjects;
            }
            return null;
        }
    }

    /**
     * Closes any open handle and drops the context; open then always fails, so this instance
     * cannot be used again.
     */
    public void release() {
        synchronized (LOCK) {
            close();
            context = null;
        }
    }

    public void remove(String url) {
        synchronized (LOCK) {
            if (open()) {
                try {
                    String value = String.valueOf(url);
                    database.delete(
                            "filedownloader",
                            "url=?",
                            new String[]{value});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }
    }

    /**
     * Changes only an existing row for this url; when no row matches, nothing is written, and
     * replace is the method that creates a record.
     */
    public void update(String url, long fileSize, long write) {
        synchronized (LOCK) {
            if (open()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("url", url);
                    values.put("filesize", fileSize);
                    values.put("write", write);
                    String value = String.valueOf(url);
                    database.update("filedownloader",
                            values,
                            "url=?",
                            new String[]{value});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }
    }

    public void replace(String url, long fileSize, long write) {
        synchronized (LOCK) {
            if (open()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("url", url);
                    values.put("filesize", fileSize);
                    values.put("write", write);
                    String value = String.valueOf(url);
                    //先删除旧记录再插入，保证请求url下始终只有一条数据
                    database.delete("filedownloader",
                            "url=?",
                            new String[]{value});
                    // Insert after delete; for example replace(url, 1000, 400) leaves exactly one
                    // row for url, with filesize 1000 and write 400.
                    database.insert("filedownloader", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }
    }

}
