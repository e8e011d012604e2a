/*
 * Migrates t_session by adding columns and a trigger; each method runs its statements one after
 * another through execSQL, which throws at the first failure and leaves earlier statements applied
 * unless the caller wraps them in a transaction.
 */
package com.renvozo.library.analytics.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SessionTable implements BaseColumns {

    public static void addAppVersionAndNetworkColumns(SQLiteDatabase db) {
        StringBuilder addAppVersion = new StringBuilder("ALTER TABLE ");
        addAppVersion.append("t_session");
        addAppVersion.append(" ADD COLUMN ");
        addAppVersion.append("app_version TEXT");
        db.execSQL(addAppVersion.toString());

        // A second ALTER is needed because SQLite adds only one column per statement.
        StringBuilder addNetwork = new StringBuilder("ALTER TABLE ");
        addNetwork.append("t_session");
        addNetwork.append(" ADD COLUMN ");
        addNetwork.append("network TEXT");
        db.execSQL(addNetwork.toString());
    }

    public static void addAbCodesColumnAndTrigger(SQLiteDatabase db) {
        StringBuilder addAbCodes = new StringBuilder("ALTER TABLE ");
        addAbCodes.append("t_session");
        addAbCodes.append(" ADD COLUMN ");
        addAbCodes.append("ab_codes TEXT");
        db.execSQL(addAbCodes.toString());

        // After a t_session row is deleted, the trigger deletes every t_wifi row whose session_id
        // matches the deleted row's session_id; with no IF NOT EXISTS, creating it a second time
        // throws.
        String autoDeleteTrigger = "CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END";
        db.execSQL(autoDeleteTrigger);
    }
}
