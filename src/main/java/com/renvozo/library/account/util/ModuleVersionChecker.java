/*
 * Runs a one-time account data migration, guarded by a version number stored in preferences. When
 * external storage is mounted and the stored version is below 2401 (0 if never saved), it moves
 * any restored token into client-token storage. It then deletes the cached account web module
 * directory and saves 2401, so later calls only log the version.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

public class ModuleVersionChecker {

    protected static void checkModuleVersion() {
        try {
            if (!Environment.getExternalStorageState().equals("mounted")) {
                return;
            }

            int hasExist = getDataVersion();
            if (hasExist < 2401) {
                AccountSdkLoginConnectBean connectBean = TokenStore.restoreToken();
                if (connectBean != null) {
                    // The token is saved under the current client id before clearToken runs, so it
                    // is not lost between the two steps.
                    TokenStore.saveClientToken(connectBean, AccountSdk.readClientId());
                    TokenStore.clearToken();
                }

                AccountSdkLog.debug("account module need reZip");
                DirectoryUtils.deleteDirectory(MTCommandWebH5Utils.getH5ModularPath("MTAccountWebUI"), true);
                // Saved last, so an exception in the steps above leaves the old version in place
                // and the migration is retried on the next call.
                saveDataVersion(2401);
            } else {
                AccountSdkLog.debug("account module version " + hasExist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void saveDataVersion(int version) {
        SharedPreferences sharedPreferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREFERENCES_DATA_VERSION", version);
        editor.apply();
    }

    private static int getDataVersion() {
        SharedPreferences sharedPreferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", Context.MODE_APPEND);
        return sharedPreferences.getInt("PREFERENCES_DATA_VERSION", 0);
    }
}
