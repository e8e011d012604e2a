/*
 * Holds fixed integer resource IDs for layouts, views, strings and styles, grouped into nested
 * final classes by kind. The values are literal numbers, so they match only while the packaged
 * resources carry those same IDs.
 */
package com.renvozo.libmtsns;

public final class SNSResources {

    /**
     * Layout IDs, kept separate from the view IDs below.
     */
    public static final class LayoutIds {

        public static final int lib_sns_progress_dialog = 2130968816;
        public static final int webview_content = 2130969299;
    }

    /**
     * View IDs, listed under the names they carry in the resources.
     */
    public static final class ProgressIds {

        public static final int progeress = 2131886414;
        public static final int sns_webview = 2131888726;
        public static final int txt_progress = 2131887051;
    }

    /**
     * String resource IDs for login, logout, share and general SNS messages, resolved at run time
     * through the activity's resources.
     */
    public static final class StringIds {

        public static final int app_name = 2131427481;
        public static final int login_again = 2131428928;
        public static final int login_cancel = 2131428929;
        public static final int login_fail = 2131428930;
        public static final int login_first = 2131428931;
        public static final int login_success = 2131427762;
        public static final int logout_success = 2131428932;
        public static final int share_cancel = 2131428933;
        public static final int share_error_appid_nofound = 2131429450;
        public static final int share_error_connect = 2131428934;
        public static final int share_error_connect_server_timeout = 2131428935;
        public static final int share_error_loadPic = 2131428936;
        public static final int share_error_params = 2131428937;
        public static final int share_error_properties = 2131429451;
        public static final int share_error_unknow = 2131428938;
        public static final int share_fail = 2131428939;
        public static final int share_processing = 2131428940;
        public static final int share_sending = 2131428817;
        public static final int share_success = 2131428941;
        public static final int sns_authorize_need = 2131429012;
        public static final int sns_loadWebPage = 2131428944;
        public static final int sns_loginFailed_checkNetwork = 2131428945;
        public static final int sns_loginFailed_tryAgain = 2131428946;
        public static final int sns_repeat_same_msg_tips = 2131429013;
        public static final int sns_waitamoment = 2131428947;
    }

    /**
     * Style resource IDs that sit alongside the layouts and views above.
     */
    public static final class StyleIds {
        public static final int sns_progressdialog = 2131493512;
        public static final int sns_theme = 2131493513;
        public static final int sns_translucent = 2131493514;
        public static final int sns_webview = 2131493515;
    }


}
