/*
 * Stand-in for libmediatools.so: the JNI side of the FFmpeg-based editor (VideoFilterEdit,
 * VideoEditerAny). It edits nothing. The callback context is a reference to the VideoFilterEdit
 * that asked for it, and the Java stand-in of the media filter (stubs/java/.../MediaFilter)
 * reports its steps through it to VideoFilterEdit.postInfo, as the native filter does.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jlong JNICALL
Java_com_renvozo_media_tools_editor_VideoFilterEdit_CreateJniCallBack(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_renvozo_media_tools_filter_MediaFilter_postInfo(JNIEnv *env, jclass cls, jlong context,
                                                         jint what, jdouble arg1, jdouble arg2) {
    if (context == 0) {
        return;
    }
    jobject target = (jobject) (intptr_t) context;
    jclass targetClass = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, targetClass, "postInfo", "(IDD)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, target, method, what, arg1, arg2);
    }
}
