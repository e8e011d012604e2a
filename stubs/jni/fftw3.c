/*
 * Stand-in for libfftw3.so: Fourier transforms of the makeup engine.
 * Loaded by the Java side, which calls none of its functions.
 */
