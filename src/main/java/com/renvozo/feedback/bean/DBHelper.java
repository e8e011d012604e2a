/*
 * Both tables are reached through static methods that open one helper on the application context
 * and share its writable database. Rows are scoped by user id and the is_meiyin flag. A page of
 * chats is replaced as a whole in one transaction and read back in insertion order, while
 * chat_filed rows are keyed by image path and can be filtered to those still sending.
 */
package com.renvozo.feedback.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the feedback conversation: received chats, and the pictures still being sent
 * (upload state 1 while sending, 2 when done or failed).
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Created by the first db() call and kept for the process; db() is synchronized so two threads
     * cannot create two helpers.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "feedback.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new DBHelper(BaseApplication.getApplication());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers use column positions, so this order must hold: 0 _id, 1 id, 2 uid, through 10
        // is_meiyin; adding or moving a column means changing getAllChats too.
        db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, id REAL, uid TEXT, content TEXT,"
                + " role INTEGER, time TEXT, chat_fail INTEGER, image TEXT, hasimg INTEGER, upload_state INTEGER,"
                + " is_meiyin INTEGER)");
        // image_path is UNIQUE, which lets insertOrUpdateChatFiled replace by path; the column
        // order matches the indices in queryChatFiled.
        db.execSQL("CREATE TABLE chat_filed (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, token TEXT,"
                + " image_path TEXT UNIQUE, upload_state INTEGER, is_meiyin INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertChat(Chat chat) {
        ContentValues values = new ContentValues();
        // A null id or chatFail is left out, so the column stays NULL and getAllChats reads it
        // back as null.
        if (chat.getId() != null) values.put("id", chat.getId());
        values.put("uid", chat.getUid());
        values.put("content", chat.getContent());
        values.put("role", chat.getRole());
        values.put("time", chat.getTime());
        if (chat.getChatFail() != null) values.put("chat_fail", chat.getChatFail() ? 1 : 0);
        values.put("image", chat.getImage());
        values.put("hasimg", chat.getHasimg());
        values.put("upload_state", chat.getUploadState());
        // Booleans are stored as 1 or 0 to match the "1" and "0" arguments built by args.
        values.put("is_meiyin", chat.getIsMeiYin() ? 1 : 0);
        db().insert("chat", null, values);
    }

    /**
     * Replaces the stored page of one user's conversation.
     */
    public static void insertChat(List<Chat> chats, String uid, boolean isMeiYin) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Delete and inserts share one transaction, so a failure midway keeps the old page;
            // the new rows take uid and is_meiyin from each Chat, not from the arguments.
            db.delete("chat", "IFNULL(uid, '') = ? AND is_meiyin = ?", args(uid, isMeiYin));
            for (Chat chat : chats) {
                insertChat(chat);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<Chat> getAllChats(String uid, boolean isMeiYin) {
        List<Chat> chats = new ArrayList<>();
        // Ordered by _id, which is insertion order.
        Cursor c = db().query("chat", null, "IFNULL(uid, '') = ? AND is_meiyin = ?", args(uid, isMeiYin),
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Nullable columns are checked with isNull so they come back as null instead of 0;
                // the REAL id column is read as a float.
                chats.add(new Chat(c.isNull(1) ? null : c.getFloat(1), c.getString(2), c.getString(3),
                        c.isNull(4) ? null : c.getInt(4), c.getString(5), c.isNull(6) ? null : c.getInt(6) != 0,
                        c.getString(7), c.isNull(8) ? null : c.getInt(8), c.isNull(9) ? null : c.getInt(9),
                        c.getInt(10) != 0));
            }
        } finally {
            c.close();
        }
        return chats;
    }

    public static void insertOrUpdateChatFiled(ChatFiled filed) {
        ContentValues values = new ContentValues();
        values.put("uid", filed.getUid());
        values.put("token", filed.getToken());
        values.put("image_path", filed.getImagePath());
        values.put("upload_state", filed.getUploadState());
        values.put("is_meiyin", filed.getIsMeiYin() ? 1 : 0);
        // CONFLICT_REPLACE on image_path removes the old row and inserts a new one, so the row
        // gets a new id and moves to the end of the id order.
        db().insertWithOnConflict("chat_filed", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteChatFiled(String imagePath) {
        // Removes by path alone, whatever the user or flag.
        db().delete("chat_filed", "image_path = ?", new String[]{imagePath});
    }

    public static List<ChatFiled> getAllChatFiled(String uid, boolean isMeiYin) {
        return queryChatFiled("IFNULL(uid, '') = ? AND is_meiyin = ?", args(uid, isMeiYin));
    }

    public static List<ChatFiled> getAllSendingChatFiled(String uid, boolean isMeiYin) {
        // Only rows with upload_state 1 are returned, the ones still sending.
        return queryChatFiled("IFNULL(uid, '') = ? AND is_meiyin = ? AND upload_state = 1", args(uid, isMeiYin));
    }

    /**
     * A null uid becomes "" and the queries compare IFNULL(uid, ''), so null and empty user ids
     * select the same rows; the flag becomes "1" or "0".
     */
    private static String[] args(String uid, boolean isMeiYin) {
        return new String[]{uid == null ? "" : uid, isMeiYin ? "1" : "0"};
    }

    private static List<ChatFiled> queryChatFiled(String where, String[] args) {
        List<ChatFiled> fileds = new ArrayList<>();
        // Ordered by id; index 0 is id, then uid, token, image_path, upload_state and is_meiyin.
        Cursor c = db().query("chat_filed", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                fileds.add(new ChatFiled(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.isNull(4) ? null : c.getInt(4), c.getInt(5) != 0));
            }
        } finally {
            c.close();
        }
        return fileds;
    }
}
