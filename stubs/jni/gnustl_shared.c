/*
 * Stand-in for libgnustl_shared.so: C++ runtime of the makeup and filter engines.
 * Loaded by the Java side, which calls none of its functions.
 */
