/*
 * Gives the Line module named int constants for its string resources, each copied from the
 * matching R.string field of the R class in the same package, so sharing code can pass them to
 * getString. The first block holds general login and share messages, and the second holds the
 * Line-specific ones. In the shown code, PlatformLine reads only share_uninstalled_line, as the
 * fallback message when the Line app is missing.
 */
package com.renvozo.libmtsns.Line;

public final class LineResources {
    /**
     * Static nested holder reached as LineResources.Strings.name; it carries no instance state.
     */
    public static final class Strings {
        //通用
        public static final int sns_loginFailed_checkNetwork = R.string.sns_loginFailed_checkNetwork;
        public static final int sns_loginFailed_tryAgain = R.string.sns_loginFailed_tryAgain;
        public static final int sns_loadWebPage = R.string.sns_loadWebPage;
        public static final int sns_waitamoment = R.string.sns_waitamoment;
        public static final int app_name = R.string.app_name;
        public static final int login_success = R.string.login_success;
        public static final int login_cancel = R.string.login_cancel;
        public static final int login_again = R.string.login_again;
        public static final int login_first = R.string.login_first;
        public static final int login_fail = R.string.login_fail;
        public static final int logout_success = R.string.logout_success;
        public static final int share_sending = R.string.share_sending;
        public static final int share_success = R.string.share_success;
        public static final int share_fail = R.string.share_fail;
        public static final int share_cancel = R.string.share_cancel;
        public static final int share_error_loadPic = R.string.share_error_loadPic;
        public static final int share_error_params = R.string.share_error_params;
        public static final int share_error_connect_server_timeout = R.string.share_error_connect_server_timeout;//服务器请求超时
        public static final int share_error_connect = R.string.share_error_connect;
        public static final int share_error_unknow = R.string.share_error_unknow;
        public static final int share_processing = R.string.share_processing;
        //Line
        public static final int share_uninstalled_line = R.string.share_uninstalled_line;
        public static final int share_error_appid_nofound = R.string.share_error_appid_nofound;
        public static final int share_error_properties = R.string.share_error_properties;

        public static final int sns_repeat_same_msg_tips = R.string.sns_repeat_same_msg_tips;
        public static final int sns_authorize_need = R.string.sns_authorize_need;
    }
}
