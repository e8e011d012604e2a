/*
 * Takes an ImageProcessProcedure from a PNG on disk through processing steps, undo and redo, a
 * committed cache index and a saved file, and finally destroys it. The png, solid and centre
 * helpers make single-colour pictures and sample their middle pixel, which is how every step is
 * checked; FaceDetectionTest reuses png, centre and BLUE. The second test passes 1 where the first
 * passes 5 and then appends two steps. After that only one undo succeeds, and the original can no
 * longer be reached.
 */
package com.renvozo.image_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.core.JNIConfig;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.MteDrawTextProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.CacheIndex;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** An editor's procedure, from the picture it is opened with to the result it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessProcedureTest {

    /**
     * These are opaque ARGB ints, so they compare equal to what getPixel returns for a fully
     * opaque image.
     */
    static final int BLUE = 0xff0000ff;
    static final int RED = 0xffff0000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initImageCore() {
        // as the app does at start (NdkHelper.initNdk)
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
    }

    /**
     * PNG is lossless, so every pixel of the written file decodes to exactly color.
     */
    static File png(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Integer halving picks the middle pixel; for the 40x30 source that is (20,15), the point the
     * sticker is drawn at.
     */
    static int centre(NativeBitmap image) {
        Bitmap pixels = image.getImage();
        return pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2);
    }

    @Test
    public void stepUndoRedoAndSave() throws Exception {
        File source = png(folder.newFile("source.png"), 40, 30, BLUE);
        ImageProcessProcedure procedure = new ImageProcessProcedure("sticker", folder.getRoot().getPath(), 0x82, 5, true);
        procedure.startFromCacheIndex(CacheIndex.fromPath(source.getPath()));
        assertEquals(BLUE, centre(procedure.getProcessedImage()));

        Bitmap sticker = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(RED);
        // The 10x10 red sticker drawn at 20,15 covers the centre pixel, while a corner such as
        // (1,1) stays blue, as the saved-file checks confirm.
        assertTrue(procedure.appendProcess(pipeline ->
                MteDrawTextProcessor.drawTextWithMultiply(pipeline.current(), sticker, 20, 15, 1f, 0)));
        assertEquals(RED, centre(procedure.getProcessedImage()));
        assertTrue(procedure.hasValidProcessFromOriginal());

        assertTrue(procedure.undo());
        assertEquals(BLUE, centre(procedure.getProcessedImage()));
        // Undoing the only step brings the procedure back to the original, so no further undo is
        // available.
        assertFalse(procedure.canUndo());
        assertTrue(procedure.redo());
        assertEquals(RED, centre(procedure.getProcessedImage()));

        // The committed index holds the current result; reopening it from its path confirms the
        // red step was written out.
        CacheIndex result = procedure.commitCacheIndex(true);
        assertEquals(RED, centre(CacheIndex.fromPath(result.getPath()).getBitmap()));
        File saved = new File(folder.getRoot(), "saved.png");
        // The procedure's current image is saved at quality 100 to PNG, so the sticker and
        // background pixels can be compared exactly after decoding.
        assertTrue(MteImageLoader.saveImageToDisk(procedure.getProcessedImage(), saved.getPath(), 100));
        Bitmap read;
        try (FileInputStream in = new FileInputStream(saved)) {
            read = BitmapFactory.decodeStream(in);
        }
        assertEquals(RED, read.getPixel(20, 15));
        assertEquals(BLUE, read.getPixel(1, 1));
        procedure.destroy(true);
    }

    @Test
    public void historyBeyondCapacityCannotUndoToOriginal() throws Exception {
        File source = png(folder.newFile("source.png"), 8, 8, BLUE);
        ImageProcessProcedure procedure = new ImageProcessProcedure("remover", folder.getRoot().getPath(), 0x87, 1, false);
        procedure.startFromCacheIndex(CacheIndex.fromPath(source.getPath()));
        // Right after starting, the original state is still in reach.
        assertTrue(procedure.canUndoToOriginal());
        for (int color : new int[]{RED, 0xff00ff00}) {
            // Each step replaces the current image with an 8x8 solid colour, first red and then
            // green.
            procedure.appendProcess(pipeline -> pipeline.current().setImage(solid(color)));
        }
        assertTrue(procedure.canUndo());
        // After two steps one undo is still possible, but the original is already out of reach.
        assertFalse(procedure.canUndoToOriginal());
        assertTrue(procedure.undo());
        // One undo goes back from green to red.
        assertEquals(RED, centre(procedure.getProcessedImage()));
        // Red is the oldest state left, so a second undo returns false.
        assertFalse(procedure.undo());
        assertFalse(procedure.redo());
    }

    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
