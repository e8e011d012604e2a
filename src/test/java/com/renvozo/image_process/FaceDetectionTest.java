package com.renvozo.image_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvozo.core.JNIConfig;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** Faces for the face editors: none found by the detector, those the caller supplies kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void initImageCore() {
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
    }

    @Test
    public void faceEditorFindsNoFaceAndLeavesTheImage() throws Exception {
        File source = ImageProcessProcedureTest.png(folder.newFile("face.png"), 40, 30, ImageProcessProcedureTest.BLUE);
        ImageProcessProcedure procedure = new ImageProcessProcedure("slim", folder.getRoot().getPath(), 135, 5, true);
        procedure.startFromCacheIndex(CacheIndex.fromPath(source.getPath()));
        assertEquals(0, procedure.mProcessPipeline.getFaceCount());
        procedure.appendProcessOnIntermediate(pipeline -> pipeline.pipeline_autoSlimFace(null, 1f, 0), true);
        assertEquals(ImageProcessProcedureTest.BLUE, ImageProcessProcedureTest.centre(procedure.getProcessedImage()));
        assertNull(procedure.mProcessPipeline.getInterPoint());
    }

    @Test
    public void suppliedFaceIsKeptThroughDetectionAndCache() throws Exception {
        Bitmap pixels = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        NativeBitmap image = NativeBitmap.createBitmap(pixels);
        Rect face = new Rect(50, 20, 90, 60);
        FaceData faces = FaceDetectBridge.getDetector()
                .faceDetect_NativeBitmap_withFace(image, new ArrayList<>(Collections.singletonList(face)));
        assertEquals(1, faces.getFaceCount());
        assertEquals(face, faces.getFaceRect(0));
        assertEquals(new Rect(25, 10, 45, 30), faces.getFaceRect(0, 100, 50));

        CacheIndex index = CacheIndex.fromPath(new File(folder.getRoot(), "cache.ppm").getPath());
        index.save(image, faces);
        FaceData read = CacheIndex.fromPath(index.getPath()).getFaceData();
        assertEquals(face, read.getFaceRect(0));

        ImageProcessPipeline pipeline = new ImageProcessPipeline(folder.getRoot().getPath());
        pipeline.pipeline_start(image, read, ImageState.ORIGINAL);
        pipeline.updateFaceData();
        assertEquals(face, pipeline.getFaceData().getFaceRect(0));
    }

    /** A save of the current picture to the cache keeps the faces it took while another thread replaces them. */
    @Test
    public void cacheSaveKeepsItsFacesWhileTheyAreReplaced() throws Exception {
        NativeBitmap image = NativeBitmap.createBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch replaced = new CountDownLatch(1);
        FaceData faces = new FaceData() {
            @Override
            public long nativeInstance() { // the save writes the faces: it waits here for the replace
                writing.countDown();
                try {
                    replaced.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.nativeInstance();
            }
        };
        FaceDetectBridge.getDetector().faceDetect_NativeBitmap_withFace(image,
                new ArrayList<>(Collections.singletonList(new Rect(50, 20, 90, 60)))).copyTo(faces);
        ImageProcessPipeline pipeline = new ImageProcessPipeline(folder.getRoot().getPath());
        pipeline.pipeline_start(image, faces, ImageState.ORIGINAL);
        String path = new File(folder.getRoot(), "current.ppm").getPath();
        Thread save = new Thread(() -> pipeline.cacheCurrent(path, true));
        save.start();
        writing.await();
        Thread replace = new Thread(() -> pipeline.pipeline_replace(
                NativeBitmap.createBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), new FaceData()));
        replace.start();
        while (replace.getState() != Thread.State.BLOCKED && replace.getState() != Thread.State.TERMINATED) {
            Thread.yield();
        }
        replaced.countDown();
        save.join();
        replace.join();
        assertEquals(1, CacheIndex.fromPath(path).getFaceData().getFaceCount());
    }
}
