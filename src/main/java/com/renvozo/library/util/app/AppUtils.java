/*
 * Static helpers that query the app's own package, check and launch other apps, open a file in an
 * external viewer and test whether this app is in front. The package queries share
 * getAppPackageInfo, which resolves through BaseApplication's application and returns null on any
 * failure. The getters turn that null into an empty string or 0. openFile picks a content URI or a
 * file URI depending on the device and target SDK levels, then starts the viewer from the
 * application context.
 */
package com.renvozo.library.util.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.DirectoryUtils;

import java.io.File;
import java.util.List;

public class AppUtils {
    /**
     * Looks up this app's own package with no extra flags; any exception yields null instead of
     * propagating.
     */
    public static PackageInfo getAppPackageInfo() {
        try {
            PackageInfo pi = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取app packageName
     */
    public static String getAppPackageName() {
        PackageInfo pi = getAppPackageInfo();
        if (pi == null) {
            return "";
        }
        return pi.packageName;
    }

    /**
     * 获取app版本号
     */
    public static int getAppVersionCode() {
        PackageInfo pi = getAppPackageInfo();
        if (pi == null) {
            return 0;
        }
        return pi.versionCode;
    }

    /**
     * 获取app 版本名
     */
    public static String getAppVersionName() {
        PackageInfo pi = getAppPackageInfo();
        if (pi == null) {
            return "";
        }
        return pi.versionName;
    }

    /**
     * get launch intent of the given package
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        try {
            // Returns null when the package has no launcher activity or is not installed, or when
            // the lookup throws.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jump to other app
     */
    public static boolean launchApp(Context context, String packageName) {
        // Returns true only when a launch intent was found and startActivity was called.
        // Exceptions thrown by startActivity are not caught here.
        boolean open = false;
        if (null != context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                open = true;
            } else {
                Debug.logMessage("launch App, the get Intent is null. Make sure the app has installed.");
            }
        } else {
            Debug.logMessage("launch App context is null");
        }
        return open;
    }

    /**
     * 通过包名判断APP is install
     *
     * @return true if installed
     */
    public static boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo;
        try {
            // Any lookup failure other than NameNotFoundException propagates to the caller.
            packageInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo == null ? false : true;
    }

    /**
     * open file, 7.0及以上默认authority为 包名 + ".fileProvider"
     */
    public static void openFile(String filePath) {
        openFile(filePath, null);
    }

    /**
     * open file, 7.0及以上使用auth作为FileProvider的authority，为空时使用 包名 + ".fileProvider"
     */
    public static void openFile(String filePath, String auth) {
        try {
            // With no extension the MIME type stays empty. MimeTypeMap can also return null for an
            // unknown extension.
            String extension = DirectoryUtils.getFileExtension(filePath);
            String mimetype = "";
            if (!TextUtils.isEmpty(extension)) {
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // type 为MIME类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && BaseApplication.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                // setFlags replaces existing flags, so this branch grants read access and also
                // sets FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fileUri;
                // An empty auth falls back to the package name plus ".fileProvider", so
                // com.example.app becomes com.example.app.fileProvider. The authority must match a
                // FileProvider declared for the app; otherwise getUriForFile throws and the catch
                // below logs it.
                if (TextUtils.isEmpty(auth)) {
                    fileUri = FileProvider.getUriForFile(BaseApplication.getApplication(),
                            BaseApplication.getApplication().getPackageName() + ".fileProvider", new File(filePath));
                } else {
                    fileUri = FileProvider.getUriForFile(BaseApplication.getApplication(),
                            auth, new File(filePath));
                }
                intent.setDataAndType(fileUri, mimetype);
            } else {
                // On devices below API 24, or when the target SDK is below it, a plain file URI is
                // passed and only the new-task flag is added.
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // which both branches set.
            BaseApplication.getApplication().startActivity(intent);
        } catch (Exception e) {
            // Failures are logged and swallowed, including the case where no activity can view the
            // type, so callers get no signal.
            Debug.logThrowable(e);
        }
    }

    /**
     * app是否在前台
     */
    public static boolean isMainProcess(Context context) {
        // Despite the name, this returns true when the foreground entry reported by the system
        // belongs to this app's package.
        ActivityManager pActMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pkg = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pis = pActMgr.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topApp = pis != null && pis.size() > 0 ? pis.get(0) : null;

            // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND. Only the first returned process
            // is checked, and its processName must equal the package name, so a process whose name
            // carries a suffix does not match.
            if (topApp != null && topApp.importance == 100) {
                pkg = topApp.processName;
            }
        } else {
            // Releases before Lollipop use the package of the top task's top activity instead.
            List<ActivityManager.RunningTaskInfo> pis = pActMgr.getRunningTasks(1);
            ActivityManager.RunningTaskInfo top = pis != null && pis.size() > 0 ? pis.get(0) : null;
            if (top != null && top.topActivity != null) {
                pkg = top.topActivity.getPackageName();
            }
        }

        return pkg != null && pkg.equals(context.getPackageName());
    }
}
