/*
 * Gathers fixed int ids for the WeChat module's strings under WeixinResource.Strings, so code can
 * name login, share and error messages by constant. The class has no state and no methods. Each
 * value is a literal, so code using a constant gets exactly that number. Nothing here looks the
 * ids up or checks them, so any change to the strings they point at has to be mirrored in these
 * literals.
 */
package com.renvozo.libmtsns.Weixin;

public final class WeixinResource {

	/**
	 * Holds only static constants, each an int id for one message: app name, login and logout
	 * states, share progress and failures, wait and network prompts, and WeChat error texts.
	 */
	public static final class Strings {
		public static final int app_name=0x7f0b0099;
		public static final int login_again=0x7f0b0640;
		public static final int login_cancel=0x7f0b0641;
		public static final int login_fail=0x7f0b0642;
		public static final int login_first=0x7f0b0643;
		public static final int login_success=0x7f0b01b2;
		public static final int logout_success=0x7f0b0644;
		public static final int share_cancel=0x7f0b0645;
		public static final int share_error_connect=0x7f0b0646;
		public static final int share_error_connect_server_timeout=0x7f0b0647;
		public static final int share_error_loadPic=0x7f0b0648;
		public static final int share_error_params=0x7f0b0649;
		public static final int share_error_unknow=0x7f0b064a;
		public static final int share_fail=0x7f0b064b;
		public static final int share_processing=0x7f0b064c;
		public static final int share_sending=0x7f0b05d1;
		public static final int share_success=0x7f0b064d;
		public static final int share_uninstalled_weixin=0x7f0b05ed;
		public static final int sns_loadWebPage=0x7f0b0650;
		public static final int sns_loginFailed_checkNetwork=0x7f0b0651;
		public static final int sns_loginFailed_tryAgain=0x7f0b0652;
		public static final int sns_waitamoment=0x7f0b0653;
		/**
		 * Used where WeChat reports that the user denied the request, apart from the numbered
		 * error messages that follow.
		 */
		public static final int weixin_errcode_deny=0x7f0b0654;
		/**
		 * The numbered error constants are listed in text order (1, 10 to 19, 2, 20, 21, 3 to 9),
		 * not in numeric order, so look them up by name.
		 */
		public static final int weixin_error_1=0x7f0b0655;
		public static final int weixin_error_10=0x7f0b0656;
		public static final int weixin_error_11=0x7f0b0657;
		public static final int weixin_error_12=0x7f0b0658;
		public static final int weixin_error_13=0x7f0b0659;
		public static final int weixin_error_14=0x7f0b065a;
		public static final int weixin_error_15=0x7f0b065b;
		public static final int weixin_error_16=0x7f0b065c;
		public static final int weixin_error_17=0x7f0b065d;
		public static final int weixin_error_18=0x7f0b065e;
		public static final int weixin_error_19=0x7f0b065f;
		public static final int weixin_error_2=0x7f0b0660;
		public static final int weixin_error_20=0x7f0b0661;
		public static final int weixin_error_21=0x7f0b0662;
		public static final int weixin_error_3=0x7f0b0663;
		public static final int weixin_error_4=0x7f0b0664;
		public static final int weixin_error_5=0x7f0b0665;
		public static final int weixin_error_6=0x7f0b0666;
		public static final int weixin_error_7=0x7f0b0667;
		public static final int weixin_error_8=0x7f0b0668;
		public static final int weixin_error_9=0x7f0b0669;
		
		/**
		 * Four more ids added after the main list: an app id that was not found, a properties
		 * error, a needed authorization and a repeated identical message.
		 */
		public static final int share_error_appid_nofound=0x7f0b084a;
		public static final int share_error_properties=0x7f0b084b;
		public static final int sns_authorize_need=0x7f0b0694;
		public static final int sns_repeat_same_msg_tips=0x7f0b0695;
	}
}
