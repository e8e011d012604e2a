package com.renvozo.res;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    public static final class Styleable {
        public static final int[] Icons = R.styleable.Icons;
        public static final int Icons_drawableBottom = R.styleable.Icons_drawableBottom;
        public static final int Icons_drawableLeft = R.styleable.Icons_drawableLeft;
        public static final int Icons_drawableRight = R.styleable.Icons_drawableRight;
        public static final int Icons_drawableTop = R.styleable.Icons_drawableTop;
        public static final int Icons_icon_color = R.styleable.Icons_icon_color;
        public static final int Icons_icon_height = R.styleable.Icons_icon_height;
        public static final int Icons_icon_width = R.styleable.Icons_icon_width;
        public static final int Icons_icons = R.styleable.Icons_icons;
    }

    public static final class id {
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
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int pop_window_view_zone_item_content = R.id.pop_window_view_zone_item_content;
        public static final int pop_window_view_zone_item_image = R.id.pop_window_view_zone_item_image;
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
        public static final int uxkit_dialog__common_progress_dialog = R.layout.uxkit_dialog__common_progress_dialog;
        public static final int uxkit_dialog__spinning_balls_wait_dialog_layout = R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout;
        public static final int uxkit_widget__major_permissions_usages_dialog = R.layout.uxkit_widget__major_permissions_usages_dialog;
        public static final int uxkit_widget__major_permissions_usages_item = R.layout.uxkit_widget__major_permissions_usages_item;
        public static final int uxkit_widget__user_agreement_window = R.layout.uxkit_widget__user_agreement_window;
        public static final int pop_window_share_view = R.layout.pop_window_share_view;
    }

    public static final class string {
        public static final int main_repeat_exit = R.string.main_repeat_exit;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int install_meipai_tips = R.string.install_meipai_tips;
        public static final int share_request_failed = R.string.share_request_failed;
    }

    public static final class style {
        public static final int material_style_dialog = R.style.material_style_dialog;
        public static final int progressDialog = R.style.progressDialog;
        public static final int uxkit_dialog__common_items_dialog_animation_style = R.style.uxkit_dialog__common_items_dialog_animation_style;
        public static final int material_style_scrollable_dialog = R.style.material_style_scrollable_dialog;
    }

    public static final class Drawables {
    }

    public static final class MaterialCenterStrings {
        public static final int mtxx_logo = R.drawable.mtxx_logo;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int install_line_tips = R.string.install_line_tips;
        public static final int share_request_failed = R.string.share_request_failed;
        public static final int share_uninstalled_instagram = R.string.share_uninstalled_instagram;
        public static final int share_uninstalled_qq = R.string.share_uninstalled_qq;
    }

    public static final class dimen {
    }

    public static final class xml {
        public static final int meitu_framework__share_popupwindow_height = R.dimen.meitu_framework__share_popupwindow_height;
    }
}
