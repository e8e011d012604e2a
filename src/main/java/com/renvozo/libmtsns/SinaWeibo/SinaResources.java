/*
 * Exposes the module's string resource ids as int constants grouped in StringResources. The Weibo
 * classes refer to them as StringResources.name and resolve the text through Context.getString or
 * a toast.
 */
package com.renvozo.libmtsns.SinaWeibo;

/**
 * 新浪微博资源
 */
public final class SinaResources {

    /**
     * Each constant copies the matching R.string id when the class initializes, so renaming or
     * deleting a string resource breaks compilation here.
     */
    public static final class StringResources {
        /* 应用名称 */
        public static final int app_name = R.string.app_name;
        public static final int share_sending = R.string.share_sending;
        /* 微博错误 */
        public static final int sina_error_1 = R.string.sina_error_1;
        public static final int sina_error_2 = R.string.sina_error_2;
        public static final int sina_error_3 = R.string.sina_error_3;
        public static final int sina_error_4 = R.string.sina_error_4;
        public static final int sina_error_5 = R.string.sina_error_5;
        public static final int sina_error_6 = R.string.sina_error_6;
        public static final int sina_error_7 = R.string.sina_error_7;
        public static final int sina_error_8 = R.string.sina_error_8;
        public static final int sina_error_9 = R.string.sina_error_9;
        public static final int sina_error_10 = R.string.sina_error_10;
        public static final int sina_error_11 = R.string.sina_error_11;
        public static final int sina_error_12 = R.string.sina_error_12;
        public static final int sina_error_13 = R.string.sina_error_13;
        public static final int sina_error_14 = R.string.sina_error_14;
        public static final int sina_error_15 = R.string.sina_error_15;
        public static final int sina_error_16 = R.string.sina_error_16;
        public static final int sina_error_17 = R.string.sina_error_17;
        public static final int sina_error_18 = R.string.sina_error_18;
        public static final int sina_error_19 = R.string.sina_error_19;
        public static final int sina_error_20 = R.string.sina_error_20;
        public static final int sina_error_21 = R.string.sina_error_21;
        public static final int sina_error_22 = R.string.sina_error_22;
        public static final int sina_error_23 = R.string.sina_error_23;
        public static final int sina_error_24 = R.string.sina_error_24;
        public static final int sina_error_25 = R.string.sina_error_25;
        public static final int sina_error_26 = R.string.sina_error_26;
        public static final int sina_error_27 = R.string.sina_error_27;
        public static final int sina_error_28 = R.string.sina_error_28;
        public static final int sina_error_29 = R.string.sina_error_29;
        public static final int sina_error_30 = R.string.sina_error_30;
        public static final int sina_error_31 = R.string.sina_error_31;
        public static final int sina_error_32 = R.string.sina_error_32;
        public static final int sina_error_33 = R.string.sina_error_33;
        public static final int sina_error_34 = R.string.sina_error_34;
        public static final int sina_error_35 = R.string.sina_error_35;
        public static final int sina_error_36 = R.string.sina_error_36;
        public static final int sina_error_37 = R.string.sina_error_37;
        public static final int sina_error_38 = R.string.sina_error_38;
        public static final int sina_error_39 = R.string.sina_error_39;
        public static final int sina_error_40 = R.string.sina_error_40;
        public static final int sina_error_41 = R.string.sina_error_41;
        public static final int sina_error_42 = R.string.sina_error_42;
        public static final int sina_error_43 = R.string.sina_error_43;
        public static final int sina_error_44 = R.string.sina_error_44;
        public static final int sina_error_45 = R.string.sina_error_45;
        public static final int sina_error_46 = R.string.sina_error_46;
        public static final int sina_error_47 = R.string.sina_error_47;
        public static final int sina_error_48 = R.string.sina_error_48;
        public static final int sina_error_49 = R.string.sina_error_49;
        public static final int sina_error_50 = R.string.sina_error_50;
        public static final int sina_error_51 = R.string.sina_error_51;
        public static final int sina_error_52 = R.string.sina_error_52;
        public static final int sina_error_53 = R.string.sina_error_53;
        public static final int sina_error_54 = R.string.sina_error_54;
        public static final int sina_error_55 = R.string.sina_error_55;
        public static final int sina_error_56 = R.string.sina_error_56;
        public static final int sina_error_58 = R.string.sina_error_58;
        public static final int sina_error_59 = R.string.sina_error_59;
        public static final int sina_error_60 = R.string.sina_error_60;
        public static final int sina_error_61 = R.string.sina_error_61;
        public static final int sina_error_62 = R.string.sina_error_62;
        public static final int share_error_appid_nofound = R.string.share_error_appid_nofound;
        public static final int share_error_properties = R.string.share_error_properties;
        /* 用户没有安装新浪微博应用 */
        public static final int share_uninstalled_sina = R.string.share_uninstalled_sina;
        /* 微博授权 */
        public static final int login_fail = R.string.login_fail;
        /**
         * Sent as the message of the status with code 0 after a successful login has saved its
         * token.
         */
        public static final int login_success = R.string.login_success;
        public static final int login_first = R.string.login_first;
        public static final int login_again = R.string.login_again;
        public static final int login_cancel = R.string.login_cancel;
        public static final int logout_success = R.string.logout_success;
        /* weiboSDK */
        public static final int weibosdk_demo_toast_auth_success = R.string.weibosdk_demo_toast_auth_success;
        /**
         * Shown in a long toast when the rebuilt login token is invalid. Any code found in the
         * token bundle is appended on a new line.
         */
        public static final int weibosdk_demo_toast_auth_failed = R.string.weibosdk_demo_toast_auth_failed;
        public static final int weibosdk_demo_toast_auth_canceled = R.string.weibosdk_demo_toast_auth_canceled;
        public static final int weibosdk_demo_logout_success = R.string.weibosdk_demo_logout_success;
        public static final int weibosdk_demo_logout_failed = R.string.weibosdk_demo_logout_failed;
        /* 分享SDK */
        public static final int share_processing = R.string.share_processing;
        public static final int share_cancel = R.string.share_cancel;
        /**
         * Used as the -1011 message both by ShareResultReceiver case 2 and by onWbShareFail.
         */
        public static final int share_fail = R.string.share_fail;
        public static final int share_success = R.string.share_success;
        public static final int share_error_params = R.string.share_error_params;
        public static final int share_error_loadPic = R.string.share_error_loadPic;
        public static final int share_error_connect = R.string.share_error_connect;
        public static final int share_error_connect_server_timeout = R.string.share_error_connect_server_timeout;
        public static final int share_error_unknow = R.string.share_error_unknow;
        public static final int sns_loadWebPage = R.string.sns_loadWebPage;
        public static final int sns_loginFailed_checkNetwork = R.string.sns_loginFailed_checkNetwork;
        public static final int sns_loginFailed_tryAgain = R.string.sns_loginFailed_tryAgain;
        public static final int sns_waitamoment = R.string.sns_waitamoment;
        public static final int sns_repeat_same_msg_tips = R.string.sns_repeat_same_msg_tips;
        public static final int sns_authorize_need = R.string.sns_authorize_need;
    }
}
