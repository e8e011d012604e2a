/*
 * Stand-in for libffmpeg.so: media support of the AR engine.
 * Loaded by the Java side, which calls none of its functions.
 */
