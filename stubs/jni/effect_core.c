/*
 * Stand-in for libeffect_core.so. Image processing of the image core.
 * Every processing call but the cut and the turns leaves its image as it is and reports success
 * (the output image is the input); makers return a fresh handle, queries report nothing found, flags
 * their default. The security check answers false; the version is the one the Java side requires.
 * The images live on the Java side (NativeBitmap), so the cut, the turns and the read-back of the
 * tune view's frame buffer hand the work to its static cut, rotate and readPixels methods.
 */
#include <jni.h>

#include "java_call.h"

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_AdjustSkinProcessor_nativeSkinWhitening(JNIEnv *env, jclass cls, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_AdjustSkinProcessor_nativeSkinWhitening_1bitmap(JNIEnv *env, jclass cls, jobject a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeScenarioBeautify(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jint a3, jfloat a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeScenarioBeautify_1Bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jint a3, jfloat a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeLazyBeauty(JNIEnv *env, jclass cls, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeLazyBeauty_1bitmap(JNIEnv *env, jclass cls, jobject a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeAutoContrast(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinBeauty(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jboolean a3, jfloat a4, jint a5, jboolean a6, jboolean a7, jboolean a8, jboolean a9, jboolean a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinBeautySameToiOS(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jboolean a3, jfloat a4, jint a5, jboolean a6, jboolean a7, jboolean a8, jboolean a9, jboolean a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinBeautySameToiOS_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jboolean a3, jfloat a4, jint a5, jboolean a6, jboolean a7, jboolean a8, jboolean a9, jboolean a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinBeauty_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jboolean a3, jfloat a4, jint a5, jboolean a6, jboolean a7, jboolean a8, jboolean a9, jboolean a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinColorAdjust(JNIEnv *env, jclass cls, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BeautyProcessor_nativeSkinWhitening(JNIEnv *env, jclass cls, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BlurProcessor_nativeStackBlur_1bitmap(JNIEnv *env, jclass cls, jobject a0, jint a1, jboolean a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BlurProcessor_nativeFilmFocus__JJFFFFFFFZ(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jboolean a9) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BlurProcessor_nativeFilmFocus__JJFFFFFFFZIIJ(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jboolean a9, jint a10, jint a11, jlong a12) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BlurProcessor_nativeFilmFocus_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jboolean a9) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_BlurProcessor_nativeDefocus(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jstring a3, jstring a4, jint a5, jfloat a6, jint a7) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_ClarityProcessor_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ClarityProcessor_nativeRun(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2, jfloat a3, jfloat a4, jint a5) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ClarityProcessor_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ClarityProcessor_nativeClear(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_DarkCornerProcessor_nativeDarkCorner(JNIEnv *env, jclass cls, jlong a0, jstring a1, jstring a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_DarkCornerProcessor_nativeDarkCorner_1bitmap(JNIEnv *env, jclass cls, jobject a0, jstring a1, jstring a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_EnhanceProcessor_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_EnhanceProcessor_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EnhanceProcessor_nativeRecycle(JNIEnv *env, jclass cls, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EnhanceProcessor_nativeGetShadowHighLightMask(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeBrightProcessor_nativeBrightEye_1bitmap(JNIEnv *env, jclass cls, jobject a0, jint a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeBrightProcessor_nativeBrightEye(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeBrightProcessor_nativeAutoBrightEye_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeBrightProcessor_nativeAutoBrightEye(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeBrightProcessor_nativeAutoBrightEyeWithRadiusAndPointCount(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jint a3, jfloat a4, jfloat a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeZoomProcessor_nativeZoomEye_1bitmap(JNIEnv *env, jclass cls, jobject a0, jfloat a1, jfloat a2, jfloat a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeZoomProcessor_nativeZoomEye(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeZoomProcessor_nativeAutoZoomEye(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jint a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_EyeZoomProcessor_nativeAutoZoomEye_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jint a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FaceSlimProcessor_nativeSlimFace_1bitmap(JNIEnv *env, jclass cls, jobject a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FaceSlimProcessor_nativeSlimFace(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FaceSlimProcessor_nativeAutoSlimFace_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9, jint a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FaceSlimProcessor_nativeAutoSlimFace(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9, jint a10) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderBitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jint a2, jint a3, jfloat a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderNativeBitmap(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2, jint a3, jfloat a4) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderBitmap_1online(JNIEnv *env, jclass cls, jobject a0, jlong a1, jstring a2, jboolean a3, jfloat a4, jlong a5, jobject a6, jobject a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderNativeBitmap_1online__JJLjava_lang_String_2ZFJJJ(JNIEnv *env, jclass cls, jlong a0, jlong a1, jstring a2, jboolean a3, jfloat a4, jlong a5, jlong a6, jlong a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderNativeBitmap_1online__JJLjava_lang_String_2ZFJLandroid_graphics_Bitmap_2Landroid_graphics_Bitmap_2(JNIEnv *env, jclass cls, jlong a0, jlong a1, jstring a2, jboolean a3, jfloat a4, jlong a5, jobject a6, jobject a7) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderBitmapLut(JNIEnv *env, jclass cls, jobject a0, jstring a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_FilterProcessor_nativeRenderNativeBitmapLut(JNIEnv *env, jclass cls, jlong a0, jstring a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nFinalize(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nGetNativeBitmapByReadPixelsFromFbo(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nDrawTexture(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nReset(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nChanngeModelNumber(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageDeformationProcessor_nChangeEffectNumber(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeCut(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) { return java_call(env, "com/renvozo/core/types/NativeBitmap", "cut", "(JIIII)Z", a0, a1, a2, a3, a4); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeCutWithExif(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeRotate(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) { return java_call(env, "com/renvozo/core/types/NativeBitmap", "rotate", "(JIFZ)Z", a0, a1, a2, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeRotateRegion(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) { return java_call(env, "com/renvozo/core/types/NativeBitmap", "rotate", "(JIFZ)Z", a0, a1, a2, JNI_TRUE); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeVerticleStretch(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeSmartSharpen(JNIEnv *env, jclass cls, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageEditProcessor_nativeSmartSharpen_1bitmap(JNIEnv *env, jclass cls, jobject a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_ImageSegment_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageSegment_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_ImageSegment_nativeReset(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageSegment_nativeRedo(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_ImageSegment_nativeUndo(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jdouble JNICALL Java_com_renvozo_core_processor_ImageSegment_nativeInitWithImage(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jlong a3, jint a4, jint a5, jint a6, jint a7, jint a8, jboolean a9, jboolean a10) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nInitialize(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nDrawTexture(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nSetParameterValues(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloatArray a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nSetFaceData(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nReset(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nFinalize(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MTuneProcessor_nGetNativeBitmapByReadPixelsFromFbo(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5) { java_call(env, "com/renvozo/core/types/NativeBitmap", "readPixels", "(JIIII)Z", a0, a2, a3, a4, a5); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteAfterTakeBeautyAR_nativeScaleAlaNasi(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jint a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteFaceWrapProcessor_nativeFaceWrap(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteFaceWrapProcessor_nativeScaleMouth(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteFaceWrapProcessor_nativeWheeEditFeature(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteFaceWrapProcessor_nativeZoomEyes(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteFaceWrapProcessor_nativeScaleAlaNasi(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeDraw__Landroid_graphics_Bitmap_2JJJJJ_3F(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jlong a3, jlong a4, jlong a5, jfloatArray a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeDraw__JJJJJJ_3F(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jlong a3, jlong a4, jlong a5, jfloatArray a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeOneMaskToThreeMask(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jlong a3) { return JNI_TRUE; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeAvgHairColor(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeDrawBackground__JJJ_3F(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloatArray a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteHairDrawProcessor_nativeDrawBackground__JJJ_3F_3Ljava_lang_String_2(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloatArray a3, jobjectArray a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteImageFrameProcessor_nativeDrawColorFrame(JNIEnv *env, jclass cls, jlong a0, jstring a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteImageFrameProcessor_nativeDrawColorFrameBitmap(JNIEnv *env, jclass cls, jobject a0, jstring a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteSmartSharpProcessor_nativeSmartSharpen(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2, jboolean a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteSmartSharpProcessor_nativeSmartSharpen_1bitmap(JNIEnv *env, jclass cls, jlong a0, jobject a1, jfloat a2, jboolean a3) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_MteSmartSharpProcessor_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MteSmartSharpProcessor_nativeRecycle(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MteSmartSharpProcessor_nativeFinalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeBlendWithRound(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jint a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeBlendWithLine(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jintArray a3, jintArray a4, jfloat a5, jfloat a6, jfloat a7) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeSetRoundRadius(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_MteWeakBlendProcessor_nativeFinalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveBlackEyeProcessor_nativeRemoveBlackEye(JNIEnv *env, jclass cls, jlong a0, jobject a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveBlackEyeProcessor_nativeAutoRemoveBlackEyeOpt(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloat a3, jfloat a4, jfloat a5, jint a6, jint a7) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveBlackEyeProcessor_nativeRemoveBlackEye_1bitmap(JNIEnv *env, jclass cls, jobject a0, jobject a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveBlackEyeProcessor_nativeAutoRemoveBlackEyeOpt_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jfloat a3, jfloat a4, jfloat a5, jint a6, jint a7) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeRemoveSpots_1bitmap(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2, jint a3, jint a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeRemoveSpots(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2, jint a3, jint a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeAutoRemoveSpots_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeAutoRemoveSpots(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeRemoveSpots2_1bitmap(JNIEnv *env, jclass cls, jobject a0, jobject a1, jboolean a2, jint a3, jint a4, jint a5, jfloat a6, jint a7, jint a8, jfloat a9, jfloat a10, jint a11, jboolean a12) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeRemoveSpots2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jboolean a2, jint a3, jint a4, jint a5, jfloat a6, jint a7, jint a8, jfloat a9, jfloat a10, jint a11, jboolean a12) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeAutoRemoveSpots2(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloat a3, jboolean a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_RemoveSpotsProcessor_nativeAutoRemoveSpots2_1bitmap(JNIEnv *env, jclass cls, jobject a0, jlong a1, jlong a2, jfloat a3, jboolean a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_WrinkleSmoothProcessor_nativeWrinkleSmooth(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_WrinkleSmoothProcessor_nativeWrinkleSmooth_1bitmap(JNIEnv *env, jclass cls, jobject a0, jobject a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_face_InterPoint_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_face_InterPoint_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_core_face_InterPoint_nativeGetPoints(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_face_InterPoint_nativeRun(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_face_InterPoint_nativeRunBitmap(JNIEnv *env, jclass cls, jlong a0, jobject a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_face_InterPoint_nativeReset(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_MixingUtil_nativeAlphaMix(JNIEnv *env, jclass cls, jlong a0, jlong a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_MixingUtil_nativeMixingWidthMask_1bitmap(JNIEnv *env, jclass cls, jlong a0, jlong a1, jobject a2, jfloat a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_MixingUtil_nativeMixingWidthMask(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jfloat a3, jint a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_MixingUtil_nativeMixWithSkinMask(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckDebug(JNIEnv *env, jclass cls, jobject a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckSecurity(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_renvozo_core_JNIConfig_nGetNativeVersion(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "1.1|1|stand-in"); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nInit(JNIEnv *env, jclass cls, jobject a0, jobject a1, jstring a2, jstring a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nSetMaterialDir(JNIEnv *env, jclass cls, jstring a0) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_algorithm_MtePosEstimator_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_algorithm_MtePosEstimator_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
