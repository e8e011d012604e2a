package com.renvozo.resources;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    public static final class AnimRes {
        public static final int uxkit_divideui__anim_bottom_to_top__quick = R.anim.uxkit_divideui__anim_bottom_to_top__quick;
        public static final int uxkit_divideui__anim_top_to_bottom__quick = R.anim.uxkit_divideui__anim_top_to_bottom__quick;
        public static final int uxkit_divideux__anim_bottom_to_top2 = R.anim.uxkit_divideux__anim_bottom_to_top2;
        public static final int uxkit_divideux__anim_top_to_bottom2 = R.anim.uxkit_divideux__anim_top_to_bottom2;
    }

    public static final class Drawables {
        public static final int uxkit_widget__ic_permission_camera = R.drawable.uxkit_widget__ic_permission_camera;
        public static final int uxkit_widget__ic_permission_location = R.drawable.uxkit_widget__ic_permission_location;
        public static final int uxkit_widget__ic_permission_microphone = R.drawable.uxkit_widget__ic_permission_microphone;
        public static final int uxkit_widget__ic_permission_storage = R.drawable.uxkit_widget__ic_permission_storage;
        public static final int uxkit_widget__ic_permission_telephony = R.drawable.uxkit_widget__ic_permission_telephony;
    }

    public static final class MaterialCenterStrings {
        public static final int calendar_permission = R.string.calendar_permission;
        public static final int camera_permission = R.string.camera_permission;
        public static final int contacts_permission = R.string.contacts_permission;
        public static final int location_permission = R.string.location_permission;
        public static final int microphone_permission = R.string.microphone_permission;
        public static final int phone_permission = R.string.phone_permission;
        public static final int sensors_permission = R.string.sensors_permission;
        public static final int sms_permission = R.string.sms_permission;
        public static final int storage_permission = R.string.storage_permission;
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
    }

    public static final class drawable {
        public static final int seek_thumb_normal = R.drawable.seek_thumb_normal;
        public static final int show_color_bg_transparent = R.drawable.show_color_bg_transparent;
    }

    public static final class id {
        public static final int preview_hover = R.id.preview_hover;
        public static final int view_preview_color = R.id.view_preview_color;
        public static final int view_preview_color_bg = R.id.view_preview_color_bg;
    }

    public static final class layout {
        public static final int img_text_color_preview = R.layout.img_text_color_preview;
        public static final int img_text_color_preview_white_bg = R.layout.img_text_color_preview_white_bg;
    }

    public static final class styleable {
        public static final int[] RoundedProgressView = R.styleable.RoundedProgressView;
        public static final int RoundedProgressView_progressViewBgColor = R.styleable.RoundedProgressView_progressViewBgColor;
        public static final int RoundedProgressView_progressViewReachedColor = R.styleable.RoundedProgressView_progressViewReachedColor;
        public static final int RoundedProgressView_progressViewRoundedCorner = R.styleable.RoundedProgressView_progressViewRoundedCorner;
        public static final int[] ScaleAnimView = R.styleable.ScaleAnimView;
        public static final int ScaleAnimView_scale_ratio = R.styleable.ScaleAnimView_scale_ratio;
    }
}
