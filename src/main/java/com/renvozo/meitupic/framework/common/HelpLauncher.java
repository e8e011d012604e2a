/*
 * Builds a help-page URL from the app's current language code and a numeric section id, then opens
 * it in WebviewH5Activity. The activity is told to show its top menu and is given a title string
 * resource. The two-argument overload supplies a default title resource. Both switches only append
 * fixed tokens, so the final URL is the base prefix plus a language token plus an optional section
 * token.
 */
package com.renvozo.meitupic.framework.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.global.config.AppSettings;

public class HelpLauncher {
    /**
     * Delegates with R.string.edit_beauty_tips_title as the title, so callers that pass no title
     * all share that one heading.
     */
    public static void openHelp(Activity activity, int sectionId) {
        openHelp(activity, sectionId, R.string.edit_beauty_tips_title);
    }

    public static void openHelp(Activity activity, int sectionId,
            int titleId) {
        // Every branch below appends a language and "&section=", so the final URL is never empty
        // and the emptiness checks further down never return early.
        final String basicurl = "https://api.test.example/photoapp/help_versix/?lang=";
        String baseUrl = basicurl;
        // getLanguageCode is read with the application context and true. Each listed code selects
        // a fixed language token, and every other code falls through to "en". For example, code 8
        // yields a URL ending in "?lang=vi&section=".
        switch (AppSettings.getInstance().getLanguageCode(BaseApplication.getApplication(), true)) {
            case 2:
                baseUrl = basicurl + "tw&section=";
                break;
            case 6:
                baseUrl = basicurl + "th&section=";
                break;
            case 7:
                baseUrl = basicurl + "id&section=";
                break;
            case 8:
                baseUrl = basicurl + "vi&section=";
                break;
            case 1:
                baseUrl = basicurl + "cn&section=";
                break;
            default:
                baseUrl = basicurl + "en&section=";
        }
        // An unlisted sectionId leaves the URL ending in "&section=" with no value, and the page
        // still opens.
        switch (sectionId) {
            // Each known id appends a fixed word token that does not follow id order, so look
            // tokens up here rather than deriving them. For example, sectionId 1604 under language
            // code 1 ends the URL in "lang=cn&section=eight".
            case 1511:
                baseUrl += "ten";
                break;
            case 1601:
                baseUrl += "two";
                break;
            case 1602:
                baseUrl += "thr";
                break;
            case 1603:
                baseUrl += "seven";
                break;
            case 1604:
                baseUrl += "eight";
                break;
            case 1605:
                baseUrl += "nine";
                break;
            case 1607:
                baseUrl += "six";
                break;
            case 1608:
                baseUrl += "four";
                break;
            case 1609:
                baseUrl += "five";
                break;
            case 1701:
                baseUrl += "eleven";
                break;
            case 1703:
                baseUrl += "twelve";
                break;
            case 1704:
                baseUrl += "thirteen";
                break;
        }
        String url = null;
        if (!TextUtils.isEmpty(baseUrl)) {
            url = baseUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent webIntent = new Intent(activity, WebviewH5Activity.class);
        webIntent.putExtra("tag_key_should_show_top_menu", true);
        // The title goes across as its int resource id, not as resolved text.
        webIntent.putExtra("tag_key_title_content", titleId);
        // The fully built URL is the only page address handed to the web activity.
        webIntent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
        activity.startActivity(webIntent);
    }
}
