/*
 * Stands in for libmlog, the native file appender under the optimus file logger (LogAppender):
 * plain, with no encryption, compression or memory mapping. Each line is appended at once to
 * <path>/<name>_yyyyMMdd.mtlog, the file FileLogSink.findTodayLogFile looks for.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    char dir[1024];
    char name[256];
} Appender;

JNIEXPORT jlong JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_nativeSetup(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Appender));
}

JNIEXPORT void JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_nativeDestroy(JNIEnv *env, jobject thiz, jlong ptr) {
    free((Appender *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_appenderOpen(JNIEnv *env, jobject thiz, jlong ptr,
        jint type, jstring path, jstring name) {
    Appender *appender = (Appender *) (intptr_t) ptr;
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    const char *file = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(appender->dir, sizeof(appender->dir), "%s", dir);
    snprintf(appender->name, sizeof(appender->name), "%s", file);
    (*env)->ReleaseStringUTFChars(env, path, dir);
    (*env)->ReleaseStringUTFChars(env, name, file);
}

JNIEXPORT void JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_logwrite(JNIEnv *env, jobject thiz, jlong ptr,
        jint level, jstring tag, jstring info) {
    static const char LEVELS[] = "VDIWEF";
    Appender *appender = (Appender *) (intptr_t) ptr;
    if (appender->name[0] == 0) {
        return;
    }
    time_t now = time(NULL);
    struct tm day;
    localtime_r(&now, &day);
    char path[1400];
    snprintf(path, sizeof(path), "%s/%s_%d%02d%02d.mtlog", appender->dir, appender->name,
             day.tm_year + 1900, day.tm_mon + 1, day.tm_mday);
    FILE *out = fopen(path, "a");
    if (out == NULL) {
        return;
    }
    const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *m = (*env)->GetStringUTFChars(env, info, NULL);
    fprintf(out, "%c/%s: %s\n", level >= 0 && level <= 5 ? LEVELS[level] : '?', t, m);
    fclose(out);
    (*env)->ReleaseStringUTFChars(env, tag, t);
    (*env)->ReleaseStringUTFChars(env, info, m);
}

JNIEXPORT void JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_appenderFlush(JNIEnv *env, jobject thiz, jlong ptr,
        jboolean sync) {
}

JNIEXPORT void JNICALL Java_com_renvozo_library_optimus_log_core_LogAppender_appenderClose(JNIEnv *env, jobject thiz, jlong ptr) {
    ((Appender *) (intptr_t) ptr)->name[0] = 0;
}
