/*
 * Defines the stats event entries used by the camera and, when the class loads, attaches display
 * labels to four camera settings. Each public constant pairs an event key with the value 1. The
 * static block first runs ensureInitialized, which builds label maps for photo delay, flash, photo
 * ratio and beauty level and hands each map to its setting through setLabels. Only after that does
 * the static block assign the constants. The initialized flag makes later calls to
 * ensureInitialized skip rebuilding the labels.
 */
package com.renvozo.app.meitucamera.stats;

import com.renvozo.meitupic.camera.settings.CameraSettings;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 对相机中的事件和数值进行定义
 */
public class CameraStatsEvents {

    /**
     * Each entry pairs the event key passed to the logger with the value 1, both set in the static
     * block below, and each final field is assigned once per class load.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_FILTER;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SETTING;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_PAGE_ICON;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_PHOTO_NEW;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_VIDEO;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_OUTPUT_FPS;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_OUTPUT_FPS_ERROR;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_VIDEO_SECTION;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_SECTION_CONFIRM;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_DELETE;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_TAKE_BACK_NEW;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_ALBUM_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_AR_SHOW;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FILTER_SHOW;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FILTER_IN_CUT;
    public static final AbstractMap.SimpleEntry<String, Integer> AR_OPERATION_ICON_SHOW;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_AR_EFFECT_SHOW;

    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_ALBUM_CHOOSE;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_CONFIRM;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_CLEAR_SCREEN;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_OK_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SHARE_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_POST_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_CONFIRM;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_MUSIC_AUDITION;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_OK_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_SHARE_TO_VIDEO_PLATFORM;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_DISCARD;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_DISCARD;
    public static final AbstractMap.SimpleEntry<String, Integer> VIDEO_COVER_CLICK;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_OK_CLICK_ALT;
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_CHOOSE;

    /**
     * Set to true after the first ensureInitialized call, so later calls leave the settings'
     * labels as they are.
     */
    private static boolean initialized = false;

    static {
        // Runs before any constant below is assigned, so the setting labels are in place as soon
        // as anything touches this class, even code that only reads an event constant.
        ensureInitialized();

        SETTING_FILTER = new AbstractMap.SimpleEntry<>("setting_filter", 1);
        CAMERA_SETTING = new AbstractMap.SimpleEntry<>("camera_setting", 1);
        CAMERA_PHOTO_PAGE_ICON = new AbstractMap.SimpleEntry<>("camera_photopageicon", 1);
        CAMERA_TAKE_PHOTO_NEW = new AbstractMap.SimpleEntry<>("camera_takephotonew", 1);
        CAMERA_TAKE_VIDEO = new AbstractMap.SimpleEntry<>("camera_takevideo", 1);
        CAMERA_OUTPUT_FPS = new AbstractMap.SimpleEntry<>("camera_outputfps", 1);
        CAMERA_OUTPUT_FPS_ERROR = new AbstractMap.SimpleEntry<>("camera_outputfps_error", 1);
        CAMERA_TAKE_VIDEO_SECTION = new AbstractMap.SimpleEntry<>("camera_takevideosection", 1);
        CAMERA_VIDEO_SECTION_CONFIRM = new AbstractMap.SimpleEntry<>("camera_videosectionconfirm", 1);
        CAMERA_VIDEO_DELETE = new AbstractMap.SimpleEntry<>("camera_videodelete", 1);
        CAMERA_TAKE_BACK_NEW = new AbstractMap.SimpleEntry<>("camera_takebacknew", 1);
        CAMERA_ALBUM_CLICK = new AbstractMap.SimpleEntry<>("camera_albumclick", 1);
        CAMERA_AR_SHOW = new AbstractMap.SimpleEntry<>("camera_Arshow", 1);
        CAMERA_FILTER_SHOW = new AbstractMap.SimpleEntry<>("camera_filtershow", 1);
        CAMERA_FILTER_IN_CUT = new AbstractMap.SimpleEntry<>("camera_filterincut", 1);
        AR_OPERATION_ICON_SHOW = new AbstractMap.SimpleEntry<>("AR_operationiconshow", 1);
        CAMERA_AR_EFFECT_SHOW = new AbstractMap.SimpleEntry<>("camera_Areffectshow", 1);

        CAMERA_ALBUM_CHOOSE = new AbstractMap.SimpleEntry<>("camera_albumchoose", 1);
        CAMERA_PHOTO_CONFIRM = new AbstractMap.SimpleEntry<>("camera_photoconfirm", 1);
        CAMERA_CLEAR_SCREEN = new AbstractMap.SimpleEntry<>("camera_clearscreen", 1);
        CAMERA_PHOTO_OK_CLICK = new AbstractMap.SimpleEntry<>("camera_photookclick", 1);
        CAMERA_SHARE_CLICK = new AbstractMap.SimpleEntry<>("camera_shareclick", 1);
        CAMERA_POST_CLICK = new AbstractMap.SimpleEntry<>("camera_postclick", 1);
        CAMERA_VIDEO_CONFIRM = new AbstractMap.SimpleEntry<>("camera_videoconfirm", 1);
        CAMERA_MUSIC_AUDITION = new AbstractMap.SimpleEntry<>("camera_musicaudition", 1);
        CAMERA_VIDEO_OK_CLICK = new AbstractMap.SimpleEntry<>("camera_videookclick", 1);
        CAMERA_SHARE_TO_VIDEO_PLATFORM = new AbstractMap.SimpleEntry<>("camera_sharetomeipai", 1);
        CAMERA_PHOTO_DISCARD = new AbstractMap.SimpleEntry<>("camera_photodiscard", 1);
        CAMERA_VIDEO_DISCARD = new AbstractMap.SimpleEntry<>("camera_videodiscard", 1);
        VIDEO_COVER_CLICK = new AbstractMap.SimpleEntry<>("video_coverclick", 1);
        CAMERA_VIDEO_OK_CLICK_ALT = new AbstractMap.SimpleEntry<>("camera_videookclick", 1);
        CAMERA_VIDEO_CHOOSE = new AbstractMap.SimpleEntry<>("camere_videochoose", 1);
    }

    /**
     * Calling this static method first triggers class loading, and the static block has already
     * called it by then, so any outside call finds the flag true and does no work.
     */
    public static void ensureInitialized() {
        if (!initialized) {
            initDisplayOptions();
        }
        initialized = true;
    }

    /**
     * Builds one label map per setting, keyed by that setting's stored value, and passes it to
     * that setting; the key type follows each setting's value type (Integer, String or Float).
     */
    private static void initDisplayOptions() {

        // 拍照延时
        HashMap<Integer, String> delayMap = new HashMap<>();
        // Keys 0, 3 and 6 match the seconds shown in their labels, with 0 meaning no delay.
        delayMap.put(0, "不延时");
        delayMap.put(3, "延时3s");
        delayMap.put(6, "延时6s");
        CameraSettings.delayPhotograph.setLabels(delayMap);

        // 闪光灯
        HashMap<String, String> flashMap = new HashMap<>();
        // Keys are the flash mode strings off, auto, torch and on, and each label names a rear
        // flash state.
        flashMap.put("off", "后置闪光关");
        flashMap.put("auto", "后置闪光自动");
        flashMap.put("torch", "后置闪光长亮");
        flashMap.put("on", "后置闪光开");
        CameraSettings.flashLight.setLabels(flashMap);

        // 拍照比例
        HashMap<Float, String> photoSizeEntries = new HashMap<>();
        // Keys are floats compared by exact Float equality, so a lookup must produce the same
        // single-precision value: 4F / 3 is about 1.3333 and (float)16 / 9 about 1.7778, and the
        // 16:9 ratio is labelled full screen.
        photoSizeEntries.put(4F / 3, "4:3");
        photoSizeEntries.put(1F, "1:1");
        photoSizeEntries.put((float)16 / 9, "全屏");
        CameraSettings.photoRatio.setLabels(photoSizeEntries);

        // 美颜等级
        HashMap<Integer, String> beautyLevel = new HashMap<>();
        // Level -1 is labelled none, and levels 0 to 6 are shown one higher, as 1 to 7; for
        // example, stored level 2 displays as 3.
        beautyLevel.put(-1, "无");
        beautyLevel.put(0, "1");
        beautyLevel.put(1, "2");
        beautyLevel.put(2, "3");
        beautyLevel.put(3, "4");
        beautyLevel.put(4, "5");
        beautyLevel.put(5, "6");
        beautyLevel.put(6, "7");
        CameraSettings.beautyLevel.setLabels(beautyLevel);
    }
}
