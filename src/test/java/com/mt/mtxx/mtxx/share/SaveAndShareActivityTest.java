/*
 * Robolectric tests of the save-and-share screen, started the way an editor starts it: through
 * ModuleLauncher, for a result. A local ContentProvider registered under the MediaStore authority
 * records what the screen adds to the gallery. The tests check three things. An edited PNG is
 * written under the camera save path and registered in the gallery. The share board hands the
 * saved file to the chosen installed app. A start with no picture cancels and finishes.
 */
package com.mt.mtxx.mtxx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.mtxx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Saving and sharing an editor's result: reached through ModuleLauncher by reflection, as the editor hubs do. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The system gallery: it records the pictures registered with it. */
    public static class Gallery extends ContentProvider {
        /**
         * Every insert is appended here in call order; the tests read the first row.
         */
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Appends the row count to the given uri as the id, so the first insert gets id 1 and the
         * second gets id 2.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A bare activity calls ModuleLauncher with request code 7. The intent it tried to start is
     * returned, but the screen itself is not yet created.
     */
    private Intent startFromEditor(Intent result) {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleLauncher.startSaveAndShareForResult(editor, result, 7);
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /**
     * Writes a 40x30 PNG into the temporary folder and passes its path as the original-cache
     * extra. The screen is then created from the resulting intent.
     */
    private SaveAndShareActivity saveEdited(Gallery gallery) throws Exception {
        File edited = folder.newFile("edited.png");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery must be registered before setup, because the screen saves and inserts into
        // the gallery while it is being created.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        Intent start = startFromEditor(new Intent().putExtra("extra_cache_path_as_original", edited.getPath()));
        return Robolectric.buildActivity(SaveAndShareActivity.class, start).setup().get();
    }

    @Test
    public void editedPictureIsWrittenAtTheSavePath() throws Exception {
        Gallery gallery = new Gallery();
        SaveAndShareActivity screen = saveEdited(gallery);

        // The result is set during setup, with no user action on the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved file is read from the path of the result intent's data uri.
        File saved = new File(shadowOf(screen).getResultIntent().getData().getPath());
        // Its parent directory plus a separator must equal the camera save path exactly, so the
        // file sits directly in that directory and not in a subfolder.
        assertEquals(PictureSizeHelper.getCameraSavePath(), saved.getParent() + File.separator);
        // Decoding the saved file back shows that the 40-pixel width of the written bitmap
        // survived the save.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The first gallery row's DATA column must name that same saved file.
        assertEquals(saved.getPath(), gallery.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        // Only the prefix is checked: the save path ModuleLauncher gives for 1 must lie inside the
        // camera save directory.
        assertTrue(ModuleLauncher.getSavePath(1).startsWith(PictureSizeHelper.getCameraSavePath()));
    }

    @Test
    public void savedPictureIsSharedToThePlatformPicked() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // A package with this name is installed in the shadow package manager so the share board
        // has a target to offer in its first slot.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        SaveAndShareActivity screen = saveEdited(new Gallery());
        // Opens the share board as a dialog, which the test then takes as the latest dialog.
        screen.findViewById(R.id.save_share_button).performClick();
        // The runner still lists the editor's start of this screen (only its for-result entry was
        // taken) and hands out the latest start first: cleared, the next started is the share.
        shadowOf(screen).clearNextStartedActivities();
        // The first slot of the share board is Instagram; the picture is handed on off the UI thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_platform_a).performClick();
        Intent sent = null;
        // Polls for up to ten seconds, idling the main looper every 5 ms, because the picture is
        // handed on off the UI thread; the loop ends as soon as a start appears.
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(screen).getNextStartedActivity();
        }

        // The share intent must be addressed to the installed package picked on the board.
        assertEquals("com.instagram.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's path must end with the saved file's name, tying the share to the
        // picture that was just saved rather than to the edited original.
        assertTrue(stream.getPath().endsWith(new File(shadowOf(screen).getResultIntent().getData().getPath()).getName()));
    }

    @Test
    public void withoutAPictureNothingIsSaved() {
        // The editor's intent carries no picture extra, so the screen has nothing to save; it
        // cancels and finishes during setup.
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, startFromEditor(new Intent())).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
