/*
 * Stands in for libmediarecord, the closed native software recorder under
 * media.mediarecord.softrecord.MediaRecorder (camera-lib's SoftwareVideoRecorder). Plain: it
 * encodes, crops, rotates and scales nothing; between start and stop each buffer it is given
 * (video frames and audio alike) is appended as it is to the record file. start reports "began"
 * and stop "ended" through the Java object's postInfo, as the native recorder does. Settings are
 * taken and not used.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char path[1024];
    FILE *file;
    int videoFrames;
} Recorder;

#define FN(name) Java_com_renvozo_media_mediarecord_softrecord_MTMediaRecorderJNI_##name
#define REC ((Recorder *) (intptr_t) ptr)

static void postInfo(JNIEnv *env, jobject recorder, int what) {
    jclass cls = (*env)->GetObjectClass(env, recorder);
    jmethodID method = (*env)->GetMethodID(env, cls, "postInfo", "(II)V");
    (*env)->CallVoidMethod(env, recorder, method, what, 0);
}

JNIEXPORT jlong JNICALL FN(new_1MediaRecorder)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Recorder));
}

JNIEXPORT void JNICALL FN(delete_1MediaRecorder)(JNIEnv *env, jclass cls, jlong ptr) {
    if (REC != NULL && REC->file != NULL) {
        fclose(REC->file);
    }
    free(REC);
}

JNIEXPORT jint JNICALL FN(MediaRecorder_1setRecordFile)(JNIEnv *env, jclass cls, jlong ptr, jobject thiz, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    strncpy(REC->path, path, sizeof(REC->path) - 1);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return 0;
}

JNIEXPORT jint JNICALL FN(MediaRecorder_1start)(JNIEnv *env, jclass cls, jlong ptr, jobject thiz) {
    REC->file = fopen(REC->path, "wb");
    if (REC->file == NULL) {
        return -1;
    }
    REC->videoFrames = 0;
    postInfo(env, thiz, 1);
    return 0;
}

/* Returns 1 for the first video frame written, 0 otherwise. */
JNIEXPORT jint JNICALL FN(MediaRecorder_1writeData)(JNIEnv *env, jclass cls, jlong ptr, jobject thiz, jbyteArray data,
        jlong size, jint channel, jlong time) {
    if (REC->file == NULL) {
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(bytes, 1, (size_t) size, REC->file);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return channel == 0 && REC->videoFrames++ == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL FN(MediaRecorder_1stop)(JNIEnv *env, jclass cls, jlong ptr, jobject thiz) {
    if (REC->file == NULL) {
        return -1;
    }
    fclose(REC->file);
    REC->file = NULL;
    postInfo(env, thiz, 3);
    return 0;
}

#define SETTING(name, ...) \
    JNIEXPORT jint JNICALL FN(MediaRecorder_1##name)(JNIEnv *env, jclass cls, jlong ptr, jobject thiz, ##__VA_ARGS__) { \
        return 0; \
    }

SETTING(init)
SETTING(prepare)
SETTING(release)
SETTING(setInVideoParam, jint width, jint height, jint format)
SETTING(setOutVideoParam, jint width, jint height)
SETTING(setCropRegion, jint x, jint y, jint width, jint height)
SETTING(setVideoRotate, jint rotate)
SETTING(setVideoBitRate, jint rate)
SETTING(setRecordRate, jfloat rate)
SETTING(setInAudioParam, jint rate, jint channels, jint format)
SETTING(setOutAudioParam, jint rate, jint channels, jint format)
SETTING(setKeyFrameInterval, jint interval)
SETTING(setAudioDelay, jlong delay)
