/*
 * Holds int constants named for share, login and error messages, grouped in the nested Strings
 * class so callers write TencentResources.Strings.name. As static final ints they are compile-time
 * constants, so Java copies their values into each class that reads them. A changed value takes
 * effect there only after those classes are recompiled.
 */
package com.renvozo.libmtsns.Tencent;

public final class TencentResources {
	/**
	 * Nested and static so the constants need no instance; every member is public static final
	 * int.
	 */
	public static final class Strings {
		/** resource for  share */
		public static final int login_first = 2131428931;
		public static final int login_again = 2131428928;
		public static final int login_success = 2131427762;
		public static final int logout_success = 2131428932;
		public static final int login_fail = 2131428930;
		public static final int login_cancel = 2131428929;
		public static final int share_sending = 2131428817;



        public static final int share_success = 2131428941;
        public static final int share_fail = 2131428939;
        public static final int share_cancel = 2131428933;
        public static final int share_uninstalled_qq = 2131428844;

        public static final int sns_waitamoment = 2131428947;
        public static final int sns_loginFailed_checkNetwork = 2131428945;
        public static final int sns_loginFailed_tryAgain = 2131428946;
        public static final int sns_loadWebPage = 2131428944;
        public static final int sns_repeat_same_msg_tips = 2131429013;

        public static final int sns_authorize_need = 2131429012;

		public static final int share_error_loadPic = 2131428936;
		public static final int share_error_connect = 2131428934;
		public static final int share_error_params = 2131428937;
		public static final int share_error_unknow = 2131428938;
		public static final int share_error_connect_server_timeout = 2131428935;
		public static final int share_processing = 2131428940;
        public static final int share_error_properties = 2131429451;

        /**
         * These two values lie far above the other share_error constants, so a range check over
         * that block would miss them.
         */
        public static final int share_error_appid_nofound = 2131429450;
		public static final int app_name = 2131427481;


		/**
		 * The numbered error constants do not rise with their suffix: tencent_error_10 through 19
		 * sit below tencent_error_2, and 20 through 26 fall between 2 and 3. Look each one up by
		 * name and never derive one from another by arithmetic.
		 */
		public static final int tencent_error_1 = 2131429517;
		public static final int tencent_error_2 = 2131429528;
		public static final int tencent_error_3 = 2131429536;
		public static final int tencent_error_4 = 2131429537;
		public static final int tencent_error_5 = 2131429538;
		public static final int tencent_error_6 = 2131429539;
		public static final int tencent_error_7 = 2131429540;
		public static final int tencent_error_8 = 2131429541;
		public static final int tencent_error_9 = 2131429542;
		public static final int tencent_error_10 = 2131429518;
		public static final int tencent_error_11 = 2131429519;
		public static final int tencent_error_12 = 2131429520;
		public static final int tencent_error_13 = 2131429521;
		public static final int tencent_error_14 = 2131429522;
		public static final int tencent_error_15 = 2131429523;
		public static final int tencent_error_16 = 2131429524;
		public static final int tencent_error_17 = 2131429525;
		public static final int tencent_error_18 = 2131429526;
		public static final int tencent_error_19 = 2131429527;
		public static final int tencent_error_20 = 2131429529;
		public static final int tencent_error_21 = 2131429530;
		public static final int tencent_error_22 = 2131429531;
		public static final int tencent_error_23 = 2131429532;
		public static final int tencent_error_24 = 2131429533;
		public static final int tencent_error_25 = 2131429534;
		public static final int tencent_error_26 = 2131429535;

	}
}
