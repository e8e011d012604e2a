/*
 * Gives the embellish editors one place to reach their resource ids. Each nested class mirrors one
 * resource type of R, and every field copies the value of an R field with the same or a close name
 * when that nested class is first loaded. R here is the R class of this package, because it is
 * used unqualified with no import. Ids that other modules define must therefore be merged into it
 * for this file to compile. Apart from these constants, the file holds no state.
 */
package com.renvozo.meitupic.modularembellish;

/**
 * Resource ids of the embellish editors: aliases of the generated R, only the names the code uses.
 */
public final class EmbellishResources {
    /**
     * View ids, as matched by android:id in layouts. The values are regenerated by the build and
     * can change between builds, so they must never be stored or sent anywhere.
     */
    public static final class Id {
        /**
         * Each field is copied from R at class load, so renaming a view id means changing both the
         * layout and the matching R reference here.
         */
        public static final int iv_color_chooser = R.id.iv_color_chooser;
        public static final int fl_fragment_magic_pen_list = R.id.fl_fragment_magic_pen_list;
        public static final int activity_edit_cut = R.id.activity_edit_cut;
        /**
         * bottom_sub_men is kept exactly as R spells it, and the constant must match the R field
         * name or the file will not compile.
         */
        public static final int bottom_menu = R.id.bottom_menu;
        public static final int bottom_sub_men = R.id.bottom_sub_men;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_contrast = R.id.btn_contrast;
        public static final int btn_download = R.id.btn_download;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_redo = R.id.btn_redo;
        public static final int btn_reset = R.id.btn_reset;
        public static final int btn_undo = R.id.btn_undo;
        public static final int bubble_thumbnail_image = R.id.bubble_thumbnail_image;
        public static final int button_blur_linear = R.id.button_blur_linear;
        public static final int button_blur_ring = R.id.button_blur_ring;
        public static final int color_picker = R.id.color_picker;
        public static final int correctview = R.id.correctview;
        /**
         * Each cut_ constant is a distinct id, so a clicked view's getId() can be compared with
         * them to tell the options apart.
         */
        public static final int cut_16_9 = R.id.cut_16_9;
        public static final int cut_1_1 = R.id.cut_1_1;
        public static final int cut_2_3 = R.id.cut_2_3;
        public static final int cut_3_2 = R.id.cut_3_2;
        public static final int cut_3_4 = R.id.cut_3_4;
        public static final int cut_4_3 = R.id.cut_4_3;
        public static final int cut_9_16 = R.id.cut_9_16;
        public static final int cut_free = R.id.cut_free;
        public static final int cut_reset = R.id.cut_reset;
        public static final int divider = R.id.divider;
        public static final int download_icon = R.id.download_icon;
        public static final int edit_cut_finish = R.id.edit_cut_finish;
        public static final int fl_fragment_mosaic_list = R.id.fl_fragment_mosaic_list;
        public static final int fl_img_filter_help = R.id.fl_img_filter_help;
        public static final int gl_surface_view = R.id.gl_surface_view;
        public static final int has_new_materials = R.id.has_new_materials;
        public static final int img_cover_view = R.id.img_cover_view;
        /**
         * The eight img_edit_clip_view_corner_ ids are separate R entries and must each be used by
         * name. No arithmetic between them is allowed, since generated ids need not be
         * consecutive.
         */
        public static final int img_edit_clip_view_corner_1 = R.id.img_edit_clip_view_corner_1;
        public static final int img_edit_clip_view_corner_2 = R.id.img_edit_clip_view_corner_2;
        public static final int img_edit_clip_view_corner_3 = R.id.img_edit_clip_view_corner_3;
        public static final int img_edit_clip_view_corner_4 = R.id.img_edit_clip_view_corner_4;
        public static final int img_edit_clip_view_corner_5 = R.id.img_edit_clip_view_corner_5;
        public static final int img_edit_clip_view_corner_6 = R.id.img_edit_clip_view_corner_6;
        public static final int img_edit_clip_view_corner_7 = R.id.img_edit_clip_view_corner_7;
        public static final int img_edit_clip_view_corner_8 = R.id.img_edit_clip_view_corner_8;
        public static final int imgv_mosaic_icon = R.id.imgv_mosaic_icon;
        public static final int iv_icon = R.id.iv_icon;
        public static final int layout_edit_correct = R.id.layout_edit_correct;
        public static final int ll_buttons_container2 = R.id.ll_buttons_container2;
        public static final int ll_color_chooser = R.id.ll_color_chooser;
        public static final int ll_show_filter_alpha = R.id.ll_show_filter_alpha;
        public static final int mtsurfaceview_image = R.id.mtsurfaceview_image;
        public static final int paint_widget = R.id.paint_widget;
        public static final int pop_text = R.id.pop_text;
        /**
         * The rbtn_ ids are ordinary view ids, and any grouping between them comes from the
         * layouts, not from this class.
         */
        public static final int rbtn_edit_centrality = R.id.rbtn_edit_centrality;
        public static final int rbtn_edit_correct = R.id.rbtn_edit_correct;
        public static final int rbtn_edit_cut = R.id.rbtn_edit_cut;
        public static final int rbtn_edit_rotate = R.id.rbtn_edit_rotate;
        public static final int rbtn_edit_transverse = R.id.rbtn_edit_transverse;
        public static final int rbtn_edit_upright = R.id.rbtn_edit_upright;
        public static final int rbtn_eraser = R.id.rbtn_eraser;
        public static final int rbtn_paint = R.id.rbtn_paint;
        public static final int rg_layout = R.id.rg_layout;
        public static final int rl_drawer = R.id.rl_drawer;
        public static final int rotateHorizontal = R.id.rotateHorizontal;
        public static final int rotateLeft = R.id.rotateLeft;
        public static final int rotateRight = R.id.rotateRight;
        public static final int rotateVertical = R.id.rotateVertical;
        public static final int rounded_progress_view = R.id.rounded_progress_view;
        public static final int seekbar_beautyIntensity = R.id.seekbar_beautyIntensity;
        public static final int seekbar_filterAlpha = R.id.seekbar_filterAlpha;
        public static final int seekbar_intensity = R.id.seekbar_intensity;
        public static final int seekbars_container = R.id.seekbars_container;
        public static final int state_overlay = R.id.state_overlay;
        public static final int state_prompt = R.id.state_prompt;
        public static final int sticker_fragment_switch = R.id.sticker_fragment_switch;
        public static final int surfaceview_img = R.id.surfaceview_img;
        /**
         * tag_ entries are R.id values like the rest, which is the kind of key View.setTag(int,
         * Object) requires.
         */
        public static final int tag_material_preview_url = R.id.tag_material_preview_url;
        public static final int tag_material_show_materialid = R.id.tag_material_show_materialid;
        public static final int text_view_new = R.id.text_view_new;
        public static final int thumb_horizontal_listview = R.id.thumb_horizontal_listview;
        public static final int tip_img = R.id.tip_img;
        public static final int tv_downloading = R.id.tv_downloading;
        public static final int tv_show_filter_alpha = R.id.tv_show_filter_alpha;
        public static final int tv_show_filter_name = R.id.tv_show_filter_name;
        public static final int tv_tips = R.id.tv_tips;
        public static final int v_bc = R.id.v_bc;
        public static final int view_cover = R.id.view_cover;
        public static final int view_editcut = R.id.view_editcut;
        public static final int view_editrotate = R.id.view_editrotate;
        public static final int view_selected = R.id.view_selected;
    }

    /**
     * Layout ids, to be passed to an inflater or setContentView. Each value names a layout file,
     * not a view.
     */
    public static final class Layout {
        public static final int meitu_magic_brush__activity_magic_pen = R.layout.meitu_magic_brush__activity_magic_pen;
        public static final int material_center_entrance_tips_layout = R.layout.material_center_entrance_tips_layout;
        public static final int meitu_blur__img_filter_model_download_dialog = R.layout.meitu_blur__img_filter_model_download_dialog;
        public static final int meitu_edit__activity_cut = R.layout.meitu_edit__activity_cut;
        public static final int meitu_edit__img_edit_clip_view = R.layout.meitu_edit__img_edit_clip_view;
        public static final int meitu_edit__layout_fragment_img_correct = R.layout.meitu_edit__layout_fragment_img_correct;
        public static final int meitu_edit__layout_fragment_img_cut = R.layout.meitu_edit__layout_fragment_img_cut;
        public static final int meitu_edit__layout_fragment_img_rotate = R.layout.meitu_edit__layout_fragment_img_rotate;
        public static final int meitu_mosaic__activity_mosaic = R.layout.meitu_mosaic__activity_mosaic;
        public static final int meitu_stickers__fragment_sticker_selector = R.layout.meitu_stickers__fragment_sticker_selector;
        public static final int meitu_stickers__material_center = R.layout.meitu_stickers__material_center;
        public static final int meitu_stickers__material_item = R.layout.meitu_stickers__material_item;
        public static final int meitu_stickers__material_manager = R.layout.meitu_stickers__material_manager;
        /**
         * seekbar_tip_content is a layout, not a view id, and inflating it yields the view tree
         * that file describes.
         */
        public static final int seekbar_tip_content = R.layout.seekbar_tip_content;
    }

    /**
     * Drawable ids that must be resolved through Resources before drawing. The int itself is not a
     * color or a bitmap.
     */
    public static final class Drawable {
        public static final int bg_nothing = R.drawable.bg_nothing;
        public static final int material_limit = R.drawable.material_limit;
        public static final int material_new = R.drawable.material_new;
        /**
         * Besides h and v, four crop button drawables carry full corner names and four shape
         * drawables carry the short suffixes lt, rt, lb and rb, the same suffixes as the cornerSrc
         * attributes of the IMGEditClipView styleable.
         */
        public static final int meitu_edit__crop_button_h = R.drawable.meitu_edit__crop_button_h;
        public static final int meitu_edit__crop_button_hshape = R.drawable.meitu_edit__crop_button_hshape;
        public static final int meitu_edit__crop_button_left_bottom = R.drawable.meitu_edit__crop_button_left_bottom;
        public static final int meitu_edit__crop_button_left_top = R.drawable.meitu_edit__crop_button_left_top;
        public static final int meitu_edit__crop_button_right_bottom = R.drawable.meitu_edit__crop_button_right_bottom;
        public static final int meitu_edit__crop_button_right_top = R.drawable.meitu_edit__crop_button_right_top;
        public static final int meitu_edit__crop_button_shape_lb = R.drawable.meitu_edit__crop_button_shape_lb;
        public static final int meitu_edit__crop_button_shape_lt = R.drawable.meitu_edit__crop_button_shape_lt;
        public static final int meitu_edit__crop_button_shape_rb = R.drawable.meitu_edit__crop_button_shape_rb;
        public static final int meitu_edit__crop_button_shape_rt = R.drawable.meitu_edit__crop_button_shape_rt;
        public static final int meitu_edit__crop_button_v = R.drawable.meitu_edit__crop_button_v;
        public static final int meitu_edit__crop_button_vshape = R.drawable.meitu_edit__crop_button_vshape;
        public static final int meitu_embellish__default_thumb = R.drawable.meitu_embellish__default_thumb;
    }

    /**
     * String ids that getString turns into text for the current locale, so the int must never be
     * shown directly.
     */
    public static final class Strings {
        public static final int cant_load_pic = R.string.cant_load_pic;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int img_recommend_restart_after_failed = R.string.img_recommend_restart_after_failed;
        public static final int img_storage_notenough = R.string.img_storage_notenough;
        public static final int img_storage_unavailable = R.string.img_storage_unavailable;
        public static final int material_inline_missed = R.string.material_inline_missed;
        public static final int material_manager_no_material_toast = R.string.material_manager_no_material_toast;
        public static final int material_online_missed = R.string.material_online_missed;
        public static final int meitu_edit__img_can_not_to_cut = R.string.meitu_edit__img_can_not_to_cut;
        public static final int meitu_edit__img_init_correct_failed = R.string.meitu_edit__img_init_correct_failed;
        public static final int meitu_edit__img_init_cut_failed = R.string.meitu_edit__img_init_cut_failed;
        public static final int meitu_edit__img_too_small_to_cut = R.string.meitu_edit__img_too_small_to_cut;
        public static final int meitu_embellish__magic_brush_renamed_tips = R.string.meitu_embellish__magic_brush_renamed_tips;
        public static final int meitu_mosaic__user_hint = R.string.meitu_mosaic__user_hint;
        public static final int meitu_stickers__amount_limit = R.string.meitu_stickers__amount_limit;
        public static final int reach_first_item = R.string.reach_first_item;
        public static final int reach_last_item = R.string.reach_last_item;
        /**
         * Strings that take format arguments need getString(id, args), and the constant does not
         * record whether a string has placeholders.
         */
        public static final int sticker_words = R.string.sticker_words;
    }

    /**
     * Animation ids, as taken by AnimationUtils.loadAnimation or overridePendingTransition.
     */
    public static final class Anim {
        public static final int fade_in_quick = R.anim.fade_in_quick;
        public static final int fade_out_quick = R.anim.fade_out_quick;
        public static final int meitu_embellish__mosaic_adapter_dismiss = R.anim.meitu_embellish__mosaic_adapter_dismiss;
        public static final int meitu_embellish__mosaic_adapter_show = R.anim.meitu_embellish__mosaic_adapter_show;
        public static final int meitu_filters__anim_fade_in_short_time = R.anim.meitu_filters__anim_fade_in_short_time;
        public static final int meitu_filters__anim_fade_out_medium_time = R.anim.meitu_filters__anim_fade_out_medium_time;
        /**
         * Both uxkit_anim__ names map to the same R entries as fade_in_quick and fade_out_quick
         * above, so each pair holds equal values and either name loads the same animation.
         * Changing one R reference splits them.
         */
        public static final int uxkit_anim__fade_in_quick = R.anim.fade_in_quick;
        public static final int uxkit_anim__fade_out_quick = R.anim.fade_out_quick;
    }

    /**
     * A dimension resource id, not a pixel amount, so it must go through getDimension or
     * getDimensionPixelSize before it is used as a distance.
     */
    public static final class Dimen {
        public static final int meitu_mosaic__buttons_animation_amount = R.dimen.meitu_mosaic__buttons_animation_amount;
    }

    /**
     * An array resource id. The values are read through Resources, for example with getIntArray,
     * not from this int.
     */
    public static final class Array {
        public static final int horizontal_color_picker_colors = R.array.horizontal_color_picker_colors;
    }

    /**
     * Style ids, usable as a theme or style argument, for example to a dialog constructor. The int
     * is only a reference to the style.
     */
    public static final class Style {
        public static final int MeituCommonDialog = R.style.MeituCommonDialog;
        public static final int animationShakeTwiceSlight = R.style.animationShakeTwiceSlight;
        public static final int meitu_alertdialog = R.style.meitu_alertdialog;
    }

    /**
     * Styleable data for reading IMGEditClipView attributes. The int[] is the attribute set passed
     * to obtainStyledAttributes, and each int below is an index into the TypedArray it returns.
     * For example, the index IMGEditClipView_cornerSrcLT passed to getDrawable reads the
     * cornerSrcLT attribute.
     */
    public static final class Styleable {
        /**
         * The field shares the array object with R.styleable, since only the reference is copied.
         * final stops reassignment but not writes to elements, so the array must be treated as
         * read-only.
         */
        public static final int[] IMGEditClipView = R.styleable.IMGEditClipView;
        /**
         * These indexes are positions within the array above, so they are valid only with a
         * TypedArray obtained from that same array.
         */
        public static final int IMGEditClipView_cornerSrcH = R.styleable.IMGEditClipView_cornerSrcH;
        public static final int IMGEditClipView_cornerSrcLB = R.styleable.IMGEditClipView_cornerSrcLB;
        public static final int IMGEditClipView_cornerSrcLT = R.styleable.IMGEditClipView_cornerSrcLT;
        public static final int IMGEditClipView_cornerSrcRB = R.styleable.IMGEditClipView_cornerSrcRB;
        public static final int IMGEditClipView_cornerSrcRT = R.styleable.IMGEditClipView_cornerSrcRT;
        public static final int IMGEditClipView_cornerSrcV = R.styleable.IMGEditClipView_cornerSrcV;
    }
}
