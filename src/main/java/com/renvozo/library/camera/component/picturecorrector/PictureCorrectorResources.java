/*
 * Re-exports the module's generated resource ids as constants grouped by resource kind. The
 * activity and dialog fragments of this package use it to reach views, layouts, drawables and the
 * dialog style. Each constant copies the matching R field.
 */
package com.renvozo.library.camera.component.picturecorrector;

/**
 * Resource ids used by the picture corrector screens.
 */
public final class PictureCorrectorResources {
    /**
     * View ids used in the layouts. mt_camera_layout is the container handed to the camera
     * builder, and the fragments look up others such as dialog_bg, close_dialog, start_correct,
     * correct_image, correct_rotate and correct_finish.
     */
    public static final class Id {
        public static final int mt_camera_layout = R.id.mt_camera_layout;
        public static final int correct_title = R.id.correct_title;
        public static final int correct_image = R.id.correct_image;
        public static final int correct_tips = R.id.correct_tips;
        public static final int correct_body = R.id.correct_body;
        public static final int current_orientation_title = R.id.current_orientation_title;
        public static final int standard_orientation_title = R.id.standard_orientation_title;
        public static final int divider_1 = R.id.divider_1;
        public static final int correct_rotate = R.id.correct_rotate;
        public static final int correct_finish = R.id.correct_finish;
        public static final int dialog_bg = R.id.dialog_bg;
        public static final int close_dialog = R.id.close_dialog;
        public static final int picture_correct_title = R.id.picture_correct_title;
        public static final int picture_correct_tips = R.id.picture_correct_tips;
        public static final int picture_correct_icon = R.id.picture_correct_icon;
        public static final int start_correct = R.id.start_correct;
    }

    /**
     * One layout for the activity and one for each dialog fragment.
     */
    public static final class Layout {
        public static final int activity_picture_corrector = R.layout.activity_picture_corrector;
        public static final int fragment_step1_dialog = R.layout.fragment_step1_dialog;
        public static final int fragment_step2_dialog = R.layout.fragment_step2_dialog;
    }

    /**
     * Drawable ids. mtcamera_ic_picture_correct, mtcamera_bg_dialog_btn and mtcamera_bg_dialog
     * serve as the activity's defaults when neither saved state nor the intent supplies styling.
     */
    public static final class Drawable2 {
        public static final int mtcamera_ic_picture_correct = R.drawable.mtcamera_ic_picture_correct;
        public static final int mtcamera_ic_close = R.drawable.mtcamera_ic_close;

        public static final int camera_picture_correct_standard = R.drawable.camera_picture_correct_standard;

        public static final int mtcamera_bg_correcting_btn = R.drawable.mtcamera_bg_correcting_btn;
        public static final int mtcamera_bg_dialog = R.drawable.mtcamera_bg_dialog;
        public static final int mtcamera_bg_dialog_btn = R.drawable.mtcamera_bg_dialog_btn;
    }

    /**
     * Theme that both dialog fragments pass to setStyle in onCreate.
     */
    public static final class Style {
        public static final int DialogStyle = R.style.DialogStyle;
    }
}
