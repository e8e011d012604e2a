/*
 * Holds resource identifiers for the material center screens in nested holder classes, one group
 * per resource kind (colors, dimensions, drawables, view ids, layouts, strings, styles, styleable
 * attributes). Nothing here is computed: every field copies the value of the generated field with
 * the same name, so a holder field and its generated source always hold the same number. Several
 * names appear in more than one holder of the same kind; those copies come from the same generated
 * field, so callers may use either interchangeably. The other classes read view tag keys through
 * here, such as IdRes.tag_material_show_material in the item click handlers.
 */
package com.renvozo.meitupic.modularmaterialcenter;

/**
 * 素材中心各界面用到的资源 id,都是生成的 R 的别名。
 */
public final class MaterialCenterResources {
    /**
     * Color resource ids, not color values; a caller must still resolve them against the resources
     * of a context to get an ARGB value. Both entries also appear in ColorRes2 with identical
     * values.
     */
    public static final class ColorRes {
        public static final int meitu_material_center__top_bar_title_text = R.color.meitu_material_center__top_bar_title_text;
        public static final int white = R.color.white;
    }

    /**
     * A wider set of color resource ids that repeats both ColorRes entries, so code using either
     * holder for those two names gets the same id.
     */
    public static final class ColorRes2 {
        public static final int c_d6d6d6 = R.color.c_d6d6d6;
        public static final int meitu_material_center__download_sticker_undownload_text = R.color.meitu_material_center__download_sticker_undownload_text;
        public static final int meitu_material_center__top_bar_title_text = R.color.meitu_material_center__top_bar_title_text;
        public static final int watermelon = R.color.watermelon;
        public static final int white = R.color.white;
    }

    /**
     * Dimension resource ids rather than sizes: each must be resolved, for example through
     * getDimensionPixelSize on the context's resources, before it can be used as pixels. The
     * paddings, corners, strokes and preview width all come from resources, so changing a value
     * means editing the resource, not this class.
     */
    public static final class DimenRes {
        public static final int image_thumbnail_size = R.dimen.image_thumbnail_size;
        public static final int meitu_material_center__filter_material_padding = R.dimen.meitu_material_center__filter_material_padding;
        public static final int meitu_material_center__material_manage_item_material_name_bg_corner = R.dimen.meitu_material_center__material_manage_item_material_name_bg_corner;
        public static final int meitu_material_center__material_manage_item_material_pic_bg_corner = R.dimen.meitu_material_center__material_manage_item_material_pic_bg_corner;
        public static final int meitu_material_center__material_manager_material_border_padding = R.dimen.meitu_material_center__material_manager_material_border_padding;
        public static final int meitu_material_center__material_manager_material_inner_padding = R.dimen.meitu_material_center__material_manager_material_inner_padding;
        public static final int meitu_material_center__material_manager_material_last_line_bottom_padding = R.dimen.meitu_material_center__material_manager_material_last_line_bottom_padding;
        public static final int meitu_material_center__material_preview_width = R.dimen.meitu_material_center__material_preview_width;
        public static final int meitu_material_center__sticker_border_padding = R.dimen.meitu_material_center__sticker_border_padding;
        public static final int meitu_material_center__sticker_inner_padding = R.dimen.meitu_material_center__sticker_inner_padding;
        public static final int meitu_material_center__sticker_radius = R.dimen.meitu_material_center__sticker_radius;
        public static final int meitu_material_center__sticker_stroke = R.dimen.meitu_material_center__sticker_stroke;
        public static final int meitu_material_center__sub_module_bg_corner = R.dimen.meitu_material_center__sub_module_bg_corner;
        public static final int meitu_material_center__sub_module_border_padding = R.dimen.meitu_material_center__sub_module_border_padding;
        public static final int meitu_material_center__sub_module_inner_padding = R.dimen.meitu_material_center__sub_module_inner_padding;
        public static final int top_bar_evaluation = R.dimen.top_bar_evaluation;
    }

    /**
     * Drawable resource ids for badges, backgrounds and module icons of the material center. Every
     * entry is taken from the generated drawable group, whatever its name suggests, so it must be
     * loaded as a drawable.
     */
    public static final class DrawableIds {
        public static final int beauty_hairdressing__button_text_color_selector = R.drawable.beauty_hairdressing__button_text_color_selector;
        public static final int material_limit = R.drawable.material_limit;
        public static final int material_new = R.drawable.material_new;
        public static final int material_recommend = R.drawable.material_recommend;
        public static final int meitu_material_center__edit_item_category_bottom_bg = R.drawable.meitu_material_center__edit_item_category_bottom_bg;
        public static final int meitu_material_center__edit_item_category_center_bg = R.drawable.meitu_material_center__edit_item_category_center_bg;
        public static final int meitu_material_center__filter_batch_download_btn_bg = R.drawable.meitu_material_center__filter_batch_download_btn_bg;
        public static final int meitu_material_center__filter_btn_download_disabled = R.drawable.meitu_material_center__filter_btn_download_disabled;
        public static final int meitu_material_center__icon_material_manage_a_dark = R.drawable.meitu_material_center__icon_material_manage_a_dark;
        /**
         * The four transparent preview backgrounds are separate ids for one to four columns; a
         * caller has to pick the one matching its column count, since nothing here maps a count to
         * an id.
         */
        public static final int meitu_material_center__material_preview_item_bg_transparent_four_column = R.drawable.meitu_material_center__material_preview_item_bg_transparent_four_column;
        public static final int meitu_material_center__material_preview_item_bg_transparent_one_column = R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column;
        public static final int meitu_material_center__material_preview_item_bg_transparent_three_column = R.drawable.meitu_material_center__material_preview_item_bg_transparent_three_column;
        public static final int meitu_material_center__material_preview_item_bg_transparent_two_column = R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column;
        public static final int meitu_material_center__meihua_filter = R.drawable.meitu_material_center__meihua_filter;
        public static final int meitu_material_center__meihua_frame = R.drawable.meitu_material_center__meihua_frame;
        public static final int meitu_material_center__meihua_magic_pen = R.drawable.meitu_material_center__meihua_magic_pen;
        public static final int meitu_material_center__meihua_mosaic = R.drawable.meitu_material_center__meihua_mosaic;
        public static final int meitu_material_center__meihua_sticker = R.drawable.meitu_material_center__meihua_sticker;
        public static final int meitu_material_center__meihua_word = R.drawable.meitu_material_center__meihua_word;
        public static final int meitu_material_center__pintu_frame_freedom = R.drawable.meitu_material_center__pintu_frame_freedom;
        public static final int meitu_material_center__pintu_frame_joint = R.drawable.meitu_material_center__pintu_frame_joint;
        public static final int meitu_material_center__pintu_frame_poster = R.drawable.meitu_material_center__pintu_frame_poster;
    }

    /**
     * View ids and view tag keys used by the filter and tab screens. Entries that also appear in
     * IdRes2 or Ids (btn_go_center, downloaded_tip, tl_tab, vp_content and others) carry the same
     * id, because they copy the same generated field.
     */
    public static final class IdRes {
        public static final int batch_download_filter_bar = R.id.batch_download_filter_bar;
        public static final int batch_download_filter_btn = R.id.batch_download_filter_btn;
        public static final int btn_go_center = R.id.btn_go_center;
        public static final int divider = R.id.divider;
        public static final int downloaded_tip = R.id.downloaded_tip;
        public static final int filter_count = R.id.filter_count;
        public static final int filter_cover = R.id.filter_cover;
        public static final int filter_description = R.id.filter_description;
        public static final int filter_label = R.id.filter_label;
        public static final int filter_name = R.id.filter_name;
        public static final int filter_name_cn_tw = R.id.filter_name_cn_tw;
        public static final int filter_tig = R.id.filter_tig;
        public static final int manager_content = R.id.manager_content;
        /**
         * Key under which list item views carry their MaterialEntity. MaterialItemActionListener
         * reads it and casts the result to MaterialEntity, so whatever stores a tag under this key
         * must store that type. The key comes from the generated id group, which satisfies the
         * Android rule that keyed view tags use application resource ids.
         */
        public static final int tag_material_show_material = R.id.tag_material_show_material;
        public static final int tl_tab = R.id.tl_tab;
        public static final int use_filter_btn = R.id.use_filter_btn;
        public static final int v_material_center_tab_new = R.id.v_material_center_tab_new;
        public static final int v_material_manage_no_material_tip = R.id.v_material_manage_no_material_tip;
        public static final int vp_content = R.id.vp_content;
    }

    /**
     * The largest set of view ids, covering toolbars, the manage grid, preview dialog and member
     * space rows. It overlaps IdRes and Ids for several names with identical values.
     */
    public static final class IdRes2 {
        public static final int Material_Top = R.id.Material_Top;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_go_center = R.id.btn_go_center;
        public static final int btn_material_manage_del = R.id.btn_material_manage_del;
        public static final int btn_material_manage_select = R.id.btn_material_manage_select;
        public static final int btn_material_manage_sub_module_item_new = R.id.btn_material_manage_sub_module_item_new;
        public static final int btn_material_preview_close = R.id.btn_material_preview_close;
        public static final int btn_material_preview_download = R.id.btn_material_preview_download;
        public static final int btn_member_close = R.id.btn_member_close;
        public static final int btn_nomaterial = R.id.btn_nomaterial;
        public static final int btn_toolbar_right_navi = R.id.btn_toolbar_right_navi;
        public static final int btn_toolbar_right_navi_1 = R.id.btn_toolbar_right_navi_1;
        public static final int btn_toolbar_right_navi_2 = R.id.btn_toolbar_right_navi_2;
        public static final int category_count = R.id.category_count;
        public static final int cb_material_manage_gridItem_category_choose = R.id.cb_material_manage_gridItem_category_choose;
        public static final int delete_material_package = R.id.delete_material_package;
        public static final int download_bar_layout = R.id.download_bar_layout;
        public static final int downloaded_tip = R.id.downloaded_tip;
        public static final int fl_material_manager = R.id.fl_material_manager;
        public static final int gridItem_bar = R.id.gridItem_bar;
        public static final int gridItem_btn = R.id.gridItem_btn;
        public static final int gridItem_pic = R.id.gridItem_pic;
        public static final int grid_view = R.id.grid_view;
        public static final int h_divider = R.id.h_divider;
        public static final int img_material_manage_gridItem_choose = R.id.img_material_manage_gridItem_choose;
        public static final int img_material_manage_gridItem_pic = R.id.img_material_manage_gridItem_pic;
        public static final int item_icon = R.id.item_icon;
        public static final int iv_empty = R.id.iv_empty;
        public static final int material_main = R.id.material_main;
        public static final int material_manage_item_padding_bottom_v = R.id.material_manage_item_padding_bottom_v;
        public static final int material_name = R.id.material_name;
        public static final int material_package_frame = R.id.material_package_frame;
        public static final int material_package_list = R.id.material_package_list;
        public static final int material_package_name = R.id.material_package_name;
        public static final int material_package_new = R.id.material_package_new;
        public static final int material_preview_bg = R.id.material_preview_bg;
        public static final int member_space_group_title = R.id.member_space_group_title;
        public static final int rg_material_center_item_sub_module_content = R.id.rg_material_center_item_sub_module_content;
        public static final int rll_material_manage_area = R.id.rll_material_manage_area;
        public static final int sub_item_1 = R.id.sub_item_1;
        public static final int sub_item_2 = R.id.sub_item_2;
        public static final int sub_item_3 = R.id.sub_item_3;
        public static final int sucai_list = R.id.sucai_list;
        /**
         * Another tag key; like tag_material_show_material it is a generated id, so it can serve
         * as a key for keyed view tags.
         */
        public static final int tag_material_show_griditem = R.id.tag_material_show_griditem;
        public static final int tag_material_show_material = R.id.tag_material_show_material;
        /**
         * Tag key paired with the two above; all three are distinct ids, so tags stored under them
         * on one view do not overwrite each other.
         */
        public static final int tag_material_show_materialid = R.id.tag_material_show_materialid;
        public static final int text_view_new = R.id.text_view_new;
        public static final int tl_tab = R.id.tl_tab;
        public static final int tv_item_title = R.id.tv_item_title;
        public static final int tv_material_manage_gridItem_material_name = R.id.tv_material_manage_gridItem_material_name;
        public static final int tv_material_manage_module_description = R.id.tv_material_manage_module_description;
        public static final int tv_material_manage_module_name = R.id.tv_material_manage_module_name;
        public static final int tv_material_manage_sub_module_item_count = R.id.tv_material_manage_sub_module_item_count;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
        public static final int tv_total_num = R.id.tv_total_num;
        public static final int tvw_title = R.id.tvw_title;
        public static final int unnetwork = R.id.unnetwork;
        public static final int v_divider = R.id.v_divider;
        public static final int v_material_center_module_item_top_margin = R.id.v_material_center_module_item_top_margin;
        public static final int v_material_center_sub_module_item_bottom = R.id.v_material_center_sub_module_item_bottom;
        public static final int v_material_center_tab_new = R.id.v_material_center_tab_new;
        public static final int vp_content = R.id.vp_content;
    }

    /**
     * Ids for the all-category tab layout. btn_go_center appears here for the third time, again
     * with the same value as in IdRes and IdRes2.
     */
    public static final class Ids {
        public static final int all_category_tab_divider = R.id.all_category_tab_divider;
        public static final int all_category_tab_layout = R.id.all_category_tab_layout;
        public static final int btn_go_center = R.id.btn_go_center;
        public static final int tab_new = R.id.tab_new;
        public static final int tab_text = R.id.tab_text;
        public static final int tab_view_pager = R.id.tab_view_pager;
    }

    /**
     * Layout resource ids intended for inflation; each names one layout file, so a rename of the
     * layout must be mirrored in the name on the right-hand side.
     */
    public static final class LayoutIds {
        public static final int meitu_material_center__activity_material_manage = R.layout.meitu_material_center__activity_material_manage;
        public static final int meitu_material_center__category_tab = R.layout.meitu_material_center__category_tab;
        public static final int meitu_material_center__filter_sub_category_item_layout = R.layout.meitu_material_center__filter_sub_category_item_layout;
        public static final int meitu_material_center__fragment_all_category_manager = R.layout.meitu_material_center__fragment_all_category_manager;
        public static final int meitu_material_center__fragment_material_sub_category_manager = R.layout.meitu_material_center__fragment_material_sub_category_manager;
        public static final int meitu_material_center__fragment_material_sub_category_manager_scrollable_tab = R.layout.meitu_material_center__fragment_material_sub_category_manager_scrollable_tab;
        public static final int meitu_material_center__item_special_topic_title = R.layout.meitu_material_center__item_special_topic_title;
        public static final int meitu_material_center__list_item_3_material_top_edit = R.layout.meitu_material_center__list_item_3_material_top_edit;
        public static final int meitu_material_center__list_item_empty = R.layout.meitu_material_center__list_item_empty;
        public static final int meitu_material_center__list_item_material_normal = R.layout.meitu_material_center__list_item_material_normal;
        public static final int meitu_material_center__list_item_material_sticker = R.layout.meitu_material_center__list_item_material_sticker;
        public static final int meitu_material_center__material_main = R.layout.meitu_material_center__material_main;
        public static final int meitu_material_center__material_manage_item_3_entity_edit = R.layout.meitu_material_center__material_manage_item_3_entity_edit;
        public static final int meitu_material_center__material_manage_item_module = R.layout.meitu_material_center__material_manage_item_module;
        public static final int meitu_material_center__material_manage_item_sub_module = R.layout.meitu_material_center__material_manage_item_sub_module;
        public static final int meitu_material_center__material_manager_member_item_layout = R.layout.meitu_material_center__material_manager_member_item_layout;
        public static final int meitu_material_center__material_member_group_item = R.layout.meitu_material_center__material_member_group_item;
        public static final int meitu_material_center__material_member_normal_child_item = R.layout.meitu_material_center__material_member_normal_child_item;
        public static final int meitu_material_center__material_member_special_child_item = R.layout.meitu_material_center__material_member_special_child_item;
        public static final int meitu_material_center__material_package_child_item = R.layout.meitu_material_center__material_package_child_item;
        public static final int meitu_material_center__material_push_dialog = R.layout.meitu_material_center__material_push_dialog;
        public static final int meitu_material_center__materialview = R.layout.meitu_material_center__materialview;
        public static final int meitu_material_center__materialview_scrollable_tab = R.layout.meitu_material_center__materialview_scrollable_tab;
        public static final int meitu_material_center__tab = R.layout.meitu_material_center__tab;
    }

    /**
     * A holder with a single layout id, separate from LayoutIds; its name is spelled as the
     * generated field is.
     */
    public static final class LayoutRes {
        public static final int meitu_material_center__fragment_mateiral_manager = R.layout.meitu_material_center__fragment_mateiral_manager;
    }

    /**
     * String resource ids for titles and labels. material_manager and
     * meitu_material_center__unkwonError also appear in StringRes with the same values.
     */
    public static final class StringIds {
        public static final int material_center = R.string.material_center;
        public static final int material_manager = R.string.material_manager;
        public static final int meitu_material_center__category_choose = R.string.meitu_material_center__category_choose;
        public static final int meitu_material_center__member_space = R.string.meitu_material_center__member_space;
        public static final int meitu_material_center__routine_category = R.string.meitu_material_center__routine_category;
        public static final int meitu_material_center__senior_material_package = R.string.meitu_material_center__senior_material_package;
        public static final int meitu_material_center__unkwonError = R.string.meitu_material_center__unkwonError;
    }

    /**
     * String resource ids for dialogs, buttons, errors and counters. These are ids, so the text
     * must be fetched through the context, and any format arguments are defined by the string
     * resources, not here.
     */
    public static final class StringRes {
        public static final int access_token_error = R.string.access_token_error;
        public static final int cancel = R.string.cancel;
        public static final int delete = R.string.delete;
        public static final int feedback_error_network = R.string.feedback_error_network;
        public static final int material_manager = R.string.material_manager;
        public static final int meitu_material_center__action_downloading = R.string.meitu_material_center__action_downloading;
        public static final int meitu_material_center__category_totalHasNum = R.string.meitu_material_center__category_totalHasNum;
        public static final int meitu_material_center__delete_material_package = R.string.meitu_material_center__delete_material_package;
        public static final int meitu_material_center__filter_material_recommended = R.string.meitu_material_center__filter_material_recommended;
        public static final int meitu_material_center__filter_material_time_limited = R.string.meitu_material_center__filter_material_time_limited;
        public static final int meitu_material_center__filter_material_total_count = R.string.meitu_material_center__filter_material_total_count;
        public static final int meitu_material_center__material_RUdelete = R.string.meitu_material_center__material_RUdelete;
        public static final int meitu_material_center__material_apply = R.string.meitu_material_center__material_apply;
        public static final int meitu_material_center__material_choose = R.string.meitu_material_center__material_choose;
        public static final int meitu_material_center__material_chooseDelete = R.string.meitu_material_center__material_chooseDelete;
        public static final int meitu_material_center__material_download = R.string.meitu_material_center__material_download;
        public static final int meitu_material_center__material_haschosenNum = R.string.meitu_material_center__material_haschosenNum;
        public static final int meitu_material_center__material_noMaterial = R.string.meitu_material_center__material_noMaterial;
        public static final int meitu_material_center__material_use_end_time = R.string.meitu_material_center__material_use_end_time;
        public static final int meitu_material_center__material_use_no_limit = R.string.meitu_material_center__material_use_no_limit;
        public static final int meitu_material_center__material_use_to = R.string.meitu_material_center__material_use_to;
        public static final int meitu_material_center__member_material_total_count = R.string.meitu_material_center__member_material_total_count;
        public static final int meitu_material_center__select_all = R.string.meitu_material_center__select_all;
        public static final int meitu_material_center__unkwonError = R.string.meitu_material_center__unkwonError;
        public static final int meitu_material_center__unselect_all = R.string.meitu_material_center__unselect_all;
        public static final int more_material = R.string.more_material;
        public static final int ok = R.string.ok;
    }

    /**
     * Style resource id for the material preview dialog.
     */
    public static final class StyleIds {
        public static final int meitu_material_center__style_material_previewdialog = R.style.meitu_material_center__style_material_previewdialog;
    }

    /**
     * Styleable attributes of the download progress bar that shows text. The array field refers to
     * the same array object as the generated field, not a copy, so writing into it would change
     * the generated array as well.
     */
    public static final class StyleableRes {
        /**
         * Attribute id array to pass to obtainStyledAttributes; the three int fields below are
         * positions in this array, not attribute ids.
         */
        public static final int[] DownloadingProgressBarWithText = R.styleable.DownloadingProgressBarWithText;
        /**
         * Index of the text attribute within DownloadingProgressBarWithText, for reading values
         * from the TypedArray that obtainStyledAttributes returns.
         */
        public static final int DownloadingProgressBarWithText_text = R.styleable.DownloadingProgressBarWithText_text;
        public static final int DownloadingProgressBarWithText_textColor = R.styleable.DownloadingProgressBarWithText_textColor;
        public static final int DownloadingProgressBarWithText_textSize = R.styleable.DownloadingProgressBarWithText_textSize;
    }
}
