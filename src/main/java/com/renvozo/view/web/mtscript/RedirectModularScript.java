/*
 * Resolves a link to one of the material center's modules and opens it. processRedirect works out
 * the module id from the link alone, so it can be called without an instance. run looks that id up
 * as a Module and then opens either the album or the camera. The link comes from the inherited
 * protocolUri.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.webview.core.CommonWebView;

/**
 * meituxiuxiu://redirectModular?modularId=N, and the hosts that name their module (meihua,
 * meirong, puzzle, camera): opens that module (the material center's module ids): the album for
 * the embellish or the beauty editors, or the camera. The puzzle is not in the build.
 */
public class RedirectModularScript extends AppScript {

    RedirectModularScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static CommunityScript getRedirectModularScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new RedirectModularScript(activity, webView, uri);
    }

    /**
     * The module the link leads to: modularId, else the one its host names (0 for none).
     */
    public static RedirectInfo processRedirect(Uri uri) {
        RedirectInfo info = new RedirectInfo();
        try {
            // A missing modularId also lands in the catch, because parsing null throws
            // NumberFormatException. So "modularId=abc" and a link with no modularId both fall
            // back to the host.
            info.modularId = Long.parseLong(uri.getQueryParameter("modularId"));
        } catch (NumberFormatException e) {
            // A null host becomes the text "null", which matches none of the names below and gives
            // 0. The checks run in order, so a host that holds both "meihua" and "camera" gives
            // the embellish module.
            String host = String.valueOf(uri.getHost());
            info.modularId = host.contains("meihua") ? Module.BEAUTIFY_PIC.getId()
                    : host.contains("meirong") ? Module.BEAUTIFY_FACE.getId()
                    : host.contains("puzzle") ? Module.PUZZLE.getId()
                    : host.contains("camera") ? Module.CAMERA.getId() : 0;
        }
        return info;
    }

    @Override
    boolean run(Activity activity) {
        Module module = Module.getModuleByModuleId(processRedirect(protocolUri).modularId);
        if (module == Module.BEAUTIFY_PIC) {
            CameraNavigator.openAlbumForResult(activity, 0, 1, 10, null);
        } else if (module == Module.BEAUTIFY_FACE) {
            CameraNavigator.openAlbumForResult(activity, 0, 2, 12, null);
        } else if (module == Module.CAMERA) {
            return CameraNavigator.openCameraFromIcon(activity);
        } else {
            // Every other result of the lookup returns false, the puzzle among them.
            return false;
        }
        return true;
    }
}
