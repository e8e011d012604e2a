/*
 * Stand-in for libmlabmakeup.so: makeup support of the AR engine.
 * Loaded by the Java side, which calls none of its functions.
 */
