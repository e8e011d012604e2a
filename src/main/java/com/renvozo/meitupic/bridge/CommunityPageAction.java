/*
 * Calls static methods of the community API class by reflection, so this code compiles and runs
 * without that module. Each public method goes through call to the method with the same name and
 * parameter types. Any failure becomes a fallback: nothing, null, false, or false reported to the
 * callback.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.community.bean.TipsBean;
import com.renvozo.mtcommunity.ResultCallback;
import com.renvozo.webview.core.CommonWebView;

import java.lang.reflect.Method;

/**
 * Reaches the community module only by name, like {@link ModuleLauncher}: when the module is
 * missing or a call fails, the result is null, false or nothing.
 */
public class CommunityPageAction {
    private static final String COMMUNITY_API = "com.renvozo.mtcommunity.CommunityApi";

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // The method is looked up by exact parameter types on every call. Primitive types such as
        // int.class must match the target signature, or getMethod throws and the caller's fallback
        // applies.
        Method method = Class.forName(COMMUNITY_API).getMethod(name, types);
        method.setAccessible(true);
        // The receiver is null because the target methods are static. Exceptions thrown inside
        // them arrive wrapped in InvocationTargetException, which callers also swallow.
        return method.invoke(null, args);
    }

    /**
     * Starts the community module's session, e.g. before the album may publish to it.
     */
    public static void open() {
        try {
            // An empty type array finds the no-argument overload.
            call("open", new Class[0]);
        } catch (Exception unused) {
        }
    }

    public static void clearCommunity(Context context) {
        try {
            call("clearCommunity", new Class[]{Context.class}, context);
        } catch (Exception unused) {
        }
    }

    public static CommunityScript getCommunityScript(Activity activity, CommonWebView webView, Uri uri) {
        try {
            // A result of another type fails the cast, which also lands in the catch and gives
            // null.
            return (CommunityScript) call("getCommunityScript", new Class[]{Activity.class, CommonWebView.class, Uri.class},
                    activity, webView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isDialogShowing(FragmentManager fragmentManager) {
        try {
            // A null return makes unboxing throw, which the catch turns into false.
            return (Boolean) call("isDialogShowing", new Class[]{FragmentManager.class}, fragmentManager);
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Opens a community page for the picture; the callback hears whether it opened (false when
     * the module is missing).
     */
    public static void openCommunityPage(int type, Activity activity, String sourceTag, boolean isWild, int position,
                                         String topic, String text, String categoryName, String subCategoryName,
                                         long magazineId, int tabId, String localId, long sceneId, String scheme,
                                         String extraTag, int entranceFrom, ResultCallback callback) {
        try {
            // The type array must list all 17 parameters in the same order as the arguments that
            // follow; any mismatch makes getMethod throw.
            call("openCommunityPage", new Class[]{int.class, Activity.class, String.class, boolean.class, int.class,
                            String.class, String.class, String.class, String.class, long.class, int.class, String.class,
                            long.class, String.class, String.class, int.class, ResultCallback.class},
                    type, activity, sourceTag, isWild, position, topic, text, categoryName, subCategoryName, magazineId,
                    tabId, localId, sceneId, scheme, extraTag, entranceFrom, callback);
        } catch (Exception unused) {
            // Reached whenever the lookup or the call throws, including when the module is
            // missing.
            callback.onResult(false);
        }
    }

    public static TipsBean getTips(int showPlace) {
        try {
            // Null on any failure, including a result that is not a TipsBean.
            return (TipsBean) call("getTips", new Class[]{int.class}, showPlace);
        } catch (Exception unused) {
            return null;
        }
    }
}
