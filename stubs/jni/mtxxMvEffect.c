/*
 * Stand-in for libmtxxMvEffect.so. Transition videos.
 * No timeline is built: the timeline makers return handle 0, so the Java side returns no video.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jlong JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeVideoTimeline(JNIEnv *env, jobject self, jobjectArray a0, jint a1) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeVideoTimelineWithVideoInfo(JNIEnv *env, jobject self, jlongArray a0, jint a1) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeMTMVTransitionEffect(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nIsSupportEffect(JNIEnv *env, jclass cls, jobjectArray a0) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_TransitionVideoInfo_nCreateVideos(JNIEnv *env, jobject self) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_TransitionVideoInfo_nVideoFilePath(JNIEnv *env, jobject self, jlong a0, jstring a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_TransitionVideoInfo_nVideoTime(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2) {  }
