/*
 * Registers an image file with the Android media store and writes a re-encoded copy of an image to
 * a content URI. insertImage only adds a row that points at an existing file path, with the
 * current time as its dates. saveBitmapToUri loads the source file through PathInputSource and
 * BitmapUtil, encodes it as JPEG in memory, and then writes the bytes to the target URI.
 */
package com.renvozo.app.meitucamera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.io.StreamUtil;
import com.renvozo.library.util.asset.StreamProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaSaver {

    public static Uri insertImage(String fileName, String filePath) {
        Uri uri = null;
        final String title = fileName;
        final String name = title;
        final String path = filePath;

        // One timestamp fills DATE_TAKEN in milliseconds, and DATE_MODIFIED and DATE_ADDED in
        // seconds, so 12,345 ms is stored as 12 in the second pair.
        long dateTaken = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        // DATA points the row at the file on disk, and the MIME type is set to JPEG whatever the
        // file holds.
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        ContentResolver resolver = BaseApplication.getApplication().getContentResolver();
        // Returns the resolver's result unchanged, which can be null if the provider rejects the
        // insert.
        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }


    public static void saveBitmapToUri(String filePath, Uri uri) {
        StreamProvider provider = new PathInputSource(filePath);
        // The value 1024 is passed as both size arguments to BitmapUtil.loadBitmap.
        int maxSize = 1024;

        Bitmap thirdLoadBitmap = BitmapUtil.loadBitmap(BaseApplication.getApplication(), provider, maxSize, 1024);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss to a minimum, and the whole encoded image is held in memory
        // before it is written.
        thirdLoadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        try {
            // Open, write and close failures are caught and printed, so the caller gets no signal
            // that the URI was not written.
            OutputStream os = BaseApplication.getApplication().getContentResolver().openOutputStream(uri);
            os.write(output.toByteArray());
            os.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Debug.logException("ThirdAppJumpUtil", e);
            e.printStackTrace();
        }
        // Both exception types are caught above, so the bitmap is recycled after the write attempt
        // whether it succeeded or not.
        BitmapUtil.recycleBitmap(thirdLoadBitmap);
    }

    /**
     * Opens the stored path each time open is called. It returns null instead of a stream when the
     * path is empty or BitmapUtil does not accept the file as an image.
     */
    private static class PathInputSource implements StreamProvider {
        private String path;

        public PathInputSource(String path) {
            this.path = path;
        }

        @Override
        public InputStream open(Context context) throws IOException {
            if (TextUtils.isEmpty(path) || !BitmapUtil.isValidImage(path)) {
                return null;
            }
            return StreamUtil.openFileInputStream(path);
        }
    }

}
