/*
 * Gives the camera code Android resource ids as plain int constants, grouped into nested classes
 * by resource type, each read straight from the generated R class. Nothing is computed and no
 * state changes: every field is a static final copy of one R value, and the int[] fields share R's
 * styleable arrays rather than copying them. The values are ids, not the resources themselves, so
 * callers still resolve them through a Context or Resources before drawing, sizing or showing
 * anything. Renaming or deleting a resource makes the matching line fail to compile, which keeps
 * these aliases in step with R.
 */
package com.renvozo.app.meitucamera;

/**
 * Resource ids of the camera screens, under the names the camera code uses; each field aliases the
 * generated R.
 */
public final class CameraResources {

    /**
     * Animation resource ids, for AnimationUtils.loadAnimation or overridePendingTransition. Each
     * field name equals its R.anim name, so AnimationRes.fade_in and R.anim.fade_in hold the same
     * int and either can be used.
     */
    public static final class AnimationRes {
        /**
         * If R's fields are compile-time constants, this alias is one too and callers get the
         * value inlined. Otherwise it is read from R when AnimationRes is first loaded. Either way
         * it equals R.anim.fade_in at run time.
         */
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
        public static final int fade_out_quick = R.anim.fade_out_quick;
        /**
         * A name such as short2x_time is not checked by anything here; the duration lives in the
         * animation resource, and this field is only its id.
         */
        public static final int meitu_camera__anim_fade_in_short2x_time = R.anim.meitu_camera__anim_fade_in_short2x_time;
        public static final int meitu_camera__anim_fade_out_short_time = R.anim.meitu_camera__anim_fade_out_short_time;
        public static final int meitu_camera__slide_left_out = R.anim.meitu_camera__slide_left_out;
        public static final int meitu_camera__slide_right_in = R.anim.meitu_camera__slide_right_in;
        public static final int meitu_camera__timing_hint = R.anim.meitu_camera__timing_hint;
        public static final int top_down = R.anim.top_down;
        public static final int top_down_slow = R.anim.top_down_slow;
        public static final int top_up = R.anim.top_up;
        public static final int top_up_slow = R.anim.top_up_slow;
        /**
         * The uxkit_anim__ entries sit in the same R.anim table as the meitu_camera__ ones. The
         * prefix is only part of the resource name and does not change how the id is resolved.
         */
        public static final int uxkit_anim__fade_in_quick50 = R.anim.uxkit_anim__fade_in_quick50;
        public static final int uxkit_anim__fade_out_quick50 = R.anim.uxkit_anim__fade_out_quick50;
    }

    /**
     * Color resource ids, not ARGB values. Passing ColorResources.white straight to
     * setBackgroundColor or setTextColor would paint with the id's bit pattern. Resolve it first
     * with ContextCompat.getColor or Resources.getColor, which return the packed color defined for
     * the current configuration.
     */
    public static final class ColorResources {
        /**
         * Black is aliased here, while black50 sits separately in the lowercase color class below.
         * The color ids for these screens are therefore split across two nested classes that read
         * the same R.color table.
         */
        public static final int black = R.color.black;
        public static final int black30 = R.color.black30;
        /**
         * Names made of letters and digits are still only ids. Whatever color the resource defines
         * is what getColor returns, and editing that resource changes the color without touching
         * this line.
         */
        public static final int c_2c2e30 = R.color.c_2c2e30;
        public static final int c_fd4965 = R.color.c_fd4965;
        public static final int color_f7f7f7 = R.color.color_f7f7f7;
        public static final int color_white_10 = R.color.color_white_10;
        public static final int meitu_camera__settings_selected = R.color.meitu_camera__settings_selected;
        public static final int meitu_camera__settings_unselected = R.color.meitu_camera__settings_unselected;
        /**
         * The name transet is kept exactly as the resource is named. Renaming the left side breaks
         * every caller, and renaming the right side fails to compile unless the resource itself is
         * renamed.
         */
        public static final int transet = R.color.transet;
        public static final int white = R.color.white;
        public static final int white95 = R.color.white95;
    }

    /**
     * Dimension resource ids; the stored int is an id, so a size must be read through Resources.
     * For a dimen that resolves to 48.6 px, getDimensionPixelSize returns 49 by rounding,
     * getDimensionPixelOffset returns 48 by truncating, and getDimension keeps 48.6.
     */
    public static final class DimenIds {
        public static final int meitu_camera__ar_operate_menu_height = R.dimen.meitu_camera__ar_operate_menu_height;
        public static final int meitu_camera__beauty_level_seekbar_container_height = R.dimen.meitu_camera__beauty_level_seekbar_container_height;
        public static final int meitu_camera__bottom_icon_margin_sides = R.dimen.meitu_camera__bottom_icon_margin_sides;
        public static final int meitu_camera__common_camera_permission_dialog_width = R.dimen.meitu_camera__common_camera_permission_dialog_width;
        public static final int meitu_camera__effect_menu_height = R.dimen.meitu_camera__effect_menu_height;
        public static final int meitu_camera__effect_switch_height = R.dimen.meitu_camera__effect_switch_height;
        public static final int meitu_camera__filter_menu_height_tool_preview = R.dimen.meitu_camera__filter_menu_height_tool_preview;
        /**
         * Translation names here are still ids. A caller that used the value directly as a pixel
         * offset, for example in setTranslationX, would move the view by the id number instead of
         * by the dimension.
         */
        public static final int meitu_camera__operate_sticker_up_x_translation = R.dimen.meitu_camera__operate_sticker_up_x_translation;
        public static final int meitu_camera__picture_confirm_button_h_margin = R.dimen.meitu_camera__picture_confirm_button_h_margin;
        public static final int meitu_camera__picture_confirm_icon_height = R.dimen.meitu_camera__picture_confirm_icon_height;
        public static final int meitu_camera__sticker_menu_height = R.dimen.meitu_camera__sticker_menu_height;
        /**
         * Last dimen alias. Each id is the same on every device, while the resolved pixel size
         * varies with screen density and configuration qualifiers.
         */
        public static final int meitu_camera__sticker_up_x_translation = R.dimen.meitu_camera__sticker_up_x_translation;
    }

    /**
     * Drawable resource ids for setImageResource, setBackgroundResource or
     * ContextCompat.getDrawable. Variant names such as _dark, _released or _big are separate
     * resources, and nothing here links one variant to another, so any switching between them is
     * up to the caller.
     */
    public static final class DrawableIds {
        public static final int meitu_camera__icon_video_import_left = R.drawable.meitu_camera__icon_video_import_left;
        public static final int meitu_camera__icon_video_import_middle = R.drawable.meitu_camera__icon_video_import_middle;
        public static final int meirongmeihua__btn_ok_released = R.drawable.meirongmeihua__btn_ok_released;
        public static final int meitu_camera__adjust_camera_rotate_icon = R.drawable.meitu_camera__adjust_camera_rotate_icon;
        public static final int meitu_camera__ar_face_tune = R.drawable.meitu_camera__ar_face_tune;
        public static final int meitu_camera__ar_face_tune_dark = R.drawable.meitu_camera__ar_face_tune_dark;
        public static final int meitu_camera__assistant_light_off = R.drawable.meitu_camera__assistant_light_off;
        public static final int meitu_camera__assistant_light_on = R.drawable.meitu_camera__assistant_light_on;
        public static final int meitu_camera__beautify_btn_dark = R.drawable.meitu_camera__beautify_btn_dark;
        public static final int meitu_camera__beautify_btn_released = R.drawable.meitu_camera__beautify_btn_released;
        public static final int meitu_camera__beauty_shape_tune = R.drawable.meitu_camera__beauty_shape_tune;
        public static final int meitu_camera__beauty_shape_tune_dark = R.drawable.meitu_camera__beauty_shape_tune_dark;
        public static final int meitu_camera__close_btn_dark = R.drawable.meitu_camera__close_btn_dark;
        public static final int meitu_camera__close_btn_released = R.drawable.meitu_camera__close_btn_released;
        public static final int meitu_camera__filter = R.drawable.meitu_camera__filter;
        public static final int meitu_camera__filter_big = R.drawable.meitu_camera__filter_big;
        public static final int meitu_camera__filter_dark = R.drawable.meitu_camera__filter_dark;
        public static final int meitu_camera__filter_dark_big = R.drawable.meitu_camera__filter_dark_big;
        /**
         * The four flash drawables are four unrelated ids. No table here maps a flash mode to one
         * of them, and the flash strings in StringIds are likewise separate, so a caller must keep
         * icon and label in step itself.
         */
        public static final int meitu_camera__flash_auto = R.drawable.meitu_camera__flash_auto;
        public static final int meitu_camera__flash_off = R.drawable.meitu_camera__flash_off;
        public static final int meitu_camera__flash_on = R.drawable.meitu_camera__flash_on;
        public static final int meitu_camera__flash_torch = R.drawable.meitu_camera__flash_torch;
        public static final int meitu_camera__focus_inner_failed = R.drawable.meitu_camera__focus_inner_failed;
        public static final int meitu_camera__focus_inner_normal = R.drawable.meitu_camera__focus_inner_normal;
        public static final int meitu_camera__focus_inner_successful = R.drawable.meitu_camera__focus_inner_successful;
        public static final int meitu_camera__focus_outer = R.drawable.meitu_camera__focus_outer;
        public static final int meitu_camera__font_error_white = R.drawable.meitu_camera__font_error_white;
        public static final int meitu_camera__font_loading = R.drawable.meitu_camera__font_loading;
        public static final int meitu_camera__font_preview_download = R.drawable.meitu_camera__font_preview_download;
        public static final int meitu_camera__font_preview_pause = R.drawable.meitu_camera__font_preview_pause;
        public static final int meitu_camera__more_btn_dark = R.drawable.meitu_camera__more_btn_dark;
        public static final int meitu_camera__more_btn_released = R.drawable.meitu_camera__more_btn_released;
        public static final int meitu_camera__mt_community = R.drawable.meitu_camera__mt_community;
        public static final int meitu_camera__mt_present = R.drawable.meitu_camera__mt_present;
        public static final int meitu_camera__music_off = R.drawable.meitu_camera__music_off;
        public static final int meitu_camera__music_on = R.drawable.meitu_camera__music_on;
        public static final int meitu_camera__picture_cancel_dark = R.drawable.meitu_camera__picture_cancel_dark;
        public static final int meitu_camera__picture_cancel_light = R.drawable.meitu_camera__picture_cancel_light;
        public static final int meitu_camera__picture_publish_dark = R.drawable.meitu_camera__picture_publish_dark;
        public static final int meitu_camera__picture_publish_light = R.drawable.meitu_camera__picture_publish_light;
        public static final int meitu_camera__post_music = R.drawable.meitu_camera__post_music;
        public static final int meitu_camera__post_music_dark = R.drawable.meitu_camera__post_music_dark;
        public static final int meitu_camera__right_floating_drawer = R.drawable.meitu_camera__right_floating_drawer;
        public static final int meitu_camera__post_filter = R.drawable.meitu_camera__post_filter;
        public static final int meitu_camera__post_filter_dark = R.drawable.meitu_camera__post_filter_dark;
        public static final int meitu_camera__right_floating_drawer_grey = R.drawable.meitu_camera__right_floating_drawer_grey;
        public static final int meitu_camera__rotate_btn_dark = R.drawable.meitu_camera__rotate_btn_dark;
        public static final int meitu_camera__rotate_btn_released = R.drawable.meitu_camera__rotate_btn_released;
        /**
         * Seek bar drawables must be loaded with getDrawable before setProgressDrawable or
         * setThumb, which take a Drawable rather than an id. Drawables loaded from the same id
         * share constant state, so call mutate() before tinting one instance if the others must
         * stay unchanged.
         */
        public static final int meitu_camera__seek_bar = R.drawable.meitu_camera__seek_bar;
        public static final int meitu_camera__seekbar_color_pure_red_drawable = R.drawable.meitu_camera__seekbar_color_pure_red_drawable;
        public static final int meitu_camera__seekbar_thumb = R.drawable.meitu_camera__seekbar_thumb;
        public static final int meitu_camera__seekbar_thumb_red = R.drawable.meitu_camera__seekbar_thumb_red;
        public static final int meitu_camera__setting_ratio11_btn_dark = R.drawable.meitu_camera__setting_ratio11_btn_dark;
        /**
         * Not every variant has a partner: ratio16_9 appears only as _released and ratio11 only as
         * _dark. Code that picks a variant by suffix cannot assume both exist for every ratio.
         */
        public static final int meitu_camera__setting_ratio16_9_btn_released = R.drawable.meitu_camera__setting_ratio16_9_btn_released;
        public static final int meitu_camera__setting_ratio43_btn_dark = R.drawable.meitu_camera__setting_ratio43_btn_dark;
        public static final int meitu_camera__setting_ratio43_btn_released = R.drawable.meitu_camera__setting_ratio43_btn_released;
        /**
         * The time0, time3 and time6 drawables are distinct ids with no numeric link between them.
         * No code here reads the digit in the name as a value.
         */
        public static final int meitu_camera__setting_time0_btn_released = R.drawable.meitu_camera__setting_time0_btn_released;
        public static final int meitu_camera__setting_time3_btn_released = R.drawable.meitu_camera__setting_time3_btn_released;
        public static final int meitu_camera__setting_time6_btn_released = R.drawable.meitu_camera__setting_time6_btn_released;
        public static final int meitu_camera__sing = R.drawable.meitu_camera__sing;
        public static final int meitu_camera__sing_dark = R.drawable.meitu_camera__sing_dark;
        public static final int meitu_camera__sticker = R.drawable.meitu_camera__sticker;
        public static final int meitu_camera__sticker_dark = R.drawable.meitu_camera__sticker_dark;
        public static final int meitu_camera__sticker_default = R.drawable.meitu_camera__sticker_default;
        public static final int meitu_camera__sticker_download = R.drawable.meitu_camera__sticker_download;
        public static final int meitu_camera__sticker_has_music = R.drawable.meitu_camera__sticker_has_music;
        public static final int meitu_camera__sticker_random = R.drawable.meitu_camera__sticker_random;
        public static final int meitu_camera__sticker_switch = R.drawable.meitu_camera__sticker_switch;
        public static final int meitu_camera__video_delete_back_dark_sel = R.drawable.meitu_camera__video_delete_back_dark_sel;
        public static final int meitu_camera__video_delete_back_sel = R.drawable.meitu_camera__video_delete_back_sel;
        public static final int meitu_camera__video_next = R.drawable.meitu_camera__video_next;
        public static final int meitu_camera__video_share_to_meipai_dark = R.drawable.meitu_camera__video_share_to_meipai_dark;
        public static final int meitu_camera__video_share_to_meipai_light = R.drawable.meitu_camera__video_share_to_meipai_light;
        public static final int save_and_share__btn_ibon_normal = R.drawable.save_and_share__btn_ibon_normal;
        public static final int save_and_share__facebook_released = R.drawable.save_and_share__facebook_released;
        public static final int save_and_share__instagram_released = R.drawable.save_and_share__instagram_released;
        public static final int save_and_share__line_released = R.drawable.save_and_share__line_released;
        public static final int save_and_share__meipai_released = R.drawable.save_and_share__meipai_released;
        public static final int save_and_share__more_released = R.drawable.save_and_share__more_released;
        public static final int save_and_share__qq_released = R.drawable.save_and_share__qq_released;
        public static final int save_and_share__qzone_released = R.drawable.save_and_share__qzone_released;
        public static final int save_and_share__weibo_released = R.drawable.save_and_share__weibo_released;
        public static final int save_and_share__weixin_circle_released = R.drawable.save_and_share__weixin_circle_released;
        public static final int save_and_share__weixin_released = R.drawable.save_and_share__weixin_released;
        public static final int uxkit_dialog__common_dialog__bg = R.drawable.uxkit_dialog__common_dialog__bg;
        /**
         * Last drawable alias. Like every field here it serves code only, because layout XML
         * refers to a resource by its name, not through this class.
         */
        public static final int uxkit_dialog__common_dialog__btn_single = R.drawable.uxkit_dialog__common_dialog__btn_single;
    }

    /**
     * View ids for findViewById and for click handlers that compare View.getId(). An id can appear
     * in several layouts. A lookup returns the first match in the searched subtree, or null when
     * the id is absent. These work as switch case labels only if R's id fields are compile-time
     * constants.
     */
    public static final class IdIds {
        public static final int rv_video_preview = R.id.rv_video_preview;
        public static final int vsv_seekbar = R.id.vsv_seekbar;
        public static final int tv_current_time = R.id.tv_current_time;
        public static final int tv_duration = R.id.tv_duration;
        public static final int image = R.id.image;
        /**
         * camera_container and camera_layout are distinct ids, and a lookup with one never finds a
         * view carrying the other. Layout files and code must agree on which name each view uses.
         */
        public static final int camera_container = R.id.camera_container;
        public static final int camera_layout = R.id.camera_layout;
        public static final int ar_operate_btn = R.id.ar_operate_btn;
        public static final int ar_operate_has_new = R.id.ar_operate_has_new;
        public static final int ar_operate_recyclerview = R.id.ar_operate_recyclerview;
        public static final int ar_operate_tv = R.id.ar_operate_tv;
        public static final int bottom_menu_mask = R.id.bottom_menu_mask;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_cancel_temp = R.id.btn_cancel_temp;
        public static final int btn_confirm_temp = R.id.btn_confirm_temp;
        public static final int btn_delay = R.id.btn_delay;
        public static final int btn_discard = R.id.btn_discard;
        public static final int btn_facebook = R.id.btn_facebook;
        public static final int btn_flash_light = R.id.btn_flash_light;
        public static final int btn_ibon = R.id.btn_ibon;
        public static final int btn_instagram = R.id.btn_instagram;
        public static final int btn_line = R.id.btn_line;
        public static final int btn_meipai = R.id.btn_meipai;
        public static final int btn_more = R.id.btn_more;
        public static final int btn_publish = R.id.btn_publish;
        public static final int btn_adjust_filter = R.id.btn_adjust_filter;
        public static final int btn_qq = R.id.btn_qq;
        public static final int btn_qzone = R.id.btn_qzone;
        public static final int btn_save = R.id.btn_save;
        public static final int btn_share_to_meipai = R.id.btn_share_to_meipai;
        public static final int btn_take_photo = R.id.btn_take_photo;
        public static final int btn_touch = R.id.btn_touch;
        public static final int btn_weibo = R.id.btn_weibo;
        public static final int btn_weixin = R.id.btn_weixin;
        public static final int btn_weixin_circle = R.id.btn_weixin_circle;
        public static final int close_btn = R.id.close_btn;
        /**
         * This is the app's own R.id.content, a different int from the framework's
         * android.R.id.content. Code that wants the window's content frame needs the framework
         * constant, not this one.
         */
        public static final int content = R.id.content;
        public static final int download_iv = R.id.download_iv;
        public static final int download_progress_view = R.id.download_progress_view;
        public static final int face_adjust_indicator = R.id.face_adjust_indicator;
        public static final int filter_btn = R.id.filter_btn;
        public static final int filter_has_new = R.id.filter_has_new;
        public static final int filter_tv = R.id.filter_tv;
        public static final int fl_container_album = R.id.fl_container_album;
        public static final int fl_container_filter = R.id.fl_container_filter;
        public static final int focus_view = R.id.focus_view;
        public static final int fl_container_post_filter = R.id.fl_container_post_filter;
        public static final int fl_container_share = R.id.fl_container_share;
        public static final int fl_container_music_selector = R.id.fl_container_music_selector;
        public static final int font_download_btn = R.id.font_download_btn;
        public static final int font_preview_bar = R.id.font_preview_bar;
        public static final int font_preview_iv = R.id.font_preview_iv;
        public static final int frame = R.id.frame;
        public static final int has_music_iv = R.id.has_music_iv;
        public static final int is_new = R.id.is_new;
        public static final int item_view = R.id.item_view;
        public static final int ivAvatar = R.id.ivAvatar;
        public static final int iv_beauty = R.id.iv_beauty;
        public static final int iv_beauty_shape = R.id.iv_beauty_shape;
        public static final int iv_filter = R.id.iv_filter;
        public static final int iv_folder = R.id.iv_folder;
        public static final int iv_higher = R.id.iv_higher;
        public static final int iv_no_music = R.id.iv_no_music;
        public static final int iv_normal = R.id.iv_normal;
        public static final int iv_play = R.id.iv_play;
        public static final int iv_playing = R.id.iv_playing;
        public static final int layout_bottom_menu_temp = R.id.layout_bottom_menu_temp;
        public static final int layout_picture = R.id.layout_picture;
        public static final int layout_root = R.id.layout_root;
        public static final int line = R.id.line;
        public static final int ll_delay = R.id.ll_delay;
        public static final int ll_flash_light = R.id.ll_flash_light;
        public static final int ll_right_menu = R.id.ll_right_menu;
        public static final int ll_setting = R.id.ll_setting;
        public static final int ll_touch = R.id.ll_touch;
        public static final int llayout_item = R.id.llayout_item;
        public static final int mask_view = R.id.mask_view;
        public static final int mb_higher = R.id.mb_higher;
        public static final int mb_normal = R.id.mb_normal;
        public static final int more_btn = R.id.more_btn;
        public static final int no_face_indicator = R.id.no_face_indicator;
        public static final int photo_interaction_view = R.id.photo_interaction_view;
        public static final int photo_preview_view_no_filter = R.id.photo_preview_view_no_filter;
        public static final int post_process_loading = R.id.post_process_loading;
        public static final int photo_preview_view_with_filter = R.id.photo_preview_view_with_filter;
        public static final int photo_preview_view_with_filter_gl = R.id.photo_preview_view_with_filter_gl;
        public static final int pic_iv = R.id.pic_iv;
        public static final int place_holder_above_picture = R.id.place_holder_above_picture;
        public static final int random_iv = R.id.random_iv;
        public static final int ratio_btn = R.id.ratio_btn;
        public static final int rb_adjust_beauty_shape_intensity = R.id.rb_adjust_beauty_shape_intensity;
        public static final int rb_switch_beauty_level = R.id.rb_switch_beauty_level;
        public static final int rb_switch_filter = R.id.rb_switch_filter;
        public static final int rg_switch_effect = R.id.rg_switch_effect;
        public static final int rl_adjust_filter = R.id.rl_adjust_filter;
        public static final int tv_adjust_filter = R.id.tv_adjust_filter;
        public static final int rl_adjust_music = R.id.rl_adjust_music;
        public static final int rv_music_list = R.id.rv_music_list;
        public static final int rl_album = R.id.rl_album;
        public static final int rl_ar_operate = R.id.rl_ar_operate;
        public static final int rl_beauty = R.id.rl_beauty;
        public static final int rl_beauty_shape = R.id.rl_beauty_shape;
        public static final int rl_bg = R.id.rl_bg;
        public static final int rl_container_bottom_select_menu = R.id.rl_container_bottom_select_menu;
        public static final int rl_filter = R.id.rl_filter;
        public static final int rl_folder = R.id.rl_folder;
        public static final int rl_item_music = R.id.rl_item_music;
        public static final int rl_save = R.id.rl_save;
        public static final int rl_sticker = R.id.rl_sticker;
        public static final int rlayout_seekbar = R.id.rlayout_seekbar;
        public static final int rlayout_top = R.id.rlayout_top;
        public static final int root_layout = R.id.root_layout;
        public static final int rotate_btn = R.id.rotate_btn;
        public static final int sb_model_selector = R.id.sb_model_selector;
        public static final int scrollview_item = R.id.scrollview_item;
        public static final int seekbar = R.id.seekbar;
        /**
         * seekbar and seekbar_viewstub are separate ids. If the second is on a ViewStub,
         * findViewById with it returns null once the stub has been inflated, because the stub
         * removes itself from the hierarchy.
         */
        public static final int seekbar_viewstub = R.id.seekbar_viewstub;
        public static final int state_prompt = R.id.state_prompt;
        public static final int sticker_btn = R.id.sticker_btn;
        public static final int sticker_has_new = R.id.sticker_has_new;
        public static final int sticker_recyclerview = R.id.sticker_recyclerview;
        public static final int sticker_tv = R.id.sticker_tv;
        public static final int stroke_iv = R.id.stroke_iv;
        public static final int stub_layout_community_bottom = R.id.stub_layout_community_bottom;
        public static final int stub_layout_tool_bottom = R.id.stub_layout_tool_bottom;
        public static final int sub_root_layout = R.id.sub_root_layout;
        public static final int sv_import_container = R.id.sv_import_container;
        public static final int sv_share_board = R.id.sv_share_board;
        /**
         * An R.id value like this one satisfies View.setTag(int, Object), which throws
         * IllegalArgumentException for keys that are not resource ids. Ids like this can therefore
         * key per-view tags without clashing with one another.
         */
        public static final int tag_material_preview_url = R.id.tag_material_preview_url;
        public static final int tag_material_show_materialid = R.id.tag_material_show_materialid;
        public static final int take_video_bar = R.id.take_video_bar;
        public static final int take_video_bar_view = R.id.take_video_bar_view;
        public static final int top_menu_mask = R.id.top_menu_mask;
        public static final int touch_mask_view = R.id.touch_mask_view;
        public static final int tvName = R.id.tvName;
        public static final int tv_beauty = R.id.tv_beauty;
        public static final int tv_beauty_shape = R.id.tv_beauty_shape;
        public static final int tv_delay = R.id.tv_delay;
        public static final int tv_dialog_item = R.id.tv_dialog_item;
        public static final int tv_filter = R.id.tv_filter;
        public static final int tv_flash_light = R.id.tv_flash_light;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_no_music = R.id.tv_no_music;
        public static final int tv_pick_photo = R.id.tv_pick_photo;
        public static final int tv_publish = R.id.tv_publish;
        public static final int tv_record_time = R.id.tv_record_time;
        public static final int tv_red = R.id.tv_red;
        public static final int tv_return = R.id.tv_return;
        public static final int tv_save = R.id.tv_save;
        public static final int tv_share_to_meipai = R.id.tv_share_to_meipai;
        public static final int tv_show_filter_name = R.id.tv_show_filter_name;
        public static final int tv_take_photo = R.id.tv_take_photo;
        public static final int tv_take_video = R.id.tv_take_video;
        public static final int tv_timing = R.id.tv_timing;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
        public static final int tv_touch = R.id.tv_touch;
        public static final int tv_type = R.id.tv_type;
        public static final int tv_video_confirm_button_music = R.id.tv_video_confirm_button_music;
        public static final int tv_white = R.id.tv_white;
        public static final int video_confirm_button_music = R.id.video_confirm_button_music;
        public static final int view_bottom_line = R.id.view_bottom_line;
        public static final int vsb_share_board_other_locale = R.id.vsb_share_board_other_locale;
        public static final int vsb_share_board_zh_cn = R.id.vsb_share_board_zh_cn;
        /**
         * Last of the R.id aliases in IdIds. More ids for the same screens are grouped in ViewIds,
         * so finding every alias means searching both classes.
         */
        public static final int white_bg_defender = R.id.white_bg_defender;
    }

    /**
     * Layout resource ids for setContentView or LayoutInflater.inflate. Inflating with a parent
     * and attachToRoot false keeps the root's layout params without adding the view to that
     * parent. The id carries no view state, so each inflate builds a fresh tree.
     */
    public static final class LayoutIds {
        /**
         * Layouts with the meitu_video__ prefix are grouped in the same class, so LayoutIds is not
         * limited to one name prefix.
         */
        public static final int meitu_video__video_seek_fragment = R.layout.meitu_video__video_seek_fragment;
        public static final int meitu_camera__item_video_preview = R.layout.meitu_camera__item_video_preview;
        public static final int meitu_camera__activity_camera = R.layout.meitu_camera__activity_camera;
        public static final int meitu_camera__fragment_bottom_select_menu = R.layout.meitu_camera__fragment_bottom_select_menu;
        public static final int meitu_camera__fragment_camera = R.layout.meitu_camera__fragment_camera;
        public static final int meitu_camera__dialog_permission_vertical_items = R.layout.meitu_camera__dialog_permission_vertical_items;
        public static final int meitu_camera__dialog_permission_vertical_item = R.layout.meitu_camera__dialog_permission_vertical_item;
        public static final int meitu_camera__fragment_top_menu = R.layout.meitu_camera__fragment_top_menu;
        public static final int meitu_camera__settings = R.layout.meitu_camera__settings;
        public static final int meitu_camera__effect = R.layout.meitu_camera__effect;
        public static final int meitu_camera__activity_picture_post_process = R.layout.meitu_camera__activity_picture_post_process;
        public static final int meitu_camera__fragment_share_layout = R.layout.meitu_camera__fragment_share_layout;
        public static final int meitu_camera__fragment_post_filter_selector = R.layout.meitu_camera__fragment_post_filter_selector;
        public static final int meitu_camera__fragment_sticker_selector = R.layout.meitu_camera__fragment_sticker_selector;
        public static final int meitu_camera__fragment_ar_operate_selector = R.layout.meitu_camera__fragment_ar_operate_selector;
        public static final int meitu_camera__recyclerview_item_sticker = R.layout.meitu_camera__recyclerview_item_sticker;
        public static final int meitu_camera__recyclerview_ar_operate_item = R.layout.meitu_camera__recyclerview_ar_operate_item;
        public static final int meitu_camera__recyclerview_item_sticker_hide = R.layout.meitu_camera__recyclerview_item_sticker_hide;
        public static final int meitu_camera__recyclerview_item_delete_manage = R.layout.meitu_camera__recyclerview_item_delete_manage;
        public static final int meitu_camera__setting_preview_quality_layout = R.layout.meitu_camera__setting_preview_quality_layout;
        public static final int meitu_camera__safe_region_bottom_menu = R.layout.meitu_camera__safe_region_bottom_menu;
        public static final int meitu_camera__safe_region_top_menu = R.layout.meitu_camera__safe_region_top_menu;
        public static final int meitu_video__fragment_music_selector = R.layout.meitu_video__fragment_music_selector;
        public static final int meitu_video__recyclerview_item_music = R.layout.meitu_video__recyclerview_item_music;
        public static final int meitu_video__recyclerview_item_no_music = R.layout.meitu_video__recyclerview_item_no_music;
        public static final int meitu_video__movie_lens_setting = R.layout.meitu_video__movie_lens_setting;
        /**
         * Last layout alias. A layout's XML include tags refer to other layouts by name, not
         * through this class, so renaming one must also update those references.
         */
        public static final int meitu_camera__font_preview_item_layout = R.layout.meitu_camera__font_preview_item_layout;
    }

    /**
     * String resource ids, resolved with Context.getString or passed to overloads that take a
     * resource id, such as TextView.setText(int). Where a string defines placeholders, the
     * arguments are supplied through getString(id, args).
     */
    public static final class StringIds {
        public static final int meitu_camera__selected_duration = R.string.meitu_camera__selected_duration;
        public static final int img_recommend_restart_after_failed = R.string.img_recommend_restart_after_failed;
        public static final int beauty_data_lost_and_back_home = R.string.beauty_data_lost_and_back_home;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int material_manager_no_material_toast = R.string.material_manager_no_material_toast;
        /**
         * Paired open and close strings are separate ids. A caller decides which one to show, and
         * nothing here keeps the pair together.
         */
        public static final int meitu_camera__fill_light_close = R.string.meitu_camera__fill_light_close;
        public static final int meitu_camera__fill_light_open = R.string.meitu_camera__fill_light_open;
        public static final int meitu_camera__filter_beauty_shape_tips = R.string.meitu_camera__filter_beauty_shape_tips;
        public static final int meitu_camera__flash_auto = R.string.meitu_camera__flash_auto;
        public static final int meitu_camera__flash_close = R.string.meitu_camera__flash_close;
        public static final int meitu_camera__flash_open = R.string.meitu_camera__flash_open;
        public static final int meitu_camera__flash_torch = R.string.meitu_camera__flash_torch;
        public static final int meitu_camera__high_preview_warning = R.string.meitu_camera__high_preview_warning;
        public static final int meitu_camera__menu_fill_light_close = R.string.meitu_camera__menu_fill_light_close;
        public static final int meitu_camera__menu_fill_light_open = R.string.meitu_camera__menu_fill_light_open;
        public static final int meitu_camera__menu_flash_auto = R.string.meitu_camera__menu_flash_auto;
        public static final int meitu_camera__menu_flash_close = R.string.meitu_camera__menu_flash_close;
        public static final int meitu_camera__menu_flash_open = R.string.meitu_camera__menu_flash_open;
        public static final int meitu_camera__menu_flash_torch = R.string.meitu_camera__menu_flash_torch;
        /**
         * The id is the same in every locale; only the text that getString returns changes with
         * the configuration. Caching the resolved text instead of the id can leave stale text
         * after a locale change.
         */
        public static final int meitu_camera__record_time_tip = R.string.meitu_camera__record_time_tip;
        public static final int meitu_camera__selfie_camera_timming_close = R.string.meitu_camera__selfie_camera_timming_close;
        public static final int meitu_camera__selfie_camera_timming_six = R.string.meitu_camera__selfie_camera_timming_six;
        public static final int meitu_camera__selfie_camera_timming_three = R.string.meitu_camera__selfie_camera_timming_three;
        public static final int meitu_camera__selfie_set_permission_tip1_2 = R.string.meitu_camera__selfie_set_permission_tip1_2;
        public static final int meitu_camera__selfie_take_picture_fail = R.string.meitu_camera__selfie_take_picture_fail;
        public static final int meitu_camera__setting_preview_quality = R.string.meitu_camera__setting_preview_quality;
        public static final int meitu_camera__take_photo_delay_3s = R.string.meitu_camera__take_photo_delay_3s;
        public static final int meitu_camera__take_photo_delay_6s = R.string.meitu_camera__take_photo_delay_6s;
        public static final int meitu_camera__take_photo_delay_close = R.string.meitu_camera__take_photo_delay_close;
        public static final int meitu_camera__touch_take_photo_close = R.string.meitu_camera__touch_take_photo_close;
        public static final int meitu_camera__touch_take_photo_open = R.string.meitu_camera__touch_take_photo_open;
        public static final int meitu_camera__ar_guide = R.string.meitu_camera__ar_guide;
        public static final int share_default_text = R.string.share_default_text;
        public static final int share_from_mtxx_android = R.string.share_from_mtxx_android;
        public static final int share_more2 = R.string.share_more2;
        public static final int share_request_failed = R.string.share_request_failed;
        public static final int storage_no_enough = R.string.storage_no_enough;
    }

    /**
     * A second group of R.string aliases. StringIds and StringRes draw from the same R.string
     * table, so which class holds a given string is only a grouping choice, and both resolve the
     * same way.
     */
    public static final class StringRes {
        public static final int choosen_pic_del_retry = R.string.choosen_pic_del_retry;
        public static final int image_too_small = R.string.image_too_small;
        /**
         * Like any string id, this one can point to text with placeholders. In that case
         * getString(id) without arguments returns the raw pattern, so the arguments must go
         * through getString(id, args).
         */
        public static final int meitu_camera__count_down_text = R.string.meitu_camera__count_down_text;
        public static final int meitu_camera__video_too_large = R.string.meitu_camera__video_too_large;
        public static final int meitu_video__save_sdcard_tips = R.string.meitu_video__save_sdcard_tips;
        public static final int video_too_short = R.string.video_too_short;
    }

    /**
     * Style resource ids, used where Android expects a style or theme id, such as a Dialog theme
     * constructor argument or PopupWindow.setAnimationStyle.
     */
    public static final class StyleIds {
        public static final int meitu_camera__flash_pop_anim = R.style.meitu_camera__flash_pop_anim;
        /**
         * A style id can also be passed to obtainStyledAttributes(styleRes, attrs) to read the
         * attribute values that style sets, without inflating any view.
         */
        public static final int meitu_camera__updateDialog = R.style.meitu_camera__updateDialog;
    }

    /**
     * The lowercase class name mirrors R's own nested class name, but this is a separate class
     * from ColorResources. Both hold R.color ids and need the same resolving step before use.
     */
    public static final class color {
        public static final int color1a1825 = R.color.color1a1825;
        /**
         * This is the only alias whose name differs from its resource: the field black50 reads
         * R.color.black_50, so searching for one spelling will not find the other.
         */
        public static final int black50 = R.color.black_50;
    }

    /**
     * Attribute data for a custom view's XML attributes. The int[] goes to
     * Context.obtainStyledAttributes together with the AttributeSet, and each int field is an
     * index into the TypedArray that call returns, which must be recycled after reading.
     */
    public static final class styleable {
        /**
         * Assigning an array copies only the reference, so this field and
         * R.styleable.TakeVideoBar_Style are the same array object. Writing into either changes
         * what the other sees.
         */
        public static final int[] TakeVideoBar_Style = R.styleable.TakeVideoBar_Style;
        /**
         * Index fields are positions in TakeVideoBar_Style. They are meaningful only against a
         * TypedArray obtained with that array; against a TypedArray from another array they read
         * whatever attribute sits at that position.
         */
        public static final int TakeVideoBar_Style_backColor = R.styleable.TakeVideoBar_Style_backColor;
        public static final int TakeVideoBar_Style_cursorColor = R.styleable.TakeVideoBar_Style_cursorColor;
        public static final int TakeVideoBar_Style_cursorUpdate = R.styleable.TakeVideoBar_Style_cursorUpdate;
        public static final int TakeVideoBar_Style_deleteColor = R.styleable.TakeVideoBar_Style_deleteColor;
        /**
         * leastTakedTime and totalTime are indices, not times. The values come from the
         * TypedArray, for example getInt(index, default), which returns the default when the XML
         * leaves the attribute unset.
         */
        public static final int TakeVideoBar_Style_leastTakedTime = R.styleable.TakeVideoBar_Style_leastTakedTime;
        public static final int TakeVideoBar_Style_lineColor = R.styleable.TakeVideoBar_Style_lineColor;
        public static final int TakeVideoBar_Style_progressColor = R.styleable.TakeVideoBar_Style_progressColor;
        /**
         * Last index of this set. Adding an attribute to the declaration creates a new R index
         * that needs its own alias line here. Existing aliases keep pointing to their own
         * attributes because they read R by name.
         */
        public static final int TakeVideoBar_Style_totalTime = R.styleable.TakeVideoBar_Style_totalTime;
    }

    /**
     * Two attribute sets share this class: the CustomBarView_ indices belong with the
     * CustomBarView array, and the CameraWelcomeView_ indices belong with the CameraWelcomeView
     * array. Pairing an index from one set with the other array reads the wrong attribute.
     */
    public static final class CameraStyleable {
        public static final int[] CustomBarView = R.styleable.CustomBarView;
        public static final int CustomBarView_progressBarHeight = R.styleable.CustomBarView_progressBarHeight;
        public static final int CustomBarView_radius = R.styleable.CustomBarView_radius;
        public static final int CustomBarView_progressBarColor = R.styleable.CustomBarView_progressBarColor;
        public static final int CustomBarView_backgroundColor = R.styleable.CustomBarView_backgroundColor;
        /**
         * CustomBarView_progress is an index into the CustomBarView array, not an amount of
         * progress. The amount, if set in XML, is read from the TypedArray at this index.
         */
        public static final int CustomBarView_progress = R.styleable.CustomBarView_progress;
        public static final int CustomBarView_borderWidth = R.styleable.CustomBarView_borderWidth;
        public static final int CustomBarView_borderColor = R.styleable.CustomBarView_borderColor;
        /**
         * Start of the second set. Each set is indexed within its own array, so equal numbers in
         * the two sets name different attributes and are not interchangeable.
         */
        public static final int[] CameraWelcomeView = R.styleable.CameraWelcomeView;
        public static final int CameraWelcomeView_bgColor = R.styleable.CameraWelcomeView_bgColor;
        public static final int CameraWelcomeView_centerLogo = R.styleable.CameraWelcomeView_centerLogo;
        /**
         * animDelay and animDuration are indices. TypedArray.getInt returns the number as written
         * in XML, and any unit is applied by the code that reads it.
         */
        public static final int CameraWelcomeView_animDelay = R.styleable.CameraWelcomeView_animDelay;
        public static final int CameraWelcomeView_animDuration = R.styleable.CameraWelcomeView_animDuration;
        public static final int CameraWelcomeView_logoWidth = R.styleable.CameraWelcomeView_logoWidth;
        public static final int CameraWelcomeView_logoHeight = R.styleable.CameraWelcomeView_logoHeight;
        public static final int CameraWelcomeView_finalCircleDiameter = R.styleable.CameraWelcomeView_finalCircleDiameter;
        /**
         * Final CameraWelcomeView index. A dimension at an index like this can be read with
         * TypedArray.getDimensionPixelSize, which rounds the same way as Resources does.
         */
        public static final int CameraWelcomeView_finalCircleMarginBottom = R.styleable.CameraWelcomeView_finalCircleMarginBottom;
    }

    /**
     * More R.id aliases alongside IdIds. Both classes draw from one id table, so a view can be
     * looked up through either and the same id number comes back.
     */
    public static final class ViewIds {
        public static final int meitu_camera_movie_lens_arrow = R.id.meitu_camera_movie_lens_arrow;
        /**
         * The zoom and transition ids belong to separate views. Telling them apart in a shared
         * click listener means comparing View.getId() against each one.
         */
        public static final int tv_lens_zoom_down = R.id.tv_lens_zoom_down;
        public static final int tv_lens_zoom_none = R.id.tv_lens_zoom_none;
        public static final int tv_lens_zoom_up = R.id.tv_lens_zoom_up;
        public static final int tv_transition_none = R.id.tv_transition_none;
        public static final int tv_transition_overlap = R.id.tv_transition_overlap;
        public static final int tv_transition_vague = R.id.tv_transition_vague;
    }
}
