/*
 * Walks the photo-editing flow as a user would, with each Activity built from the Intent the
 * previous one asked to start. The picked photo stores each pixel's coordinates in its red and
 * green channels, so after a crop the hub's image can be checked pixel by pixel against the box.
 * Results pass between Activities only through receiveResult. The hub's image is reached through
 * ImageProcessCache, by the procedure id in the save Intent.
 */
package com.renvozo.mtxx.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.mt.mtxx.mtxx.share.SaveAndShareActivityTest;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.core.JNIConfig;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.modularembellish.ActivityAroundBlur;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.IMGEditActivity;
import com.renvozo.meitupic.modularembellish.IMGEditActivityTest;
import com.renvozo.meitupic.modularembellish.edit.EditCropView;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Home's embellish button, a photo picked in the album, the hub, background blur applied, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGMainActivityTest {
    /**
     * Receives the directory given to JNIConfig.ndkInit and the picked PNG; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoIsEditedInTheHubAndSaved() throws Exception {
        IMGMainActivity hub = startHub();
        assertNotNull(((ImageView) hub.findViewById(R.id.img_main_picture)).getDrawable());

        hub.findViewById(R.id.img_main_blur).performClick();
        // The hub starts editors for a result, so the Intent comes from the for-result queue; the
        // same Intent is passed back with the result so the hub can match it to its request.
        Intent toEditor = shadowOf(hub).getNextStartedActivityForResult().intent;
        ActivityAroundBlur editor = Robolectric.buildActivity(ActivityAroundBlur.class, toEditor).setup().get();
        // OK turns on once the first blur pass over the copied picture is shown
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_ok).isEnabled());
        // After OK the editor finishes with RESULT_OK and a result Intent; Robolectric does not
        // deliver it, so the test hands it to the hub.
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(hub).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        hub.findViewById(R.id.img_main_save).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(SaveAndShareActivity.class.getName(), save.getComponent().getClassName());
        // The save Intent carries only a procedure id; the procedure must still be held in
        // ImageProcessCache and must record a valid processing chain from the original.
        ImageProcessProcedure saved = ImageProcessCache.procedureCache.get(save.getStringExtra("extra_process_source_procedure_id")).get();
        assertTrue(saved.hasValidProcessFromOriginal());
    }

    /** On a phone, the edit button's crop box dragged smaller, OK: the hub holds exactly the box's pixels and saves them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void croppedPhotoIsTheBoxInTheHubAndSaved() throws Exception {
        IMGMainActivity hub = startHub();
        // the editors' strip swiped left until the edit button is on the screen
        View edit = hub.findViewById(R.id.img_main_edit);
        int width = hub.getWindow().getDecorView().getWidth();
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // At most three drags, each starting at 90% of the width on the button's row and moving by
        // -60% of the width, until the button's right edge is within the screen; the location is
        // re-read after every drag.
        for (int swipes = 0; at[0] + edit.getWidth() > width; swipes++, edit.getLocationInWindow(at)) {
            assertTrue(swipes < 3);
            IMGEditActivityTest.drag(hub, width * 0.9f, at[1] + edit.getHeight() / 2f, -width * 0.6f, 0);
        }
        ActivityCameraTest.tap(edit);
        Intent toEditor = shadowOf(hub).getNextStartedActivityForResult().intent;
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, toEditor).setup().get();
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.cut_free).isSelected());
        EditCropView crop = editor.findViewById(R.id.view_editcut);
        // Drags the first corner handle by an eighth of the crop view's width to shrink the box;
        // the box is read after the drag and before OK, and the hub's image must match it.
        IMGEditActivityTest.dragFromCentre(editor, editor.findViewById(R.id.img_edit_clip_view_corner_1), crop.getWidth() / 8);
        RectF box = crop.getCropSelectedRectF();
        ActivityCameraTest.tap(editor.findViewById(R.id.btn_ok));
        EmbellishTesting.waitFor(editor::isFinishing);
        shadowOf(hub).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        ActivityCameraTest.tap(hub.findViewById(R.id.img_main_save));
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        Bitmap held = ImageProcessCache.procedureCache.get(save.getStringExtra("extra_process_source_procedure_id")).get().getProcessedImage().getImage();
        // the picked photo's pixels from the box's corner (their red and green are their x and y)
        int left = Color.red(held.getPixel(0, 0));
        int top = Color.green(held.getPixel(0, 0));
        // The held image's top-left colour gives the crop's left and top in photo coordinates, and
        // the tolerance of 1 allows rounding of the float box; a box left of 30.4 must read red 29
        // to 31.
        assertEquals(box.left, left, 1);
        assertEquals(box.top, top, 1);
        assertEquals(box.width(), held.getWidth(), 1);
        assertEquals(box.height(), held.getHeight(), 1);
        // Compares the whole held bitmap with the same-sized region cut from the photo at that
        // corner, so any scaling or shift fails.
        assertTrue(held.sameAs(Bitmap.createBitmap(picked, left, top, held.getWidth(), held.getHeight())));
        // The save screen's MediaStore calls are answered by SaveAndShareActivityTest.Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SaveAndShareActivityTest.Gallery());
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, save).setup().get();
        // The save screen finishes with the saved file's Uri as its data, so the decode checks the
        // written file, not the bitmap in memory.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath());
        assertEquals(held.getWidth(), saved.getWidth());
        assertEquals(held.getHeight(), saved.getHeight());
        // as a JPEG keeps them: each within a few levels
        for (int x = 0; x < held.getWidth(); x++) {
            for (int y = 0; y < held.getHeight(); y++) {
                // For a box left of 30, pixel (5, 0) must read red 35 give or take 4.
                assertEquals(left + x, Color.red(saved.getPixel(x, y)), 4);
                assertEquals(top + y, Color.green(saved.getPixel(x, y)), 4);
            }
        }
    }

    /** Each editor button names an activity the manifest declares. */
    @Test
    public void everyEditorIsReached() throws Exception {
        IMGMainActivity hub = startHub();
        int[] buttons = {R.id.img_main_filter, R.id.img_main_frame, R.id.img_main_sticker, R.id.img_main_text,
                R.id.img_main_mosaic, R.id.img_main_magic_pen, R.id.img_main_edit, R.id.img_main_blur,
                R.id.img_main_enhance, R.id.img_main_remover, R.id.img_main_auto};
        for (int button : buttons) {
            hub.findViewById(button).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
            // The class name is the failure message, so a button whose Activity is missing from
            // the manifest names it.
            assertNotNull(intent.getComponent().getClassName(), hub.getPackageManager().resolveActivity(intent, 0));
        }
    }

    /** The photo picked: 240x180, each pixel's red its x and green its y. */
    private final Bitmap picked = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);

    /**
     * Builds the starting state for every test: mounted external storage with free space, the
     * native config pointed at the temporary folder, the coded photo saved as PNG, storage write
     * permission, and the path from home through the album to the hub.
     */
    private IMGMainActivity startHub() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 10000 total, free and available blocks for the storage root, so free-space
        // queries on it find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
        File picture = folder.newFile("picked.png");
        // Red is x and green is y; the 240 by 180 size keeps both under 256, so each fits in one
        // channel, and PNG keeps them exact.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 180; y++) {
                picked.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_album_embellish).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Picking the file through onAddToPuzzle starts the hub with a plain startActivity, not
        // for a result.
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, "picked.png", picture.getPath(), Uri.fromFile(picture), 0), 0);
        Intent toHub = shadowOf(album).getNextStartedActivity();
        return Robolectric.buildActivity(IMGMainActivity.class, toHub).setup().get();
    }
}
