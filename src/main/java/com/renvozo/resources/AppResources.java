/*
 * Re-exports ids from com.renvozo.resources.R, the R of this package, as static final fields in
 * nested groups. Several groups come in two spellings: id and Ids, drawable and Drawables, dimen
 * and Dimens, layout and Layouts. Some names recur between groups, but each field still copies
 * exactly one R field, so two fields naming the same R entry are equal. The groups hold no logic;
 * adding a name means adding a field that points at an R entry of the matching type.
 */
package com.renvozo.resources;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    public static final class AnimRes {
        /**
         * Animation resource ids; each is an R.anim entry and can be loaded with
         * AnimationUtils.loadAnimation.
         */
        public static final int uxkit_divideui__anim_bottom_to_top__quick = R.anim.uxkit_divideui__anim_bottom_to_top__quick;
        public static final int uxkit_divideui__anim_top_to_bottom__quick = R.anim.uxkit_divideui__anim_top_to_bottom__quick;
        public static final int uxkit_divideux__anim_bottom_to_top2 = R.anim.uxkit_divideux__anim_bottom_to_top2;
        public static final int uxkit_divideux__anim_top_to_bottom2 = R.anim.uxkit_divideux__anim_top_to_bottom2;
        /**
         * Two separate resources. Swapping them still compiles, because both are plain ints.
         */
        public static final int fade_in_quick = R.anim.fade_in_quick;
        public static final int fade_out_quick = R.anim.fade_out_quick;
    }

    public static final class Drawables {
        /**
         * Drawable ids kept in Drawables, apart from the lowercase drawable group further down,
         * which holds other drawables.
         */
        public static final int uxkit_widget__ic_permission_camera = R.drawable.uxkit_widget__ic_permission_camera;
        public static final int uxkit_widget__ic_permission_location = R.drawable.uxkit_widget__ic_permission_location;
        public static final int uxkit_widget__ic_permission_microphone = R.drawable.uxkit_widget__ic_permission_microphone;
        public static final int uxkit_widget__ic_permission_storage = R.drawable.uxkit_widget__ic_permission_storage;
        public static final int uxkit_widget__ic_permission_telephony = R.drawable.uxkit_widget__ic_permission_telephony;
    }

    public static final class MaterialCenterStrings {
        /**
         * The largest string group. Its first three fields also appear in string at the end of
         * this class. feedback_error_network and material_center_feedback_error_network are two
         * different R entries, so the two are not interchangeable.
         */
        public static final int unsurport_pic_ratio = R.string.unsurport_pic_ratio;
        public static final int material_support_n_photos_only = R.string.material_support_n_photos_only;
        public static final int choosen_pic_del_retry = R.string.choosen_pic_del_retry;
        public static final int calendar_permission = R.string.calendar_permission;
        public static final int meitu_camera__text_bubble_default_text = R.string.meitu_camera__text_bubble_default_text;
        public static final int camera_permission = R.string.camera_permission;
        public static final int contacts_permission = R.string.contacts_permission;
        public static final int location_permission = R.string.location_permission;
        public static final int microphone_permission = R.string.microphone_permission;
        public static final int phone_permission = R.string.phone_permission;
        public static final int sensors_permission = R.string.sensors_permission;
        public static final int sms_permission = R.string.sms_permission;
        public static final int storage_permission = R.string.storage_permission;
        /**
         * The request_permission_ fields form a family only by prefix; each one is its own
         * R.string id.
         */
        public static final int request_permission_title = R.string.request_permission_title;
        public static final int request_permission_deny = R.string.request_permission_deny;
        public static final int request_permission_go_to_setting = R.string.request_permission_go_to_setting;
        public static final int request_permission_content_alert_camera = R.string.request_permission_content_alert_camera;
        public static final int request_permission_content_alert_location = R.string.request_permission_content_alert_location;
        public static final int request_permission_content_alert_microphone = R.string.request_permission_content_alert_microphone;
        public static final int request_permission_content_alert_phone = R.string.request_permission_content_alert_phone;
        public static final int request_permission_content_alert_storage = R.string.request_permission_content_alert_storage;
        public static final int request_permission_content_go_to_setting_phone = R.string.request_permission_content_go_to_setting_phone;
        public static final int request_permission_content_go_to_setting_storage = R.string.request_permission_content_go_to_setting_storage;
        /**
         * Names with uxkit_widget__ keep their double underscore, because each field name must
         * match its R field exactly.
         */
        public static final int uxkit_widget__add_locations_information_to_pictures = R.string.uxkit_widget__add_locations_information_to_pictures;
        public static final int uxkit_widget__allow_access_camera = R.string.uxkit_widget__allow_access_camera;
        public static final int uxkit_widget__allow_access_location = R.string.uxkit_widget__allow_access_location;
        public static final int uxkit_widget__allow_access_microphone = R.string.uxkit_widget__allow_access_microphone;
        public static final int uxkit_widget__allow_access_telephone = R.string.uxkit_widget__allow_access_telephone;
        public static final int uxkit_widget__allow_storage_permission = R.string.uxkit_widget__allow_storage_permission;
        public static final int uxkit_widget__help_improve_user_experience = R.string.uxkit_widget__help_improve_user_experience;
        public static final int uxkit_widget__open_to_capture_photos = R.string.uxkit_widget__open_to_capture_photos;
        public static final int uxkit_widget__open_to_record_audio = R.string.uxkit_widget__open_to_record_audio;
        public static final int uxkit_widget__save_processed_pictures = R.string.uxkit_widget__save_processed_pictures;
        public static final int album_continue_puzzle = R.string.album_continue_puzzle;
        /**
         * album_dir_item_num is a string here and an R.id in the id group. Resource ids carry
         * their type, so the two ints differ and must not be swapped.
         */
        public static final int album_dir_item_num = R.string.album_dir_item_num;
        public static final int album_name = R.string.album_name;
        public static final int album_open_camera = R.string.album_open_camera;
        public static final int album_open_grid = R.string.album_open_grid;
        public static final int cancel = R.string.cancel;
        public static final int cant_load_pic = R.string.cant_load_pic;
        public static final int check_cancel = R.string.check_cancel;
        public static final int check_ok = R.string.check_ok;
        public static final int check_pic_size = R.string.check_pic_size;
        public static final int choose_pic = R.string.choose_pic;
        public static final int choosen_pic_null = R.string.choosen_pic_null;
        public static final int cloud_filter_error_pic_size = R.string.cloud_filter_error_pic_size;
        public static final int cloud_filter_multi_face_button = R.string.cloud_filter_multi_face_button;
        public static final int cloud_filter_multi_face_content = R.string.cloud_filter_multi_face_content;
        /**
         * Four separate string ids; nothing in this class chooses among them.
         */
        public static final int community_kilo = R.string.community_kilo;
        public static final int community_milliom = R.string.community_milliom;
        public static final int community_wan = R.string.community_wan;
        public static final int community_yi = R.string.community_yi;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int free_download = R.string.free_download;
        public static final int has_choosen_9 = R.string.has_choosen_9;
        public static final int image_too_small = R.string.image_too_small;
        public static final int material_center_feedback_error_network = R.string.material_center_feedback_error_network;
        public static final int mt_community_disable_tips = R.string.mt_community_disable_tips;
        public static final int no_face = R.string.no_face;
        public static final int only_one_face = R.string.only_one_face;
        public static final int option_no = R.string.option_no;
        public static final int option_yes = R.string.option_yes;
        public static final int question_need_to_save_photo = R.string.question_need_to_save_photo;
        public static final int share_2beauty_1icon = R.string.share_2beauty_1icon;
        public static final int share_2hairdressing_1icon = R.string.share_2hairdressing_1icon;
        public static final int tip_download_of_public_beta = R.string.tip_download_of_public_beta;
    }

    public static final class drawable {
        /**
         * Lowercase drawable group, separate from Drawables above; a drawable added to one group
         * cannot be reached through the other.
         */
        public static final int seek_thumb_normal = R.drawable.seek_thumb_normal;
        public static final int show_color_bg_transparent = R.drawable.show_color_bg_transparent;
        public static final int empty_photo = R.drawable.empty_photo;
        public static final int ic_gallery_empty_photo_big = R.drawable.ic_gallery_empty_photo_big;
        public static final int free_puzzle_rotate_icon = R.drawable.free_puzzle_rotate_icon;
    }

    public static final class id {
        /**
         * View ids. btn_back, btn_cancel, btn_toolbar_right_navi, topbar, tv_toolbar_title and
         * album_empty_view are also in Ids below, and equal there, since both copy the same R.id
         * field.
         */
        public static final int preview_hover = R.id.preview_hover;
        public static final int view_preview_color = R.id.view_preview_color;
        public static final int view_preview_color_bg = R.id.view_preview_color_bg;
        public static final int album_bottom_tips = R.id.album_bottom_tips;
        public static final int album_content = R.id.album_content;
        /**
         * Shares its name with a string in MaterialCenterStrings, but this is an R.id, so its
         * value differs.
         */
        public static final int album_dir_item_num = R.id.album_dir_item_num;
        public static final int album_dir_name = R.id.album_dir_name;
        public static final int album_dir_path = R.id.album_dir_path;
        public static final int album_dir_thumb = R.id.album_dir_thumb;
        public static final int album_empty_view = R.id.album_empty_view;
        public static final int album_scroll = R.id.album_scroll;
        public static final int album_select_image = R.id.album_select_image;
        /**
         * album_selector is also a layout name below; this field is the view id, not the layout.
         */
        public static final int album_selector = R.id.album_selector;
        public static final int album_thumb = R.id.album_thumb;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_goPintu = R.id.btn_goPintu;
        public static final int btn_toolbar_right_navi = R.id.btn_toolbar_right_navi;
        public static final int grid_thumbs = R.id.grid_thumbs;
        public static final int icon_preview = R.id.icon_preview;
        public static final int image_video = R.id.image_video;
        public static final int topbar = R.id.topbar;
        public static final int tv_selected = R.id.tv_selected;
        public static final int tv_selected_num = R.id.tv_selected_num;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
        public static final int video_duration = R.id.video_duration;
        public static final int cf_btn_reselect = R.id.cf_btn_reselect;
        public static final int cf_btn_close = R.id.cf_btn_close;
        public static final int cf_text = R.id.cf_text;
    }

    public static final class layout {
        /**
         * Layout ids, each matching a layout file name. This group and Layouts below share no
         * names, so look for a layout in both.
         */
        public static final int img_text_color_preview = R.layout.img_text_color_preview;
        public static final int img_text_color_preview_white_bg = R.layout.img_text_color_preview_white_bg;
        public static final int album_grid_item = R.layout.album_grid_item;
        public static final int album_list_item = R.layout.album_list_item;
        public static final int album_main = R.layout.album_main;
        public static final int album_select_item = R.layout.album_select_item;
        /**
         * This is the layout album_selector; the view id of the same name is in the id group.
         */
        public static final int album_selector = R.layout.album_selector;
        public static final int fragment_thumb = R.layout.fragment_thumb;
        public static final int cloud_filter_module_dialog = R.layout.cloud_filter_module_dialog;
    }

    public static final class style {
        /**
         * The only style id in this class, the R.style field of the same name.
         */
        public static final int spinning_balls_waiting_dialog = R.style.spinning_balls_waiting_dialog;
    }

    public static final class styleable {
        /**
         * Attribute arrays for obtainStyledAttributes, stored as references, not copies. Each
         * prefixed int indexes only the TypedArray from its own array, so
         * ScaleAnimView_scale_ratio must not be used with a RoundedProgressView TypedArray.
         */
        public static final int[] RoundedProgressView = R.styleable.RoundedProgressView;
        public static final int RoundedProgressView_progressViewBgColor = R.styleable.RoundedProgressView_progressViewBgColor;
        public static final int RoundedProgressView_progressViewReachedColor = R.styleable.RoundedProgressView_progressViewReachedColor;
        public static final int RoundedProgressView_progressViewRoundedCorner = R.styleable.RoundedProgressView_progressViewRoundedCorner;
        public static final int[] ScaleAnimView = R.styleable.ScaleAnimView;
        public static final int ScaleAnimView_scale_ratio = R.styleable.ScaleAnimView_scale_ratio;
    }

    public static final class Dimens {
        /**
         * Dimens holds one dimension id; the lowercase dimen group below holds three others.
         */
        public static final int top_bar_evaluation = R.dimen.top_bar_evaluation;
    }

    public static final class Ids {
        /**
         * A second view id group. Where its names repeat id above, both copy the same R.id field,
         * so either group's constant works with findViewById.
         */
        public static final int add_to_puzzle = R.id.add_to_puzzle;
        public static final int advance_function_name = R.id.advance_function_name;
        public static final int album_empty_view = R.id.album_empty_view;
        public static final int album_list = R.id.album_list;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_toolbar_right_navi = R.id.btn_toolbar_right_navi;
        public static final int ll_advance_process_menu = R.id.ll_advance_process_menu;
        public static final int topbar = R.id.topbar;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
        public static final int vp_gallery = R.id.vp_gallery;
    }

    public static final class Layouts {
        /**
         * Two more layout ids, kept apart from the layout group above.
         */
        public static final int fragment_gallery = R.layout.fragment_gallery;
        public static final int fragment_bucket = R.layout.fragment_bucket;
    }

    public static final class dimen {
        /**
         * None of these three dimension ids is in Dimens, so each dimension appears only once in
         * this class.
         */
        public static final int album_img_thumbnail_size = R.dimen.album_img_thumbnail_size;
        public static final int cloud_filter_bottom_fragment_height = R.dimen.cloud_filter_bottom_fragment_height;
        public static final int image_thumbnail_spacing = R.dimen.image_thumbnail_spacing;
    }

    public static final class string {
        /**
         * The first three equal the same-named fields in MaterialCenterStrings.
         * album_please_select_n_photos exists only here, so it cannot be found through
         * MaterialCenterStrings.
         */
        public static final int unsurport_pic_ratio = R.string.unsurport_pic_ratio;
        public static final int material_support_n_photos_only = R.string.material_support_n_photos_only;
        public static final int choosen_pic_del_retry = R.string.choosen_pic_del_retry;
        public static final int album_please_select_n_photos = R.string.album_please_select_n_photos;
    }
}
