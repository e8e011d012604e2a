package com.renvozo.album2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Picking photos: the home screen's album buttons, then the album's result routing to the editor hubs. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ImageInfo photo(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new ImageInfo(1, "photos", 1, name, file.getPath(), Uri.fromFile(file), 0);
    }

    private AlbumActivity openFromHome(int button, int requestCode) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.findViewById(button).isShown());
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
    }

    @Test
    public void pickedPhotoGoesToTheEmbellishHub() throws Exception {
        AlbumActivity album = openFromHome(R.id.home_album_embellish, 10);
        ImageInfo image = photo("a.jpg");
        album.onAddToPuzzle(null, image, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(image.getUri(), shadowOf(album).getResultIntent().getData());
        assertTrue(album.isFinishing());
        assertEquals(image.getImagePath(), DisplayConfig.imagePath);
    }

    @Test
    public void keysThatLeaveTheAlbumOpenSetNoResult() throws Exception {
        AlbumActivity album = openFromHome(R.id.home_album_embellish, 10);
        album.onBucketSelected(new BucketInfo(null, null, 1, "photos", folder.getRoot().getPath(), 1));
        // a volume key, then back from the thumbnails to the bucket list
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK}) {
            album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(!album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    @Test
    public void stoppingARunningLoadClosesItsWaitingDialog() throws Exception {
        AlbumActivity album = openFromHome(R.id.home_album_embellish, 10);
        album.onBucketSelected(new BucketInfo(null, null, 1, "photos", folder.getRoot().getPath(), 1));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        ((ImageFragment) album.getSupportFragmentManager().findFragmentByTag("ThumbFragment")).stopLoading();
        assertTrue(!waiting.isShowing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Album 1 and album 2 each hold one of the given photos; album 1 answers only once released. */
    static class Gallery extends ContentProvider {
        final CountDownLatch release = new CountDownLatch(1);
        final String[] photos;
        Gallery(String... photos) { this.photos = photos; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && args != null && args.length > 0 && args[0].matches("[12]")) {
                int album = Integer.parseInt(args[0]);
                try {
                    if (album == 1) {
                        release.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = "_data".equals(projection[i]) ? photos[album - 1]
                            : "bucket_display_name".equals(projection[i]) ? "album " + album : album;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void anAlbumChosenWhileAnEarlierOneStillLoadsKeepsItsOwnPhotos() throws Exception {
        String second = photo("two.jpg").getImagePath();
        Gallery gallery = new Gallery(photo("one.jpg").getImagePath(), second);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.home_album_embellish).performClick();
        ActivityController<AlbumActivity> opened = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(home.get()).getNextStartedActivityForResult().intent).setup();
        String path = folder.getRoot().getPath();
        opened.get().onBucketSelected(new BucketInfo(null, null, 1, "album 1", path, 1));
        Dialog firstLoad = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS); // album taps are taken again
        opened.get().onBucketSelected(new BucketInfo(null, null, 2, "album 2", path, 1));
        View thumbs = opened.get().getSupportFragmentManager().findFragmentByTag("ThumbFragment").getView();
        GridViewWithHeaderAndFooter grid = thumbs.findViewById(R.id.grid_thumbs);
        TextView title = thumbs.findViewById(R.id.tv_toolbar_title);
        MTCameraTest.waitFor(() -> "album 2".contentEquals(title.getText()));

        gallery.release.countDown();
        MTCameraTest.waitFor(() -> !firstLoad.isShowing());
        assertEquals("album 2", title.getText().toString());
        assertEquals(second, ((ImageInfo) grid.getOriginalAdapter().getItem(0)).getImagePath());
        opened.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void beautifyButtonRoutesRequest12AndMissingFileIsRefused() throws Exception {
        AlbumActivity album = openFromHome(R.id.home_album_beautify, 12);
        ImageInfo gone = new ImageInfo(1, "photos", 2, "gone.jpg", folder.getRoot() + "/gone.jpg", null, 0);
        assertEquals(false, album.onAddToPuzzle(null, gone, 0));
        assertEquals(album.getString(R.string.choosen_pic_del_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(!album.isFinishing());
    }

    @Test
    public void multipleSelectionReturnsAllChosenPaths() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.renvozo.meitupic.framework.helper.CameraNavigator.openAlbumForResult(home, 1, 3, 13, null);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ImageInfo first = photo("1.jpg");
        ImageInfo second = photo("2.jpg");
        assertTrue(album.onAddToPuzzle(null, first, 0));
        assertTrue(album.onAddToPuzzle(null, second, 1));
        ArrayList<Uri> chosen = new ArrayList<>(album.getSelectionManager().getImages());
        album.onGoPintu();

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(2, chosen.size());
        assertEquals(chosen, shadowOf(album).getResultIntent().getParcelableArrayListExtra("album_selected_multiple_paths"));
    }
}
