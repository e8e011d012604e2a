package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.controller.album.StickerFilterController;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.filter.FilterSelectorFragment;
import com.renvozo.mtxx.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.support.v4.util.LongSparseArray;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera, opened from the home screen's camera button by the image capture action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityCameraTest.JpegCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCameraTest {
    private static byte[] jpeg;
    /** The camera a test opened: closed after the test even when an assertion fails. */
    private ActivityController<ActivityCamera> opened;

    /**
     * A camera whose shutter hands back a real 40x30 JPEG in four coloured quadrants (red, green
     * over blue, yellow), and which delivers preview frames when a test asks.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static Camera last;
        /** The EXIF orientation the device writes into its JPEGs (0: none). */
        static int exifOrientation;

        @Implementation
        protected static Camera open(int cameraId) {
            return last = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
            android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
            android.graphics.Paint paint = new android.graphics.Paint();
            for (int i = 0; i < 4; i++) {
                paint.setColor(colors[i]);
                canvas.drawRect(i % 2 * 20, i / 2 * 15, i % 2 * 20 + 20, i / 2 * 15 + 15, paint);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
            if (exifOrientation != 0) {
                try {
                    java.io.File file = java.io.File.createTempFile("shot", ".jpg");
                    Files.write(file.toPath(), jpeg);
                    android.support.media.ExifInterface exif = new android.support.media.ExifInterface(file.getPath());
                    exif.setAttribute(android.support.media.ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
                    exif.saveAttributes();
                    jpeg = Files.readAllBytes(file.toPath());
                    file.delete();
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** The system gallery: it records the pictures registered with it. */
    static class Gallery extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void clearSession() throws Exception {
        if (opened != null) {
            final CameraSettings camera = opened.get().getCameraSettings();
            opened.pause().stop();
            MTCameraTest.waitFor(() -> !camera.camera.isCameraOpened());
            opened.destroy();
        }
        JpegCamera.exifOrientation = 0;
        CameraSession.getInstance().pictureData = null;
        CameraSession.getInstance().capturedImage = null;
        CameraSession.getInstance().keySourceBitmap.value = null;
        CameraSession.getInstance().savePath.value = null;
        CameraSession.getInstance().orientation.value = 0;
        CameraSession.getInstance().mirrored.value = false;
        CameraSession.getInstance().cropRect.value = null;
        CameraSession.getInstance().aspectRatio.value = 1f;
        CameraSession.getInstance().pictureSaved.value = false;
        CameraSession.getInstance().selectedFilter.value = null;
        CameraSession.getInstance().selectedSticker.value = null;
        com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.resetToDefault();
        com.renvozo.meitupic.camera.settings.CameraSettings.delayPhotograph.resetToDefault();
        com.renvozo.meitupic.camera.settings.CameraSettings.flashLight.resetToDefault();
        com.renvozo.meitupic.camera.settings.CameraSettings.cameraFacing.resetToDefault();
        com.renvozo.meitupic.camera.settings.CameraSettings.addWatermarkForAr.resetToDefault();
        com.renvozo.meitupic.camera.settings.CameraSettings.autoTouchToPhotograph.resetToDefault();
        ImageProcedure.getPreviewProcedure().releaseAll();
        ImageProcedure.getOriginalProcedure().releaseAll();
    }

    @Test
    public void homeButtonOpensThePreviewAndTheShutterHandsTheShotToPostProcess() throws Exception {
        MTCameraTest.installCameras();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_camera));
        Intent intent = shadowOf(home).getNextStartedActivity();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(ActivityCamera.class.getName(), found.get(0).activityInfo.name);

        ActivityController<ActivityCamera> controller = opened = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
        final CameraSettings camera = controller.get().getCameraSettings();
        MTCameraTest.waitFor(() -> camera.camera.isPreviewing() && !camera.camera.isCameraProcessing());
        // the home screen's camera asks for camera 1, the front one
        assertTrue(camera.isFrontFacing());

        final ShadowActivity shadow = shadowOf(controller.get());
        while (shadow.getNextStartedActivityForResult() != null) {
            // the camera's own start, recorded by the test runner
        }
        tap(controller.get().findViewById(R.id.btn_take_photo));
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null && !camera.takingPicture);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult post = shadow.getNextStartedActivityForResult();
        // no AR sticker, so no presented watermark: request 102
        assertEquals(102, post.requestCode);
        assertEquals(ActivityPicturePostProcess.class.getName(), post.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.mask_view).getVisibility());
        // the picture handler kept the shot and named its file in the camera folder
        CameraSession session = CameraSession.getInstance();
        assertTrue(Arrays.equals(jpeg, session.capturedImage));
        assertTrue(session.savePath.value.startsWith(PictureSizeHelper.getCameraSavePath()));
        assertTrue(session.savePath.value.endsWith(".jpg"));

        // the post-process screen shows the part of the shot that the preview showed, turned as
        // the camera reported it
        ActivityController<ActivityPicturePostProcess> postProcess = Robolectric.buildActivity(ActivityPicturePostProcess.class, post.intent).setup();
        ActivityPicturePostProcess shown = postProcess.get();
        Bitmap shot = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.photo_preview_view_no_filter)).getDrawable()).getBitmap();
        boolean turned = session.orientation.value % 180 != 0;
        assertEquals((turned ? 30 : 40) * session.cropRect.value.width(), shot.getWidth(), 1);
        assertEquals((turned ? 40 : 30) * session.cropRect.value.height(), shot.getHeight(), 1);
        // the save button writes the processed shot, turned the same way, into the camera folder
        // and registers it with the gallery
        Gallery gallery = new Gallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        String saved = shown.getPictureSaveController().getSavedPath();
        assertTrue(saved.startsWith(PictureSizeHelper.getCameraSavePath()));
        assertEquals(shot.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
        assertEquals(saved, gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        postProcess.pause().stop().destroy();
    }

    @Test
    public void saveThatCannotWriteTheShotLeavesItUnsaved() throws Exception {
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        ActivityPicturePostProcess shown = postProcess.get();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        // a file stands where the camera folder should be, so the picture cannot be written there
        java.io.File folder = new java.io.File(PictureSizeHelper.getCameraSavePath());
        assertTrue(folder.delete() && folder.createNewFile());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getUiHandler().hasMessages(116));
        // the shot does not count as saved, so a later save of it is not refused
        assertFalse(CameraSession.getInstance().pictureSaved.value);
        postProcess.pause().stop().destroy();
    }

    @Test
    public void filterChosenFromTheMenuGoesToThePreviewAndIsRecordedWithTheShot() throws Exception {
        final ActivityCamera activity = openFromHome();
        final CameraSettings camera = activity.getCameraSettings();

        // the bottom menu's filter button shows the filter menu with the built-in camera filter
        resetClickThrottle();
        tap(activity.findViewById(R.id.filter_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getCameraEffectFragment().isHidden());
        final RecyclerView list = activity.getCameraEffectFragment().getView().findViewById(R.id.rv_filter_materials);
        // the built-in materials are unpacked and read on a worker first
        EmbellishTesting.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        CameraFilter chosen = activity.getCameraEffectFragment().getCurrentFilter();
        assertEquals(2002100723L, chosen.getMaterialId());
        // the preview renderer draws it, from the filter's own configuration
        assertEquals(chosen.getFilterIndex(), (int) ReflectionHelpers.getField(camera.filterRenderer, "filterId"));
        assertEquals("MaterialCenter/2002/2002100723/filterConfig.plist", ReflectionHelpers.getField(camera.filterRenderer, "configPath"));
        // an online filter not yet downloaded is refused and the chosen one stays
        CameraFilter online = new CameraFilter();
        online.setOnline(true);
        assertFalse(activity.getCameraEffectFragment().getFilterSelector().createMaterialDelegate().isDownloaded(online));
        assertEquals(chosen, CameraSession.getInstance().selectedFilter.value);
        // the filter button again hides the menu
        resetClickThrottle();
        tap(activity.findViewById(R.id.filter_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCameraEffectFragment().isHidden());

        // a shot taken now is saved with the filter in its statistics
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(activity);
        ActivityPicturePostProcess shown = postProcess.get();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        assertEquals("2002100723", shown.getPictureSaveController().getExtraParams().get("滤镜"));
        postProcess.pause().stop().destroy();
    }

    @Test
    public void effectMenuTabWordsSwitchBetweenTheBeautyLevelsAndTheFilters() throws Exception {
        ActivityCamera activity = openFromHome();
        resetClickThrottle();
        tap(activity.findViewById(R.id.filter_btn));
        View menu = activity.getCameraEffectFragment().getView();
        View levels = activity.getCameraEffectFragment().getChildFragmentManager().findFragmentByTag("FragmentBeautyLevel").getView();
        View filters = menu.findViewById(R.id.rv_filter_materials);
        // a touch on a tab's word switches to its list
        tap(menu.findViewById(R.id.tv_beauty));
        assertTrue(levels.isShown());
        assertFalse(filters.isShown());
        tap(menu.findViewById(R.id.tv_filter));
        assertTrue(filters.isShown());
        assertFalse(levels.isShown());
    }

    @Test
    public void postProcessFilterMenuAppliesTheChosenFilterToTheSavedShot() throws Exception {
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        ActivityPicturePostProcess shown = postProcess.get();
        final PictureControllerBase preview = ReflectionHelpers.getField(shown.getPictureSaveController(), "cameraController");
        MTCameraTest.waitFor(() -> !(boolean) ReflectionHelpers.getField(preview, "processing"));

        // the right menu's filter button opens the filter list; the built-in filter is chosen
        tap(shown.findViewById(R.id.rl_adjust_filter));
        shadowOf(Looper.getMainLooper()).idle();
        FilterSelectorFragment menu = shown.getPostProcessController().getPostFragment();
        assertFalse(menu.isHidden());
        final RecyclerView list = menu.getView().findViewById(R.id.rv_filter_materials);
        EmbellishTesting.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2002100723L, menu.getCurrentFilter().getMaterialId());
        // the list's own check refuses an online filter not yet downloaded, and the chosen one stays
        CameraFilter online = new CameraFilter();
        online.setOnline(true);
        assertFalse(menu.createMaterialDelegate().isDownloaded(online));
        assertEquals(2002100723L, menu.getCurrentFilter().getMaterialId());
        // the preview filters the shot with it, and Save renders the picture with the preview's filter
        MTCameraTest.waitFor(() -> preview.getFilter() == menu.getCurrentFilter() && !(boolean) ReflectionHelpers.getField(preview, "processing"));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        Bitmap saved = BitmapFactory.decodeFile(shown.getPictureSaveController().getSavedPath());
        // the tall part of the 40x30 shot that the preview showed
        assertEquals(30, Math.max(saved.getWidth(), saved.getHeight()));
        postProcess.pause().stop().destroy();
    }

    @Test
    public void recreatedPostProcessScreenOpensItsRestoredFilterMenu() throws Exception {
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        // turned: the screen is made again and finds its filter menu among the restored fragments
        postProcess.recreate();
        ActivityPicturePostProcess shown = postProcess.get();
        tap(shown.findViewById(R.id.rl_adjust_filter));
        assertFalse(shown.getPostProcessController().getPostFragment().isHidden());
        assertEquals("fragment_tag_post_process", shown.getPostProcessController().getCurrentFragmentTag());
        postProcess.pause().stop().destroy();
    }

    @Test
    public void shareButtonSavesTheShotAndTheShareBoardHandsItToOtherAppsThroughTheFileProvider() throws Exception {
        // a default shot, without an AR sticker, carries no presented watermark: it gets the share board
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        ActivityPicturePostProcess shown = postProcess.get();
        // share saves the shot, then shows the share board on it; its "more" hands the file to the chooser
        ShareFragment board = share(shown);
        assertTrue(shown.getPictureSaveController().getSavedPath().startsWith(PictureSizeHelper.getCameraSavePath()));
        shadowOf(shown).clearNextStartedActivities();
        // "more" is the row's last target: the row is scrolled to it first
        View more = board.getView().findViewById(R.id.btn_more);
        more.requestRectangleOnScreen(new android.graphics.Rect(0, 0, more.getWidth(), more.getHeight()), true);
        tap(more);
        MTCameraTest.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent send = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvozo.mtxx.fileProvider", stream.getAuthority());
        assertTrue(BitmapFactory.decodeStream(shown.getContentResolver().openInputStream(stream)) != null);
        postProcess.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
    public void withIbonSwitchedOnTheShareBoardOffersIbon() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("push", 0).edit().putBoolean("ibon_enabled", true).commit();
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        ActivityPicturePostProcess shown = postProcess.get();
        ShareFragment board = share(shown);
        // offline, the ibon button tells that the network is missing
        shadowOf((android.net.ConnectivityManager) shown.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(board.getView().findViewById(R.id.btn_ibon));
        assertEquals(shown.getString(R.string.feedback_error_network), ShadowToast.getTextOfLatestToast());
        postProcess.pause().stop().destroy();
    }

    /** Taps Share on the post-process screen (with storage and a gallery) and waits for its share board. */
    private static ShareFragment share(ActivityPicturePostProcess shown) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_share));
        ShareFragment board = (ShareFragment) shown.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        MTCameraTest.waitFor(() -> !board.isHidden());
        return board;
    }

    @Test
    public void cameraStartedByTheAlbumHandsTheSavedPictureBack() throws Exception {
        MTCameraTest.installCameras();
        // as the album starts it, for a result
        Intent intent = new Intent("com.renvozo.mtxx.action.image_capture").putExtra("key_take_photo_in_album", true);
        opened = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
        final CameraSettings camera = opened.get().getCameraSettings();
        MTCameraTest.waitFor(() -> camera.camera.isPreviewing() && !camera.camera.isCameraProcessing());
        final ShadowActivity shadow = shadowOf(opened.get());
        while (shadow.getNextStartedActivityForResult() != null) {
            // the camera's own start, recorded by the test runner
        }
        tap(opened.get().findViewById(R.id.btn_take_photo));
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null && !camera.takingPicture);
        ShadowActivity.IntentForResult post = shadow.getNextStartedActivityForResult();

        // Save writes the processed shot to the album's file (message 118) and closes the screen with its path
        ActivityController<ActivityPicturePostProcess> postProcess = Robolectric.buildActivity(ActivityPicturePostProcess.class, post.intent).setup();
        ActivityPicturePostProcess shown = postProcess.get();
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(shown::isFinishing);
        String path = shown.getExternalCacheDir() + "/mtxx_album_take_photo_temp.jpg";
        Intent result = shadowOf(shown).getResultIntent();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(shown).getResultCode());
        assertEquals(path, result.getStringExtra("key_take_photo_in_album_result_path"));
        assertEquals(30, Math.max(BitmapFactory.decodeFile(path).getWidth(), BitmapFactory.decodeFile(path).getHeight()));
        postProcess.pause().stop().destroy();

        // the camera hands it on to the album and closes
        shadow.receiveResult(post.intent, android.app.Activity.RESULT_OK, result);
        assertTrue(opened.get().isFinishing());
        assertEquals(path, shadow.getResultIntent().getStringExtra("key_take_photo_in_album_result_path"));
    }

    @Test
    public void turnedShotKeepsItsRatioTurnedAndFailedCaptureFreesTheShutter() throws Exception {
        MTCameraTest.installCameras();
        ActivityController<ActivityCamera> controller = opened = Robolectric.buildActivity(ActivityCamera.class, new Intent()).setup();
        final CameraSettings camera = controller.get().getCameraSettings();
        MTCamera.PictureResult result = new MTCamera.PictureResult();
        result.data = new byte[]{1};
        result.rotation = 90;
        result.aspectRatio = MTCamera.AspectRatio.RATIO_4_3;
        result.cropRect = new RectF(0, 0, 1, 1);
        assertTrue(CameraSettings.getPictureHandler(camera).takePicture(camera.camera, null, result));
        // 4:3 turned by 90 degrees is kept as 3:4
        assertEquals(0.75f, CameraSession.getInstance().aspectRatio.value, 0.001f);

        camera.takingPicture = true;
        new TakePictureCallback(camera).onCameraSwitched(camera.camera, null);
        assertFalse(camera.takingPicture);
        assertEquals(controller.get().getString(R.string.meitu_camera__selfie_take_picture_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a view the user sees: a touch at its centre, sent through its window. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera delivers its first preview frame, as a device does once its preview starts. */
    static void frame(MTCamera camera) {
        if (camera.isPreviewing() && !camera.isFirstFrameAvailable()) {
            MTCamera.PreviewSize size = camera.getCameraInfo().getCurrentPreviewSize();
            shadowOf(JpegCamera.last).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
    }

    /** The bottom menu's buttons and the shutter drop a tap within 300 ms of the last one (a static throttle). */
    static void resetClickThrottle() {
        ReflectionHelpers.setStaticField(com.renvozo.app.video.editor.CallThrottle.class, "lastCallTime", 0L);
    }

    /** The camera as the home screen's camera button opens it, previewing. */
    /** The shutter takes a shot and the post-process screen it starts is opened on it. */
    private ActivityController<ActivityPicturePostProcess> shoot(ActivityCamera activity) throws Exception {
        final CameraSettings camera = activity.getCameraSettings();
        final ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screens started so far (the camera's own start among them), recorded by the test runner
        }
        resetClickThrottle();
        tap(activity.findViewById(R.id.btn_take_photo));
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null && !camera.takingPicture);
        return Robolectric.buildActivity(ActivityPicturePostProcess.class, shadow.getNextStartedActivityForResult().intent).setup();
    }

    private ActivityCamera openFromHome() throws Exception {
        opened = cameraFromHome();
        return opened.get();
    }

    /** The camera as the home screen's camera button opens it, previewing. */
    static ActivityController<ActivityCamera> cameraFromHome() throws Exception {
        MTCameraTest.installCameras();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_camera));
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class, shadowOf(home).getNextStartedActivity()).setup();
        final CameraSettings camera = controller.get().getCameraSettings();
        MTCameraTest.waitFor(() -> camera.camera.isPreviewing() && !camera.camera.isCameraProcessing());
        return controller;
    }

    @Test
    public void topMenuSettingsButtonOpensTheCameraSettings() throws Exception {
        ActivityCamera activity = openFromHome();
        TopMenuFragment top = (TopMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentTopMenu");
        // the top menu's more button shows its popup; its settings row opens the settings by their action
        tap(activity.findViewById(R.id.more_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.popupWindow.isShowing());
        tap(top.popupWindow.getContentView().findViewById(R.id.ll_setting));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(settings, 0);
        assertEquals(ActivityCameraSetting.class.getName(), found.get(0).activityInfo.name);
        assertTrue(settings.getBooleanExtra("extra_enter_camera_setting_from_camera_preview", false));
        assertFalse(top.popupWindow.isShowing());
    }

    @Test
    public void topMenuSwitchesThePhotoRatioOfThePreviewAndCyclesTheDelay() throws Exception {
        ActivityCamera activity = openFromHome();
        TopMenuFragment top = (TopMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentTopMenu");
        ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
        com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.setValue(1.7777778f);
        // 16:9 -> 4:3: the setting keeps it and the preview takes it (restarted on the size for the ratio)
        final MTCamera camera = activity.getCameraSettings().camera;
        MTCameraTest.waitFor(() -> {
            frame(camera);
            return camera.isFirstFrameAvailable();
        });
        tap(activity.findViewById(R.id.ratio_btn));
        assertEquals(1.3333334f, com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue(), 0f);
        MTCameraTest.waitFor(() -> {
            frame(camera);
            return camera.getPreviewParams().aspectRatio == MTCamera.AspectRatio.RATIO_4_3 && !camera.isCameraProcessing();
        });
        // a second tap within 500 ms is ignored
        tap(activity.findViewById(R.id.ratio_btn));
        assertEquals(1.3333334f, com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue(), 0f);

        // the popup's delay row cycles 0 -> 3 -> 6 -> 0 seconds, telling each by a tip
        tap(activity.findViewById(R.id.more_btn));
        shadowOf(Looper.getMainLooper()).idle();
        View delay = top.popupWindow.getContentView().findViewById(R.id.ll_delay);
        int[] expected = {3, 6, 0, 3};
        int[] tips = {R.string.meitu_camera__take_photo_delay_3s, R.string.meitu_camera__take_photo_delay_6s,
                R.string.meitu_camera__take_photo_delay_close, R.string.meitu_camera__take_photo_delay_3s};
        for (int i = 0; i < 4; i++) {
            tap(delay);
            assertEquals(expected[i], (int) com.renvozo.meitupic.camera.settings.CameraSettings.delayPhotograph.getIntValue());
            assertEquals(activity.getString(tips[i]), ShadowToast.getTextOfLatestToast());
        }
        top.popupWindow.dismiss();

        // with 3 s the shutter counts down over the preview (3, 2, 1) and only then takes the shot
        MTCameraTest.waitFor(() -> camera.isPreviewing() && !camera.isCameraProcessing());
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) {
            // the camera's own start, recorded by the test runner
        }
        tap(activity.findViewById(R.id.btn_take_photo));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView timing = activity.findViewById(R.id.tv_timing);
        assertTrue(timing.isShown());
        assertEquals("3", timing.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("1", timing.getText().toString());
        assertEquals(null, shadow.peekNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(ActivityPicturePostProcess.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void ratioTouchesGiveTheShutterAndTheTabWordsTheLookOfThatRatio() throws Exception {
        ActivityCamera activity = openFromHome();
        com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.setValue(1.7777778f);
        final MTCamera camera = activity.getCameraSettings().camera;
        View shutter = activity.findViewById(R.id.btn_take_photo);
        android.widget.TextView photo = activity.findViewById(R.id.tv_take_photo), video = activity.findViewById(R.id.tv_take_video);
        // 16:9 -> 4:3 -> 1:1 -> 16:9: below the smaller previews, a red-ringed shutter and dark words
        for (final float ratio : new float[]{1.3333334f, 1f, 1.7777778f}) {
            ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
            tap(activity.findViewById(R.id.ratio_btn));
            MTCameraTest.waitFor(() -> {
                frame(camera);
                return camera.getPreviewParams().aspectRatio == CameraSettings.getPhotoAspectRatio(ratio) && !camera.isCameraProcessing();
            });
            boolean wide = ratio == 1.7777778f;
            assertEquals(wide ? com.renvozo.app.meitucamera.widget.CameraActionButton.Mode.WHITE : com.renvozo.app.meitucamera.widget.CameraActionButton.Mode.RED, ReflectionHelpers.getField(shutter, "mode"));
            int words = activity.getResources().getColor(wide ? R.color.white : R.color.black);
            assertEquals(words, photo.getCurrentTextColor());
            assertEquals(words, video.getCurrentTextColor());
        }
    }

    @Test
    public void topMenuFlashRowCyclesTheBackCameraFlashAndHandsItToTheCamera() throws Exception {
        ActivityCamera activity = openFromHome();
        TopMenuFragment top = (TopMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentTopMenu");
        final MTCamera camera = activity.getCameraSettings().camera;
        // the rotate button switches to the back camera
        tap(activity.findViewById(R.id.rotate_btn));
        MTCameraTest.waitFor(() -> camera.isBackFacingCameraOpened() && camera.isPreviewing() && !camera.isCameraProcessing());
        tap(activity.findViewById(R.id.more_btn));
        shadowOf(Looper.getMainLooper()).idle();
        View flash = top.popupWindow.getContentView().findViewById(R.id.ll_flash_light);
        // off -> auto -> on -> torch (the back camera has one) -> off: the setting keeps each mode,
        // the camera takes it and a tip tells it
        String[] modes = {"auto", "on", "torch", "off"};
        int[] tips = {R.string.meitu_camera__flash_auto, R.string.meitu_camera__flash_open, R.string.meitu_camera__flash_torch, R.string.meitu_camera__flash_close};
        for (int i = 0; i < 4; i++) {
            tap(flash);
            assertEquals(modes[i], com.renvozo.meitupic.camera.settings.CameraSettings.flashLight.getStringValue());
            assertEquals(activity.getString(tips[i]), ShadowToast.getTextOfLatestToast());
            final MTCamera.FlashMode mode = MTCamera.FlashMode.get(modes[i]);
            MTCameraTest.waitFor(() -> camera.getCameraInfo().getFlashMode() == mode);
        }
    }

    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    /** One camera sticker (2001000001) the local material center serves, downloaded into the material tables. */
    private void downloadSticker() throws Exception {
        java.io.File served = tmp.newFolder("materials");
        MaterialServer server = MaterialCenterDataManagerTest.startServer(served);
        try {
            Files.write(new java.io.File(served, "detail-501.json").toPath(), ("{\"items\": {\"id\": 501, \"categories\": [{\"category_id\": 2001,"
                    + " \"updated_at\": \"1\", \"sub_categories\": [{\"sub_category_id\": 2001000, \"name\": \"Stickers\", \"type\": 1,"
                    + " \"updated_at\": \"1\", \"items\": [{\"id\": 2001000001, \"name\": \"Ears\", \"type\": 1, \"version\": 1,"
                    + " \"max_version\": 2147483647, \"zip_url\": \"http://localhost:18080/packages/2001000001.zip\"}]}]}]}}").getBytes());
            java.io.File config = new java.io.File(served, "packages/2001000001/ar0/configuration.plist");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), "<plist version=\"1.0\"><array/></plist>".getBytes());
            assertEquals(0, MaterialCenterDataManager.requestMaterials(501, true));
            LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
            entities.put(2001000001L, null);
            assertTrue(MaterialCenterDataManager.fillMaterialsById(2001, entities));
            MaterialEntity sticker = entities.get(2001000001L);
            MaterialDownloadManager.getInstance().download(Collections.singletonList(sticker));
            MTCameraTest.waitFor(() -> sticker.getDownloadStatus() == 2);
        } finally {
            server.stop();
        }
    }

    @Test
    public void stickerPickedFromTheBottomMenuGoesToTheArComponentAndIsRecordedWithTheShot() throws Exception {
        downloadSticker();
        ActivityCamera activity = openFromHome();
        final CameraSettings camera = activity.getCameraSettings();
        // the bottom menu's sticker button shows the sticker menu, which lists the downloaded sticker
        resetClickThrottle();
        tap(activity.findViewById(R.id.sticker_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getArStickerSelector().isHidden());
        assertTrue(activity.getCameraEffectFragment().isHidden());
        final RecyclerView list = activity.getArStickerSelector().getView().findViewById(R.id.sticker_recyclerview);
        EmbellishTesting.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.findViewHolderForAdapterPosition(1) != null;
        });
        ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        // the sticker controller (over the AR component; the makeup stand-in parses no effect) has it and the session keeps it
        CameraSticker picked = CameraSession.getInstance().selectedSticker.value;
        assertEquals(2001000001L, picked.getMaterialId());
        StickerFilterController stickers = ReflectionHelpers.getField(activity, "stickerFilterController");
        assertEquals(picked, stickers.getCurrentSticker());
        assertTrue(activity.isStickerEnabled());
        assertEquals(4, camera.getFlags());

        // a shot taken now is saved with the sticker in its statistics
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(activity);
        ActivityPicturePostProcess shown = postProcess.get();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        assertEquals("2001000001", shown.getPictureSaveController().getExtraParams().get("动态贴纸"));
        postProcess.pause().stop().destroy();

        // the list's first item, delete, takes the sticker off the preview and out of the session
        ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, CameraSession.getInstance().selectedSticker.value);
        assertEquals(null, stickers.getCurrentSticker());
        assertEquals(0, camera.getFlags());
    }

    @Test
    public void onlineStickerListedFromTheMaterialCenterIsAppliedOnItsFirstTap() throws Exception {
        // the material center serves the camera stickers (module 501); none is stored yet
        MaterialServer server = MaterialCenterDataManagerTest.startServer(tmp.newFolder("materials"));
        try {
            ActivityCamera activity = openFromHome();
            resetClickThrottle();
            tap(activity.findViewById(R.id.sticker_btn));
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView list = activity.getArStickerSelector().getView().findViewById(R.id.sticker_recyclerview);
            // the camera asked the material center for its stickers, and the menu lists the online one
            EmbellishTesting.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(1) != null && list.isShown()
                        && Long.valueOf(2001000001L).equals(list.findViewHolderForAdapterPosition(1).itemView.getTag(R.id.tag_material_show_materialid));
            });
            ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
            // one tap downloads it and, once it is there, applies it
            tap(list.findViewHolderForAdapterPosition(1).itemView);
            EmbellishTesting.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                CameraSticker picked = CameraSession.getInstance().selectedSticker.value;
                return picked != null && picked.getMaterialId() == 2001000001L;
            });
            assertTrue(activity.isStickerEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedCameraPermissionIsAskedForAndItsRefusalTold() throws Exception {
        MTCameraTest.installCameras();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_camera));
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class, shadowOf(home).getNextStartedActivity()).setup();
        ActivityCamera activity = controller.get();
        // the camera tells what it needs the permission for, then asks for it
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog usage = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(usage.findViewById(R.id.btn_ok));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(activity.getCameraSettings().camera.isCameraOpened());
        // refused: the permission tip tells how to allow it (or leave), and the shutter takes nothing
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView tip = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(tip.isShown());
        assertEquals(activity.getString(R.string.request_permission_content_alert_camera), tip.getText().toString());
        tap(activity.findViewById(R.id.btn_take_photo));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getCameraSettings().camera.isCameraOpened());
        assertEquals(null, CameraSession.getInstance().capturedImage);
        controller.pause().stop().destroy();
    }

    @Test
    public void securityProgramThatKeepsTheCameraDarkIsListedAndOpenedFromTheTip() throws Exception {
        ActivityCamera activity = openFromHome();
        // the device's security center (the camera lib's check asks for com.iqoo.secure) is installed
        for (String name : new String[]{"com.iqoo.secure", "com.example.securitycenter"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // no frame comes: the permission tip lists the installed security program
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView program = tip.findViewById(R.id.tv_dialog_item);
        assertTrue(program.isShown());
        assertEquals("Security center", program.getText().toString());
        // tapping it opens that program's page
        tap((View) program.getParent());
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertFalse(tip.isShowing());
    }

    /** The colour of a quarter of the picture, by its strongest channels: R, G, B or Y(ellow). */
    private static char quadrant(Bitmap picture, int column, int row) {
        return colour(picture.getPixel(picture.getWidth() * (1 + 2 * column) / 4, picture.getHeight() * (1 + 2 * row) / 4));
    }

    private static char colour(int c) {
        boolean r = Color.red(c) > 128, g = Color.green(c) > 128, b = Color.blue(c) > 128;
        return r && g ? 'Y' : r ? 'R' : g ? 'G' : b ? 'B' : '?';
    }

    private static String quadrants(Bitmap picture) {
        return "" + quadrant(picture, 0, 0) + quadrant(picture, 1, 0) + quadrant(picture, 0, 1) + quadrant(picture, 1, 1);
    }

    @Test
    public void mirroredTurnedShotIsSavedAsTheScreenShowsIt() throws Exception {
        // the home screen's camera is the front one: its shots are mirrored; the device writes a quarter
        // turn into the JPEG's EXIF and the camera correction (as the settings' front camera correction
        // keeps it) adds a half turn: the camera reports the sum, which is to turn the shot once
        JpegCamera.exifOrientation = android.support.media.ExifInterface.ORIENTATION_ROTATE_90;
        com.renvozo.library.camera.util.CameraUtil.setImageOrientation(RuntimeEnvironment.getApplication(), MTCamera.Facing.FRONT, 2);
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(openFromHome());
        assertTrue(CameraSession.getInstance().mirrored.value);
        assertEquals(270, (int) CameraSession.getInstance().orientation.value);
        ActivityPicturePostProcess shown = postProcess.get();
        Bitmap screen = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.photo_preview_view_no_filter)).getDrawable()).getBitmap();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        Bitmap saved = BitmapFactory.decodeFile(shown.getPictureSaveController().getSavedPath());
        assertEquals(quadrants(screen), quadrants(saved));
        postProcess.pause().stop().destroy();
    }

    @Test
    public void shotTakenAtOneToOneIsShownAndSavedAsTheSquareThePreviewShowed() throws Exception {
        ActivityCamera activity = openFromHome();
        final MTCamera camera = activity.getCameraSettings().camera;
        // Ratio until 1:1, the square preview
        while (com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue() != 1f) {
            ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
            tap(activity.findViewById(R.id.ratio_btn));
            MTCameraTest.waitFor(() -> {
                frame(camera);
                return camera.getPreviewParams().aspectRatio == CameraSettings.getPhotoAspectRatio(
                        com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue()) && !camera.isCameraProcessing();
            });
        }
        ActivityController<ActivityPicturePostProcess> postProcess = shoot(activity);
        ActivityPicturePostProcess shown = postProcess.get();
        assertMiddleSquareOfTheShot(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.photo_preview_view_no_filter)).getDrawable()).getBitmap());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        tap(shown.findViewById(R.id.btn_save));
        MTCameraTest.waitFor(() -> shown.getPictureSaveController().getSavedPath() != null);
        assertMiddleSquareOfTheShot(BitmapFactory.decodeFile(shown.getPictureSaveController().getSavedPath()));
        postProcess.pause().stop().destroy();
    }

    /**
     * The picture is the 30x30 middle of the device's 40x30 shot, mirrored as the front camera's
     * shots are: at 8x8 points it has the shot's colours there.
     */
    private static void assertMiddleSquareOfTheShot(Bitmap picture) {
        Bitmap device = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(CameraSession.getInstance().mirrored.value);
        assertEquals(30, picture.getWidth());
        assertEquals(30, picture.getHeight());
        for (int x = 1; x < 30; x += 4) {
            for (int y = 1; y < 30; y += 4) {
                assertEquals(colour(device.getPixel(34 - x, y)), colour(picture.getPixel(x, y)));
            }
        }
    }

    @Test
    public void tapOnThePreviewFocusesThere() throws Exception {
        ActivityCamera activity = openFromHome();
        View preview = activity.findViewById(R.id.camera_layout);
        assertTrue(preview.isShown());
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        // the focus frame shows where the preview was tapped
        final com.renvozo.app.meitucamera.widget.FocusView focus = activity.findViewById(R.id.focus_view);
        MTCameraTest.waitFor(() -> focus.getChildCount() == 2 && focus.getChildAt(1).isShown());
    }

    @Test
    public void withTapToShootOnAFlickOnThePreviewTakesTheShot() throws Exception {
        ActivityCamera activity = openFromHome();
        TopMenuFragment top = (TopMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentTopMenu");
        tap(activity.findViewById(R.id.more_btn));
        shadowOf(Looper.getMainLooper()).idle();
        tap(top.popupWindow.getContentView().findViewById(R.id.ll_touch));
        assertTrue(com.renvozo.meitupic.camera.settings.CameraSettings.autoTouchToPhotograph.getBooleanValue());
        top.popupWindow.dismiss();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) {
            // the camera's own start, recorded by the test runner
        }
        ReflectionHelpers.setStaticField(com.renvozo.library.uxkit.util.click.ClickChecker.class, "lastClick", -1000L);
        View preview = activity.findViewById(R.id.camera_layout);
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 200, 200, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 300, 200, 0));
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(ActivityPicturePostProcess.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
