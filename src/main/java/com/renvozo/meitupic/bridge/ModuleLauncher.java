/*
 * Routes calls from this module into app features, including screens, account hooks, statistics,
 * debug tools and web-page script handlers. Each target class and static method is named as a
 * string and invoked through reflection. Every method resolves its target afresh on each call and
 * passes a null receiver. It catches any Exception, so a missing class, renamed method, changed
 * parameter list or exception thrown by the target all end the same way: void methods do nothing
 * visible, boolean ones return false and object ones return null. Errors raised while loading or
 * initialising a target class are not caught. Argument arrays must keep the order of the Class
 * arrays given to getMethod.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

import java.lang.reflect.Method;

public class ModuleLauncher {
    /**
     * Builds, but does not start, an Intent for the material center; null means some step failed.
     */
    public static Intent obtainMaterialCenterIntent(Activity activity, Object category, boolean isNewTaskModel) {
        try {
            // Two names are loaded here: the target class and the Category type for its parameter
            // list. If either is missing, this returns null.
            Method method = Class.forName("com.renvozo.view.web.utils.WebH5Constants").getMethod("getMaterialCenterActivityIntent", new Class[]{Activity.class, Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.Category"), boolean.class});
            method.setAccessible(true);
            // This is the varargs form. category must be a Category instance or null, otherwise
            // invoke throws IllegalArgumentException, which ends as null. isNewTaskModel is boxed
            // and then unboxed back to primitive boolean.
            return (Intent) method.invoke(null, activity, category, isNewTaskModel);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Like the other script getters below, this wraps a static factory that takes the activity,
     * web view and request Uri, and casts its result to CommunityScript. A wrong return type also
     * ends as null.
     */
    public static CommunityScript getAlbumScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandAlbumScript").getMethod("getMeituCommandAlbumScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static Object processRedirect(Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.RedirectModularScript").getMethod("processRedirect", new Class[]{Uri.class});
            method.setAccessible(true);
            // The result is returned uncast as Object. A void target or a null return cannot be
            // told apart from failure, since all three give null.
            return method.invoke(null, new Object[]{uri});
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Nothing is returned, so a caller cannot tell whether onUserLogout ran.
     */
    public static void logoutUser() {
        try {
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("onUserLogout", new Class[0]);
            method.setAccessible(true);
            method.invoke(null, new Object[0]);
        } catch (Exception unused) {
        }
    }

    public static void executeDebugMode(int mode) {
        try {
            Method method = Class.forName("com.renvozo.util.DebugModeUtil").getMethod("execute", new Class[]{Integer.TYPE});
            method.setAccessible(true);
            // mode is boxed to Integer and unboxed into the int parameter. What each mode means is
            // defined by the target, not here.
            method.invoke(null, new Object[]{Integer.valueOf(mode)});
        } catch (Exception unused) {
        }
    }

    public static void bindUid(long uid) {
        try {
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("bindUid", new Class[]{Long.TYPE});
            method.setAccessible(true);
            // uid is boxed to Long for invoke. The Long.TYPE entry in getMethod requires the
            // target to take a primitive long, not Long.
            method.invoke(null, new Object[]{Long.valueOf(uid)});
        } catch (Exception unused) {
        }
    }

    /**
     * Unlike the boolean launchers in this package, this returns nothing, so a failed lookup and a
     * successful start look the same to the caller.
     */
    public static void startMainActivity(Activity activity) {
        try {
            Method method = Class.forName("com.renvozo.mtxx.MainActivity").getMethod("startMainActivity", new Class[]{Activity.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity});
        } catch (Exception unused) {
        }
    }

    public static void startCommunitySaveAndShareForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // If the class or method is missing, nothing is started, so no result ever arrives for
            // requestCode.
            Method method =  Class.forName("com.mt.mtxx.mtxx.share.CommunitySaveAndShareActivity").getMethod("startCommunitySaveAndShareActivityForResult", new Class[]{Activity.class, Intent.class, Integer.TYPE});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity, intent, Integer.valueOf(requestCode)});
        } catch (Exception unused) {
        }
    }

    public static void applyMaterial(Activity activity, Fragment fragment, long materialId1, long materialId2, long materialId3, long materialId4, long[] filterElementMaterialIds, boolean isEditMode, boolean isReMakeUpBeautyAll) {
        try {
            // The nine-type signature is an Activity, a Fragment, four primitive long ids, a
            // long[] of filter element ids and two primitive booleans. Any drift on the target
            // makes this a silent no-op.
            Method method = Class.forName("com.renvozo.mtxx.MTXXFunction").getMethod("applyMaterial", new Class[]{Activity.class, Fragment.class, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, long[].class, Boolean.TYPE, Boolean.TYPE});
            method.setAccessible(true);
            // The long[] sits in the Object[] as one argument matching long[].class. The trailing
            // booleans are autoboxed and then unboxed back by reflection.
            method.invoke(null, new Object[]{activity, fragment, Long.valueOf(materialId1), Long.valueOf(materialId2), Long.valueOf(materialId3), Long.valueOf(materialId4),  filterElementMaterialIds,  isEditMode, isReMakeUpBeautyAll});
        } catch (Exception unused) {
        }
    }

    public static void applyMaterial(Activity activity, Fragment fragment, Object materialEntity, boolean isNewTaskModel, boolean isCancel) {
        try {
            // The MaterialEntity type is loaded by name for the parameter list. materialEntity
            // must be that type or null, otherwise IllegalArgumentException is caught and nothing
            // happens.
            Method method = Class.forName("com.renvozo.mtxx.MTXXFunction").getMethod("applyMaterial", new Class[]{Activity.class, Fragment.class, Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity"), Boolean.TYPE, Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity, fragment, materialEntity, Boolean.valueOf(isNewTaskModel), Boolean.valueOf(isCancel)});
        } catch (Exception unused) {
        }
    }

    public static void startMemberCenter(Context context) {
        try {
            // startMemberCenterActivity must be public and static on the target. getMethod finds
            // only public methods, and a null receiver fails for instance methods.
            Method method = Class.forName("com.renvozo.account.MemberCenterActivity").getMethod("startMemberCenterActivity", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{context});
        } catch (Exception unused) {
        }
    }

    public static void reportAppsFlyerEvent(Context context, String token) {
        try {
            // This is the two-argument overload of appsFlyerStatistics, and reportEvent below
            // funnels through this same lookup.
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("appsFlyerStatistics", new Class[]{Context.class, String.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{context, token});
        } catch (Exception unused) {
        }
    }

    public static void reportAppsFlyerEvent(Context context, String token, String shapeID) {
        try {
            // This overload takes a Context plus two Strings and is resolved separately. A target
            // that declares only one of the two overloads leaves the other wrapper inert.
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("appsFlyerStatistics", new Class[]{Context.class, String.class, String.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{context, token, shapeID});
        } catch (Exception unused) {
        }
    }

    /**
     * Reports an app event (e.g. "camera_photosave") through the same hook as
     * reportAppsFlyerEvent.
     */
    public static void reportEvent(Context context, String event) {
        reportAppsFlyerEvent(context, event);
    }

    public static void applyMeiyinIntent(Intent intent) {
        try {
            // Failures are swallowed, so a caller cannot tell whether the Intent was applied.
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("applyMeiyinIntent", new Class[]{Intent.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{intent});
        } catch (Exception unused) {
        }
    }

    /**
     * Returns a CommunityScript for the camera command, or null. Callers that dispatch web
     * commands must check for null before using it.
     */
    public static CommunityScript getCameraScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandCameraScript").getMethod("getMeituCommandCameraScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getSavePath(int type) {
        try {
            // int.class is the same Class object as the Integer.TYPE used elsewhere. The match is
            // still exact and requires a primitive int parameter.
            Method method = Class.forName("com.mt.mtxx.mtxx.share.SaveAndShareActivity").getMethod("getSavePath", new Class[]{int.class});
            method.setAccessible(true);
            // A null path means either failure or a null from the target, so callers must check
            // before building a File from it.
            return (String) method.invoke(null, new Object[]{Integer.valueOf(type)});
        } catch (Exception unused) {
            return null;
        }
    }

    public static void unbindUid() {
        try {
            // Counterpart of bindUid that resolves the no-argument unbindUid. If bindUid succeeded
            // but this lookup fails, the binding is not undone and nothing reports it.
            Method method = Class.forName("com.renvozo.api.AppApi").getMethod("unbindUid", new Class[0]);
            method.setAccessible(true);
            method.invoke(null, new Object[0]);
        } catch (Exception unused) {
        }
    }

    public static void checkCommunityHomePush(Activity activity) {
        try {
            // A failed lookup of HomePageDialogManager.checkCommunityHomePush(Activity) means the
            // check is skipped without notice.
            Method method = Class.forName("com.renvozo.pushagent.helper.HomePageDialogManager").getMethod("checkCommunityHomePush", new Class[]{Activity.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity});
        } catch (Exception unused) {
        }
    }

    public static void startSaveAndShareForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // Follows the same pattern as startCommunitySaveAndShareForResult but targets
            // SaveAndShareActivity. A failed lookup means the caller never receives a result for
            // requestCode.
            Method method = Class.forName("com.mt.mtxx.mtxx.share.SaveAndShareActivity").getMethod("startSaveAndShareActivityForResult", new Class[]{Activity.class, Intent.class, Integer.TYPE});
            method.setAccessible(true);
            method.invoke(null, new Object[]{activity, intent, Integer.valueOf(requestCode)});
        } catch (Exception unused) {
        }
    }

    public static CommunityScript getCloseScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandCloseScript").getMethod("getMeituCommandCloseScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // Returns null when MeituCommandCloseScript or its factory cannot be resolved, or when
            // the factory returns something other than a CommunityScript.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static void pushLog() {
        try {
            // pushLog takes no parameters, so an empty Class array and an empty argument array are
            // passed. Any failure is silent.
            Method method = Class.forName("com.renvozo.util.DebugModeUtil").getMethod("pushLog", new Class[0]);
            method.setAccessible(true);
            method.invoke(null, new Object[0]);
        } catch (Exception unused) {
        }
    }

    public static boolean startAutoBeauty(Activity activity) {
        try {
            Method method = Class.forName("com.renvozo.view.web.utils.WebH5Constants").getMethod("startAutoBeautyModular", new Class[]{Activity.class});
            method.setAccessible(true);
            // Returns false both when the call fails and when the target itself returns false.
            return ((Boolean) method.invoke(null, new Object[]{activity})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static CommunityScript getTitleScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandGetTitleScript").getMethod("getMeituCommandGetTitleScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the title-command factory. It is resolved per call, so each call costs a
            // class lookup and a reflective method scan.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isLogOn() {
        try {
            Method method = Class.forName("com.renvozo.util.LogcatMonitorManager").getMethod("isLogOn", new Class[0]);
            method.setAccessible(true);
            // Failure reads as false, so logging is treated as off whenever LogcatMonitorManager
            // cannot be reached.
            return ((Boolean) method.invoke(null, new Object[0])).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static CommunityScript getLoginScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandLoginScript").getMethod("getMeituCommandLoginScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the login-command factory. As with the other getters, the three-type
            // parameter list must match the target exactly.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getResultScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandResultScript").getMethod("getMeituCommandResultScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the result-command factory. A null here is also what a factory returning
            // null would give.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getUpdateScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MeituCommandUpdateScript").getMethod("getMeituCommandUpdateScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the update-command factory, using the same Activity, CommonWebView and Uri
            // lookup, and it returns null on any failure.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getMemberCenterScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MemberCenterScript").getMethod("getMemberCenterScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the member center script factory. It is separate from startMemberCenter,
            // which opens the screen directly instead of building a script.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getAppsFlyerScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MTXXCountAppsFlyerScript").getMethod("getMTXXCountAppsFlyerScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // Factory for the statistics command script. It does not go through
            // reportAppsFlyerEvent.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getToastScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.MTXXToastScript").getMethod("getMTXXToastScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the toast-command factory. The cast to CommunityScript is checked at run
            // time, so a factory returning another type yields null.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getFeedbackScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.OpenFeedback").getMethod("getOpenFeedbackInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // The target here is getOpenFeedbackInstance on class OpenFeedback, without the Script
            // suffix the other factories use.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getHomeScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.OpenHome").getMethod("getOpenHomeInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This factory resolves OpenHome.getOpenHomeInstance and returns null when it is
            // unavailable.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getWebviewScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.OpenWebviewScript").getMethod("getOpenWebviewScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // Returns null if OpenWebviewScript or getOpenWebviewScriptInstance is not found.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getRedirectAutoBeautyScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.RedirectAutoBeautyScript").getMethod("getRedirectAutoBeautyScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the redirect factory for auto beauty. It returns null on any failure,
            // including an exception thrown while the factory builds the script.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getRedirectCloudFilterScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.view.web.mtscript.RedirectCloudFilterScript").getMethod("getRedirectCloudFilterScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // This is the cloud filter redirect factory, with the same three-argument lookup and a
            // null result on failure.
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

    public static CommunityScript getRedirectModularScript(Activity meiYinActivity, CommonWebView commonWebView, Uri uri) {
        try {
            // Uses the same class as processRedirect above but a different static method, so
            // either one can fail without the other.
            Method method = Class.forName("com.renvozo.view.web.mtscript.RedirectModularScript").getMethod("getRedirectModularScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            return (CommunityScript) method.invoke(null, meiYinActivity, commonWebView, uri);
        } catch (Exception unused) {
            return null;
        }
    }

}
