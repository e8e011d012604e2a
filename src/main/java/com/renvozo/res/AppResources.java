/*
 * Re-exports generated resource ids as static final fields in nested groups, so callers write
 * AppResources.group.name instead of naming R. Each field copies the R field of the same type and
 * name from com.renvozo.res.R, the R in this package, since nothing is imported. The groups only
 * sort names and hold no logic. A name can sit in two groups, as feedback_error_network does; both
 * fields then come from one R field and are equal.
 */
package com.renvozo.res;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    /**
     * Icons is the attribute array handed to obtainStyledAttributes, and each Icons_ constant is
     * the position of one attribute in the TypedArray that comes back. The positions hold only for
     * a TypedArray obtained with this same array; used against another styleable, they read
     * unrelated attributes.
     */
    public static final class Styleable {
        /**
         * The array reference is assigned, not copied, so this field and R.styleable.Icons are one
         * array object.
         */
        public static final int[] Icons = R.styleable.Icons;
        public static final int Icons_drawableBottom = R.styleable.Icons_drawableBottom;
        public static final int Icons_drawableLeft = R.styleable.Icons_drawableLeft;
        public static final int Icons_drawableRight = R.styleable.Icons_drawableRight;
        public static final int Icons_drawableTop = R.styleable.Icons_drawableTop;
        /**
         * These icon size and color positions and the drawable positions above all index the same
         * TypedArray.
         */
        public static final int Icons_icon_color = R.styleable.Icons_icon_color;
        public static final int Icons_icon_height = R.styleable.Icons_icon_height;
        public static final int Icons_icon_width = R.styleable.Icons_icon_width;
        public static final int Icons_icons = R.styleable.Icons_icons;
    }

    public static final class id {
        /**
         * View ids, each equal to the R.id field of the same name. findViewById finds a view only
         * in a layout that declares the id, and returns null otherwise.
         */
        public static final int btn_accept = R.id.btn_accept;
        public static final int btn_negative = R.id.btn_negative;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_privacy_policy = R.id.btn_privacy_policy;
        public static final int btn_user_agreement = R.id.btn_user_agreement;
        public static final int iv_icon = R.id.iv_icon;
        public static final int ll_items = R.id.ll_items;
        public static final int progress = R.id.progress;
        public static final int title = R.id.title;
        public static final int title_divider = R.id.title_divider;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_title = R.id.tv_title;
        public static final int tvw_progress = R.id.tvw_progress;
        public static final int tvw_speed = R.id.tvw_speed;
        /**
         * Resolved through this package's R, like every other field in the class.
         */
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int pop_window_view_zone_item_content = R.id.pop_window_view_zone_item_content;
        public static final int pop_window_view_zone_item_image = R.id.pop_window_view_zone_item_image;
        /**
         * share_platform_a to share_platform_i are nine separate ids, one per letter; code that
         * wants them in order must list them itself, since nothing here indexes them.
         */
        public static final int share_platform_a = R.id.share_platform_a;
        public static final int share_platform_b = R.id.share_platform_b;
        public static final int share_platform_c = R.id.share_platform_c;
        public static final int share_platform_d = R.id.share_platform_d;
        public static final int share_platform_e = R.id.share_platform_e;
        public static final int share_platform_f = R.id.share_platform_f;
        public static final int share_platform_g = R.id.share_platform_g;
        public static final int share_platform_h = R.id.share_platform_h;
        public static final int share_platform_i = R.id.share_platform_i;
        public static final int sv_share_board = R.id.sv_share_board;
    }

    public static final class layout {
        /**
         * Each R.layout field is generated from a layout file name, so renaming a file means
         * renaming its field here too, or this class stops compiling.
         */
        public static final int uxkit_dialog__common_progress_dialog = R.layout.uxkit_dialog__common_progress_dialog;
        public static final int uxkit_dialog__spinning_balls_wait_dialog_layout = R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout;
        public static final int uxkit_widget__major_permissions_usages_dialog = R.layout.uxkit_widget__major_permissions_usages_dialog;
        public static final int uxkit_widget__major_permissions_usages_item = R.layout.uxkit_widget__major_permissions_usages_item;
        public static final int uxkit_widget__user_agreement_window = R.layout.uxkit_widget__user_agreement_window;
        public static final int pop_window_share_view = R.layout.pop_window_share_view;
    }

    public static final class string {
        /**
         * String ids for getString. feedback_error_network and share_request_failed here equal the
         * same-named fields in MaterialCenterStrings.
         */
        public static final int main_repeat_exit = R.string.main_repeat_exit;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int install_meipai_tips = R.string.install_meipai_tips;
        public static final int share_request_failed = R.string.share_request_failed;
    }

    public static final class style {
        /**
         * Style ids, each the R.style field of the same name, passed wherever a style or theme
         * resource is expected.
         */
        public static final int material_style_dialog = R.style.material_style_dialog;
        public static final int progressDialog = R.style.progressDialog;
        public static final int uxkit_dialog__common_items_dialog_animation_style = R.style.uxkit_dialog__common_items_dialog_animation_style;
        public static final int material_style_scrollable_dialog = R.style.material_style_scrollable_dialog;
    }

    public static final class Drawables {
        /**
         * The only drawable in this class; the group is named Drawables, and there is no lowercase
         * drawable group here.
         */
        public static final int mtxx_logo = R.drawable.mtxx_logo;
    }

    public static final class MaterialCenterStrings {
        /**
         * A second string group. It repeats two fields from string and adds the rest; every field
         * is still a plain R.string id, so getString resolves it whichever group it came from.
         */
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int install_line_tips = R.string.install_line_tips;
        public static final int share_request_failed = R.string.share_request_failed;
        public static final int share_uninstalled_instagram = R.string.share_uninstalled_instagram;
        public static final int share_uninstalled_qq = R.string.share_uninstalled_qq;
        public static final int beauty_makeup = R.string.beauty_makeup;
        public static final int bubble_words = R.string.bubble_words;
        public static final int cancel = R.string.cancel;
        public static final int color_frame = R.string.color_frame;
        public static final int continue_download = R.string.continue_download;
        public static final int magic_pen = R.string.magic_pen;
        public static final int mainmenu_mosaic = R.string.mainmenu_mosaic;
        /**
         * The camera category names form a family only by prefix; each one is an independent id.
         */
        public static final int material_category_name_camera_filter = R.string.material_category_name_camera_filter;
        public static final int material_category_name_camera_music = R.string.material_category_name_camera_music;
        public static final int material_category_name_camera_sticker = R.string.material_category_name_camera_sticker;
        public static final int material_category_name_camera_text_sticker = R.string.material_category_name_camera_text_sticker;
        public static final int material_category_name_camera_watermark = R.string.material_category_name_camera_watermark;
        public static final int material_category_name_un_exist = R.string.material_category_name_un_exist;
        public static final int material_center__update_version_dialog_content = R.string.material_center__update_version_dialog_content;
        public static final int material_center_feedback_error_network = R.string.material_center_feedback_error_network;
        public static final int material_center_module_name_beautify = R.string.material_center_module_name_beautify;
        public static final int material_center_module_name_camera = R.string.material_center_module_name_camera;
        public static final int material_center_module_name_meihua = R.string.material_center_module_name_meihua;
        public static final int material_center_module_name_pintu = R.string.material_center_module_name_pintu;
        public static final int material_center_special_district = R.string.material_center_special_district;
        /**
         * Nine ids numbered 1 to 9 only in their names. Nothing maps a number to an id, so a
         * caller choosing by number needs its own array or switch.
         */
        public static final int material_center_support_pic_1 = R.string.material_center_support_pic_1;
        public static final int material_center_support_pic_2 = R.string.material_center_support_pic_2;
        public static final int material_center_support_pic_3 = R.string.material_center_support_pic_3;
        public static final int material_center_support_pic_4 = R.string.material_center_support_pic_4;
        public static final int material_center_support_pic_5 = R.string.material_center_support_pic_5;
        public static final int material_center_support_pic_6 = R.string.material_center_support_pic_6;
        public static final int material_center_support_pic_7 = R.string.material_center_support_pic_7;
        public static final int material_center_support_pic_8 = R.string.material_center_support_pic_8;
        public static final int material_center_support_pic_9 = R.string.material_center_support_pic_9;
        public static final int material_version_tip_update_now = R.string.material_version_tip_update_now;
        public static final int meitu_camera__text_bubble_default_text = R.string.meitu_camera__text_bubble_default_text;
        public static final int network_alert = R.string.network_alert;
        public static final int non_wifi_alert = R.string.non_wifi_alert;
        public static final int poster_frame = R.string.poster_frame;
        public static final int simple_frame = R.string.simple_frame;
        public static final int start_download = R.string.start_download;
        public static final int sticker_words = R.string.sticker_words;
        public static final int style_effect = R.string.style_effect;
        public static final int sub_module_puzzle_frame_freedom_name = R.string.sub_module_puzzle_frame_freedom_name;
        public static final int sub_module_puzzle_frame_joint_name = R.string.sub_module_puzzle_frame_joint_name;
        public static final int sub_module_puzzle_frame_template_name = R.string.sub_module_puzzle_frame_template_name;
        public static final int watermark = R.string.watermark;
    }

    public static final class dimen {
        /**
         * A single dimension id. Its value comes from the resources and becomes pixels only when a
         * caller resolves it, for example with getDimensionPixelSize.
         */
        public static final int meitu_framework__share_popupwindow_height = R.dimen.meitu_framework__share_popupwindow_height;
    }

    public static final class xml {
        /**
         * Ids of res/xml resources; Resources.getXml opens each one as an XmlResourceParser over
         * the compiled file.
         */
        public static final int asset_font_default = R.xml.asset_font_default;
        public static final int asset_font_default_english = R.xml.asset_font_default_english;
        public static final int asset_font_hide = R.xml.asset_font_hide;
    }
}
