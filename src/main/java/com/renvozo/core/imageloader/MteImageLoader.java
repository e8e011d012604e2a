/*
 * Loads images into NativeBitmaps and saves them back to disk. Loading opens the file or asset and
 * buffers all of its bytes. It optionally reads the EXIF rotation, then decode does a bounds pass,
 * a power-of-two subsample, and an exact scale, rotate and mirror in one Matrix. Both Java bitmaps
 * are recycled once wrapped. Saving picks the format, creates parent folders, compresses and
 * recycles the source Bitmap. Asset paths need MteApplication.init to have run first.
 */
package com.renvozo.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads image files and bytes into {@link NativeBitmap}s and saves them back to files. A path that
 * starts with "assets/" is read from the application's assets.
 */
public class MteImageLoader {

    /**
     * Stripped before AssetManager.open, so "assets/a/b.jpg" opens "a/b.jpg".
     */
    private static final String ASSETS_PREFIX = "assets/";

    /**
     * @param maxLength the longer side is scaled down to this; 0 or less keeps the full size.
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxLength) {
        // No EXIF rotation and no mirroring.
        return loadImageFromFileToNativeBitmap(path, maxLength, false, false);
    }

    /**
     * @param maxLength         the longer side is scaled down to this; 0 or less keeps the full size.
     * @param allowOrientation  turn the image as its EXIF orientation says.
     * @param mirror            flip the image left to right.
     * @return the image, or null when the file cannot be read.
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxLength, boolean allowOrientation, boolean mirror) {
        if (path == null) {
            return null;
        }
        byte[] data;
        // The whole file is buffered so the same bytes can be read twice, for EXIF and for
        // decoding; the stream is closed either way.
        try (InputStream in = open(path)) {
            data = readAll(in);
        } catch (IOException e) {
            // Missing files and an unset application context both end here, logged and returning
            // null.
            NDebug.e(NDebug.TAG, "loadImageFromFile failed: " + path + " " + e);
            return null;
        }
        int degree = allowOrientation ? exifDegree(data) : 0;
        return decode(data, maxLength, degree, mirror);
    }

    /**
     * @param degree            clockwise rotation applied after decoding: the caller's orientation
     *                          of the bytes, which for a camera shot already counts its EXIF one.
     * @param mirror            flip the image left to right.
     * @param allowOrientation  turn the image by degree.
     * @return the image, or null when the bytes are not an image.
     */
    public static NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] data, int degree, boolean mirror, boolean allowOrientation) {
        if (data == null) {
            return null;
        }
        // A maxLength of -1 disables scaling, so memory images keep their full size.
        return decode(data, -1, allowOrientation ? degree : 0, mirror);
    }

    /** Saves as PNG when the path ends in ".png", else as JPEG of the given quality. */
    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality) {
        // Case-insensitive, so "x.PNG" is saved as PNG; a null path falls to JPEG and the overload
        // then returns false.
        ImageInfo.ImageFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? ImageInfo.ImageFormat.PNG : ImageInfo.ImageFormat.JPEG;
        return saveImageToDisk(bitmap, path, quality, format);
    }

    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality, ImageInfo.ImageFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        // This Bitmap is recycled in the finally block whether or not compression works, so it
        // must not be used after this call.
        Bitmap image = bitmap.getImage();
        if (image == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; if the folder is still missing, FileOutputStream
            // throws and the method returns false.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Android ignores quality for PNG.
            return image.compress(format == ImageInfo.ImageFormat.PNG ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            NDebug.e(NDebug.TAG, "saveImageToDisk failed: " + path + " " + e);
            return false;
        } finally {
            image.recycle();
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith(ASSETS_PREFIX)) {
            Context context = MteApplication.getInstance().getContext();
            // No context means init was never called; this surfaces as the IOException the loader
            // already handles.
            if (context == null) {
                throw new IOException("no context for " + path);
            }
            return context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
        }
        // A missing file throws FileNotFoundException, an IOException.
        return new java.io.FileInputStream(path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        // Reads 16 KB chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int exifDegree(byte[] data) {
        try {
            // Any failure, such as bytes with no readable EXIF, yields 0, which means no rotation.
            return new ExifInterface(new ByteArrayInputStream(data)).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    private static NativeBitmap decode(byte[] data, int maxLength, int degree, boolean mirror) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Non-positive sizes mean the bytes are not a decodable image, so it returns null before
        // the full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // Doubles while the next halving still reaches maxLength: 4000 with max 1000 gives 4
        // (1000); 3000 gives 2 (1500), which the matrix then trims.
        while (maxLength > 0 && longer / (options.inSampleSize * 2) >= maxLength) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Taken from the real decoded size, which can differ from the bounds divided by the sample
        // size.
        longer = Math.max(decoded.getWidth(), decoded.getHeight());
        // Exact downscale to maxLength; smaller images are never enlarged, e.g. 1500 to 1000 is a
        // scale of about 0.667.
        if (maxLength > 0 && longer > maxLength) {
            float scale = (float) maxLength / longer;
            matrix.postScale(scale, scale);
        }
        // Multiples of 360, including 0 and -360, skip rotation; 450 rotates the same as 90.
        if (degree % 360 != 0) {
            matrix.postRotate(degree);
        }
        if (mirror) {
            // The flip comes after the scale and rotation; createBitmap places the result by its
            // mapped bounds, so no translate is needed.
            matrix.postScale(-1, 1);
        }
        Bitmap result = decoded;
        // Without any transform, no extra bitmap is made.
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        // Both Java bitmaps are recycled right after this returns, so NativeBitmap.createBitmap
        // must be finished with result by then.
        NativeBitmap bitmap = NativeBitmap.createBitmap(result);
        // The guard stops decoded from being recycled twice when no transformed copy was made.
        if (result != decoded) {
            result.recycle();
        }
        decoded.recycle();
        return bitmap;
    }
}
