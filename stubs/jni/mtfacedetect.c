/*
 * Stand-in for libmtfacedetect.so. Face detection.
 * The detector finds no face in an image; faces the caller supplies as rectangles are taken as
 * found (FaceData.supplyFaces). Landmark utilities leave the face data as it is.
 */
#include <jni.h>

static jint max_faces = 10;

/* Faces the caller supplies (left, top, right, bottom per face) are taken as found; returns their count. */
static jint supply(JNIEnv *env, jlong face, jlong bitmap, jint width, jint height, jfloatArray rects) {
    jclass c = (*env)->FindClass(env, "com/renvozo/core/types/FaceData");
    if (c == NULL || rects == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "supplyFaces", "(JJII[F)V");
    if (m == NULL) return 0;
    (*env)->CallStaticVoidMethod(env, c, m, face, bitmap, width, height, rects);
    return (*env)->GetArrayLength(env, rects) / 4;
}

static jint bitmap_size(JNIEnv *env, jobject bitmap, const char *getter) {
    jclass c = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, getter, "()I"));
}

JNIEXPORT void JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeSetMaxFaceCount(JNIEnv *env, jclass cls, jlong a0, jint a1) { max_faces = a1; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeDetect(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jlong a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeDetectData(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jbyteArray a3, jint a4, jint a5, jint a6, jint a7, jint a8) { return 0; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeGetMaxFaceCount(JNIEnv *env, jclass cls, jlong a0) { return max_faces; }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeDetectWithOutFace(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jlong a3, jfloatArray a4, jfloat a5) { return supply(env, a3, a2, 0, 0, a4); }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeDetectBitmapWithOutFace(JNIEnv *env, jclass cls, jlong a0, jint a1, jobject a2, jlong a3, jfloatArray a4, jfloat a5) { return a2 == NULL ? 0 : supply(env, a3, 0, bitmap_size(env, a2, "getWidth"), bitmap_size(env, a2, "getHeight"), a4); }
JNIEXPORT jint JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeDetectDataOutFace(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jbyteArray a3, jint a4, jint a5, jint a6, jint a7, jint a8, jfloatArray a9) { return supply(env, a2, 0, a5, a6, a9); }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_facedetect_FaceDetector_nativeInit(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2) { return a0 != 0 ? a0 : 1; }
JNIEXPORT void JNICALL Java_com_renvozo_core_facedetect_MTFaceUtils_nativeRotateFaceDataByExifOrientation(JNIEnv *env, jclass cls, jlong a0, jint a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_facedetect_MTFaceUtils_nativeScaleFaceData(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_facedetect_MTFaceUtils_nativeCutFaceData(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_facedetect_MTFaceUtils_nativeConvertFaceDataByType(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_TRUE; }
