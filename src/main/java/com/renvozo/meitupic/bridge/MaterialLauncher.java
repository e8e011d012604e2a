/*
 * Launches material center screens and builds their web-page script handler, all through static
 * methods located by class and method name at run time. Launch methods return the target's
 * boolean, or false on any Exception, while the script factory returns null instead. The Activity
 * and Fragment forms of startMaterialManagerForResult resolve two separate overloads of the same
 * target method, so the target must declare both.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.webview.core.CommonWebView;

import java.lang.reflect.Method;

public class MaterialLauncher {

    public static CommunityScript getRedirectMaterialCenterScript(Activity activity, CommonWebView webView, Uri uri) {
        try {
            Method method = Class.forName("com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript").getMethod("getRedirectMaterialCenterScriptInstance", new Class[]{Activity.class, CommonWebView.class, Uri.class});
            method.setAccessible(true);
            // The cast throws ClassCastException if the target returns another type. It is caught,
            // so a mismatched factory also reads as null.
            return (CommunityScript) method.invoke(null, new Object[]{activity, webView, uri});
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean startMaterialManagerForResult(Activity activity, Intent data, int requestCode) {
        try {
            Method method = Class.forName("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager").getMethod("startActivityMaterialManagerForResult", new Class[]{Activity.class, Intent.class, Integer.TYPE});
            method.setAccessible(true);
            // requestCode is boxed here, and reflection unboxes it into the int parameter that
            // Integer.TYPE describes.
            return ((Boolean) method.invoke(null, new Object[]{activity, data, Integer.valueOf(requestCode)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean startMaterialCategory(Activity activity, Intent data, Bundle bundle) {
        try {
            Method method = Class.forName("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory").getMethod("startActivityMaterialCategory", new Class[]{Activity.class, Intent.class, Bundle.class});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{activity, data, bundle})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Fragment here is the support-library class, so a target declared with the framework Fragment
     * would not match and this returns false.
     */
    public static boolean startMaterialsViewForResult(Fragment fragment, Intent data, int requestCode) {
        try {
            Method method = Class.forName("com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView").getMethod("startActivityMaterialsViewForResult", new Class[]{Fragment.class, Intent.class, Integer.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{fragment, data, Integer.valueOf(requestCode)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Opens the material center's list for one category (typeId in data) so the fragment gets the
     * chosen material back under requestCode.
     */
    public static boolean startMaterialCenterForResult(Fragment fragment, Intent data, int requestCode) {
        // Returns whatever startMaterialsViewForResult returns, so false covers both a failed
        // lookup and a false from the target.
        return startMaterialsViewForResult(fragment, data, requestCode);
    }

    public static boolean startMaterialManagerForResult(Fragment fragment, Intent data, int requestCode) {
        try {
            // Uses the same target name as the Activity overload but with a Fragment first
            // parameter. If the target has only one of the two overloads, the other wrapper always
            // returns false.
            Method method = Class.forName("com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager").getMethod("startActivityMaterialManagerForResult", new Class[]{Fragment.class, Intent.class, Integer.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{fragment, data, Integer.valueOf(requestCode)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

}
