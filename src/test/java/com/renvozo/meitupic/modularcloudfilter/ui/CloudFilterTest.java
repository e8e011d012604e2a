package com.renvozo.meitupic.modularcloudfilter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvozo.core.JNIConfig;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.server.CloudBeautifyServer;
import com.renvozo.meitupic.bridge.CloudFilterRouter;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.cloudfilter.CloudFaceProcessor;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.modularcloudfilter.R;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterManager;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.global.config.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The AI cloud filter from the home screen: the picture goes to the (local) service and the result is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudBeautifyServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudBeautifyServer();
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        server.stop();
        CloudFilterManager.getInstance().release();
        CloudFilterConfig.reset();
        CloudFilterRouter.reset();
        UrlConfig.setTestEnv(false);
    }

    /** Home button, then what the album does with a picked picture (the face is supplied: the stand-in detector finds none). */
    private CloudFilterProcessActivity openProcessPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.renvozo.mtxx.R.id.home_cloud_filter).performClick();
        Intent index = shadowOf(home).getNextStartedActivity();
        assertEquals(CloudFilterIndexActivity.class.getName(), index.getComponent().getClassName());
        CloudFilterIndexActivity indexPage = Robolectric.buildActivity(CloudFilterIndexActivity.class, index).setup().get();
        CloudFilterWebFragment indexFragment = (CloudFilterWebFragment) indexPage.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(indexFragment.onInterruptExecuteScript(indexFragment.webView,
                Uri.parse("mtcommand://setConfig?config=" + Uri.encode("{\"categoryId\":1,\"isSketchSelfie\":false,\"multiFace\":false,\"photoRatioLimit\":2}"))));

        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        new File(CloudFilterPaths.cacheDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(CloudFilterPaths.originBitmapPath)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        NativeBitmap image = MteImageLoader.loadImageFromFileToNativeBitmap(CloudFilterPaths.originBitmapPath, -1);
        CloudFaceProcessor.getFaceSizeLevel(FaceDetectBridge.getDetector().faceDetect_NativeBitmap_withFace(
                image, new ArrayList<>(Collections.singletonList(new Rect(30, 20, 50, 40)))), image);
        CloudFilterRouter.prepare();
        Intent process = CloudFilterRouter.getTargetIntent(false);
        assertEquals(CloudFilterProcessActivity.class.getName(), process.getComponent().getClassName());
        return Robolectric.buildActivity(CloudFilterProcessActivity.class, process).setup().get();
    }

    private static CloudFilterFragment fragment(CloudFilterProcessActivity page) {
        return (CloudFilterFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The page asks for effect 7 of group 3, as listed by the service. */
    private static void switchEffect(CloudFilterFragment fragment) {
        assertTrue(fragment.onInterruptExecuteScript(fragment.webView,
                Uri.parse("mtcommand://switchEffect?jointId=3_7&effectId=7&groupId=3&id=1&categoryId=1&subCategoryId=1")));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The system gallery: it records the pictures registered with it. */
    static class Gallery extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPictureIsProcessedByTheServiceAndSaved() throws Exception {
        Gallery gallery = new Gallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        CloudFilterProcessActivity page = openProcessPage();
        CloudFilterFragment fragment = fragment(page);
        switchEffect(fragment);
        waitFor(() -> String.valueOf(shadowOf(fragment.webView).getLastLoadedUrl()).contains("_getResultImage_"));
        assertEquals(1, server.getPictures().size());

        assertTrue(fragment.onInterruptExecuteScript(fragment.webView, Uri.parse("mtcommand://save?waterMark=cloud")));
        Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(CloudFilterResultActivity.class.getName(), result[0].getComponent().getClassName());
        File saved = new File(new JSONObject(result[0].getStringExtra("EXTRA_DATA")).getString("img"));
        assertEquals(new File(ModuleLauncher.getSavePath(4)).getParent(), saved.getParent());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(bitmap);
        assertEquals(80, bitmap.getWidth());
        assertEquals(saved.getPath(), gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void failedPictureShowsTheErrorAndNoResult() throws Exception {
        server.setFailing(true);
        CloudFilterProcessActivity page = openProcessPage();
        switchEffect(fragment(page));
        String error = page.getString(R.string.meitu_cloud_filter__error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void albumWithoutAPreparedFaceFallsBackToTheIndexAction() {
        CloudFilterRouter.prepare();
        assertNull(CloudFilterRouter.getTargetIntent(false));
        Intent action = new Intent("com.renvozo.mtxx.action.cloud_filter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(CloudFilterIndexActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(action, 0).activityInfo.name);
    }
}
