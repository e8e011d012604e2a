/*
 * Keeps faces as rectangles and landmark point sets in fractions of the detected image, so any
 * image size can be served by multiplying back. Native code refers to an object by a number from a
 * global weak-reference registry. The static supplyFaces, writeCache and readCache look the object
 * up by that number, then fill it or save it. All face state is guarded by the object's own lock,
 * and every getter returns new objects, so callers cannot change what is stored.
 */
package com.renvozo.core.types;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Faces found in one image: for each face its rectangle and landmark sets, kept as fractions of
 * the detected image size. The instance number handed to the native processors names this object.
 */
public class FaceData {

    /**
     * Starts at 1 and only grows, so each object gets its own number.
     */
    private static final AtomicLong NEXT_INSTANCE = new AtomicLong(1);
    /**
     * Weak references let an object be collected while it is still registered; ConcurrentHashMap
     * lets constructors and lookups run on any thread without a shared lock.
     */
    private static final Map<Long, WeakReference<FaceData>> INSTANCES = new ConcurrentHashMap<>();

    private static class Face {
        RectF rect = new RectF();
        /**
         * Landmark sets keyed by type, with points stored as fractions.
         */
        Map<Integer, ArrayList<PointF>> landmarks = new HashMap<>();

        /**
         * Deep copy, so the copy and its source never share a RectF or PointF.
         */
        Face copy() {
            Face face = new Face();
            face.rect.set(rect);
            for (Map.Entry<Integer, ArrayList<PointF>> entry : landmarks.entrySet()) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF point : entry.getValue()) {
                    points.add(new PointF(point.x, point.y));
                }
                face.landmarks.put(entry.getKey(), points);
            }
            return face;
        }
    }

    private final long instance;
    private final List<Face> faces = new ArrayList<>();
    /**
     * Size of the image the faces were found in; getFaceRect(int) scales back to it.
     */
    private int detectWidth;
    private int detectHeight;

    public FaceData() {
        instance = NEXT_INSTANCE.getAndIncrement();
        INSTANCES.put(instance, new WeakReference<>(this));
    }

    /** The live face data that the native instance number names, or null. */
    static FaceData fromInstance(long instance) {
        WeakReference<FaceData> ref = INSTANCES.get(instance);
        // Null both for an unknown number and for an object that has already been collected.
        return ref == null ? null : ref.get();
    }

    /**
     * Sets the faces of the face data named by the instance number from rectangles given as
     * left, top, right, bottom in pixels of the image named by bitmapInstance, or else of an image
     * of the given size.
     */
    static void supplyFaces(long instance, long bitmapInstance, int width, int height, float[] rects) {
        FaceData faceData = fromInstance(instance);
        if (faceData == null) {
            return;
        }
        NativeBitmap bitmap = NativeBitmap.fromInstance(bitmapInstance);
        // The size of the registered bitmap takes precedence over the passed size.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        synchronized (faceData) {
            // The old faces and their landmarks are dropped even when no new rectangle is added.
            faceData.faces.clear();
            faceData.detectWidth = width;
            faceData.detectHeight = height;
            // Rectangles come in groups of four; trailing values that do not fill a group are
            // skipped, and a zero size adds no faces. Example: 100, 200, 300, 400 on a 1000 by 800
            // image is stored as 0.1, 0.25, 0.3, 0.5.
            for (int i = 0; rects != null && width > 0 && height > 0 && i + 3 < rects.length; i += 4) {
                Face face = new Face();
                face.rect.set(rects[i] / width, rects[i + 1] / height, rects[i + 2] / width, rects[i + 3] / height);
                faceData.faces.add(face);
            }
        }
    }

    /** Writes the face data named by the instance number to a cache file. */
    static boolean writeCache(long instance, String path) {
        FaceData faceData = fromInstance(instance);
        if (faceData == null || path == null) {
            return false;
        }
        // Big-endian layout: width, height and face count; then, per face, left, top, right,
        // bottom and set count; then, per set, type, point count and x, y pairs. readCache reads
        // the same order.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            // The lock is held for the whole write, so the file is one consistent snapshot.
            synchronized (faceData) {
                out.writeInt(faceData.detectWidth);
                out.writeInt(faceData.detectHeight);
                out.writeInt(faceData.faces.size());
                for (Face face : faceData.faces) {
                    out.writeFloat(face.rect.left);
                    out.writeFloat(face.rect.top);
                    out.writeFloat(face.rect.right);
                    out.writeFloat(face.rect.bottom);
                    out.writeInt(face.landmarks.size());
                    for (Map.Entry<Integer, ArrayList<PointF>> entry : face.landmarks.entrySet()) {
                        out.writeInt(entry.getKey());
                        out.writeInt(entry.getValue().size());
                        for (PointF point : entry.getValue()) {
                            out.writeFloat(point.x);
                            out.writeFloat(point.y);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            NDebug.e(NDebug.TAG, "face data cache write failed: " + path + " " + e);
            return false;
        }
    }

    /** Reads a cache file into the face data named by the instance number. */
    static boolean readCache(String path, long instance) {
        FaceData faceData = fromInstance(instance);
        if (faceData == null || path == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            int width = in.readInt();
            int height = in.readInt();
            // Everything is read into a local list first, so a short or broken file throws before
            // faceData is touched and leaves it unchanged.
            List<Face> read = new ArrayList<>();
            for (int count = in.readInt(); count > 0; count--) {
                Face face = new Face();
                face.rect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                for (int sets = in.readInt(); sets > 0; sets--) {
                    int type = in.readInt();
                    ArrayList<PointF> points = new ArrayList<>();
                    for (int n = in.readInt(); n > 0; n--) {
                        points.add(new PointF(in.readFloat(), in.readFloat()));
                    }
                    face.landmarks.put(type, points);
                }
                read.add(face);
            }
            synchronized (faceData) {
                faceData.detectWidth = width;
                faceData.detectHeight = height;
                faceData.faces.clear();
                faceData.faces.addAll(read);
            }
            return true;
        } catch (IOException e) {
            NDebug.e(NDebug.TAG, "face data cache read failed: " + path + " " + e);
            return false;
        }
    }

    public long nativeInstance() {
        return instance;
    }

    public synchronized int getFaceCount() {
        return faces.size();
    }

    public synchronized int getDetectWidth() {
        return detectWidth;
    }

    public synchronized int getDetectHeight() {
        return detectHeight;
    }

    /** The face rectangle in pixels of the detected image, or null. */
    public Rect getFaceRect(int faceIndex) {
        // Scaling by the detected size gives pixel coordinates in the original image.
        return getFaceRect(faceIndex, getDetectWidth(), getDetectHeight());
    }

    /** The face rectangle scaled to an image of the given size, or null. */
    public synchronized Rect getFaceRect(int faceIndex, int width, int height) {
        if (faceIndex < 0 || faceIndex >= faces.size()) {
            return null;
        }
        RectF rect = faces.get(faceIndex).rect;
        // Rounded, so a left of 0.1 on a 1000-wide image gives 100.
        return new Rect(Math.round(rect.left * width), Math.round(rect.top * height),
                Math.round(rect.right * width), Math.round(rect.bottom * height));
    }

    public synchronized ArrayList<Rect> getFaceRectList() {
        ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            rects.add(getFaceRect(i));
        }
        return rects;
    }

    /** The landmark set of the given type scaled to an image of the given size, or null. */
    public synchronized ArrayList<PointF> getFaceLandmark(int faceIndex, int type, int width, int height) {
        if (faceIndex < 0 || faceIndex >= faces.size()) {
            return null;
        }
        ArrayList<PointF> points = faces.get(faceIndex).landmarks.get(type);
        if (points == null) {
            return null;
        }
        // New points on every call, so the caller can change them freely.
        ArrayList<PointF> result = new ArrayList<>(points.size());
        for (PointF point : points) {
            result.add(new PointF(point.x * width, point.y * height));
        }
        return result;
    }

    /** Stores a landmark set given for an image of the given size. */
    public synchronized void setFaceLandmark(ArrayList<PointF> points, int faceIndex, int type, int width, int height) {
        // A zero size would turn points into infinite fractions, so it is refused, as are null
        // points and indices out of range.
        if (points == null || faceIndex < 0 || faceIndex >= faces.size() || width <= 0 || height <= 0) {
            return;
        }
        ArrayList<PointF> stored = new ArrayList<>(points.size());
        for (PointF point : points) {
            // Example: (250, 400) on a 500 by 800 image is kept as (0.5, 0.5).
            stored.add(new PointF(point.x / width, point.y / height));
        }
        // Replaces any set already stored for that type.
        faces.get(faceIndex).landmarks.put(type, stored);
    }

    public synchronized FaceData copy() {
        // The copy registers under a new instance number.
        FaceData copy = new FaceData();
        copyTo(copy);
        return copy;
    }

    /** A copy that holds only the face of the given index. */
    public synchronized FaceData copy(int faceIndex) {
        FaceData copy = new FaceData();
        copy.detectWidth = detectWidth;
        copy.detectHeight = detectHeight;
        // An index out of range gives a copy that has the sizes but no faces.
        if (faceIndex >= 0 && faceIndex < faces.size()) {
            copy.faces.add(faces.get(faceIndex).copy());
        }
        return copy;
    }

    public void copyTo(FaceData target) {
        if (target == null || target == this) {
            return;
        }
        // The source is copied under its own lock, which is released before the target's lock is
        // taken, so copyTo never holds both and two objects copied into each other cannot
        // deadlock.
        List<Face> copied = new ArrayList<>();
        int width;
        int height;
        synchronized (this) {
            for (Face face : faces) {
                copied.add(face.copy());
            }
            width = detectWidth;
            height = detectHeight;
        }
        synchronized (target) {
            target.faces.clear();
            target.faces.addAll(copied);
            target.detectWidth = width;
            target.detectHeight = height;
        }
    }

    /**
     * The instance number and the registry entry stay; only the faces and sizes are reset.
     */
    public synchronized void clear() {
        faces.clear();
        detectWidth = 0;
        detectHeight = 0;
    }
}
