package com.renvozo.album2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
