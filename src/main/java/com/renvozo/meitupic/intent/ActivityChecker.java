/*
 * Reports whether any activity inside this app's own package handles the given action; setPackage
 * keeps other apps' activities out of the query, and true means at least one match.
 */
package com.renvozo.meitupic.intent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvozo.library.application.BaseApplication;

import java.util.List;

public class ActivityChecker {
    public static boolean canHandleIntent(String action) {
        PackageManager packageManager = BaseApplication.getApplication().getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(BaseApplication.getApplication().getPackageName());
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 0) {
            return false;
        }
        return true;
    }
}
