/*
 * Stands in for libapm, the APM's native payload packer, whose compression and RSA/AES encryption
 * are not rebuilt. nativeProcess passes the data through: the stat JSON, the caller's data and
 * the file-list JSON, one after another, each followed by a line break.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL Java_com_renvozo_library_optimus_apm_DataProcessor_nativeProcess(JNIEnv *env, jclass clazz,
        jstring appKey, jstring password, jstring rsaKey, jint version, jint compression, jstring statStr,
        jbyteArray statExtra, jstring logStr) {
    jsize statLength = statStr == NULL ? 0 : (*env)->GetStringUTFLength(env, statStr);
    jsize extraLength = statExtra == NULL ? 0 : (*env)->GetArrayLength(env, statExtra);
    jsize logLength = logStr == NULL ? 0 : (*env)->GetStringUTFLength(env, logStr);
    jbyteArray out = (*env)->NewByteArray(env, statLength + extraLength + logLength + 3);
    jsize at = 0;
    if (statStr != NULL) {
        const char *stat = (*env)->GetStringUTFChars(env, statStr, NULL);
        (*env)->SetByteArrayRegion(env, out, at, statLength, (const jbyte *) stat);
        (*env)->ReleaseStringUTFChars(env, statStr, stat);
    }
    at += statLength;
    (*env)->SetByteArrayRegion(env, out, at++, 1, (const jbyte *) "\n");
    if (statExtra != NULL) {
        jbyte *extra = (*env)->GetByteArrayElements(env, statExtra, NULL);
        (*env)->SetByteArrayRegion(env, out, at, extraLength, extra);
        (*env)->ReleaseByteArrayElements(env, statExtra, extra, JNI_ABORT);
    }
    at += extraLength;
    (*env)->SetByteArrayRegion(env, out, at++, 1, (const jbyte *) "\n");
    if (logStr != NULL) {
        const char *log = (*env)->GetStringUTFChars(env, logStr, NULL);
        (*env)->SetByteArrayRegion(env, out, at, logLength, (const jbyte *) log);
        (*env)->ReleaseStringUTFChars(env, logStr, log);
    }
    at += logLength;
    (*env)->SetByteArrayRegion(env, out, at, 1, (const jbyte *) "\n");
    return out;
}
