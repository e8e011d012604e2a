/*
 * Tests the embeddable ad layout in two settings. A banner on a bare activity with no creative
 * served must stay empty while a render failure for position 2 is broadcast. The real album
 * screen, reached from home, must show the served creative in its banner. A dispatcher observer
 * collects render failures and is removed in tearDown, because the dispatcher is a shared
 * instance. The album case registers its own media provider so the album has exactly one photo to
 * list.
 */
package com.renvozo.business.ads.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;
import com.renvozo.business.ads.core.utils.observer.ActionObserver;
import com.renvozo.business.ads.server.AdServer;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;
import com.renvozo.mtxx.global.config.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtbBaseLayoutTest {
    private AdServer server;
    /**
     * Holds the first parameter of each render-failure broadcast; the banner test expects position
     * 2 among them.
     */
    private final List<Object> renderFailures = new ArrayList<>();
    private final ActionObserver observer = (action, params) -> {
        // Other actions on the shared dispatcher are ignored.
        if ("mtb.observer.render_fail_action".equals(action)) {
            renderFailures.add(params[0]);
        }
    };

    @After
    public void tearDown() {
        ActionDispatcher.getInstance().removeListener(observer);
        server.stop();
    }

    @Test
    public void bannerStaysEmptyWhenTheServerHasNoAd() throws Exception {
        server = AdsTesting.startServer();
        // The observer is registered before the banner is created, so no render failure from the
        // banner's first load can be missed.
        ActionDispatcher.getInstance().addListener(observer);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtbBaseLayout banner = new MtbBaseLayout(activity);
        List<Boolean> reports = new ArrayList<>();
        // This config id belongs to position 2, the position whose load request is awaited below.
        banner.setAdConfigId("image_select_page_banner");
        // Only the failed flag of each show report is kept; the final assertion accepts failure
        // reports or no reports at all, but never a success.
        banner.setShowCallback((desc, failed, errorCode, delay) -> reports.add(failed));
        activity.setContentView(banner);

        // resume gets the hosting activity first, and then refresh starts the load that is awaited
        // below.
        banner.resume(activity);
        banner.refresh();

        AdsTesting.awaitLoad(server, "2", null);
        AdsTesting.await(() -> renderFailures.contains(2));
        // No child views means nothing was added to the layout for the missing ad.
        assertEquals(0, banner.getChildCount());
        assertTrue(!reports.contains(false));
    }

    /** The system gallery with one photo in one folder. */
    static class Gallery extends ContentProvider {
        /**
         * The photo that every image query returns; its parent folder's name is reported as the
         * bucket.
         */
        private final File photo;

        Gallery(File photo) {
            this.photo = photo;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection as its columns, so callers get exactly what
            // they asked for. Queries on any URI other than external images get an empty cursor
            // with those columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The path, display name, bucket name and MIME type come from the photo; any
                    // other requested column gets the integer 1.
                    switch (projection[i]) {
                        case "_data": row[i] = photo.getPath(); break;
                        case "_display_name": row[i] = photo.getName(); break;
                        case "bucket_display_name": row[i] = photo.getParentFile().getName(); break;
                        case "mime_type": row[i] = "image/jpeg"; break;
                        default: row[i] = 1;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only queries are served: insert returns null, and delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Home, then the album: the banner above the photos shows the server's first-party creative. */
    @Test
    public void albumBannerShowsTheServersCreative() throws Exception {
        server = AdsTesting.startServer();
        AdsTesting.serve(server, 2, 1, "");
        // The storage permission is granted before the photo is written and before home is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo is written into the app's default bucket folder, which is created if missing,
        // as a real 40 by 30 JPEG.
        File photo = new File(AppSettings.getInstance().getDefaultBucketPath(RuntimeEnvironment.getApplication()), "a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering the provider under the MediaStore authority sends the album's media queries
        // to Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.home_album_embellish).isShown());
        home.findViewById(R.id.home_album_embellish).performClick();
        // Home starts the album for a result; the test takes that intent from the shadow and
        // builds the album from it by hand.
        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;

        Activity page = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        View root = page.getWindow().getDecorView();
        // The banner is looked up inside await because it may appear only after the album's queued
        // work runs.
        AdsTesting.await(() -> AdsTesting.find(root, MtbBaseLayout.class) != null);
        MtbBaseLayout banner = AdsTesting.find(root, MtbBaseLayout.class);
        // The album's banner must use the config id for position 2, the position served above.
        assertEquals("image_select_page_banner", banner.getAdConfigId());
        AdsTesting.await(() -> AdsTesting.picture(banner) != null && AdsTesting.picture(banner).isShown());
    }
}
