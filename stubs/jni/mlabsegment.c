/*
 * Stand-in for libmlabsegment.so. Person, body, hair and style segmentation.
 * Detectors find nothing: masks are left as the Java side starts them (black), textures are not
 * written; models load and GL capabilities are reported missing.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteBodyDetector_nativeCreate(JNIEnv *env, jclass cls, jstring a0, jstring a1) { return next_handle(); }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteBodyDetectorCPU_nativeCreate(JNIEnv *env, jclass cls, jstring a0) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteBodyDetectorCPU_nativeDetect(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteHairDetector_nativeCreate(JNIEnv *env, jclass cls, jstring a0) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteHairDetector_nativeDetect(JNIEnv *env, jclass cls, jlong a0, jlong a1, jlong a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_nativeInit__JLjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jlong a0, jstring a1, jstring a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_nativeInit__JLjava_lang_String_2Z(JNIEnv *env, jclass cls, jlong a0, jstring a1, jboolean a2) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeCPUDetector_nativeSegmentRealtimeDetect(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jbyteArray a4, jint a5, jint a6, jint a7, jboolean a8, jint a9, jfloat a10) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_nativeInit__JLjava_lang_String_2Ljava_lang_String_2I(JNIEnv *env, jclass cls, jlong a0, jstring a1, jstring a2, jint a3) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_nativeInit__JLjava_lang_String_2ZLjava_lang_String_2ZII(JNIEnv *env, jclass cls, jlong a0, jstring a1, jboolean a2, jstring a3, jboolean a4, jint a5, jint a6) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_nativeSegmentRealtimeDetect(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jbyteArray a5, jint a6, jint a7, jint a8, jboolean a9, jint a10, jfloat a11) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteOpticalFlowSegmentRealtimeDetector_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MtePhotoSegmentCPU_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeCheckGLSupport(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeInit__JLjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jlong a0, jstring a1, jstring a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeInit__JLjava_lang_String_2ZLjava_lang_String_2ZI(JNIEnv *env, jclass cls, jlong a0, jstring a1, jboolean a2, jstring a3, jboolean a4, jint a5) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeLoadShaderPre(JNIEnv *env, jclass cls, jstring a0, jboolean a1, jstring a2, jint a3) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeRelease(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativeSegmentRealtimeDetect(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3, jint a4, jfloat a5) {  }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteSegmentRealtimeDetector_nativegl3stubInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_renvozo_core_segment_MteStyleDetector_finalizer(JNIEnv *env, jclass cls, jlong a0) {  }
JNIEXPORT jlong JNICALL Java_com_renvozo_core_segment_MteStyleDetector_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteStyleDetector_nativeInit__JLjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jlong a0, jstring a1, jstring a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteStyleDetector_nativeInit__JLjava_lang_String_2Z(JNIEnv *env, jclass cls, jlong a0, jstring a1, jboolean a2) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_segment_MteStyleDetector_nativeStyleRun(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jlong a3, jlong a4, jlong a5, jdouble a6) { return JNI_TRUE; }
