package com.renvozo.mtxx.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.core.JNIConfig;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.modularembellish.ActivityAroundBlur;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Home's embellish button, a photo picked in the album, the hub, background blur applied, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGMainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoIsEditedInTheHubAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        IMGMainActivity hub = startHub();
        assertNotNull(((ImageView) hub.findViewById(R.id.img_main_picture)).getDrawable());

        hub.findViewById(R.id.img_main_blur).performClick();
        Intent toEditor = shadowOf(hub).getNextStartedActivityForResult().intent;
        ActivityAroundBlur editor = Robolectric.buildActivity(ActivityAroundBlur.class, toEditor).setup().get();
        // OK turns on once the first blur pass over the copied picture is shown
        EmbellishTesting.waitFor(() -> editor.findViewById(R.id.btn_ok).isEnabled());
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(hub).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        hub.findViewById(R.id.img_main_save).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(SaveAndShareActivity.class.getName(), save.getComponent().getClassName());
        ImageProcessProcedure saved = ImageProcessCache.procedureCache.get(save.getStringExtra("extra_process_source_procedure_id")).get();
        assertTrue(saved.hasValidProcessFromOriginal());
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
            assertNotNull(intent.getComponent().getClassName(), hub.getPackageManager().resolveActivity(intent, 0));
        }
    }

    private IMGMainActivity startHub() throws Exception {
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getRoot().getPath());
        File picture = folder.newFile("picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(EmbellishTesting.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_album_embellish).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, "picked.png", picture.getPath(), Uri.fromFile(picture), 0), 0);
        Intent toHub = shadowOf(album).getNextStartedActivity();
        return Robolectric.buildActivity(IMGMainActivity.class, toHub).setup().get();
    }
}
