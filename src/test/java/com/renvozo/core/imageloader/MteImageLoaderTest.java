/*
 * Writes a 400x200 JPEG, tags it with an EXIF orientation of ROTATE_90, and loads it through
 * MteImageLoader with and without a size limit. It also loads a path with no file. NATIVE graphics
 * mode makes compress write real JPEG data that the loader and ExifInterface can read back.
 */
package com.renvozo.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;

import com.renvozo.core.types.NativeBitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures loaded for the editors: limited in size and turned as their EXIF says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MteImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loaderScalesAndTurnsAsExifSays() throws Exception {
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // With a limit of 100, the longer side drops from 400 to 100 and the other keeps the 2:1
        // ratio, 200 to 50. The rotation tag is not applied by this overload.
        NativeBitmap small = MteImageLoader.loadImageFromFileToNativeBitmap(photo.getPath(), 100);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        // A limit of -1 keeps full size, and with the first flag true the 90 degree tag swaps the
        // sides to 200 wide and 400 high.
        NativeBitmap turned = MteImageLoader.loadImageFromFileToNativeBitmap(photo.getPath(), -1, true, false);
        assertEquals(200, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // A missing file yields null rather than an exception.
        assertNull(MteImageLoader.loadImageFromFileToNativeBitmap(new File(folder.getRoot(), "none.jpg").getPath(), -1));
    }
}
