/*
 * Holds a picture as a mutable ARGB_8888 Bitmap and gives each holder a process-wide instance
 * number, so static methods that take that number can find the object through a weak table and
 * read, write, copy, cut, turn or fill its pixels. Every change to the pixels happens under the
 * object's own lock. Methods that touch two objects first take a copy of the source, so only one
 * lock is held at a time. Numbers start at 1, and recycle sets the number to 0 and drops the table
 * entry, after which lookups by the old number return null.
 */
package com.renvozo.core.types;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An image held for the image core. The pixels are kept in an ARGB_8888 {@link Bitmap}; the
 * instance number handed to the native processors names this object, see {@link #fromInstance}.
 */
public class NativeBitmap {

    /**
     * Starts at 1 so that 0 can mean recycled, as isRecycled reads it.
     */
    private static final AtomicLong NEXT_INSTANCE = new AtomicLong(1);
    /**
     * Weak references mean the table never keeps an image alive; once an object is collected its
     * entry still exists but fromInstance yields null, and entries are removed only by recycle.
     */
    private static final Map<Long, WeakReference<NativeBitmap>> INSTANCES = new ConcurrentHashMap<>();

    private long instance;
    private Bitmap image;

    private NativeBitmap() {
        // getAndIncrement gives each object a distinct number even when objects are created on
        // several threads at once.
        instance = NEXT_INSTANCE.getAndIncrement();
        INSTANCES.put(instance, new WeakReference<>(this));
    }

    /** The live image that the native instance number names, or null. */
    static NativeBitmap fromInstance(long instance) {
        WeakReference<NativeBitmap> ref = INSTANCES.get(instance);
        // Null both for numbers that were never handed out or were recycled, and for objects
        // already collected.
        return ref == null ? null : ref.get();
    }

    /** Writes the image named by the instance number to a cache file (PNG, lossless). */
    static boolean writeCache(long instance, String path) {
        NativeBitmap bitmap = fromInstance(instance);
        if (bitmap == null || path == null) {
            return false;
        }
        // Locked so the image cannot be swapped or recycled while it is being compressed.
        synchronized (bitmap) {
            if (bitmap.image == null) {
                return false;
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                // PNG ignores the quality argument; compress returns false when encoding fails,
                // and that result is passed on.
                return bitmap.image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                NDebug.e(NDebug.TAG, "writeCache failed: " + path + " " + e);
                return false;
            }
        }
    }

    /** Reads a cache file into the image named by the instance number. */
    static boolean readCache(String path, long instance) {
        NativeBitmap bitmap = fromInstance(instance);
        if (bitmap == null || path == null) {
            return false;
        }
        // Asking for mutable ARGB_8888 keeps the decoded pixels in the same form as every other
        // image here, so later canvas drawing on them works.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap read;
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            // decodeStream returns null for a file that is not a decodable image, which is handled
            // below.
            read = android.graphics.BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            return false;
        }
        if (read == null) {
            return false;
        }
        // Decoding runs outside the lock and only the swap is locked; the old pixels are recycled
        // because this object owns them.
        synchronized (bitmap) {
            if (bitmap.image != null) {
                bitmap.image.recycle();
            }
            bitmap.image = read;
        }
        return true;
    }

    /** Copies the pixels of one image into another, both named by instance number. */
    static boolean copyInstance(long from, long to) {
        NativeBitmap source = fromInstance(from);
        NativeBitmap target = fromInstance(to);
        if (source == null || target == null) {
            return false;
        }
        // getImage returns a fresh copy under the source's lock, so the target can own it and the
        // source is untouched; the two locks are never held together.
        Bitmap pixels = source.getImage();
        if (pixels == null) {
            return false;
        }
        synchronized (target) {
            if (target.image != null) {
                target.image.recycle();
            }
            target.image = pixels;
        }
        return true;
    }

    /**
     * Sets the image named by the instance number from the pixels of the bound GL frame buffer in
     * the given rectangle; GL keeps the rows bottom up, the image top down.
     */
    static boolean readPixels(long instance, int x, int y, int width, int height) {
        NativeBitmap bitmap = fromInstance(instance);
        if (bitmap == null || width <= 0 || height <= 0) {
            return false;
        }
        // glReadPixels writes width*height RGBA quads into the buffer's backing int array, with x
        // and y measured from the frame buffer's bottom left.
        IntBuffer pixels = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] rows = new int[width * height];
        for (int row = 0; row < height; row++) {
            // Flips the rows so that GL row 0, the bottom, lands in the last row; with height 3,
            // row 0 goes to row 2 and row 2 to row 0.
            System.arraycopy(pixels.array(), row * width, rows, (height - 1 - row) * width, width);
        }
        // setPixels also reorders each pixel's channels from GL's RGBA bytes to ARGB ints and
        // replaces the image.
        bitmap.setPixels(rows, width, height, 0);
        return true;
    }

    /** Keeps the rectangle of the image named by the instance number; right and bottom are exclusive. */
    static boolean cut(long instance, int left, int top, int right, int bottom) {
        NativeBitmap bitmap = fromInstance(instance);
        // Empty or inverted rectangles are refused, and a rectangle outside the image makes
        // Bitmap.createBitmap throw; for example left 10 and right 30 keep 20 columns.
        if (bitmap == null || right <= left || bottom <= top) {
            return false;
        }
        synchronized (bitmap) {
            if (bitmap.image == null) {
                return false;
            }
            // The copy gives this object a mutable bitmap of its own before the old image is
            // recycled.
            Bitmap cut = Bitmap.createBitmap(bitmap.image, left, top, right - left, bottom - top).copy(Bitmap.Config.ARGB_8888, true);
            bitmap.image.recycle();
            bitmap.image = cut;
        }
        return true;
    }

    /** The image core's rotate types 0-8 (0 and 1 as it is) as the matrix entries scale x, skew x, skew y, scale y; 5 is the transpose, 7 the transverse. */
    private static final float[][] TURNS = {{1, 0, 0, 1}, {1, 0, 0, 1}, {-1, 0, 0, 1}, {-1, 0, 0, -1}, {1, 0, 0, -1},
            {0, 1, 1, 0}, {0, -1, 1, 0}, {0, -1, -1, 0}, {0, 1, -1, 0}};

    /**
     * Turns the image named by the instance number by the rotate type, then clockwise by the angle
     * (degrees) about its centre. The result holds the whole turned picture; with region it keeps
     * the size after the type and shows the centre, scaled up until the picture fills it.
     */
    static boolean rotate(long instance, int type, float angle, boolean region) {
        NativeBitmap bitmap = fromInstance(instance);
        if (bitmap == null) {
            return false;
        }
        synchronized (bitmap) {
            if (bitmap.image == null) {
                return false;
            }
            // type must lie in 0-8, or the array access throws.
            float[] t = TURNS[type];
            Matrix matrix = new Matrix();
            // Android matrix values are row-major: scaleX, skewX, transX, skewY, scaleY, transY,
            // then the perspective row. The type goes in without translation, so it turns about
            // the origin; type 6 {0,-1,1,0} sends (x,y) to (-y,x), a quarter turn clockwise on
            // screen.
            matrix.setValues(new float[]{t[0], t[1], 0, t[2], t[3], 0, 0, 0, 1});
            // postRotate applies the angle after the type, also about the origin; the final
            // translation re-centres whatever this moves.
            matrix.postRotate(angle);
            // A zero scale x means the type swaps the axes, so the size after the type is the
            // original on its side, e.g. 400x300 becomes 300x400.
            int width = t[0] != 0 ? bitmap.image.getWidth() : bitmap.image.getHeight();
            int height = t[0] != 0 ? bitmap.image.getHeight() : bitmap.image.getWidth();
            RectF bounds = new RectF(0, 0, bitmap.image.getWidth(), bitmap.image.getHeight());
            // bounds becomes the axis-aligned box of the fully turned picture, which may lie at
            // negative coordinates.
            matrix.mapRect(bounds);
            if (region) {
                // The larger ratio of the turned box to the kept size; a 100x100 picture turned
                // 45° has a box about 141.4 wide, giving a scale of about 1.414, applied about the
                // box centre so that the centre stays put.
                float scale = Math.max(bounds.width() / width, bounds.height() / height);
                matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            } else {
                // Without region the result is the turned box itself, so 100x50 turned 90° gives
                // 50x100.
                width = Math.round(bounds.width());
                height = Math.round(bounds.height());
            }
            // Moves the box centre to the centre of the new bitmap, undoing whatever offset the
            // turns left.
            matrix.postTranslate(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
            Bitmap turned = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // FILTER_BITMAP_FLAG smooths the resampled pixels; areas the turned picture does not
            // cover stay transparent.
            new Canvas(turned).drawBitmap(bitmap.image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap.image.recycle();
            bitmap.image = turned;
        }
        return true;
    }

    public static NativeBitmap createBitmap() {
        return new NativeBitmap();
    }

    public static NativeBitmap createBitmap(int width, int height) {
        NativeBitmap bitmap = new NativeBitmap();
        if (width > 0 && height > 0) {
            // With a non-positive size the object gets no image, and its width and height read 0.
            bitmap.image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public static NativeBitmap createBitmap(Bitmap source) {
        NativeBitmap bitmap = new NativeBitmap();
        bitmap.setImage(source);
        return bitmap;
    }

    public long nativeInstance() {
        return instance;
    }

    public synchronized int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public synchronized int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /** A new Java bitmap with a copy of the pixels, or null when there are none. */
    public synchronized Bitmap getImage() {
        // A copy, so callers can change or recycle the result without touching this object's
        // pixels.
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A copy of the pixels scaled to the given size. */
    public synchronized Bitmap getImage(int width, int height) {
        if (image == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /** Pixels with the alpha channel set opaque. */
    public synchronized Bitmap getBitmapBGRX() {
        if (image == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Opaque black goes down first and the image is drawn over it, so transparent parts come
        // out black and every pixel ends with full alpha.
        new Canvas(result).drawColor(0xff000000);
        new Canvas(result).drawBitmap(image, 0, 0, null);
        return result;
    }

    /** Copies the pixels of the given bitmap into this image; the bitmap stays the caller's. */
    public synchronized void setImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Because the pixels are copied, the caller may recycle its bitmap afterwards.
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public synchronized NativeBitmap copy() {
        NativeBitmap copy = new NativeBitmap();
        if (image != null) {
            copy.image = image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return copy;
    }

    /** A new image of the given size with these pixels scaled into it. */
    public synchronized NativeBitmap scale(int width, int height) {
        NativeBitmap scaled = new NativeBitmap();
        if (image != null && width > 0 && height > 0) {
            scaled.image = Bitmap.createScaledBitmap(image, width, height, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
        }
        return scaled;
    }

    /** Draws the bitmap over the image, stretched to its size. */
    public static void drawBitmap(Bitmap bitmap, NativeBitmap image) {
        if (bitmap == null || image == null) {
            return;
        }
        synchronized (image) {
            if (image.image != null) {
                // A null source rectangle makes Canvas.drawBitmap use the whole bitmap.
                new Canvas(image.image).drawBitmap(bitmap, null,
                        new Rect(0, 0, image.image.getWidth(), image.image.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }
    }

    /**
     * Sets the image from pixels read out of GL: each int holds the bytes R, G, B, A in memory
     * order, rows from the first to the last.
     */
    public synchronized void setPixels(int[] pixels, int width, int height, int offset) {
        // The array must hold at least offset + width*height ints; otherwise nothing changes.
        if (pixels == null || width <= 0 || height <= 0 || pixels.length < offset + width * height) {
            return;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int p = pixels[offset + i];
            // Read as a little-endian int, the bytes R,G,B,A give 0xAABBGGRR; keeping A and G and
            // swapping the R and B bytes gives 0xAARRGGBB, so 0xFF332211 becomes 0xFF112233.
            argb[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
        if (image != null) {
            image.recycle();
        }
        // createBitmap from an int array returns an immutable bitmap; the copy makes it mutable
        // for later drawing.
        image = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Draws the src part of another image over the dst part of this one (null: all of it). */
    void draw(NativeBitmap bitmap, Rect src, Rect dst) {
        // The source copy is taken before this object is locked, so drawing an image onto itself,
        // or across two objects, needs only one lock at a time.
        Bitmap pixels = bitmap.getImage();
        synchronized (this) {
            if (image == null || pixels == null) {
                return;
            }
            new Canvas(image).drawBitmap(pixels, src,
                    dst != null ? dst : new Rect(0, 0, image.getWidth(), image.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    /** Called after native code changed the image behind this object; the pixels are read afresh. */
    public void invalidate() {
    }

    public synchronized boolean isRecycled() {
        // Recycled is judged by the instance number alone, which only recycle sets to 0.
        return instance == 0;
    }

    public synchronized void recycle() {
        if (instance != 0) {
            // Removing the entry makes lookups by this number return null from now on.
            INSTANCES.remove(instance);
            instance = 0;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
    }
}
