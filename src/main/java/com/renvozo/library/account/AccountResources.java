/*
 * Gathers resource ids of the account screens into nested holder classes, each field copying the R
 * field of the same name in this package. Each copy is made once, when its nested class is first
 * initialized. The holders follow R only through these initializers, so an id that is renamed or
 * removed in the resources must be changed here as well or the code stops compiling.
 */
package com.renvozo.library.account;

/**
 * Resource ids of the account screens, as aliases of the generated R.
 */
public final class AccountResources {

    /**
     * Colours of the camera focus states, one field per state name as it stands in R.color: fail,
     * ing and success.
     */
    public static final class Color2 {
        public static final int account_camera_focus_fail = R.color.account_camera_focus_fail;
        public static final int account_camera_focus_ing = R.color.account_camera_focus_ing;
        public static final int account_camera_focus_success = R.color.account_camera_focus_success;
    }

    /**
     * Card back and face images, read from R.drawable.
     */
    public static final class Drawable2 {
        public static final int accountsdk_card_back_ic = R.drawable.accountsdk_card_back_ic;
        public static final int accountsdk_card_face_ic = R.drawable.accountsdk_card_face_ic;
    }

    /**
     * View ids from R.id with the same names, capitals included, sorted by name rather than
     * grouped by screen.
     */
    public static final class Id {
        /**
         * The camera screen ids, from the back image to the torch button and text.
         */
        public static final int account_camera_back_iv = R.id.account_camera_back_iv;
        public static final int account_camera_card_v = R.id.account_camera_card_v;
        public static final int account_camera_cover_v = R.id.account_camera_cover_v;
        public static final int account_camera_layout = R.id.account_camera_layout;
        public static final int account_camera_take_iv = R.id.account_camera_take_iv;
        public static final int account_camera_title = R.id.account_camera_title;
        public static final int account_camera_torch_btn = R.id.account_camera_torch_btn;
        public static final int account_camera_torch_tv = R.id.account_camera_torch_tv;
        /**
         * Crop cancel and confirm buttons, then the confirm button of the common dialog.
         */
        public static final int account_crop_cancel = R.id.account_crop_cancel;
        public static final int account_crop_sure = R.id.account_crop_sure;
        public static final int account_dialog_confirm_btn = R.id.account_dialog_confirm_btn;
        public static final int account_tvw_line_v = R.id.account_tvw_line_v;
        public static final int accountsdk_topbar_md = R.id.accountsdk_topbar_md;
        /**
         * Date dialog cancel, submit and title. The year, month and day ids further down each have
         * a top and a bottom image button here.
         */
        public static final int btn_Select_Date_Cancel = R.id.btn_Select_Date_Cancel;
        public static final int btn_Select_Date_Submit = R.id.btn_Select_Date_Submit;
        /**
         * City list and content frame ids.
         */
        public static final int city_select_lv = R.id.city_select_lv;
        public static final int content_frame = R.id.content_frame;
        public static final int day = R.id.day;
        public static final int imgBtn_day_bottom = R.id.imgBtn_day_bottom;
        public static final int imgBtn_day_top = R.id.imgBtn_day_top;
        public static final int imgBtn_month_bottom = R.id.imgBtn_month_bottom;
        public static final int imgBtn_month_top = R.id.imgBtn_month_top;
        public static final int imgBtn_year_bottom = R.id.imgBtn_year_bottom;
        public static final int imgBtn_year_top = R.id.imgBtn_year_top;
        public static final int ivw_arrow = R.id.ivw_arrow;
        /**
         * Left menu layout; its item ids appear below as the tvw_leftmenu group.
         */
        public static final int layout_left_menu = R.id.layout_left_menu;
        public static final int month = R.id.month;
        public static final int pcv_crop_photo = R.id.pcv_crop_photo;
        public static final int rlayout_topbar = R.id.rlayout_topbar;
        public static final int tV_Select_Date_Title = R.id.tV_Select_Date_Title;
        /**
         * Top bar parts: left and right views, line and title. They sit next to rlayout_topbar,
         * topbar and accountsdk_topbar_md above and below.
         */
        public static final int top_bar_left_v = R.id.top_bar_left_v;
        public static final int top_bar_line = R.id.top_bar_line;
        public static final int top_bar_right_v = R.id.top_bar_right_v;
        public static final int top_bar_title = R.id.top_bar_title;
        public static final int topbar = R.id.topbar;
        public static final int tvw_item_title = R.id.tvw_item_title;
        public static final int tvw_leftmenu = R.id.tvw_leftmenu;
        public static final int tvw_leftmenu_iv = R.id.tvw_leftmenu_iv;
        public static final int tvw_leftmenu_rl = R.id.tvw_leftmenu_rl;
        public static final int tvw_leftmenu_sub = R.id.tvw_leftmenu_sub;
        public static final int tvw_title = R.id.tvw_title;
        public static final int year = R.id.year;
    }

    /**
     * Layouts from R.layout: camera fragment, city and date dialogs, common and photo error
     * dialogs, loading view, two top bars, and the crop and web view activities.
     */
    public static final class Layout {
        public static final int accountsdk_camera_fragment = R.layout.accountsdk_camera_fragment;
        public static final int accountsdk_choose_city = R.layout.accountsdk_choose_city;
        public static final int accountsdk_city_select = R.layout.accountsdk_city_select;
        public static final int accountsdk_city_select_city_item = R.layout.accountsdk_city_select_city_item;
        public static final int accountsdk_dialog_common_layout = R.layout.accountsdk_dialog_common_layout;
        public static final int accountsdk_dialog_photo_error = R.layout.accountsdk_dialog_photo_error;
        public static final int accountsdk_dialog_select_date = R.layout.accountsdk_dialog_select_date;
        public static final int accountsdk_loading_layout = R.layout.accountsdk_loading_layout;
        public static final int accountsdk_mtrl_top_layout = R.layout.accountsdk_mtrl_top_layout;
        public static final int accountsdk_photo_crop_activity = R.layout.accountsdk_photo_crop_activity;
        public static final int accountsdk_top_bar = R.layout.accountsdk_top_bar;
        public static final int accountsdk_webview_activity = R.layout.accountsdk_webview_activity;
    }

    /**
     * StringRes and StringRes2 both copy from R.string. Which holder a string sits in changes
     * nothing about its value, only how code must name it.
     */
    public static final class StringRes {
        public static final int accountsdk_camera_passport = R.string.accountsdk_camera_passport;
    }

    /**
     * Tip strings for back, face, hand held and passport, plus accountsdk_area.
     */
    public static final class StringRes2 {
        public static final int accountsdk_area = R.string.accountsdk_area;
        public static final int accountsdk_camera_back_tips = R.string.accountsdk_camera_back_tips;
        public static final int accountsdk_camera_face_tips = R.string.accountsdk_camera_face_tips;
        public static final int accountsdk_camera_hand_held_tips = R.string.accountsdk_camera_hand_held_tips;
        public static final int accountsdk_camera_passport_tips = R.string.accountsdk_camera_passport_tips;
    }

    /**
     * Style ids from R.style: an alert dialog style and accountsdk_dialog.
     */
    public static final class Style {
        public static final int AccountMDDialog_Compat_Alert = R.style.AccountMDDialog_Compat_Alert;
        public static final int accountsdk_dialog = R.style.accountsdk_dialog;
    }

    /**
     * Each int[] field is an attribute set for obtainStyledAttributes, and each int field is an
     * index into the TypedArray that call returns. So AccountSdkCardView_account_card_offset reads
     * the offset entry of an array obtained with AccountSdkCardView. The array fields share R's
     * arrays: final fixes only the reference, so writing an element would change R's array as
     * well.
     */
    public static final class Styleable {
        /**
         * Card view: the offset and show attributes.
         */
        public static final int[] AccountSdkCardView = R.styleable.AccountSdkCardView;
        public static final int AccountSdkCardView_account_card_offset = R.styleable.AccountSdkCardView_account_card_offset;
        public static final int AccountSdkCardView_account_card_show = R.styleable.AccountSdkCardView_account_card_show;
        /**
         * Top bar view: label text size, left and right images, and title.
         */
        public static final int[] AccountSdkMDTopBarView = R.styleable.AccountSdkMDTopBarView;
        public static final int AccountSdkMDTopBarView_account_md_label_text_size = R.styleable.AccountSdkMDTopBarView_account_md_label_text_size;
        public static final int AccountSdkMDTopBarView_account_md_left_image_src = R.styleable.AccountSdkMDTopBarView_account_md_left_image_src;
        public static final int AccountSdkMDTopBarView_account_md_right_image_src = R.styleable.AccountSdkMDTopBarView_account_md_right_image_src;
        public static final int AccountSdkMDTopBarView_account_md_title = R.styleable.AccountSdkMDTopBarView_account_md_title;
        /**
         * Crop view: colour, padding, radius, rect height and width, and width.
         */
        public static final int[] AccountSdkPhotoCropView = R.styleable.AccountSdkPhotoCropView;
        public static final int AccountSdkPhotoCropView_account_crop_color = R.styleable.AccountSdkPhotoCropView_account_crop_color;
        public static final int AccountSdkPhotoCropView_account_crop_padding = R.styleable.AccountSdkPhotoCropView_account_crop_padding;
        public static final int AccountSdkPhotoCropView_account_crop_radius = R.styleable.AccountSdkPhotoCropView_account_crop_radius;
        public static final int AccountSdkPhotoCropView_account_crop_rect_height = R.styleable.AccountSdkPhotoCropView_account_crop_rect_height;
        public static final int AccountSdkPhotoCropView_account_crop_rect_width = R.styleable.AccountSdkPhotoCropView_account_crop_rect_width;
        public static final int AccountSdkPhotoCropView_account_crop_width = R.styleable.AccountSdkPhotoCropView_account_crop_width;
        /**
         * Simple top bar: barTitle and leftMenu.
         */
        public static final int[] AccountSdkTopBar = R.styleable.AccountSdkTopBar;
        public static final int AccountSdkTopBar_account_barTitle = R.styleable.AccountSdkTopBar_account_barTitle;
        public static final int AccountSdkTopBar_account_leftMenu = R.styleable.AccountSdkTopBar_account_leftMenu;
    }
}
