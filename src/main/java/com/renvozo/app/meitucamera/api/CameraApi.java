/*
 * Static entry points marked @ExportedMethod expose camera checks, the picture corrector screen,
 * segment model loading and native makeup setup to other modules. Each method forwards to one
 * library call or builds a single intent, and the class keeps no state of its own.
 */
package com.renvozo.app.meitucamera.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.component.picturecorrector.MTPictureCorrectorActivity;
import com.renvozo.library.segment.SegmentController;
import com.renvozo.makeup.core.Makeup3XJNIConfig;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

/**
 * Camera Module对外接口
 * */
public class CameraApi {

    /**
     * Returns whatever CameraBitmapUtils.isDualCameraDevice reports for this context; the next
     * three methods likewise forward straight to CameraBitmapUtils.
     */
    @ExportedMethod
    public static boolean hasFrontFacingCamera(Context context) {
        return CameraBitmapUtils.isDualCameraDevice(context);
    }

    @ExportedMethod
    public static boolean isCameraSwitchable(Context context) {
        return CameraBitmapUtils.hasMultipleCameras(context);
    }

    @ExportedMethod
    public static boolean isAutoMirror(Context context) {
        return CameraBitmapUtils.hasCamera(context);
    }

    @ExportedMethod
    public static void setAutoMirror(Context context, boolean enabled) {
        CameraBitmapUtils.setCameraFlag(context, enabled);
    }

    @ExportedMethod
    public static void startMTPictureCorrectorActivityForResult(
            Activity activity, boolean isFrontCamera, int requestCode) {
        // The extras carry drawable resource ids from CameraResources and a white button text
        // color; the result comes back to the caller's onActivityResult under requestCode.
        Intent picture_corrector_intent = new Intent(activity, MTPictureCorrectorActivity.class);
        picture_corrector_intent.putExtra("correct_icon_id",
                CameraResources.DrawableIds.meitu_camera__adjust_camera_rotate_icon);
        picture_corrector_intent.putExtra("correct_button_bg_id",
                CameraResources.DrawableIds.uxkit_dialog__common_dialog__btn_single);
        picture_corrector_intent.putExtra("correct_dialog_bg_id",
                CameraResources.DrawableIds.uxkit_dialog__common_dialog__bg);
        picture_corrector_intent.putExtra("correct_button_text_color", Color.WHITE);
        // camera_facing is MTCamera.Facing.FRONT when isFrontCamera is true and BACK otherwise.
        picture_corrector_intent.putExtra("camera_facing", isFrontCamera ? MTCamera.Facing.FRONT: MTCamera.Facing.BACK);
        activity.startActivityForResult(picture_corrector_intent, requestCode);
    }

    @ExportedMethod
    public static boolean loadSegmentShaderIfNeed() {
        boolean result = true;
        // Locking on the class makes concurrent callers build and configure their controllers one
        // at a time.
        synchronized (CameraApi.class) {
            try {
                // A new SegmentController is built on every call, and the model path is set only
                // when the segment detection module is reported usable.
                SegmentController segmentController = new SegmentController(BaseApplication.getApplication());
                segmentController.setMode(0);
                if (ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_SEGMENT_DETECT})) {
                    segmentController.setModelPath(ModuleEnum.MODULE_SEGMENT_DETECT.getModulePath(), true, 0);
                }
            } catch (Exception e) {
                // The result is false only when an exception is thrown; if the module is not
                // usable, no path is set and true is still returned.
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    @ExportedMethod
    public static void ndkInit(Context context) {
        // The same PictureSizeHelper.materialDir is handed to ndkInit first and then set as the
        // material directory.
        Makeup3XJNIConfig.instance().ndkInit(context, PictureSizeHelper.materialDir);
        Makeup3XJNIConfig.instance().setMaterialDir(PictureSizeHelper.materialDir);
    }
}
