/*
 * Stand-in for libMTAlbum.so: album support of the image classifier.
 * Loaded by the Java side, which calls none of its functions.
 */
