/*
 * Holds one FaceData slot shared across the process; each set replaces the previous value, and
 * both accessors lock the instance so a reader on another thread sees the latest write.
 */
package com.renvozo.meitupic.modularbeautify;

import com.renvozo.core.types.FaceData;

/** The faces found in the picture being beautified, kept for the screens that come after. */
public class FaceDataCache {
    private static final FaceDataCache INSTANCE = new FaceDataCache();
    private FaceData faceData;

    public static FaceDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setFaceData(FaceData faceData) {
        this.faceData = faceData;
    }

    public synchronized FaceData getFaceData() {
        return faceData;
    }
}
