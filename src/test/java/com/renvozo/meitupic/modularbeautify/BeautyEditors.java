/*
 * Walks the beauty flow as a user would under Robolectric. startHub goes from home to the album to
 * the hub, openEditor starts the editor a hub button asks for, drag sends a finger gesture, and
 * applyAndSave takes the editor's result back through the hub's save. Each screen is built from
 * the intent the previous one recorded, never constructed by hand. Work runs on the TaskExecutor
 * pool, so settle and waitFor pump the main looper while they poll. startHub must run first,
 * because it captures runningBefore, the baseline of unfinished pool tasks that settle compares
 * against.
 */
package com.renvozo.meitupic.modularbeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.core.JNIConfig;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.types.FaceData;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.mtxx.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The beauty job as the app runs it: a picture into the hub, an editor, apply, back in the hub. */
public final class BeautyEditors {
    /**
     * Pool tasks still unfinished when startHub ran. settle counts a round as quiet when running()
     * is at or below this value, so tasks left by earlier tests are ignored.
     */
    private static long runningBefore;

    private BeautyEditors() {
    }

    /** The beautify button on the home screen, a 40x30 blue photo picked in the album: the hub. */
    public static Activity startHub(File folder) throws Exception {
        runningBefore = running();
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), folder.getPath());
        File picture = new File(folder, "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.renvozo.mtxx.R.id.home_album_beautify).performClick();
        // Home starts the album for a result. start() builds the real activity class named in that
        // intent.
        AlbumActivity album = (AlbumActivity) start(shadowOf(home).getNextStartedActivityForResult().intent);
        // Calling onAddToPuzzle with the written file stands in for picking it. The album then
        // starts the hub, which is the next started activity.
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, "picked.png", picture.getPath(), Uri.fromFile(picture), 0), 0);
        return start(shadowOf(album).getNextStartedActivity());
    }

    /**
     * A face in the middle of the hub's picture, stored where the hub's detection puts what it finds
     * (the stand-in detector finds none by itself).
     */
    public static void giveFace(Activity hub) {
        // Reads the hub's private procedure field to reach its pipeline. The rectangle (10,
        // 5)-(30, 25) is centred on (20, 15), the middle of the 40x30 picture.
        ImageProcessPipeline pipeline = ReflectionHelpers.<ImageProcessProcedure>getField(hub, "procedure").mProcessPipeline;
        FaceData faces = FaceDetectBridge.getDetector().faceDetect_NativeBitmap_withFace(pipeline.processed(),
                new ArrayList<>(Collections.singletonList(new Rect(10, 5, 30, 25))));
        // setFaceData is called by reflection, so the faces land where the hub's own detection
        // would store them.
        ReflectionHelpers.callInstanceMethod(pipeline, "setFaceData", ClassParameter.from(FaceData.class, faces));
    }

    /** Taps the hub's button and starts the editor it asks for. */
    public static Activity openEditor(Activity hub, int button) throws Exception {
        hub.findViewById(button).performClick();
        Activity editor = start(shadowOf(hub).getNextStartedActivityForResult().intent);
        // Only MTImageProcessActivity editors are waited on until their bitmap is ready. Any other
        // editor satisfies the condition at once.
        waitFor(() -> !(editor instanceof MTImageProcessActivity) || ((MTImageProcessActivity) editor).isBitmapReady());
        settle();
        return editor;
    }

    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component name. asSubclass rejects a non-Activity
        // class, and setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** A finger dragged from (x, y) by (dx, dy) over the view, then lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share downTime t. The moves are stamped t+20 through t+100 and the lift
        // t+200.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (shadowOf(view).getOnTouchListener() instanceof MTGLBaseListener) {
            // A GL pen draws once the finger rested 150 ms (before that a second finger may pinch):
            // the press is dated back instead of waiting.
            ReflectionHelpers.setField(shadowOf(view).getOnTouchListener(), "lastTouchTime", 0L);
        }
        // Five evenly spaced moves. For example, x = 100 and dx = 50 give x positions 110, 120,
        // 130, 140 and 150, and the last one matches the ACTION_UP position.
        for (int k = 1; k <= 5; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x + dx * k / 5, y + dy * k / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Settling lets the work started by the gesture finish before the caller checks anything.
        settle();
    }

    /**
     * Runs the main looper until the workers this test started are done (tasks left running by
     * earlier tests do not count) for a few rounds in a row.
     */
    public static void settle() throws InterruptedException {
        // quiet counts consecutive rounds with no extra pool tasks, and a busy round resets it to
        // 0. Five quiet rounds, about 100 ms, end the loop. The assertion fails the caller after
        // 3000 rounds.
        for (int i = 0, quiet = 0; quiet < 5; i++) {
            assertTrue(i < 3000);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = running() <= runningBefore ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    private static long running() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        // Submitted tasks minus completed tasks gives the count of queued and running tasks. The
        // cast requires the shared executor to be a ThreadPoolExecutor.
        return workers.getTaskCount() - workers.getCompletedTaskCount();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1200 rounds of 50 ms. The extra idle after the loop runs whatever the final
        // round posted before the condition is asserted.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Taps OK in the editor, hands its result to the hub and taps save there; returns the hub's
     * picture as the save screen is asked to save it.
     */
    public static ImageProcessProcedure applyAndSave(Activity hub, Activity editor) throws Exception {
        editor.findViewById(R.id.btn_ok).performClick();
        // No GL thread draws under Robolectric: the frame a GL screen's OK waits for is drawn here.
        View gl = editor.findViewById(R.id.gl_surface_view);
        View tune = editor.findViewById(R.id.glsurfaceview_image);
        // Every poll draws a frame on whichever GL views exist, the plain surface or the renderer
        // read by reflection, until the editor finishes.
        waitFor(() -> {
            if (gl instanceof MTGLSurfaceView) {
                ((MTGLSurfaceView) gl).getGLRenderer().onDrawFrame(null);
            }
            if (tune != null) {
                ReflectionHelpers.<MTRenderer>getField(tune, "mRenderer").onDrawFrame(null);
            }
            return editor.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivers the editor's result to the hub as onActivityResult would, with the editor's own
        // start intent standing for the request.
        shadowOf(hub).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        hub.findViewById(R.id.beauty_main_save).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        // The save screen's intent carries only a procedure id. The procedure itself is looked up
        // in ImageProcessCache and taken out of its cache entry.
        return ImageProcessCache.procedureCache.get(save.getStringExtra("extra_process_source_procedure_id")).get();
    }
}
