/*
 * Drives the cloud filter flow: home, the index web page, the camera, the album, the process page
 * and the result page, plus a camera shot and the router's fallback. A page button is pressed by
 * reading its href from the unpacked HTML and giving it to the web view client's
 * shouldOverrideUrlLoading. Page data is read back from the init script the screen loads into the
 * web view. A local CloudBeautifyServer answers the processing requests or fails when asked. setUp
 * resets throttle clocks, and tearDown closes the camera, then stops the server and resets shared
 * singletons so nothing carries over to the next test.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.view.View;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.core.JNIConfig;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.image_process.FaceManager;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.server.CloudBeautifyServer;
import com.renvozo.meitupic.bridge.CloudFilterRouter;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.modularcloudfilter.R;
import com.renvozo.meitupic.modularcloudfilter.engine.CloudFilterManager;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import org.json.JSONArray;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AI cloud filter from the home screen: its pages' buttons (sent as the commands their links
 * load), the camera it opens, the picture picked in the album, processed by the (local) service
 * and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CloudFilterTest.FaceInTheMiddle.class, ActivityCameraTest.JpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    // A new server is made in setUp and stopped in tearDown.
    private CloudBeautifyServer server;
    // Set only by openCamera. tearDown closes it only when it was set.
    private ActivityController<ActivityCamera> camera;

    /** The face detector finds a face in the middle of the picture (the stand-in finds none). */
    @Implements(FaceManager.class)
    public static class FaceInTheMiddle {
        @Implementation
        protected static FaceData faceDetect_NativeBitmap(NativeBitmap image) {
            int w = image.getWidth();
            int h = image.getHeight();
            return FaceDetectBridge.getDetector().faceDetect_NativeBitmap_withFace(image,
                    new ArrayList<>(Collections.singletonList(new Rect(w / 3, h / 3, w * 2 / 3, h * 2 / 3))));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudBeautifyServer();
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
        MTCameraTest.installCameras();
        // the camera and the album drop a tap that comes soon after the last one, in any test
        ReflectionHelpers.setStaticField(CallThrottle.class, "lastCallTime", 0L);
        ReflectionHelpers.setStaticField(AlbumActivity.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        // The camera is paused and stopped, then the test waits until it reports closed before
        // destroy() runs.
        if (camera != null) {
            final CameraSettings settings = camera.get().getCameraSettings();
            camera.pause().stop();
            waitFor(() -> !settings.getCamera().isCameraOpened());
            camera.destroy();
        }
        server.stop();
        // Resets the manager, config, router and URL test flag, all shared state, so a later test
        // starts from defaults.
        CloudFilterManager.getInstance().release();
        CloudFilterConfig.reset();
        CloudFilterRouter.reset();
        UrlConfig.setTestEnv(false);
    }

    /** A page of the cloud filter, unpacked from the assets where the screens load it. */
    private static File page(String name) {
        return new File(MTCommandWebH5Utils.getH5ModularPath("CloudFilter"), name);
    }

    /** Taps the page's button: the web view gets the command its link loads. */
    private static void tap(CommonWebView web, String page, String button) throws Exception {
        // The pattern requires id to come directly before a single-quoted href and captures the
        // href. The &amp; entity is turned back into &, so href='a?x=1&amp;y=2' is sent as
        // a?x=1&y=2.
        Matcher link = Pattern.compile("id=\"" + button + "\" href='([^']*)'")
                .matcher(new String(Files.readAllBytes(page(page).toPath()), StandardCharsets.UTF_8));
        assertTrue(link.find());
        // The client has to claim the URL, which shows it took the link as one of its commands.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
    }

    /** The page has loaded (its local copy) and the web view handed it the screen's data: that data. */
    private static JSONObject loaded(CommonWebView web, String page) throws Exception {
        // The page must first be loaded from its unpacked local file. onPageFinished then makes
        // the screen load its init script, which becomes the last loaded URL.
        assertEquals(Uri.fromFile(page(page)).toString(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = shadowOf(web).getLastLoadedUrl();
        String init = "javascript:MTJs.dispatchEvent('_init_',";
        assertTrue(script.startsWith(init));
        // The text after the prefix, up to the final parenthesis, is wrapped in brackets and
        // parsed as a JSON array. Its first element, read as a string, is parsed as the data
        // object.
        return new JSONObject(new JSONArray("[" + script.substring(init.length(), script.length() - 1) + "]").getString(0));
    }

    /** Home button, then the index page's style and pick buttons: the camera opens, previewing. */
    private ActivityCamera openCamera() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // performClick does not check visibility, so visibility is asserted first to prove a user
        // could see the button.
        assertTrue(home.findViewById(com.renvozo.mtxx.R.id.home_cloud_filter).isShown());
        home.findViewById(com.renvozo.mtxx.R.id.home_cloud_filter).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CloudFilterIndexActivity.class.getName(), next.getComponent().getClassName());
        CloudFilterIndexActivity index = Robolectric.buildActivity(CloudFilterIndexActivity.class, next).setup().get();
        CommonWebView web = ((AbsCloudFilterFragment) index.getSupportFragmentManager().findFragmentById(android.R.id.content)).webView;
        assertTrue(loaded(web, "index.html").has("initEffectId"));
        tap(web, "index.html", "style");
        tap(web, "index.html", "pick");

        next = shadowOf(index).getNextStartedActivity();
        // The activity is taken from resolveActivity, as the system would resolve the intent, and
        // not read from the intent's component.
        assertEquals(ActivityCamera.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        camera = Robolectric.buildActivity(ActivityCamera.class, next).setup();
        final CameraSettings settings = camera.get().getCameraSettings();
        // Waits until the preview is running and the camera is not busy before returning.
        waitFor(() -> settings.getCamera().isPreviewing() && !settings.getCamera().isCameraProcessing());
        return camera.get();
    }

    /** The camera's album button, and a picture picked in the album: the processing page opens on it. */
    private CloudFilterProcessActivity pickPhoto() throws Exception {
        openCamera();
        View albumButton = camera.get().findViewById(com.renvozo.mtxx.R.id.rl_album);
        assertTrue(albumButton.isShown());
        albumButton.performClick();
        Intent albumIntent = shadowOf(camera.get()).getNextStartedActivity();
        // The album has to be started with a FromTo extra of 7.
        assertEquals(7, albumIntent.getIntExtra("FromTo", 0));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();

        File photo = folder.newFile("face.jpg");
        // The picked photo is a 640x640 red JPEG, which the later check on the saved file relies
        // on.
        Bitmap picture = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, photo.getName(), photo.getPath(), Uri.fromFile(photo), 0), 0);
        Intent[] process = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found. Polling is needed because
        // the album starts the next screen later.
        waitFor(() -> (process[0] = shadowOf(album).getNextStartedActivity()) != null);
        assertEquals(CloudFilterProcessActivity.class.getName(), process[0].getComponent().getClassName());
        return Robolectric.buildActivity(CloudFilterProcessActivity.class, process[0]).setup().get();
    }

    private static CommonWebView web(AbsWebviewH5Activity screen) {
        return ((AbsCloudFilterFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).webView;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once. Otherwise each round idles the looper and sleeps 5 ms until the 30 s deadline
        // fails it.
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
    public void pickedPhotoIsProcessedByTheServiceAndTheResultPageShowsItSaved() throws Exception {
        Gallery gallery = new Gallery();
        // Registered under the MediaStore authority, so inserts made while saving reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        CloudFilterProcessActivity process = pickPhoto();
        CommonWebView web = web(process);
        // The process page's origin image has to be the cut picture's path.
        assertEquals(CloudFilterPaths.cutEffectBitmapPath, loaded(web, "process.html").getJSONObject("origin").getString("img"));
        tap(web, "process.html", "sketch");
        // The result counts as ready once the web view loads a URL containing _getResultImage_.
        // String.valueOf lets a URL that is not loaded yet compare as text.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("_getResultImage_"));
        // Exactly one picture reached the service.
        assertEquals(1, server.getPictures().size());

        tap(web, "process.html", "save");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(process).getNextStartedActivity()) != null);
        CloudFilterResultActivity result = Robolectric.buildActivity(CloudFilterResultActivity.class, next[0]).setup().get();
        File saved = new File(loaded(web(result), "result.html").getString("img"));
        // The saved file has to share a directory with the path getSavePath(4) gives.
        assertEquals(new File(ModuleLauncher.getSavePath(4)).getParent(), saved.getParent());
        // the whole red picture: the upper half of the service's answer (the picture over its white mask)
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(640, picture.getHeight());
        // (320, 639) is the bottom row. A green value near 0 there, within 20, means red covers
        // the full 640 height and none of the white mask shows.
        assertEquals(0, Color.green(picture.getPixel(320, 639)), 20);
        // The first gallery row's DATA column has to be the saved file's path.
        assertEquals(saved.getPath(), gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void failedPictureShowsTheErrorAndNoResult() throws Exception {
        server.setFailing(true);
        CloudFilterProcessActivity process = pickPhoto();
        tap(web(process), "process.html", "sketch");
        String error = process.getString(R.string.meitu_cloud_filter__error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, no result page may be started.
        assertNull(shadowOf(process).getNextStartedActivity());
    }

    @Test
    public void cameraShotGoesToTheCloudFilter() throws Exception {
        ActivityCamera shooting = openCamera();
        // Deleting the origin file first means the later decode can only read the file this shot
        // writes.
        new File(CloudFilterPaths.originBitmapPath).delete();
        assertTrue(shooting.findViewById(com.renvozo.mtxx.R.id.btn_take_photo).isShown());
        shooting.findViewById(com.renvozo.mtxx.R.id.btn_take_photo).performClick();
        Intent[] post = new Intent[1];
        waitFor(() -> (post[0] = shadowOf(shooting).getNextStartedActivity()) != null);
        ActivityPicturePostProcess postProcess = Robolectric.buildActivity(ActivityPicturePostProcess.class, post[0]).setup().get();
        // the face the camera's detector would have found in the shot (the stand-in finds none)
        CameraSession.getInstance().faceData.value = FaceInTheMiddle.faceDetect_NativeBitmap(
                NativeBitmap.createBitmap(CameraSession.getInstance().keySourceBitmap.value));
        assertTrue(postProcess.findViewById(com.renvozo.mtxx.R.id.btn_save).isShown());
        postProcess.findViewById(com.renvozo.mtxx.R.id.btn_save).performClick();
        waitFor(postProcess::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(postProcess).getResultCode());

        // Delivers the post-process result to the camera as onActivityResult would. The camera
        // then starts the process page.
        shadowOf(shooting).receiveResult(post[0], Activity.RESULT_OK, shadowOf(postProcess).getResultIntent());
        Intent process = shadowOf(shooting).getNextStartedActivity();
        assertEquals(CloudFilterProcessActivity.class.getName(), process.getComponent().getClassName());
        // the shot (40x30, turned as the camera reported it, cut to the part the preview showed)
        // is the cloud filter's picture
        Bitmap shot = BitmapFactory.decodeFile(CloudFilterPaths.originBitmapPath);
        android.graphics.RectF crop = CameraSession.getInstance().cropRect.value;
        // 1200 is 40 times 30, and the crop's width and height are taken as fractions of the shot.
        // A crop of 1 by 0.75 expects 900 pixels and accepts 860 to 940.
        assertEquals(1200 * crop.width() * crop.height(), shot.getWidth() * shot.getHeight(), 40);
    }

    @Test
    public void albumWithoutAPreparedFaceFallsBackToTheIndexAction() {
        CloudFilterRouter.prepare();
        // Without a prepared face, getTargetIntent(false) gives no intent.
        assertNull(CloudFilterRouter.getTargetIntent(false));
        Intent action = new Intent("com.renvozo.mtxx.action.cloud_filter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cloud filter action has to resolve to the index screen, the fallback used when there
        // is no target intent.
        assertEquals(CloudFilterIndexActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(action, 0).activityInfo.name);
    }
}
