/*
 * Stand-in for libmttypes.so. Cache files and decryption of the image core.
 * The images and face data live on the Java side (NativeBitmap, FaceData), so the four cache
 * calls of CacheUtil hand the work to their static writeCache/readCache methods. Decryption
 * refuses: every CryptUtil call returns null, and nothing hidden is decoded.
 */
#include <jni.h>

#include "java_call.h"

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_CacheUtil_nativeCache2FaceData(JNIEnv *env, jclass cls, jstring a0, jlong a1) { return java_call(env, "com/renvozo/core/types/FaceData", "readCache", "(Ljava/lang/String;J)Z", a0, a1); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_CacheUtil_nativeFaceData2Cache(JNIEnv *env, jclass cls, jlong a0, jstring a1) { return java_call(env, "com/renvozo/core/types/FaceData", "writeCache", "(JLjava/lang/String;)Z", a0, a1); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_CacheUtil_nativeCache2Image(JNIEnv *env, jclass cls, jstring a0, jlong a1) { return java_call(env, "com/renvozo/core/types/NativeBitmap", "readCache", "(Ljava/lang/String;J)Z", a0, a1); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_util_CacheUtil_nativeImage2Cache(JNIEnv *env, jclass cls, jlong a0, jstring a1) { return java_call(env, "com/renvozo/core/types/NativeBitmap", "writeCache", "(JLjava/lang/String;)Z", a0, a1); }
JNIEXPORT jstring JNICALL Java_com_renvozo_core_util_CryptUtil_nativeDeCryptFile2String(JNIEnv *env, jclass cls, jstring a0, jboolean a1) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_renvozo_core_util_CryptUtil_nativeDeCryptFile2StringFromAssets(JNIEnv *env, jclass cls, jstring a0, jboolean a1, jobject a2) { return NULL; }
