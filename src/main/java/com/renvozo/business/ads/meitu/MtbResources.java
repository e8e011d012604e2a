/*
 * Gives the renderers int ids through nested classes that mirror the R resource types: anim,
 * color, drawable, id, layout, string and style. Each field copies the R id of the same name from
 * this package's R, so MtbResources.id.x refers to the same resource as R.id.x.
 */
package com.renvozo.business.ads.meitu;

/**
 * Resource ids used by the meitu ad renderers, each an alias of the generated R constant.
 */
public final class MtbResources {

    /**
     * The interstitial pop-up animation.
     */
    public static final class anim {
        public static final int mtb_main_interstitial_pop_up = R.anim.mtb_main_interstitial_pop_up;
    }

    /**
     * Colours kept under their R names.
     */
    public static final class color {
        public static final int mtb_gdt_half_transparent_background = R.color.mtb_gdt_half_transparent_background;
        public static final int toolbar_background_light = R.color.toolbar_background_light;
        public static final int toolbar_title_dark = R.color.toolbar_title_dark;
    }

    /**
     * Sound off and on icons come as a pair, and the back and close buttons each come in a black
     * and a white selector.
     */
    public static final class drawable {
        public static final int mtb_icon_sound_off2x = R.drawable.mtb_icon_sound_off2x;
        public static final int mtb_icon_sound_on2x = R.drawable.mtb_icon_sound_on2x;
        public static final int mtb_play_sel = R.drawable.mtb_play_sel;
        public static final int mtb_toolbar_btn_back_black_selector = R.drawable.mtb_toolbar_btn_back_black_selector;
        public static final int mtb_toolbar_btn_back_white_selector = R.drawable.mtb_toolbar_btn_back_white_selector;
        public static final int mtb_toolbar_btn_close_black_selector = R.drawable.mtb_toolbar_btn_close_black_selector;
        public static final int mtb_toolbar_btn_close_white_selector = R.drawable.mtb_toolbar_btn_close_white_selector;
        public static final int mtb_webview_dialog_shape = R.drawable.mtb_webview_dialog_shape;
    }

    /**
     * tootbar and title_bar are separate ids; each field name must match its R name exactly, or
     * the reference no longer compiles.
     */
    public static final class id {
        public static final int ad_layout = R.id.ad_layout;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_close = R.id.btn_close;
        public static final int mtb_interstitial_img_close_button = R.id.mtb_interstitial_img_close_button;
        public static final int mtb_interstitial_root_view = R.id.mtb_interstitial_root_view;
        public static final int mtb_interstitial_round_corner = R.id.mtb_interstitial_round_corner;
        public static final int mtb_main_interstitial_layout_root_view = R.id.mtb_main_interstitial_layout_root_view;
        public static final int mtb_player_voice_view = R.id.mtb_player_voice_view;
        public static final int mtb_webview_dialog_cancel = R.id.mtb_webview_dialog_cancel;
        public static final int mtb_webview_dialog_ok = R.id.mtb_webview_dialog_ok;
        public static final int mtb_webview_dialog_title = R.id.mtb_webview_dialog_title;
        public static final int mtb_webview_fragment = R.id.mtb_webview_fragment;
        public static final int root = R.id.root;
        public static final int title_bar = R.id.title_bar;
        public static final int tootbar = R.id.tootbar;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
    }

    /**
     * mtb_main_interstital_root_view here is a layout, spelled differently from the id
     * mtb_main_interstitial_root_view; keep both spellings as R has them.
     */
    public static final class layout {
        public static final int mtb_kit_common_title_bar = R.layout.mtb_kit_common_title_bar;
        public static final int mtb_kit_first_frame = R.layout.mtb_kit_first_frame;
        public static final int mtb_kit_material_design_title_bar = R.layout.mtb_kit_material_design_title_bar;
        public static final int mtb_kit_media_video = R.layout.mtb_kit_media_video;
        public static final int mtb_kit_native_activity = R.layout.mtb_kit_native_activity;
        public static final int mtb_kit_static_holder = R.layout.mtb_kit_static_holder;
        public static final int mtb_kit_webview_activity = R.layout.mtb_kit_webview_activity;
        public static final int mtb_kit_webview_dialog = R.layout.mtb_kit_webview_dialog;
        public static final int mtb_main_interstital_root_view = R.layout.mtb_main_interstital_root_view;
    }

    /**
     * Two title strings for the web view dialog: one plain and one default.
     */
    public static final class string {
        public static final int mtb_request_fail = R.string.mtb_request_fail;
        public static final int mtb_webview_dialog_title = R.string.mtb_webview_dialog_title;
        public static final int mtb_webview_dialog_title_default = R.string.mtb_webview_dialog_title_default;
    }

    /**
     * Dialog style, copied from R.style like the others.
     */
    public static final class style {
        public static final int CustomDialog = R.style.CustomDialog;
    }
}
