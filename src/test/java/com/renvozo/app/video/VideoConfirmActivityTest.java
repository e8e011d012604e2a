/*
 * Drives the video confirm screen on a generated video: it plays, saves a byte-for-byte copy,
 * refuses to save without free storage, and plays music picked in its panel. confirmRecordedVideo
 * sets the external storage state and free blocks, builds the screen from a player model and waits
 * until playback runs. Each test then taps through the throttled buttons and polls with idleUntil,
 * which the camera tests also use. downloadMusic has to run before the screen opens, so the music
 * list holds the downloaded song.
 */
package com.renvozo.app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.renvozo.app.meitucamera.R;
import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.video.tool.VideoEditorToolTest;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoConfirmActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Idles the main thread until the condition holds: the engine's init task, the capture tasks
     * and the player's progress timer run on their own threads.
     */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 1200 polls with a 25 ms sleep each, so at least 30 s; the sleep lets the other
        // threads progress and the idle runs what they posted to the main looper. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 1200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The bottom bar drops a tap within 500 ms of any earlier one in the process (ClickThrottle). */
    private static void tap(View button) throws Exception {
        // lastClickTime is static, so it is set through reflection with a null target; at 0 the
        // throttle treats the tap as the first one.
        java.lang.reflect.Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        com.renvozo.app.meitucamera.ActivityCameraTest.tap(button);
    }

    private ActivityController<VideoConfirmActivity> confirmRecordedVideo(File video, int freeBlocks) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // freeBlocks becomes the total, free and available block counts of external storage:
        // 100000 in the save test, 10 in the no-storage test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
        Intent intent = new Intent().putExtra("player_model", MTMVPlayerModel.create(video.getPath()));
        ActivityController<VideoConfirmActivity> controller = Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup();
        // Returns only once playback runs, so tests start from a playing screen, which the music
        // test relies on when it checks that opening the panel pauses.
        idleUntil(() -> controller.get().getVideoPlayer().isPlaying());
        return controller;
    }

    @Test
    public void recordedVideoPlaysAndSaveWritesTheVideoFile() throws Exception {
        File video = VideoEditorToolTest.video(tmp.newFile("record.mp4"));
        ActivityController<VideoConfirmActivity> controller = confirmRecordedVideo(video, 100000);
        VideoConfirmActivity confirm = controller.get();
        try {
            tap(confirm.findViewById(R.id.btn_save));
            MTMVPlayerModel model = VideoConfirmActivity.v(confirm);
            // Saving runs off the main thread, so the test idles until the model reports a save.
            idleUntil(() -> model.hasSaveOnce());

            File saved = new File(model.getLastVideoSavePath());
            // The save goes to a new path, and its bytes equal the recording's.
            assertNotEquals(video.getPath(), saved.getPath());
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
            saved.delete();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void saveWithoutFreeStorageTellsAndWritesNothing() throws Exception {
        // Only 10 free blocks, too few for the save.
        ActivityController<VideoConfirmActivity> controller = confirmRecordedVideo(VideoEditorToolTest.video(tmp.newFile("record.mp4")), 10);
        VideoConfirmActivity confirm = controller.get();
        try {
            tap(confirm.findViewById(R.id.btn_save));
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(confirm.getString(R.string.meitu_video__save_sdcard_tips), ShadowToast.getTextOfLatestToast());
            // A refused save records no save path.
            assertNull(VideoConfirmActivity.v(confirm).getCurrentVideoSavePath());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** One downloaded camera music (material 2003001001) from the local material server. */
    private File downloadMusic() throws Exception {
        File served = tmp.newFolder("materials");
        MaterialServer server = MaterialCenterDataManagerTest.startServer(served);
        try {
            // Describes module 503 with one category 2003, one subcategory and a single song item
            // 2003001001, whose package the local server serves.
            Files.write(new File(served, "detail-503.json").toPath(), ("{\"items\": {\"id\": 503, \"categories\": [{\"category_id\": 2003,"
                    + " \"updated_at\": \"1\", \"sub_categories\": [{\"sub_category_id\": 2003001, \"name\": \"Songs\", \"type\": 1,"
                    + " \"updated_at\": \"1\", \"items\": [{\"id\": 2003001001, \"name\": \"Song\", \"type\": 1, \"version\": 1,"
                    + " \"max_version\": 2147483647, \"zip_url\": \"http://localhost:18080/packages/2003001001.zip\"}]}]}]}}").getBytes());
            // The served package is a folder holding music.mp3 whose content is the three bytes I,
            // D, 3.
            File song = new File(served, "packages/2003001001/music.mp3");
            song.getParentFile().mkdirs();
            Files.write(song.toPath(), new byte[]{'I', 'D', '3'});
            // The test expects 0 back from forcing a request of module 503.
            assertEquals(0, MaterialCenterDataManager.requestMaterials(503, true));
            // fillMaterialsById fills the ids present as keys, so a null placeholder is put under
            // the song's id first.
            LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
            entities.put(2003001001L, null);
            assertTrue(MaterialCenterDataManager.fillMaterialsById(2003, entities));
            MaterialEntity music = entities.get(2003001001L);
            MaterialDownloadManager.getInstance().download(Collections.singletonList(music));
            // Downloading is asynchronous; status 2 is the state the test waits for.
            idleUntil(() -> music.getDownloadStatus() == 2);
        } finally {
            // The server is stopped before any screen opens, so the music comes from the
            // downloaded copy.
            server.stop();
        }
        File music = new File(MaterialCenterDataManager.getMaterialDir(2003, 2003001001L), "music.mp3");
        // A 2000 ms duration is registered for the song's path, since the shadow retriever answers
        // only for described paths.
        ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return music;
    }

    /** Taps a row of the open music panel (past the list's click throttle) and closes the panel. */
    private static void pickInMusicPanel(RecyclerView list, int row) throws Exception {
        // The list's CallThrottle keeps a static lastCallTime; resetting it lets this pick through
        // even right after the previous one.
        java.lang.reflect.Field last = CallThrottle.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 1080x1920 creates the row view holders, which are null until
        // layout.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.findViewHolderForAdapterPosition(row).itemView.isShown());
        // Clicks the row; the back press that follows closes the panel before the test checks the
        // model.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((android.app.Activity) list.getContext()).onBackPressed();
    }

    @Test
    public void musicPickedInThePanelPlaysWithTheVideo() throws Exception {
        File music = downloadMusic();
        ActivityController<VideoConfirmActivity> controller = confirmRecordedVideo(VideoEditorToolTest.video(tmp.newFile("record.mp4")), 100000);
        VideoConfirmActivity confirm = controller.get();
        try {
            RecyclerView list = (RecyclerView) confirm.findViewById(R.id.rv_music_list);
            // Two items: "no music" and the downloaded song.
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            assertTrue(confirm.findViewById(R.id.rl_adjust_music).isShown());
            confirm.findViewById(R.id.rl_adjust_music).performClick();
            // Opening the music panel pauses the video.
            assertFalse(confirm.getVideoPlayer().isPlaying());

            pickInMusicPanel(list, 1);
            MTMVPlayerModel model = VideoConfirmActivity.v(confirm);
            // Picking row 1 puts the song's path and material id in the model, and playback
            // resumes.
            assertEquals(music.getPath(), model.getMusicPath());
            assertEquals(2003001001L, model.getMusicMaterialId());
            idleUntil(() -> confirm.getVideoPlayer().isPlaying());

            // "no music" takes the music out again
            assertTrue(confirm.findViewById(R.id.rl_adjust_music).isShown());
            confirm.findViewById(R.id.rl_adjust_music).performClick();
            pickInMusicPanel(list, 0);
            // Picking row 0 empties the music path and sets the material id to 20039000, as
            // asserted.
            assertEquals("", model.getMusicPath());
            assertEquals(20039000L, model.getMusicMaterialId());
        } finally {
            // The screen is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
