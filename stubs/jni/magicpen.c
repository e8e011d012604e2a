/*
 * Stand-in for libmagicpen.so. Magic and mosaic pens.
 * Strokes draw nothing: saving a pen renders its background image unchanged (the output is the
 * input, copied by NativeBitmap.copyInstance). There is nothing to undo or redo, and the GL blend
 * extension the pens ask about is reported missing.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

#include "java_call.h"

/* The background of the last pen it was set on; saving renders it unchanged. */
static jlong background_pen;
static jlong background_image;

JNIEXPORT jlong JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nCreate(JNIEnv *env, jobject self) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nFinalize(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nOnSurfaceCreated(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nOnSurfaceChanged(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nOnDrawFrame(JNIEnv *env, jobject self, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nRelease(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nSetParticleColor(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2, jint a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nSetDensity(JNIEnv *env, jobject self, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jobject JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nRenderForSave_1bitmap(JNIEnv *env, jobject self, jlong a0) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nRenderForSave(JNIEnv *env, jobject self, jlong a0, jlong a1) { return a0 == background_pen && java_call(env, "com/renvozo/core/types/NativeBitmap", "copyInstance", "(JJ)Z", background_image, a1); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nRenderToView(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nBackgroundInit_1bitmap(JNIEnv *env, jobject self, jlong a0, jobject a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nBackgroundInit(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    background_pen = a0;
    background_image = a1;
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nMosaicPenInit(JNIEnv *env, jobject self, jlong a0, jfloatArray a1, jstring a2, jstring a3, jint a4, jboolean a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nMagicPenInit(JNIEnv *env, jobject self, jlong a0, jfloatArray a1, jstring a2, jstring a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nMagicColorPenInit(JNIEnv *env, jobject self, jlong a0, jfloatArray a1, jstring a2, jint a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nUndo(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nRedo(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nCanUndo(JNIEnv *env, jobject self, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nCanRedo(JNIEnv *env, jobject self, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nOnFingerDown(JNIEnv *env, jobject self, jlong a0, jfloat a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nOnFingerMove(JNIEnv *env, jobject self, jlong a0, jfloat a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nSetMagicPenSize(JNIEnv *env, jobject self, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nSetMosaicPenSize(JNIEnv *env, jobject self, jlong a0, jfloat a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nScaleWithFocusNoLimit(JNIEnv *env, jobject self, jlong a0, jfloat a1, jfloat a2, jfloat a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nSetBackgroundColor(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2, jint a3, jint a4) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nTranslate(JNIEnv *env, jobject self, jlong a0, jfloat a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nTranslateInOrigin(JNIEnv *env, jobject self, jlong a0, jfloat a1, jfloat a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_NativeGLMagicPen_nGLRelease(JNIEnv *env, jobject self, jlong a0) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_MagicPenJNIConfig_nInit(JNIEnv *env, jclass cls, jobject a0, jstring a1) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_magicpen_MagicPenJNIConfig_nCheckBlendMaxMinSupport(JNIEnv *env, jclass cls) { return JNI_FALSE; }
