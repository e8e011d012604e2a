/*
 * Stand-in for libmtxxMvEffect.so. Transition videos.
 * No transition is rendered: a timeline made from a list of videos is a handle that only remembers
 * its first video's file, which the MV engine stand-in reads back (MTMVTimeLine.nSourcePath) as
 * the timeline's picture and sound, unchanged.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

/* The file each handle stands for (video info or timeline), while handles stay below the cap. */
#define MAX_HANDLES 4096
static char *paths[MAX_HANDLES];

static void set_path(jlong handle, const char *path) {
    if (handle <= 0 || handle >= MAX_HANDLES) return;
    free(paths[handle]);
    paths[handle] = path ? strdup(path) : NULL;
}

static const char *get_path(jlong handle) {
    return handle > 0 && handle < MAX_HANDLES ? paths[handle] : NULL;
}

JNIEXPORT jlong JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeVideoTimeline(JNIEnv *env, jobject self, jobjectArray a0, jint a1) {
    if (a0 == NULL || (*env)->GetArrayLength(env, a0) == 0) return 0;
    jstring first = (jstring) (*env)->GetObjectArrayElement(env, a0, 0);
    if (first == NULL) return 0;
    jlong handle = next_handle();
    const char *p = (*env)->GetStringUTFChars(env, first, NULL);
    set_path(handle, p);
    (*env)->ReleaseStringUTFChars(env, first, p);
    return handle;
}
JNIEXPORT jlong JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeVideoTimelineWithVideoInfo(JNIEnv *env, jobject self, jlongArray a0, jint a1) {
    if (a0 == NULL || (*env)->GetArrayLength(env, a0) == 0) return 0;
    jlong first;
    (*env)->GetLongArrayRegion(env, a0, 0, 1, &first);
    jlong handle = next_handle();
    set_path(handle, get_path(first));
    return handle;
}
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nativeMTMVTransitionEffect(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_MtxxTransitionJNI_nIsSupportEffect(JNIEnv *env, jclass cls, jobjectArray a0) { return 0; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_TransitionVideoInfo_nCreateVideos(JNIEnv *env, jobject self) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_TransitionVideoInfo_nVideoFilePath(JNIEnv *env, jobject self, jlong a0, jstring a1) {
    const char *p = a1 ? (*env)->GetStringUTFChars(env, a1, NULL) : NULL;
    set_path(a0, p);
    if (p) (*env)->ReleaseStringUTFChars(env, a1, p);
}
JNIEXPORT void JNICALL Java_com_renvozo_core_TransitionVideoInfo_nVideoTime(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2) {  }

/* The MV engine's side of a timeline handle: the file it plays and saves. */
JNIEXPORT jstring JNICALL Java_com_renvozo_mtmvcore_application_media_MTMVTimeLine_nSourcePath(JNIEnv *env, jclass cls, jlong a0) {
    const char *p = get_path(a0);
    return p ? (*env)->NewStringUTF(env, p) : NULL;
}
