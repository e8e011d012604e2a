/*
 * Stand-in for libfiltergl.so. Real-time GL filters of the camera.
 * No filter is drawn: rendering returns the input texture (the output is the input).
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jlong JNICALL Java_com_renvozo_core_MTFilterGLRender_nCreate(JNIEnv *env, jobject self) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nCreateEGLContext(JNIEnv *env, jobject self, jlong a0) {  }
JNIEXPORT jint JNICALL Java_com_renvozo_core_MTFilterGLRender_nRenderToOutTexture(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jfloat a7) { return a2; }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nRenderToBitmap(JNIEnv *env, jobject self, jlong a0, jobject a1, jfloat a2) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nFinalizer(JNIEnv *env, jobject self, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetDisPlayView(JNIEnv *env, jobject self, jlong a0, jfloatArray a1) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFilterData(JNIEnv *env, jobject self, jlong a0, jlong a1) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFilterScaleType(JNIEnv *env, jobject self, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetOrientation(JNIEnv *env, jobject self, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFaceData(JNIEnv *env, jobject self, jlong a0, jlong a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFabbyTexture(JNIEnv *env, jobject self, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nTerminateEGL(JNIEnv *env, jobject self, jlong a0) {  }
