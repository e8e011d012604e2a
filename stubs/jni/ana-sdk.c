/*
 * Stands in for libana-sdk, the analytics SDK's native gid code, which is not rebuilt. Only the
 * calls the app makes: no gid object is ever created (handle 0, so GidInfo answers empty values)
 * and no gid request is built, so the gid is never fetched.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_renvozo_library_analytics_data_gid_GidInfo_nInitByContext(
        JNIEnv *env, jclass clazz, jobject context, jstring advertisingId, jstring deviceInfo,
        jboolean canReadPhoneState, jboolean canReadWifiState) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_renvozo_library_analytics_data_gid_GidInfo_nInitByEncodeBytes(
        JNIEnv *env, jclass clazz, jbyteArray encoded) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_renvozo_library_analytics_data_gid_GidNetWrapper_nBuildGidEntity(
        JNIEnv *env, jclass clazz, jlong handle, jlong currentHandle, jstring appId, jstring secret,
        jshort bizType, jbyteArray key) {
    return NULL;
}
