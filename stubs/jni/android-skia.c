/*
 * Stand-in for libandroid-skia.so: graphics support of the makeup and filter engines.
 * Loaded by the Java side, which calls none of its functions.
 */
