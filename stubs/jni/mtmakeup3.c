/*
 * Stand-in for libmtmakeup3.so. Real-time makeup and AR effects.
 * No effect is drawn: frames come back as the input texture (the output is the input), no detector
 * is needed, nothing is loaded from materials. The security check answers false.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeCreateEGLContext(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeTerminateEGL(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeRenderMuEffect(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeUpdateRealtimeMeiYanImage(JNIEnv *env, jclass cls, jlong a0, jobject a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeDoRealtimeMeiYanProc(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeDoAdvancedMeiYanProc(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetHaveOutFilter(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetPreferUseEPBeautityFaceLift(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetFaceLiftParam__JIF(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetFaceLiftParam__JIFI(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetMakingUpBeautyAlpha(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetMakingUpPart__JJ(JNIEnv *env, jclass cls, jlong a0, jlong a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetMakingUpPart__JJII(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetMakingUpPartColor(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeClearMakingUpPart(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeLoadImage(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2, jint a3, jobject a4) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetFacePoint(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2) {  }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetMakeUpBitmap(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetFoundationBitmap(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetResultBitmap(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetShowBitmap(JNIEnv *env, jclass cls, jlong a0, jint a1) { return NULL; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetMakingUpPositionAlpha(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetHairMaskWithFile(JNIEnv *env, jclass cls, jlong a0, jstring a1) {  }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetHairMaskPoint(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetFaceResPoint(JNIEnv *env, jclass cls, jlong a0, jint a1) { return NULL; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetEyePupilCenterRadio(JNIEnv *env, jclass cls, jlong a0, jint a1) { return NULL; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetEyePupilCenterRadio(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2, jfloat a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeEnableMUFACE(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeDisableMUFACE(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSelectFace(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetEraserMaskMix(JNIEnv *env, jclass cls, jlong a0, jobject a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetHairMaskWithFile(JNIEnv *env, jclass cls, jlong a0, jstring a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetAreaParameter(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetTeethWhiten(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetIsHalfFace(JNIEnv *env, jclass cls, jlong a0, jboolean a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetHairMask(JNIEnv *env, jclass cls, jlong a0, jobject a1) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetMakeupInfo(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeResetGlPool(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGLPoolClear(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetSuggestMouthLevel(JNIEnv *env, jclass cls, jlong a0, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeGetBeautyLevel(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetDeEyebrow(JNIEnv *env, jclass cls, jlong a0, jboolean a1, jint a2) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeIsHaveDeEyeBrow(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_render_MakeupAdvanceRender_nativeSetWaterWithLanguage(JNIEnv *env, jclass cls, jlong a0, jboolean a1, jint a2) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeLoadImage(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeLoadExtImage(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetTranslate(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeAddTranslate(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetScale(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeMove(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativePressDown(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativePressUp(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeInit(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeOnDrawFrame(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetFaceResPoint(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetHairMaskMidPoint(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeLoadHairMaskFile(JNIEnv *env, jclass cls, jstring a0, jlong a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSaveHairMaskFile(JNIEnv *env, jclass cls, jstring a0, jlong a1) {  }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeHairMaskBitmap(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetHairMakeUpInfo(JNIEnv *env, jclass cls, jlong a0, jlong a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetDaubModel(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_nativeSetBrushSize(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupHairRender_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeInit(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeOnDrawFrame(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6) { return a6; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeLoadMakeupEffect(JNIEnv *env, jclass cls, jlong a0, jlongArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeLoadMakeupEffectById(JNIEnv *env, jclass cls, jlong a0, jlong a1, jint a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeLoadMakeupColorFilter(JNIEnv *env, jclass cls, jlong a0, jlongArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeLoadBackGroundFigure(JNIEnv *env, jclass cls, jlong a0, jlongArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetRendererCallBackObj(JNIEnv *env, jclass cls, jlong a0, jobject a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetRendererCallBackTag(JNIEnv *env, jclass cls, jlong a0, jobject a1, jboolean a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetFaceLiftParam(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetBGMPlaying(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetStrokeEffectVisible(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetSceneEffectVisible(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetTrackPointsVisible(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetBeautifyAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetSoundVolume(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetSoundEnable(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetStaticMakeupAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jboolean a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetHaveOutFilter(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetValidRect(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeIsNeedDetector(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeUpdateFaceData(JNIEnv *env, jclass cls, jlong a0, jbyteArray a1, jlong a2, jint a3, jint a4, jint a5, jboolean a6) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetMaskTexture(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetBodyMaskProcessEnabled(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetDeviceOrientation(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetGyroscopeInfo(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetTextureOrientation(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2, jboolean a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeSetRenderFrameIsForImageCapture(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeOnTouch(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupRealTimeRenderer_nativeChangeEachFaceEffectByOrder(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeAutoContrast(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeAdjustTune(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeCleanFleck(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeProtectMidEyebrow(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeBrightEye(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeDarkCircles(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeCulateBeautify(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeThinFace(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeBigEye(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeTune(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeTeethWhiten(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeSetLocation(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeSetBeautyAlpha(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeIsHalfFace(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeIsMakeupTest(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_render_MakeupSetting_nativeIsAddExtWhite(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_image_MtImageControl_nCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_image_MtImageControl_nFinalize(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetImage(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloatArray a2) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetShowImage(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloatArray a2) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageControl_nLoadPictureNativeBitmap(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageControl_nRelease(JNIEnv *env, jclass cls, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageControl_nSetMaxShowSize(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageControl_nReset(JNIEnv *env, jclass cls, jlong a0) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetRealWidth(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetRealHeight(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetShowWidth(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_image_MtImageControl_nGetShowHeight(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_image_MtImageNode_nativeCreate(JNIEnv *env, jobject self, jstring a0) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageNode_nativeAddImage(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2, jfloatArray a3, jfloatArray a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageNode_nativeAddImageWithBgColor(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2, jfloatArray a3, jfloatArray a4, jfloatArray a5, jintArray a6) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageNode_nativeAddImageBitmap(JNIEnv *env, jobject self, jlong a0, jobject a1, jfloatArray a2, jfloatArray a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_makeup_image_MtImageNode_nativeAddImageBitmapWithBgColor(JNIEnv *env, jobject self, jlong a0, jobject a1, jfloatArray a2, jfloatArray a3, jfloatArray a4, jintArray a5) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_image_MtImageNode_finalizer(JNIEnv *env, jobject self, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_parse_MakeupData_nCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jobject JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetMakeupWatermarkData(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetMakeupOpcity(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetMakeupAlpha(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupData_nSetMakeupAlpha(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetMakeupAction(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetLightRGBA(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetGlossAlpha(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetLightAlpha(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetBrightness(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupData_nSetBrightness(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupData_nGetBeautyDegree(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupData_nSetBeautyDegree(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupData_nSetMakeUpPartPosition(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupData_nFinalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_parse_MakeupDataHelper_nParserMakeupData(JNIEnv *env, jclass cls, jstring a0, jstring a1, jstring a2, jint a3, jint a4) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nFinalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jfloatArray JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nGetMakeupColorRGB(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nSetMakeupColorRGB(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {  }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nGetMakeupColorAlpha(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nSetMakeupColorAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT jfloat JNICALL Java_com_renvozo_makeup_parse_MakeupEffectColor_nGetMakeupColorOpacity(JNIEnv *env, jclass cls, jlong a0) { return 0; }
