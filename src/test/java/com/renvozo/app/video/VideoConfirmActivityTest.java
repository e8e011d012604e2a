package com.renvozo.app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.video.tool.VideoEditorToolTest;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConfirmActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Idles the main thread until the condition holds: the engine's init task, the capture tasks
     * and the player's progress timer run on their own threads.
     */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The bottom bar drops a tap within 500 ms of any earlier one in the process (ClickThrottle). */
    private static void tap(View button) throws Exception {
        java.lang.reflect.Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        button.performClick();
    }

    private ActivityController<VideoConfirmActivity> confirmRecordedVideo(File video, int freeBlocks) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
        Intent intent = new Intent().putExtra("player_model", MTMVPlayerModel.create(video.getPath()));
        ActivityController<VideoConfirmActivity> controller = Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup();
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
            idleUntil(() -> model.hasSaveOnce());

            File saved = new File(model.getLastVideoSavePath());
            assertNotEquals(video.getPath(), saved.getPath());
            assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
            saved.delete();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void saveWithoutFreeStorageTellsAndWritesNothing() throws Exception {
        ActivityController<VideoConfirmActivity> controller = confirmRecordedVideo(VideoEditorToolTest.video(tmp.newFile("record.mp4")), 10);
        VideoConfirmActivity confirm = controller.get();
        try {
            tap(confirm.findViewById(R.id.btn_save));
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(confirm.getString(R.string.meitu_video__save_sdcard_tips), ShadowToast.getTextOfLatestToast());
            assertNull(VideoConfirmActivity.v(confirm).getCurrentVideoSavePath());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
