/*
 * Gives the ad core module's resource ids as named int constants, grouped by resource kind. Every
 * field copies the generated R value of the same name, so renaming or removing a resource means
 * changing the matching field here as well. Some ids appear in more than one group and all resolve
 * to the same value.
 */
package com.renvozo.business.ads.core;

/**
 * 广告核心模块使用的资源 id，均为生成的 R 常量的别名。
 */
public final class AdResources {

    /**
     * Animation resources. The only entry is the interstitial pop-up animation.
     */
    public static final class AnimRes {
        public static final int mtb_main_interstitial_pop_up = R.anim.mtb_main_interstitial_pop_up;
    }

    /**
     * Drawable ids for the white interstitial background and the share platform icons.
     */
    public static final class DrawableRes2 {
        public static final int mtb_main_bg_interstitial_white_nostroke = R.drawable.mtb_main_bg_interstitial_white_nostroke;
        public static final int mtb_main_share_facebook_2x = R.drawable.mtb_main_share_facebook_2x;
        public static final int mtb_main_share_ins_2x = R.drawable.mtb_main_share_ins_2x;
        public static final int mtb_main_share_line_2x = R.drawable.mtb_main_share_line_2x;
        public static final int mtb_main_share_link_normal_2x = R.drawable.mtb_main_share_link_normal_2x;
        public static final int mtb_main_share_meipai_2x = R.drawable.mtb_main_share_meipai_2x;
        public static final int mtb_main_share_qq_2x = R.drawable.mtb_main_share_qq_2x;
        public static final int mtb_main_share_qq_zone_2x = R.drawable.mtb_main_share_qq_zone_2x;
        public static final int mtb_main_share_twitter_2x = R.drawable.mtb_main_share_twitter_2x;
        public static final int mtb_main_share_wechat_friend_2x = R.drawable.mtb_main_share_wechat_friend_2x;
        public static final int mtb_main_share_wechat_moments_2x = R.drawable.mtb_main_share_wechat_moments_2x;
        public static final int mtb_main_share_weibo_2x = R.drawable.mtb_main_share_weibo_2x;
    }

    /**
     * View ids. mtb_main_image_icon and mtb_interstitial_img_large_picture also appear in IdRes2,
     * with the same values.
     */
    public static final class IdRes {
        public static final int mtb_count_down_view = R.id.mtb_count_down_view;
        public static final int mtb_interstitial_img_large_picture = R.id.mtb_interstitial_img_large_picture;
        public static final int mtb_main_image_icon = R.id.mtb_main_image_icon;
        public static final int txt_ad_signal = R.id.txt_ad_signal;
    }

    /**
     * A second set of view ids for the banner, interstitial and share views. Some of them repeat
     * ids found in IdRes and id.
     */
    public static final class IdRes2 {
        public static final int mtb_interstitial_img_large_picture = R.id.mtb_interstitial_img_large_picture;
        public static final int mtb_main_ad_logo = R.id.mtb_main_ad_logo;
        public static final int mtb_main_banner_view = R.id.mtb_main_banner_view;
        public static final int mtb_main_btn_share_buy = R.id.mtb_main_btn_share_buy;
        public static final int mtb_main_fl_ad_signal = R.id.mtb_main_fl_ad_signal;
        public static final int mtb_main_image_icon = R.id.mtb_main_image_icon;
        public static final int mtb_main_img_ad_signal = R.id.mtb_main_img_ad_signal;
        public static final int mtb_main_interstitial_btn_share_buy = R.id.mtb_main_interstitial_btn_share_buy;
        public static final int mtb_main_interstitial_buy_text = R.id.mtb_main_interstitial_buy_text;
        public static final int mtb_main_interstitial_img_close_button = R.id.mtb_main_interstitial_img_close_button;
        public static final int mtb_main_interstitial_stoke_layout = R.id.mtb_main_interstitial_stoke_layout;
        public static final int mtb_main_iv_share_logo = R.id.mtb_main_iv_share_logo;
        public static final int mtb_main_share_content = R.id.mtb_main_share_content;
        public static final int mtb_main_share_headline = R.id.mtb_main_share_headline;
        public static final int mtb_main_share_image = R.id.mtb_main_share_image;
        public static final int mtb_main_share_logo = R.id.mtb_main_share_logo;
        public static final int mtb_main_title = R.id.mtb_main_title;
        public static final int tag_mtb_mei_tu_ad_share_dialog = R.id.tag_mtb_mei_tu_ad_share_dialog;
    }

    /**
     * Layout ids. mtb_main_icon_layout is also listed in LayoutRes2.
     */
    public static final class LayoutRes {
        public static final int mtb_main_ad_text_view_layout = R.layout.mtb_main_ad_text_view_layout;
        public static final int mtb_main_icon_layout = R.layout.mtb_main_icon_layout;
    }

    /**
     * Layout ids for the banner, gallery, icon and interstitial screens.
     */
    public static final class LayoutRes2 {
        public static final int mtb_main_banner_layout = R.layout.mtb_main_banner_layout;
        public static final int mtb_main_gallery_layout = R.layout.mtb_main_gallery_layout;
        public static final int mtb_main_icon_layout = R.layout.mtb_main_icon_layout;
        public static final int mtb_main_interstitial_layout = R.layout.mtb_main_interstitial_layout;
    }

    /**
     * String ids for the copy message, the dialog buttons, the debug-log toggle and the skip
     * label.
     */
    public static final class MtbStringIds {
        public static final int mtb_copy_success = R.string.mtb_copy_success;
        public static final int mtb_core_dialog_cancel = R.string.mtb_core_dialog_cancel;
        public static final int mtb_core_dialog_confirm = R.string.mtb_core_dialog_confirm;
        public static final int mtb_core_enable_debug_log_upload = R.string.mtb_core_enable_debug_log_upload;
        public static final int mtb_skip = R.string.mtb_skip;
    }

    /**
     * Dialog and bottom pop-up style ids.
     */
    public static final class StyleRes {
        public static final int CustomDialog = R.style.CustomDialog;
        public static final int PopupBottom = R.style.PopupBottom;
    }

    /**
     * View ids for the banner and the save-and-share screens. mtb_interstitial_img_large_picture
     * here is the same value as in IdRes and IdRes2.
     */
    public static final class id {
        public static final int banner_view = R.id.banner_view;
        public static final int mtb_interstitial_img_large_picture = R.id.mtb_interstitial_img_large_picture;
        public static final int mtb_save_share_buy_text = R.id.mtb_save_share_buy_text;
        public static final int mtb_second_share_save_image = R.id.mtb_second_share_save_image;
        public static final int mtb_second_share_save_title = R.id.mtb_second_share_save_title;
        public static final int mtb_share_save_image = R.id.mtb_share_save_image;
        public static final int mtb_share_save_title = R.id.mtb_share_save_title;
    }
}
