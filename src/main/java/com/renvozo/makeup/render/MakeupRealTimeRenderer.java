/*
 * A Java handle over one native renderer object. The constructor creates the native instance and
 * keeps its handle, and every public method forwards to a static native method with that handle as
 * the first argument. Enum values and the private DETECTOR_, MASK_ and TOUCH_ codes choose the
 * case inside a shared native call. Lists of MakeupData become arrays of native handles through
 * instances(). The object's life runs from the constructor, through init, drawing and setters, to
 * release.
 */
package com.renvozo.makeup.render;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;
import com.renvozo.makeup.parse.MakeupData;

import java.util.List;

/**
 * Draws makeup, AR effects, background figures and face lifting on camera frames in the native
 * makeup engine; to be used on the GL thread from init to release.
 */
public class MakeupRealTimeRenderer extends MteMakeup3XNativeBaseClass {

    /**
     * 瘦脸类型
     *
     */
    public enum FaceLiftType {
        /**
         * Each id is the value passed on to native code; FL_NONE uses -1.
         */
        FL_NONE(-1),
        FL_EYE_TRANS(0),                //眼部变换,变形
        FL_FACE_TRANS(1),               //脸型变换,变形
        FL_JAW_TRANS(2),                //下巴变换,变形
        FL_SCALE_ALANASI(3),            //鼻子变换,缩放
        FL_MOUTH_TRANS(4),              //嘴巴变换,变形
        FL_BRIGHT_EYE(5),               //亮眼,美白
        FL_BLACK_EYE(6),
        FL_BLACK_SPOT(7);               //黑眼圈
        /**
         * Read only by setFaceLiftParam, which sends it as the native type argument.
         */
        public final int id;

        FaceLiftType(int id) {
            this.id = id;
        }
    }

    /**
     * Set once from nativeCreate and never changed, since it is final; every native call in this
     * class receives it.
     */
    private final long nativeInstance;

    private static native long nativeCreate();

    private static native void nativeInit(long instance);

    private static native void nativeRelease(long instance);

    private static native int nativeOnDrawFrame(long instance, int orientation, int width, int height, int flip, int timestamp, int texture);

    private static native void nativeLoadMakeupEffect(long instance, long[] makeupData);

    private static native void nativeLoadMakeupEffectById(long instance, long makeupData, int id);

    private static native void nativeLoadMakeupColorFilter(long instance, long[] makeupData);

    private static native void nativeLoadBackGroundFigure(long instance, long[] makeupData);

    private static native void nativeSetRendererCallBackObj(long instance, Object callBack);

    /**
     * Paired with the public wrappers: clearRendererCallBackTag sends a null tag with waitForFrame
     * false.
     */
    private static native void nativeSetRendererCallBackTag(long instance, Object tag, boolean waitForFrame);

    private static native void nativeSetFaceLiftParam(long instance, int type, float level);

    private static native void nativeSetBGMPlaying(long instance, boolean playing);

    private static native void nativeSetStrokeEffectVisible(long instance, boolean visible);

    private static native void nativeSetSceneEffectVisible(long instance, boolean visible);

    private static native void nativeSetTrackPointsVisible(long instance, boolean visible);

    private static native void nativeSetBeautifyAlpha(long instance, float alpha);

    private static native void nativeSetSoundVolume(long instance, float volume);

    private static native void nativeSetSoundEnable(long instance, boolean enable);

    /**
     * One native entry serves both alpha setters; preset is false for setStaticMakeupAlpha and
     * true for preSetStaticMakeupAlpha.
     */
    private static native void nativeSetStaticMakeupAlpha(long instance, float alpha, boolean preset);

    private static native void nativeSetHaveOutFilter(long instance, boolean haveOutFilter);

    private static native void nativeSetValidRect(long instance, int width, int height, int left, int top, int validWidth, int validHeight);

    /**
     * A single query for every detector kind; the DETECTOR_ codes below choose which one is asked
     * about.
     */
    private static native boolean nativeIsNeedDetector(long instance, int detector);

    private static native void nativeUpdateFaceData(long instance, byte[] image, long faceData, int width, int height, int format, boolean backCamera);

    private static native void nativeSetMaskTexture(long instance, int mask, int texture, int width, int height);

    private static native void nativeSetBodyMaskProcessEnabled(long instance, boolean enabled);

    private static native void nativeSetDeviceOrientation(long instance, int orientation, boolean backCamera);

    private static native void nativeSetGyroscopeInfo(long instance, float[] quaternion);

    private static native void nativeSetTextureOrientation(long instance, int orientation, boolean backCamera, boolean horizontalFlip);

    private static native void nativeSetRenderFrameIsForImageCapture(long instance, boolean forCapture);

    private static native void nativeOnTouch(long instance, int action, int x, int y, int pointId);

    private static native void nativeChangeEachFaceEffectByOrder(long instance);

    /**
     * Detector codes sent as the detector argument of nativeIsNeedDetector, one per isNeed method.
     */
    private static final int DETECTOR_FACE = 0;
    private static final int DETECTOR_BODY = 1;
    private static final int DETECTOR_HAIR = 2;
    private static final int DETECTOR_HUMAN_ACTION = 3;
    private static final int DETECTOR_TOUCH = 4;
    /**
     * Codes that tell nativeSetMaskTexture whether the texture is the hair mask or the body mask.
     */
    private static final int MASK_HAIR = 0;
    private static final int MASK_BODY = 1;
    /**
     * Action codes for nativeOnTouch, one per touch method.
     */
    private static final int TOUCH_BEGIN = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_END = 2;

    /**
     * Only creates the native object; init is a separate call on the rendering thread.
     */
    public MakeupRealTimeRenderer() {
        nativeInstance = nativeCreate();
    }

    /** True for a unit quaternion with finite parts, the only kind the renderer can turn by. */
    public static boolean isQuaternionCorrect(float[] quaternion) {
        // A null array or one without exactly four parts is rejected before any arithmetic.
        if (quaternion == null || quaternion.length != 4) {
            return false;
        }
        // Sums the squared parts, each squared in float and added in double. Example: (0, 0, 0, 1)
        // and (0.5, 0.5, 0.5, 0.5) both sum to 1 and pass, while (1, 1, 0, 0) sums to 2 and fails.
        double norm = 0;
        for (float q : quaternion) {
            // A NaN or infinite part ends the check at once with false, without finishing the sum.
            if (Float.isNaN(q) || Float.isInfinite(q)) {
                return false;
            }
            norm += q * q;
        }
        // The tolerance applies to the squared length: a sum of 0.995 passes, and 0.98 or 1.02
        // fails.
        return Math.abs(norm - 1) < 0.01;
    }

    public void init() {
        nativeInit(nativeInstance);
    }

    public void release() {
        nativeRelease(nativeInstance);
    }

    /** Draws the effects over the camera texture; returns the texture holding the result. */
    public int onDrawFrame(int orientation, int width, int height, int flip, int timestamp, int texture) {
        return nativeOnDrawFrame(nativeInstance, orientation, width, height, flip, timestamp, texture);
    }

    public void loadMakeupEffect(List<MakeupData> makeupData) {
        nativeLoadMakeupEffect(nativeInstance, instances(makeupData));
    }

    public void loadMakeupEffect(MakeupData makeupData, int id) {
        // A null MakeupData is sent as handle 0, along with the id.
        nativeLoadMakeupEffectById(nativeInstance, makeupData == null ? 0 : makeupData.nativeInstance(), id);
    }

    /**
     * As with the other list loaders, the list goes through instances(), so a null list arrives in
     * native code as an empty array.
     */
    public void loadMakeupColorFilter(List<MakeupData> makeupData) {
        nativeLoadMakeupColorFilter(nativeInstance, instances(makeupData));
    }

    public void loadBackGroundFigure(List<MakeupData> makeupData) {
        nativeLoadBackGroundFigure(nativeInstance, instances(makeupData));
    }

    public void setRendererCallBackObj(RealtimeRendererCallBack callBack) {
        nativeSetRendererCallBackObj(nativeInstance, callBack);
    }

    public void clearRendererCallBackObj() {
        // A null callback object is the clearing value.
        nativeSetRendererCallBackObj(nativeInstance, null);
    }

    /** The tag comes back with the ready call once the effects loaded with it are drawn. */
    public void setRendererCallBackTag(Object tag, boolean waitForFrame) {
        nativeSetRendererCallBackTag(nativeInstance, tag, waitForFrame);
    }

    public void clearRendererCallBackTag() {
        nativeSetRendererCallBackTag(nativeInstance, null, false);
    }

    public void setFaceLiftParam(FaceLiftType type, float level) {
        // Sends the enum's id, so FL_NONE goes out as -1 and FL_BLACK_SPOT as 7; a null type
        // throws NullPointerException here.
        nativeSetFaceLiftParam(nativeInstance, type.id, level);
    }

    public void resumeBGM() {
        nativeSetBGMPlaying(nativeInstance, true);
    }

    public void pauseBGM() {
        nativeSetBGMPlaying(nativeInstance, false);
    }

    public void setStrokeEffectVisible(boolean visible) {
        nativeSetStrokeEffectVisible(nativeInstance, visible);
    }

    public void setSceneEffectVisible(boolean visible) {
        nativeSetSceneEffectVisible(nativeInstance, visible);
    }

    public void setTrackPointsVisible(boolean visible) {
        nativeSetTrackPointsVisible(nativeInstance, visible);
    }

    public void setBeautifyAlpha(float alpha) {
        nativeSetBeautifyAlpha(nativeInstance, alpha);
    }

    public void setSoundVolume(float volume) {
        nativeSetSoundVolume(nativeInstance, volume);
    }

    public void setSoundEnable(boolean enable) {
        nativeSetSoundEnable(nativeInstance, enable);
    }

    public void setStaticMakeupAlpha(float alpha) {
        // Passes preset false, unlike preSetStaticMakeupAlpha, which passes true.
        nativeSetStaticMakeupAlpha(nativeInstance, alpha, false);
    }

    /** The alpha the static makeup starts with when it is next loaded. */
    public void preSetStaticMakeupAlpha(float alpha) {
        nativeSetStaticMakeupAlpha(nativeInstance, alpha, true);
    }

    public void SetHaveOutFilter(boolean haveOutFilter) {
        nativeSetHaveOutFilter(nativeInstance, haveOutFilter);
    }

    public void setValidRect(int width, int height, int left, int top, int validWidth, int validHeight) {
        // The six values go to native code in the same order they are given: width, height, left,
        // top, validWidth, validHeight.
        nativeSetValidRect(nativeInstance, width, height, left, top, validWidth, validHeight);
    }

    public boolean isNeedRtFaceDetector() {
        // Every isNeed method makes this same native query and differs only in the DETECTOR_ code
        // it passes.
        return nativeIsNeedDetector(nativeInstance, DETECTOR_FACE);
    }

    public boolean isNeedRtBodySegemntDetector() {
        return nativeIsNeedDetector(nativeInstance, DETECTOR_BODY);
    }

    public boolean isNeedRtHairSegemntDetector() {
        return nativeIsNeedDetector(nativeInstance, DETECTOR_HAIR);
    }

    public boolean isNeedHumanActionDetector() {
        return nativeIsNeedDetector(nativeInstance, DETECTOR_HUMAN_ACTION);
    }

    public boolean isNeedTouchListener() {
        return nativeIsNeedDetector(nativeInstance, DETECTOR_TOUCH);
    }

    public void updateFaceData(byte[] image, FaceData faceData, int width, int height, int format, boolean backCamera) {
        // A null FaceData is sent as handle 0; the image bytes, size, format and camera side go
        // along unchanged.
        nativeUpdateFaceData(nativeInstance, image, faceData == null ? 0 : faceData.nativeInstance(),
                width, height, format, backCamera);
    }

    public void setHairMaskTexture(int texture, int width, int height) {
        // Hair and body masks share nativeSetMaskTexture and differ only by MASK_HAIR or
        // MASK_BODY.
        nativeSetMaskTexture(nativeInstance, MASK_HAIR, texture, width, height);
    }

    public void setBodyMaskTexture(int texture, int width, int height) {
        nativeSetMaskTexture(nativeInstance, MASK_BODY, texture, width, height);
    }

    public void setBodyMaskProcessEnabled(boolean enabled) {
        nativeSetBodyMaskProcessEnabled(nativeInstance, enabled);
    }

    public void setDeviceOrientation(int orientation, boolean backCamera) {
        nativeSetDeviceOrientation(nativeInstance, orientation, backCamera);
    }

    public void setGyroscopeInfo(float[] quaternion) {
        // The array is passed as given; isQuaternionCorrect is the static check for the same
        // four-part unit form.
        nativeSetGyroscopeInfo(nativeInstance, quaternion);
    }

    public void setTextureOrientation(int orientation, boolean backCamera, boolean horizontalFlip) {
        nativeSetTextureOrientation(nativeInstance, orientation, backCamera, horizontalFlip);
    }

    public void setRenderFrameIsForImageCapture(boolean forCapture) {
        nativeSetRenderFrameIsForImageCapture(nativeInstance, forCapture);
    }

    public void onTouchBegin(int x, int y, int pointId) {
        // The three touch methods share nativeOnTouch and differ only by the action code; x, y and
        // pointId pass through unchanged.
        nativeOnTouch(nativeInstance, TOUCH_BEGIN, x, y, pointId);
    }

    public void onTouchMove(int x, int y, int pointId) {
        nativeOnTouch(nativeInstance, TOUCH_MOVE, x, y, pointId);
    }

    public void onTouchEnd(int x, int y, int pointId) {
        nativeOnTouch(nativeInstance, TOUCH_END, x, y, pointId);
    }

    /** Moves each face's effect on to the next face. */
    public void changeEachFaceEffectByOrder() {
        nativeChangeEachFaceEffectByOrder(nativeInstance);
    }

    /**
     * Turns the list into an array of native handles in list order. Example: [a, null, b] becomes
     * [a's handle, 0, b's handle], and a null list becomes an empty array rather than null.
     */
    private static long[] instances(List<MakeupData> makeupData) {
        if (makeupData == null) {
            return new long[0];
        }
        long[] instances = new long[makeupData.size()];
        for (int i = 0; i < instances.length; i++) {
            // A null entry keeps its slot as 0, so positions in the array still match positions in
            // the list.
            instances[i] = makeupData.get(i) == null ? 0 : makeupData.get(i).nativeInstance();
        }
        return instances;
    }
}
