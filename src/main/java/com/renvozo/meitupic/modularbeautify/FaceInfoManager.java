/*
 * Keeps one process-wide copy of the detected face data for the beautify screens, and serves face
 * boxes and per-face landmark maps from it. A FaceData is installed with setFaceData or
 * setFaceDataWithSize, together with the image size. getLandmarks turns a face's point list into a
 * map keyed "0" to "117" and caches it per face index, and the eye, nose and mouth rectangles are
 * read from that map. setLandmarks goes the other way: it stores an edited map in the cache and
 * writes its points back into the FaceData. release drops the data and the cache, and the next
 * setter starts over.
 */
package com.renvozo.meitupic.modularbeautify;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceInfoManager {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and JVM
     * class initialisation makes that happen exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final FaceInfoManager INSTANCE = new FaceInfoManager();
    }

    public static FaceInfoManager getInstance() {
        return FaceInfoManager.InstanceHolder.INSTANCE;
    }

    private FaceData faceData;
    /**
     * A separate copy taken at install time; points written by setLandmarks go into faceData only,
     * so this one keeps the detected points.
     */
    private FaceData backupFaceData;
    /**
     * Maps a face index to its landmark map. It is cleared whenever non-null face data is
     * installed and set to null by release, which is why every writer checks for null first.
     */
    private SparseArray<HashMap<String, LandmarkPoint>> landmarkCache = new SparseArray<>();
    private int faceIndex = 0;
    private InterPoint interPoint;
    /**
     * Holds 0..count-1 after each install, or only the index given to selectSingleFace.
     */
    private int[] faceIndexes;
    /**
     * Image size in pixels; getFaceRect passes it to the FaceData and divides by it, so it must be
     * set before face boxes are read.
     */
    private int width;
    private int height;

    public void setFaceIndex(int index) {
        faceIndex = index;
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setInterPoint(InterPoint interPoint) {
        this.interPoint = interPoint;
    }

    /**
     * Stores two independent copies, so later changes to the caller's object don't reach this
     * manager. A null argument leaves the current data and cache in place and only rebuilds
     * faceIndexes from them; for example, three faces give {0, 1, 2}.
     */
    public void setFaceData(FaceData faceData) {
        if (faceData != null) {
            this.backupFaceData = faceData.copy();
            this.faceData = faceData.copy();
            if (landmarkCache != null) {
                landmarkCache.clear();
            }
        }
        if (this.faceData != null) {
            int count = this.faceData.getFaceCount();
            faceIndexes = new int[count];
            for (int i = 0; i < count; i++) {
                faceIndexes[i] = i;
            }
        }
    }

    public void setFaceDataWithSize(FaceData faceData, int width, int height) {
        // Unlike setFaceData, the caller's object itself becomes the working data and only the
        // backup is a copy. A null argument sets faceData to null but keeps the old backup, cache
        // and faceIndexes.
        this.faceData = faceData;
        if (this.faceData != null) {
            this.backupFaceData = faceData.copy();
            if (landmarkCache != null) {
                landmarkCache.clear();
            }
        }
        setImageSize(width, height);
        if (this.faceData != null) {
            int count = this.faceData.getFaceCount();
            faceIndexes = new int[count];
            for (int i = 0; i < count; i++) {
                faceIndexes[i] = i;
            }
        }
    }

    /**
     * The map is cached as given, even when no face data is installed, so a later getLandmarks
     * returns this very object. Points are then collected for keys "0" to "117" in that order, and
     * missing keys are skipped rather than filled. A map lacking "5" therefore yields 117 points,
     * and every later point moves down one slot in the list written to the FaceData.
     */
    public void setLandmarks(HashMap<String, LandmarkPoint> landmarks, int faceIndex) {
        if (landmarks == null) {
            return;
        }
        if (landmarkCache == null) {
            landmarkCache = new SparseArray<>();
        }
        landmarkCache.put(faceIndex, landmarks);

        if (faceData == null) {
            return;
        }

        ArrayList<PointF> landmarkList = new ArrayList<>();
        for (int i = 0; i < 118; i++) {
            LandmarkPoint landmarkPoint = landmarks.get(i + "");
            if (landmarkPoint != null) {
                landmarkList.add(new PointF(landmarkPoint.getX(), landmarkPoint.getY()));
            }
        }
        faceData.setFaceLandmark(landmarkList, faceIndex, 2, 1, 1);
    }

    public InterPoint getInterPoint() {
        return interPoint;
    }

    /**
     * 获取 landmark 关键点信息，增加缓存，防止频繁的分配内存、释放内存
     *
     * @param faceIndex 人脸 Index
     * @return landmark 关键点
     */
    public HashMap<String, LandmarkPoint> getLandmarks(int faceIndex) {
        // With no face data this returns an empty map, even if setLandmarks cached one for this
        // index.
        if (faceData == null) {
            return new HashMap<>();
        }

        if (landmarkCache != null) {
            // The cached map is returned by reference, so changes a caller makes to it are seen by
            // every later reader of this face until the cache is cleared.
            HashMap<String, LandmarkPoint> cache = landmarkCache.get(faceIndex);
            if (cache != null) {
                return cache;
            }
        }
        ArrayList<PointF> landmarkList = faceData.getFaceLandmark(faceIndex, 2, 1, 1);
        // A null list, or one shorter than 118 points, gives a fresh empty map that is not cached,
        // so the lookup is repeated on the next call.
        if (landmarkList == null || landmarkList.size() < 118) {
            return new HashMap<>();
        }

        HashMap<String, LandmarkPoint> landmarks = new HashMap<>();
        // Only the first 118 points are used. Point i is stored under the string of i with the
        // same tag; for example, the 52nd point goes under "51", which getMouthRect reads as the
        // left edge.
        for (int i = 0; i < 118; i++) {
            LandmarkPoint lp = new LandmarkPoint();
            lp.setPosition(landmarkList.get(i).x, landmarkList.get(i).y);
            lp.setTag(i + "");
            landmarks.put(i + "", lp);
        }

        if (landmarks.size() > 0) {
            if (landmarkCache == null) {
                landmarkCache = new SparseArray<>();
            }
            landmarkCache.put(faceIndex, landmarks);
            return landmarks;
        }

        return new HashMap<>();
    }

    public RectF getFaceRect(int faceIndex) {

        if (faceData == null) {
            return new RectF(0, 0, 0, 0);
        }

        Rect rect = faceData.getFaceRect(faceIndex, width, height);
        if (rect == null){
            return new RectF(0, 0, 0, 0);
        }
        // Scales the pixel box to fractions of the image size. For example, left 100 and bottom
        // 300 in a 400x600 image give 0.25 and 0.5. If width or height is still 0, the float
        // division gives infinite or NaN values.
        return new RectF(rect.left * 1.0f / width, rect.top * 1.0f / height,
                rect.right * 1.0f / width, rect.bottom * 1.0f / height);
    }

    public FaceData getBackupFaceData() {
        return backupFaceData;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public RectF getMouthRect(int faceIndex) {

        if (faceData == null) {
            return new RectF(0, 0, 0, 0);
        }
        // Reads the points through getLandmarks, which fills the cache for this face; a face
        // without landmarks gives an empty rect. The result is in landmark coordinates, not
        // normalised.
        HashMap<String, LandmarkPoint> landmarks = getLandmarks(faceIndex);
        if (landmarks.isEmpty()) {
            return new RectF(0, 0, 0, 0);
        }
        // Each edge comes from one point: 51 gives the left edge, 53 the top, 65 the right and 57
        // the bottom. No min/max is taken over the mouth points.
        LandmarkPoint LP1 = landmarks.get("51");
        LandmarkPoint LP2 = landmarks.get("53");
        LandmarkPoint LP3 = landmarks.get("65");
        LandmarkPoint LP4 = landmarks.get("57");
        return new RectF(LP1.getX() * 1.0f, LP2.getY() * 1.0f, LP3.getX() * 1.0f, LP4.getY() * 1.0f);
    }

    /**
     * 左眼区域
     */
    public RectF getLeftEyeRect(int faceIndex) {

        if (faceData == null) {
            return new RectF(0, 0, 0, 0);
        }
        HashMap<String, LandmarkPoint> landmarks = getLandmarks(faceIndex);
        if (landmarks.isEmpty()) {
            return new RectF(0, 0, 0, 0);
        }
        // Same scheme as getMouthRect: point 33 gives the left edge, 35 the top, 46 the right and
        // 38 the bottom, all in landmark coordinates.
        LandmarkPoint LP1 = landmarks.get("33");
        LandmarkPoint LP2 = landmarks.get("35");
        LandmarkPoint LP3 = landmarks.get("46");
        LandmarkPoint LP4 = landmarks.get("38");
        return new RectF(LP1.getX() * 1.0f, LP2.getY() * 1.0f, LP3.getX() * 1.0f, LP4.getY() * 1.0f);
    }

    public FaceData getFaceData() {
        return faceData;
    }

    /**
     * 鼻子区域
     */
    public RectF getNoseRect(int faceIndex) {

        if (faceData == null) {
            return new RectF(0, 0, 0, 0);
        }
        HashMap<String, LandmarkPoint> landmarks = getLandmarks(faceIndex);
        if (landmarks.isEmpty()) {
            return new RectF(0, 0, 0, 0);
        }
        // Point 86 gives the left edge, 90 the top, 92 the right and 95 the bottom.
        LandmarkPoint LP1 = landmarks.get("86");
        LandmarkPoint LP2 = landmarks.get("90");
        LandmarkPoint LP3 = landmarks.get("92");
        LandmarkPoint LP4 = landmarks.get("95");
        return new RectF(LP1.getX() * 1.0f, LP2.getY() * 1.0f, LP3.getX() * 1.0f, LP4.getY() * 1.0f);
    }

    /**
     * Builds the same maps as getLandmarks for every face in one pass and replaces any cached
     * entry, including maps stored by setLandmarks. Faces with fewer than 118 points keep whatever
     * entry they had.
     */
    public void cacheAllLandmarks() {
        if (faceData == null) {
            return;
        }

        int faceCount = faceData.getFaceCount();
        if (faceCount == 0) {
            return;
        }
        for (int i = 0; i < faceCount; i++) {
            ArrayList<PointF> landmarkList = faceData.getFaceLandmark(i, 2, 1, 1);
            if (landmarkList != null && landmarkList.size() >= 118) {
                HashMap<String, LandmarkPoint> landmarks = new HashMap<>();
                for (int j = 0; j < 118; j++) {
                    LandmarkPoint lp = new LandmarkPoint();
                    lp.setPosition(landmarkList.get(j).x, landmarkList.get(j).y);
                    lp.setTag(j + "");
                    landmarks.put(j + "", lp);
                }
                if (landmarks.size() > 0) {
                    if (landmarkCache == null) {
                        landmarkCache = new SparseArray<>();
                    }
                    landmarkCache.put(i, landmarks);
                }
            }
        }
    }

    public int getFaceCount() {
        if (faceData == null) {
            return 0;
        }
        return faceData.getFaceCount();
    }

    /**
     * Replaces faceIndexes with this one index; the next setFaceData or setFaceDataWithSize with
     * non-null data restores the full list.
     */
    public void selectSingleFace(int index) {
        faceIndexes = new int[1];
        faceIndexes[0] = index;
    }

    /**
     * Returns null, not an empty list, when no face data is installed.
     */
    public List<Rect> getFaceRectList() {
        if (faceData != null) {
            return faceData.getFaceRectList();
        }
        return null;
    }

    public void resetFaceIndex() {
        faceIndex = 0;
    }

    /**
     * Clears both FaceData objects and drops the cache. Later setLandmarks and getLandmarks calls
     * recreate the cache. interPoint and faceIndexes are kept.
     */
    public void release() {
        if (faceData != null) {
            faceData.clear();
            faceData = null;
        }
        if (this.backupFaceData != null) {
            this.backupFaceData.clear();
            this.backupFaceData = null;
        }
        if (landmarkCache != null) {
            this.landmarkCache.clear();
            this.landmarkCache = null;
        }
        faceIndex = 0;
    }
}
