/* Shared by the native stand-ins that hand their work to the project's Java side. */
#include <jni.h>
#include <stdarg.h>

/* Calls a static boolean method of a project class; false when it is not there. */
static jboolean java_call(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return JNI_FALSE;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m == NULL) return JNI_FALSE;
    va_list args;
    va_start(args, sig);
    jboolean result = (*env)->CallStaticBooleanMethodV(env, c, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, c);
    return result;
}
