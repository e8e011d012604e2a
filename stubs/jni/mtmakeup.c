/*
 * Stand-in for libmtmakeup.so. Makeup editor engine.
 * Makeup draws nothing on the image: the result and foundation images are the loaded image
 * unchanged (the output is the input, copied by NativeBitmap.copyInstance). The security check
 * answers false, and encryption and decryption refuse: nothing hidden is decoded.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

#include "java_call.h"

/* The image the makeup render was last loaded with; its results are that image unchanged. */
static jlong loaded_render;
static jlong loaded_image;

JNIEXPORT jint JNICALL Java_com_renvozo_makeup_core_EffectPart_nativeCreate(JNIEnv *env, jclass cls) { return (jint) next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_EffectPart_finalizer(JNIEnv *env, jclass cls, jint a0) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_core_FacePart_nativeCreate(JNIEnv *env, jclass cls) { return (jint) next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_FacePart_finalizer(JNIEnv *env, jclass cls, jint a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_FacePart_nsetFilterType(JNIEnv *env, jclass cls, jint a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_FacePart_nsetMaskPath(JNIEnv *env, jclass cls, jint a0, jstring a1) {  }
JNIEXPORT jstring JNICALL Java_com_renvozo_makeup_core_Makeup3XJNIConfig_nativeGetNativeVersion(JNIEnv *env, jclass cls) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_Makeup3XJNIConfig_nativeInit(JNIEnv *env, jclass cls, jobject a0, jstring a1, jstring a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_Makeup3XJNIConfig_nativeSetMaterialDir(JNIEnv *env, jclass cls, jstring a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_Makeup3XJNIConfig_nativeCheckDebug(JNIEnv *env, jclass cls, jobject a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_Makeup3XJNIConfig_nativeCheckSecurity(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nCheckDebug(JNIEnv *env, jclass cls, jobject a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nCheckSecurity(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nGetNativeVersion(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "2.2|1|stand-in"); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nInit(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jstring a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nSetMaterialDir(JNIEnv *env, jclass cls, jstring a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupJNIConfig_nSetMaxFaceCount(JNIEnv *env, jclass cls, jint a0) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeChangeFocusOperation(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeCreateEGLContext(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeIsCurrentPartMakeUp(JNIEnv *env, jclass cls, jlong a0, jintArray a1, jint a2) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeAutoSkinBeautyProcessor(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jlong a3) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeOnPartFeatureChanged(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2, jint a3) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeLoadImage(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jlong a3) {
    loaded_render = a0;
    loaded_image = a1;
    return JNI_TRUE;
}
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeOnSurfaceCreated(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeRenderEraserMaskMix(JNIEnv *env, jclass cls, jlong a0, jobject a1, jlong a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeRenderWaterMark(JNIEnv *env, jclass cls, jlong a0, jboolean a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetFaceData(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetFaceDecorateDegree(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetFaceDecoratePoint(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jint a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeInitFaceData(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetFocusValue(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetHairBodySkinMask(JNIEnv *env, jclass cls, jlong a0, jlong a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetHairMask(JNIEnv *env, jclass cls, jlong a0, jobject a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetHairMaskWithFile(JNIEnv *env, jclass cls, jlong a0, jstring a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetLanguage(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetLensesPoint4(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jint a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetLocalWater(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jstring a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetLutNumber(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetMuEffect(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetMuEffectAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jint a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeSetNeedSharpMask(JNIEnv *env, jclass cls, jlong a0, jboolean a1) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeTerminateEGL(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeUpdateMuEffect(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return JNI_TRUE; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeGetLensesPoint4(JNIEnv *env, jclass cls, jlong a0, jint a1) { return NULL; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeGetFaceDecoratePoint(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeGetFundationBitmap(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return a0 == loaded_render && java_call(env, "com/renvozo/core/types/NativeBitmap", "copyInstance", "(JJ)Z", loaded_image, a1); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeGetReslustBitmap(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return a0 == loaded_render && java_call(env, "com/renvozo/core/types/NativeBitmap", "copyInstance", "(JJ)Z", loaded_image, a1); }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_core_MakeupRender_nativeGetSuggestBeautyLevel(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeAotuContrast(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeAutoSlimFace(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeBrightEye(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeCulateBeautify(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeFilmFocus(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeRemoveBlackEye(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeRemoveSpots(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeSetLocation(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeWhitenTeeth(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakeupSetting_nativeZoomEye(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_core_MakingUpeffect_nativeCreate(JNIEnv *env, jclass cls) { return (jint) next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakingUpeffect_nsetname(JNIEnv *env, jclass cls, jint a0, jstring a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_core_MakingUpeffect_finalizer(JNIEnv *env, jclass cls, jint a0) {  }
