/*
 * Gathers share message string ids from R under one nested class for the Facebook sharing code.
 */
package com.renvozo.libmtsns.Facebook;

/**
 * String ids used by the Facebook share platform.
 */
public final class FacebookResources {

    public static final class StringIds {
        /**
         * Copies the R values into constants of this class.
         */
        public static final int share_fail = R.string.share_fail;
        public static final int share_uninstalled_facebook = R.string.share_uninstalled_facebook;
    }
}
