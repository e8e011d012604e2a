/*
 * Stands in for libopticomn, the common native library the APM and file-log libraries link
 * against; nothing in it is called from Java.
 */
#include <jni.h>
