/*
 * Holds one shared MTFaceTracker, created when this class first initializes.
 */
package com.renvozo.core.facedetect;

class ApplicationConfigureHolder {
  static final MTFaceTracker sharedApplicationConfigure = new MTFaceTracker();
}
