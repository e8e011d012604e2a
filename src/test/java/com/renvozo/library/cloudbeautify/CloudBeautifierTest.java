/*
 * Runs the cloud beautify flow against a local CloudBeautifyServer: each test writes a small red
 * JPEG, submits it with one effect and waits on a latch for the single result. The singleton
 * beautifier is configured in setUp with a per-test cache folder, so results from different tests
 * do not share files. Success yields a downloaded output file, a failing server yields code -1,
 * and a stopped server yields upload error -2. A separate test checks that writing EXIF to an
 * output that cannot be opened leaves the source file unchanged.
 */
package com.renvozo.library.cloudbeautify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.ImageParams;
import com.renvozo.library.cloudbeautify.server.CloudBeautifyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Compress, upload, poll and download against the local cloud beautify service (test environment). */
@RunWith(RobolectricTestRunner.class)
public class CloudBeautifierTest {
    /**
     * Creates the per-test folder for the cache and input pictures and deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudBeautifyServer server;

    @Before
    public void setUp() throws Exception {
        // Started before configuring, so the beautifier has a service to talk to when the test
        // uploads.
        server = new CloudBeautifyServer();
        Application app = RuntimeEnvironment.getApplication();
        CloudBeautifier.getInstance().setConfig(new BeautifyConfig.Builder(app, 1, "key").setPreload(true)
                .setCacheDir(folder.newFolder("cache").getPath()).setEnableLog(true).setLogEnabled(true).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a 64x48 red JPEG under the given name, beautifies it with effect 7, and blocks until
     * the callback delivers the result.
     */
    private BeautifyResult beautify(String name) throws Exception {
        File picture = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EffectBean effect = EffectBean.fromJson(new JSONObject("{\"effectId\":\"7\"}"), "3", new ImageParams(), new ImageParams());
        // A one-element array lets the callback, which runs on another thread, hand its result
        // back out of the anonymous class.
        final BeautifyResult[] result = new BeautifyResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        CloudBeautifier.getInstance().beautify(new BeautifyTask.Builder(picture.getPath(), effect).build(), new BeautifyCallback() {
            @Override
            public void onResult(BeautifyResult r) {
                result[0] = r;
                done.countDown();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Fails the test instead of hanging if no result arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void resultIsDownloadedFromTheService() throws Exception {
        BeautifyResult result = beautify("in.jpg");
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(1, server.getPictures().size());
        byte[] downloaded = Files.readAllBytes(new File(result.getOutputPath()).toPath());
        // the uploaded 64x48 picture over its mask
        assertEquals(96, BitmapFactory.decodeByteArray(downloaded, 0, downloaded.length).getHeight());
    }

    @Test
    public void failedPictureAndLostUploadAreReported() throws Exception {
        server.setFailing(true);
        BeautifyResult failed = beautify("failed.jpg");
        assertEquals(-1, failed.getCode());
        assertEquals("status(3) failed!", failed.getMessage());

        // With the service gone, the upload itself fails, which is reported as code -2 instead of
        // a failed status.
        server.stop();
        BeautifyResult lost = beautify("lost.jpg");
        assertEquals(-2, lost.getCode());
        assertEquals("upload network is failed !", lost.getMessage());
        // tearDown stops whatever server the field holds, so a fresh one is put back after the
        // manual stop.
        server = new CloudBeautifyServer();
    }

    @Test
    public void exifForAnOutputThatCannotBeOpenedLeavesTheSourceAlone() throws Exception {
        File picture = folder.newFile("source.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] before = Files.readAllBytes(picture.toPath());
        // The target file does not exist, so writing the attributes to it must fail without
        // touching the source.
        new ExifData(picture, new Date()).writeAttributes(new File(folder.getRoot(), "missing.jpg"));
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
    }
}
