/*
 * Stand-in for libYUVWrapper.so. YUV conversions of the camera.
 * Conversions leave their output as it is.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_renvozo_flycamera_LibYUVWrapper_ARGB8888ToNV12(JNIEnv *env, jclass cls, jbyteArray a0, jbyteArray a1, jint a2, jint a3) {  }
JNIEXPORT void JNICALL Java_com_renvozo_flycamera_LibYUVWrapper_NV21ToRGBARotateScale(JNIEnv *env, jclass cls, jbyteArray a0, jbyteArray a1, jint a2, jint a3, jint a4, jint a5, jint a6, jboolean a7, jboolean a8, jbyteArray a9) {  }
