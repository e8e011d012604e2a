/*
 * Sets the page name, bundled archive path, navigation bar and caching on the given extra, and
 * returns that same object; null in gives null out.
 */
package com.renvozo.library.account.activity;

public class AccountSdkExtraDefaults {
    public static AccountSdkExtra applyDefaults(AccountSdkExtra extra) {
        if (extra == null) {
            return null;
        }

        extra.showNavBar = true;
        extra.pageName = "MTAccountWebUI";
        extra.cacheEnabled = true;
        extra.zipPath = "webH5/MTAccountWebUI/v2.4.1.0.zip";

        return extra;
    }
}
