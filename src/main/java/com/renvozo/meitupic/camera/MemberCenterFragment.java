/*
 * Stores a saved picture's path in the shared CameraSession, where any later reader of savePath
 * finds it; a null path clears the value.
 */
package com.renvozo.meitupic.camera;

/**
 * The last step of a camera picture's save: the session keeps the path the picture was written to.
 */
public class MemberCenterFragment {

    public static void onPictureSaved(String path) {
        CameraSession.getInstance().savePath.value = path;
    }
}
