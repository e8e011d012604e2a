package com.renvozo.meitupic.modularembellish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.core.JNIConfig;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/** Opens an editor the way the embellish hub does: on the hub's live procedure, for a result. */
public class EmbellishTesting {
    public static final int BLUE = 0xff0000ff;
    public static final int RED = 0xffff0000;
    /** The last hub procedure, held as the hub holds its own, since the editors reach it by a weak reference. */
    private static ImageProcessProcedure hub;

    /** The hub's procedure on a 40x30 PNG that is red on the left half and blue on the right. */
    public static ImageProcessProcedure hubProcedure(File dir) throws Exception {
        return hubProcedure(dir, 40, 30);
    }

    public static ImageProcessProcedure hubProcedure(File dir, int width, int height) throws Exception {
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), dir.getPath());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, RED);
            }
        }
        File png = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageProcessProcedure procedure = new ImageProcessProcedure("hub", dir.getPath(), 0, 10, true);
        procedure.startFromCacheIndex(CacheIndex.fromPath(png.getPath()));
        ImageProcessCache.procedureCache.put(procedure.getId(), new WeakReference<>(hub = procedure));
        DisplayConfig.sourceImage = procedure.getOriginalImage().getImage();
        DisplayConfig.currentImage = procedure.getProcessedImage().getImage();
        // no picture left by a beauty editor an earlier test did not close (the beauty hub clears it when one returns)
        ImageProcessCache.thumbnail = null;
        return procedure;
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> editor, ImageProcessProcedure hub) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("extra_process_source_procedure_id", hub.getId());
        return Robolectric.buildActivity(editor, intent).setup();
    }

    /** Runs the main looper until the editor's worker threads have brought about the condition. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
