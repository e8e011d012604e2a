/*
 * Starts Android activities and handles ad jump links: it opens the built-in ad activity,
 * activities named by class or given as intents, installed apps by package name, and web URLs.
 * Link handling uses three parallel pairs: jumpByUri with jumpExternalApp2, isEnableJumpByUri with
 * isEnableJumpExternalApp2, and getJumpAppNameByUri with getJumpAppName. In each pair the outer
 * method swaps in an optional jump_scheme query parameter as the real target and builds an intent.
 * The inner method then treats an "openapp" authority as naming a package in its last query
 * parameter, and resolves anything else through PackageManager. isVersionCodeAvailable gates a
 * link on the installed version of a named app. Most failures are logged and become a no-op, false
 * or an empty string.
 */
package com.renvozo.business.ads.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.core.activity.AdActivity;

import java.util.List;

/**
 * 广告Activity启动方式辅助类: 仅限跳转和内置WEB页-广告Activity<br/>
 */
public final class LaunchUtils {
    /**
     * Copied from LogUtils.isEnabled when this class is initialised. Every debug log below is
     * guarded by it, so a later change to that flag is not seen here.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 若 context instanceof Activity 且处于活动状态 返回Activity， 否则返回null。<br/>
     *
     * return null if context not an
     * instanceof Activity or the Activity has been terminated.
     */
    public static Activity getActivity(final Context context) {
        if (context == null) {
            return null;
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        // Liveness is decided by ScreenUtils.isActivityAlive, so an activity it reports as not
        // alive yields null, just like an application context.
        Activity activity = (Activity) context;
        if (ScreenUtils.isActivityAlive(activity)) {
            return activity;
        }
        return null;

    }

    /**
     * Starts AdActivity from an existing activity with the caller's extras copied in. No
     * FLAG_ACTIVITY_NEW_TASK is added because an activity context can start activities in its own
     * task. A null activity does nothing, and a missing activity declaration is printed instead of
     * thrown.
     */
    public static void startAdActivity(Activity activity, Bundle extras) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "startAdActivity");
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AdActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "startActivitySafely context : " + context);
        }
        if (context == null | intent == null) {
            return;
        }
        try {
            // This flag is added to the caller's own intent object and lets a non-activity
            // context, such as the application context, start it. Any exception from starting is
            // logged and swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.error("Mtb_LanuchUtils", "start activity exception");
            }
        }
    }

    /**
     * Launch the activity, with the class name, and the extras
     *
     * @param context   the context should not be null
     * @param className
     * @param bundle
     */
    public static void startActivityByClassName(Context context, String className, Bundle bundle) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "startDefaultActivtyWithApplication activity=" + context
                    + ", className=" + className);
        }

        // The class is resolved by reflection. On ClassNotFoundException this is only logged and
        // activityClass stays null, but the intent is still built in the second try block. Any
        // exception from building or starting the intent is logged there. The actual start goes
        // through startActivitySafely, which adds FLAG_ACTIVITY_NEW_TASK.
        Class<?> activityClass = null;
        if (context == null || TextUtils.isEmpty(className)) {
            return;
        } else {
            try {
                activityClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogUtils.printStackTrace(e);
                if (DEBUG) {
                    LogUtils.error("Mtb_LanuchUtils", "Unable to launch activity, invalid className");
                }
            }

            try {
                Intent intent = new Intent(context, activityClass);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivitySafely(context, intent);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                if (DEBUG) {
                    LogUtils.error("Mtb_LanuchUtils", "Unable to launch activity, invalid className");
                }
            }

        }
    }

    public static boolean isActivityInRunningTask(@NonNull Context context, int maxNum, @NonNull Class targetActivityName) {
        // Asks ActivityManager for at most maxNum running tasks and returns true as soon as a
        // task's base activity has the same fully qualified name as targetActivityName. Only base
        // activities are compared, so an activity that is not the root of its task is not found. A
        // null manager or an empty task list gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(maxNum);
            // 检查tasks 是否为空或空集合
            if (CollectionUtils.isEmptyList(tasks)) {
                return false;
            }
            for (ActivityManager.RunningTaskInfo task : tasks) {
                String activityName = task.baseActivity.getClassName();
                if (activityName.equals(targetActivityName.getName())) {
                    if (DEBUG) {
                        LogUtils.debug("MtbAndroidUtils", "[isActivityInRunningActivityTask] activityName = " + activityName
                                + "; targetActivityName = " + targetActivityName.toString());
                    }
                    return true;
                }
            }
        }

        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "isActivityInRunningActivityTask CollectionUtils.isEmpty(tasks)  == true");
        }

        return false;
    }

    /**
     * 跳转地址的版本控制
     *
     * @param context
     * @param distUri
     */
    public static boolean isVersionCodeAvailable(Context context, Uri distUri) {
        // Reads three query parameters from the link: is_appversion_control, appname (used as a
        // package name) and appversion.
        String is_appversion_control = distUri.getQueryParameter("is_appversion_control");
        String expectAppName = distUri.getQueryParameter("appname");
        String expectAppVersion = distUri.getQueryParameter("appversion");
        if (DEBUG) {
            LogUtils.info("Mtb_LanuchUtils", "isVersionCodeAvaliable" + "  is_appversion_control= " + is_appversion_control +
                    " expectAppName= " + expectAppName + " expectAppVersion= " + expectAppVersion);
        }
        PackageInfo distSdkPackageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        // With control "0" only installation matters. A non-empty appname must be installed, and
        // an empty appname passes.
        if ("0".equals(is_appversion_control)) {
            if (!TextUtils.isEmpty(expectAppName)) {

                try {
                    distSdkPackageInfo = packageManager.getPackageInfo(expectAppName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.printStackTrace(e);
                }
                if (distSdkPackageInfo == null) {
                    return false;
                }
            }

        } else {
            // Any other control value, including a missing one, passes when both appname and
            // appversion are empty. Otherwise the package must be installed and meet the version
            // check below. An empty appversion compares as 0, so it only requires installation.
            if (TextUtils.isEmpty(expectAppVersion) && TextUtils.isEmpty(expectAppName)) {
                return true;
            } else {
                try {
                    distSdkPackageInfo = packageManager.getPackageInfo(expectAppName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.printStackTrace(e);
                    return false;
                }
                // A positive result means the installed app is older than required. For example,
                // appversion 5.2 against versionName 5.10 compares 5 with 5, then 2 with 10,
                // giving -1, so the link is allowed. Appversion 6.0 against 5.10 gives 1 and
                // returns false.
                int version_gt = compareVersion(expectAppVersion, distSdkPackageInfo.versionName);
                if (version_gt > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compares dotted version names part by part as numbers, so "9.0" is below "10.0"; a missing
     * link version, a missing part or one without leading digits counts as 0.
     */
    private static int compareVersion(String version, String other) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        String[] otherParts = other.split("\\.");
        // Loops to the longer array so that trailing parts count. "1.0" and "1.0.0" are equal
        // because the missing third part is 0, while "1.0.1" is above "1.0".
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // The regex drops everything from the first non-digit onward. So "3beta" becomes "3",
            // and "rc1" becomes empty and counts as 0.
            String part = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
            String otherPart = i < otherParts.length ? otherParts[i].replaceAll("\\D.*", "") : "";
            int result = Long.compare(part.isEmpty() ? 0 : Long.parseLong(part),
                    otherPart.isEmpty() ? 0 : Long.parseLong(otherPart));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * 打开第三方应用
     *
     * @param context
     * @param packageName 目标应用的包名
     */
    public static boolean launchApp(Context context, String packageName) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "launchApp, packageName=" + packageName);
        }
        if (context == null) {
            if (DEBUG) {
                LogUtils.error("Mtb_LanuchUtils", "launchApp context is null");
            }
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        // Returns the package's launcher entry, or null when the package is not installed or has
        // no launcher activity. Null makes the method return false. True is returned only when
        // startActivity did not throw, and the intent is started as returned without adding flags.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                return false;
            }
        } else {
            if (DEBUG) {
                LogUtils.error("Mtb_LanuchUtils", "launch App, the get Intent is null."
                        + " Make sure the app has installed.");
            }
            return false;
        }
        return true;
    }

    /**
     * Launch external applications. If the external application does not exist
     * nothing happens
     *
     * @param context
     * @param intent
     */
    public static void jumpExternalApp2(Context context, Intent intent) {

        if (DEBUG) {
            LogUtils.info("Mtb_LanuchUtils", "jumpExternalApp() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        }

        // The intent must carry a data URI. Its authority picks the path: "openapp" names a
        // package to launch, and anything else is resolved as an ordinary intent.
        PackageManager packageManager = context.getPackageManager();
        Uri uri = intent.getData();
        String scheme = uri.getAuthority();

        if (packageManager != null) {
            if ("openapp".equals(scheme)) {
                String parmName = null;
                // Only the last parameter name survives the loop. For example, ...?id=7&pkg=a.b.c
                // uses pkg, so the package name must be the final query parameter.
                for (String pam : uri.getQueryParameterNames()) {
                    parmName = pam;

                }
                if (!TextUtils.isEmpty(parmName)) {
                    String packageName = uri.getQueryParameter(parmName);
                    if (!TextUtils.isEmpty(packageName)) {
                        // Nothing happens when the package is not installed, and launchApp's
                        // result is ignored.
                        if (isAppInstalled(context, packageName)) {
                            // 此处启动逻辑 借助PM的接口
                            if (DEBUG) {
                                LogUtils.debug("Mtb_LanuchUtils", "jump external app packageName = [" + packageName
                                        + "]");
                            }
                            launchApp(context, packageName);
                        }
                    }
                }


            } else {
                // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT,
                // the category startActivity uses for implicit intents. A non-empty list therefore
                // means the start below should resolve.
                List<ResolveInfo> modeApp = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (modeApp != null && modeApp.size() > 0) {
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "jump external app resolvePackageName = [" + modeApp.get
                                (0).resolvePackageName + "]");
                    }
                    try {
                        // setFlags replaces any flags already on the intent with
                        // FLAG_ACTIVITY_NEW_TASK alone. That flag lets a non-activity context
                        // start the intent.
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        }
    }


    /**
     * 跳转地址解析
     *
     * @param context
     * @param distUri
     */
    public static void jumpByUri(Context context, Uri distUri) {
        //通过URL 解析jumpscheme跳转， 打开第三方APP会用到
        Uri jumpSchemeUri = distUri;
        String jumpSchemeName = "";
        // isOpaque is checked first because getQueryParameter throws UnsupportedOperationException
        // on opaque URIs such as mailto:. A hierarchical link can carry its real target in the
        // jump_scheme parameter.
        if (!distUri.isOpaque() && !TextUtils.isEmpty(distUri.getQueryParameter("jump_scheme"))) {
            jumpSchemeUri = Uri.parse(distUri.getQueryParameter("jump_scheme"));
            jumpSchemeName = jumpSchemeUri.getScheme();
        }
        try {
            // Without jump_scheme, the link itself goes out as an ACTION_VIEW intent. With
            // jump_scheme, the parsed target is set as data on an intent that has no action.
            // Exceptions from either branch, including those thrown inside jumpExternalApp2, are
            // logged by the catch below.
            if (jumpSchemeName.equals("")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, jumpSchemeUri);
                LaunchUtils.jumpExternalApp2(context, intent);
            } else {
                Intent intent = new Intent();
                intent.setData(jumpSchemeUri);
                LaunchUtils.jumpExternalApp2(context, intent);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 查询目标应用是否安装 ,packageName目标应用的包名
     * @param context
     * @param packageName
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That leaves packageInfo null and gives false. The label is loaded only for the debug
            // log.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (DEBUG) {
                LogUtils.info("Mtb_LanuchUtils", "App Name = [" + packageInfo
                        .applicationInfo.loadLabel(context.getPackageManager()) + "]");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStackTrace(e);
        }
        return packageInfo != null;

    }

    /**
     * 通过类名打开应用
     *
     * @param context
     * @param className
     */
    public static void startActivityByName(Context context, String className) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "startActivtyWithApplication className = " + className);
        }
        // Passes no extras, so the intent carries only the FLAG_ACTIVITY_NEW_TASK that
        // startActivitySafely adds.
        startActivityByClassName(context, className, null);
    }

    /**
     * 是否支持通过Intent打开应用
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isEnableJumpExternalApp2(Context context, Intent intent) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "isEnableJumpExternalApp() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        }

        // Follows the same two paths as jumpExternalApp2 without starting anything. A true result
        // here means jumpExternalApp2 would attempt a launch for the same intent.
        PackageManager packageManager = context.getPackageManager();
        Uri uri = intent.getData();
        String scheme = uri.getAuthority();

        if (packageManager != null) {
            if ("openapp".equals(scheme)) {
                if (DEBUG) {
                    LogUtils.info("Mtb_LanuchUtils", "" + uri.toString());
                }
                String parmName = null;
                for (String pam : uri.getQueryParameterNames()) {
                    parmName = pam;
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "遍历ParameterNames : " + parmName);
                    }
                }
                // An "openapp" link with no query parameters, or with an empty value for the last
                // one, falls through to the false at the end.
                if (!TextUtils.isEmpty(parmName)) {
                    String packageName = uri.getQueryParameter(parmName);
                    if (!TextUtils.isEmpty(packageName)) {
                        if (isAppInstalled(context, packageName)) {
                            //启动逻辑 借助PM的接口
                            return true;
                        } else {
                            if (DEBUG) {
                                LogUtils.debug("Mtb_LanuchUtils", "No Install target app, can not open.");
                            }
                            return false;
                        }
                    }
                }
            } else {
                if (DEBUG) {
                    LogUtils.info("Mtb_LanuchUtils", "[jumpExternalApp] scheme uri : "
                            + uri);
                }
                // Any match is enough for true. The size and label checks below only feed debug
                // logs.
                List<ResolveInfo> modeApp = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (modeApp != null && modeApp.size() > 0) {
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "[jumpExternalApp] resolve apps = ["
                                + modeApp.size() + "]");
                    }
                    if (modeApp.size() == 1 && DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "App Name = ["
                                + modeApp.get(0).loadLabel(packageManager) + "]");
                    }
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "[jumpExternalApp] resolvePackageName ： "
                                + modeApp.get(0).resolvePackageName);
                    }
                    return true;
                }

            }
        }

        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "start activity un enable");
        }
        return false;
    }

    /**
     * 是否支持打开应用 是否支持直接启动第三方APP
     *
     * @param context
     * @param distUri
     * @return
     */
    public static boolean isEnableJumpByUri(Context context, Uri distUri) {
        //通过URL 解析jumpscheme跳转， 打开第三方APP会用到
        try {
            // Unwraps jump_scheme exactly as jumpByUri does, so the check and the jump see the
            // same intent. Any exception, such as one from a null distUri, becomes false.
            Uri jumpSchemeUri = distUri;
            String jumpSchemeName = "";
            if (!distUri.isOpaque() && !TextUtils.isEmpty(distUri.getQueryParameter("jump_scheme"))) {
                jumpSchemeUri = Uri.parse(distUri.getQueryParameter("jump_scheme"));
                jumpSchemeName = jumpSchemeUri.getScheme();
            }
            if (jumpSchemeName.equals("")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, jumpSchemeUri);
                //是否支持打开应用 是否支持直接启动第三方APP
                return LaunchUtils.isEnableJumpExternalApp2(context, intent);
            } else {
                Intent intent = new Intent();
                intent.setData(jumpSchemeUri);
                //是否支持打开应用 是否支持直接启动第三方APP
                return LaunchUtils.isEnableJumpExternalApp2(context, intent);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return false;
    }

    private static String getJumpAppName(Context context, Intent intent) {
        if (DEBUG) {
            LogUtils.debug("Mtb_LanuchUtils", "isEnableJumpExternalApp() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        }

        // Mirrors isEnableJumpExternalApp2 but returns a user-visible name. For "openapp" links
        // this is the installed application's label. Otherwise it is the label of the first
        // matching activity. A non-match gives an empty string.
        PackageManager packageManager = context.getPackageManager();
        Uri uri = intent.getData();
        String scheme = uri.getAuthority();


        if (packageManager != null) {
            if ("openapp".equals(scheme)) {
                if (DEBUG) {
                    LogUtils.info("Mtb_LanuchUtils", "" + uri.toString());
                }
                String parmName = null;
                for (String pam : uri.getQueryParameterNames()) {
                    parmName = pam;
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "遍历ParameterNames : " + parmName);
                    }
                }

                String packageName = "";
                if (!TextUtils.isEmpty(parmName)) {
                    packageName = uri.getQueryParameter(parmName);
                    if (!TextUtils.isEmpty(packageName)) {
                        return getAppLabel(context, packageName);
                    }
                }
            } else {
                if (DEBUG) {
                    LogUtils.info("Mtb_LanuchUtils", "[jumpExternalApp] scheme uri : "
                            + uri);
                }
                List<ResolveInfo> modeApp = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (modeApp != null && modeApp.size() > 0) {
                    if (DEBUG) {
                        LogUtils.info("Mtb_LanuchUtils", "[jumpExternalApp] resolve apps = ["
                                + modeApp.size() + "]");
                    }
                    // When several activities match, the first one in PackageManager's returned
                    // order names the app.
                    return modeApp.get(0).loadLabel(packageManager).toString();
                }

            }
        }

        return "";
    }

    public static String getJumpAppNameByUri(Context context, Uri distUri) {
        try {
            // Uses the same jump_scheme unwrapping as jumpByUri, so the name matches the app the
            // jump would reach. Exceptions are logged and give an empty string.
            Uri jumpSchemeUri = distUri;
            String jumpSchemeName = "";
            if (!distUri.isOpaque() && !TextUtils.isEmpty(distUri.getQueryParameter("jump_scheme"))) {
                jumpSchemeUri = Uri.parse(distUri.getQueryParameter("jump_scheme"));
                jumpSchemeName = jumpSchemeUri.getScheme();
            }

            if (DEBUG) {
                LogUtils.info("Mtb_LanuchUtils", "distUri = [" + jumpSchemeUri + "]" +
                        ", scheme = [" + jumpSchemeName + "]");
            }

            if (jumpSchemeName.equals("")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, jumpSchemeUri);
                return LaunchUtils.getJumpAppName(context, intent);
            } else {
                Intent intent = new Intent();
                intent.setData(jumpSchemeUri);
                return LaunchUtils.getJumpAppName(context, intent);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * 打开web页面
     */
    public static void openWebUrl(Context context, String webUrl) {
        // A null or empty URL is ignored.
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context open the viewer. Only
        // ActivityNotFoundException is caught, so a URL that no installed app can view is logged
        // and dropped.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //强制将一个网页链接解析为Intent,注意链接格式
            intent.setData(Uri.parse(webUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.error("Mtb_LanuchUtils", "url不合法" + "      web_url=" + webUrl);
            }
        }

    }

    private static String getAppLabel(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // Returns the installed package's application label. A package that is not installed
            // gives an empty string.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (DEBUG) {
                LogUtils.info("Mtb_LanuchUtils", "App Name = [" + packageInfo
                        .applicationInfo.loadLabel(context.getPackageManager()) + "]");
            }
            String appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            return appLabel;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }
}
