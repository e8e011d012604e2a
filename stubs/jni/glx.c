/*
 * Stand-in for libglx.so: the glx engine.
 * Loaded by the Java side, which calls none of its functions.
 */
