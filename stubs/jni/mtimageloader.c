/*
 * Stand-in for libmtimageloader.so: image decoding for the image core.
 * Loaded by the Java side, which calls none of its functions.
 */
