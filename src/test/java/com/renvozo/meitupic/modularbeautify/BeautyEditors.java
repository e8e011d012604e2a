package com.renvozo.meitupic.modularbeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.renvozo.core.JNIConfig;
import com.renvozo.meitupic.bridge.BeautyLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The beauty job as the app runs it: a picture into the hub, an editor, apply, back, save. */
public final class BeautyEditors {
    private BeautyEditors() {
    }

    /** Starts the hub through the reflective launcher with a 40x30 blue PNG. */
    public static Activity startHub(File folder) throws Exception {
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getPath());
        File picture = new File(folder, "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(BeautyLauncher.startBeautyMain(home, picture.getPath(), false));
        Intent start = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(start(start), start).setup().get();
    }

    /** Taps the hub's button and starts the editor it asks for. */
    public static Activity openEditor(Activity hub, int button) throws Exception {
        hub.findViewById(button).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(start(intent), intent).setup().get();
    }

    private static Class<? extends Activity> start(Intent intent) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps OK in the editor, hands its result to the hub and saves; returns the saved picture. */
    public static Bitmap applyAndSave(Activity hub, Activity editor) throws Exception {
        editor.findViewById(R.id.btn_ok).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(hub).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        hub.findViewById(R.id.beauty_main_save).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, save).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return BitmapFactory.decodeFile(new File(shadowOf(screen).getResultIntent().getData().getPath()).getPath());
    }
}
