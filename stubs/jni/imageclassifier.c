/*
 * Stand-in for libimageclassifier.so. Image classification.
 * No class is recognised.
 */
#include <jni.h>

/* Handles of the objects this stand-in makes: distinct and never 0. */
static jlong last_handle;
static jlong next_handle(void) { return ++last_handle; }

JNIEXPORT jlong JNICALL Java_com_renvozo_core_classifier_MTImageClassifier_nativeCreate(JNIEnv *env, jclass cls) { return next_handle(); }
JNIEXPORT void JNICALL Java_com_renvozo_core_classifier_MTImageClassifier_nativeFinalize(JNIEnv *env, jclass cls, jlong a0) {  }
