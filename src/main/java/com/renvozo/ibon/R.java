package com.renvozo.ibon;

public final class R {

    public static final class color {
        public static final int bg_EBECF0 = 2131755042;
        public static final int black = 2131755043;
        public static final int black20 = 2131755045;
        public static final int black_10 = 2131755053;
        public static final int black_15 = 2131755054;
        public static final int black_30 = 2131755055;
        public static final int black_35 = 2131755056;
        public static final int black_40 = 2131755057;
        public static final int black_50 = 2131755058;
        public static final int black_60 = 2131755059;
        public static final int black_70 = 2131755061;
        public static final int black_80 = 2131755062;
        public static final int black_90 = 2131755063;
        public static final int btn_ensure = 2131755072;
        public static final int btn_ensure_press = 2131755073;
        public static final int color353437_80 = 2131755139;
        public static final int color585858 = 2131755143;
        public static final int color818083 = 2131755148;
        public static final int color828282 = 2131755149;
        public static final int colorAccent = 2131755154;
        public static final int colorPrimary = 2131755155;
        public static final int colorPrimaryDark = 2131755156;
        public static final int colore5e5e5 = 2131755325;
        public static final int coloreff8179 = 2131755327;
        public static final int colorf0f0f0 = 2131755328;
        public static final int colorff7168 = 2131755332;
        public static final int gray = 2131755379;
        public static final int light_blue = 2131755429;
        public static final int line_D5D5D5 = 2131755430;
        public static final int seven_eleven_confirm_upload = 2131755733;
        public static final int seven_eleven_confirm_upload_prsd = 2131755734;
        public static final int seven_eleven_line_color = 2131755735;
        public static final int seven_eleven_tip_color1 = 2131755736;
        public static final int seven_eleven_tip_color2 = 2131755737;
        public static final int seven_eleven_tip_color3 = 2131755738;
        public static final int seven_eleven_tip_color4 = 2131755739;
        public static final int text_6F7883 = 2131755746;
        public static final int text_FD4966 = 2131755747;
        public static final int transet = 2131755755;
        public static final int white = 2131755768;
        public static final int white_10 = 2131755775;
        public static final int white_20 = 2131755776;
        public static final int white_30 = 2131755777;
        public static final int white_40 = 2131755778;
        public static final int white_5 = 2131755779;
        public static final int white_50 = 2131755780;
        public static final int white_60 = 2131755781;
        public static final int white_70 = 2131755783;
        public static final int white_90 = 2131755784;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361931;
        public static final int activity_vertical_margin = 2131362014;
        public static final int double_click_distance = 2131362109;
    }

    public static final class drawable {
        public static final int common_back_ic_normal = 2130837803;
        public static final int common_back_ic_pressed = 2130837804;
        public static final int common_goback_ic_sel = 2130837807;
        public static final int ibon_bg_down = 2130838108;
        public static final int ibon_bg_top = 2130838109;
        public static final int ibon_img_no_0 = 2130838110;
        public static final int ibon_img_no_1 = 2130838111;
        public static final int ibon_img_no_2 = 2130838112;
        public static final int ibon_img_no_3 = 2130838113;
        public static final int ibon_img_no_4 = 2130838114;
        public static final int ibon_img_no_5 = 2130838115;
        public static final int ibon_img_no_6 = 2130838116;
        public static final int ibon_img_no_7 = 2130838117;
        public static final int ibon_img_no_8 = 2130838118;
        public static final int ibon_img_no_9 = 2130838119;
        public static final int ibon_paper_background = 2130838120;
        public static final int ibon_pincode_line = 2130838121;
        public static final int ibon_price = 2130838122;
        public static final int ibon_qrcode_bg = 2130838123;
        public static final int ibon_selfiecity_logo = 2130838124;
        public static final int ibon_size = 2130838125;
        public static final int ibon_tip2_image = 2130838126;
        public static final int ibon_toast_bg = 2130838127;
        public static final int ibon_upload_btn_bg_sel = 2130838128;
        public static final int ic_launcher = 2130838154;
        public static final int selfiecity_title_ic = 2130839512;
        public static final int upload_success_tips_arraw_ic = 2130839545;
        public static final int upload_success_tips_dot_ic = 2130839546;
        public static final int upload_success_tips_ibon_ic = 2130839547;
        public static final int upload_success_tips_info = 2130839548;
    }

    public static final class id {
        public static final int btn_ibon_back_button = 2131888667;
        public static final int btn_upload_confirm = 2131888668;
        public static final int civ_picture_content = 2131888681;
        public static final int empty_view_1 = 2131888670;
        public static final int empty_view_2 = 2131888679;
        public static final int empty_view_3 = 2131888673;
        public static final int empty_view_4 = 2131888674;
        public static final int img_no_0 = 2131888649;
        public static final int img_no_1 = 2131888650;
        public static final int img_no_2 = 2131888651;
        public static final int img_no_3 = 2131888652;
        public static final int img_no_4 = 2131888653;
        public static final int img_no_5 = 2131888654;
        public static final int img_no_6 = 2131888655;
        public static final int img_no_7 = 2131888656;
        public static final int img_no_8 = 2131888657;
        public static final int img_no_9 = 2131888658;
        public static final int iv_ibon_logo = 2131888671;
        public static final int line = 2131886912;
        public static final int print_step = 2131888659;
        public static final int rl_ad_content = 2131888669;
        public static final int rl_ibon_paper = 2131888680;
        public static final int rl_ibon_tips = 2131888675;
        public static final int toast_text = 2131886586;
        public static final int toast_title = 2131886585;
        public static final int top_layout = 2131888643;
        public static final int tv_ibon_ad = 2131888672;
        public static final int tv_ibon_tip0 = 2131888676;
        public static final int tv_ibon_tip1 = 2131888677;
        public static final int tv_ibon_tip2 = 2131888678;
        public static final int upload_success_back_iv = 2131888644;
        public static final int upload_success_picture_size_tv = 2131888647;
        public static final int upload_success_price_tv = 2131888646;
        public static final int upload_success_qrcode_iv = 2131888648;
        public static final int upload_success_screenshot_btn = 2131888645;
    }

    public static final class layout {
        public static final int common_toast_view = 2130968668;
        public static final int seven_eleven_upload_success_activity = 2130969262;
        public static final int upload_image_to_ibon_activity = 2130969269;
    }

    public static final class string {
        public static final int app_name = 2131427481;
        public static final int processing = 2131428649;
        public static final int seven_eleven_ad = 2131429422;
        public static final int seven_eleven_confirm_upload = 2131429423;
        public static final int seven_eleven_is_uploading = 2131429424;
        public static final int seven_eleven_is_uploading_1 = 2131429425;
        public static final int seven_eleven_picture_unavailable = 2131429426;
        public static final int seven_eleven_please_waiting = 2131429427;
        public static final int seven_eleven_tip_0 = 2131429428;
        public static final int seven_eleven_tip_1 = 2131429429;
        public static final int seven_eleven_tip_2 = 2131429430;
        public static final int seven_eleven_tip_2_2 = 2131429431;
        public static final int seven_eleven_upload_failed = 2131429432;
        public static final int seven_eleven_upload_failed_net_problem = 2131429433;
        public static final int seven_eleven_upload_net_problem = 2131429434;
        public static final int seven_eleven_upload_success_bottom_tips = 2131429435;
        public static final int seven_eleven_upload_success_info = 2131429436;
        public static final int seven_eleven_upload_success_picture_code = 2131429437;
        public static final int seven_eleven_upload_success_picture_screenshot = 2131429438;
        public static final int seven_eleven_upload_success_picture_size = 2131429439;
        public static final int seven_eleven_upload_success_picture_tips1 = 2131429440;
        public static final int seven_eleven_upload_success_picture_tips2_part_1 = 2131429441;
        public static final int seven_eleven_upload_success_picture_tips2_part_2 = 2131429442;
        public static final int seven_eleven_upload_success_picture_tips2_part_3 = 2131429443;
        public static final int seven_eleven_upload_success_price_free = 2131429444;
        public static final int seven_eleven_upload_success_price_pay = 2131429445;
        public static final int seven_eleven_upload_success_price_pay_no_free = 2131429446;
        public static final int seven_eleven_upload_success_price_pay_online_text = 2131429447;
        public static final int seven_eleven_upload_success_save_failure = 2131429448;
        public static final int seven_eleven_upload_success_save_success = 2131429449;
    }

    public static final class style {
        public static final int prompt_dialog = 2131493506;
        public static final int upload_success_textview_style = 2131493529;
        public static final int upload_success_tips_textview_style = 2131493530;
    }
}
