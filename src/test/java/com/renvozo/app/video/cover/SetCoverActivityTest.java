/*
 * Checks the cover screen on a generated video: finishing returns the cover time, the video path
 * and a written cover file; a frame is taken at the size asked for; and a missing video closes the
 * screen with no result. A frame is registered on the shadow media reader for the video path
 * first, because both the screen and extractFrame read frames through it. The screen is started
 * from a plain caller so that its for-result intent can be captured and used to build it.
 */
package com.renvozo.app.video.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.video.tool.VideoEditorToolTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetCoverActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void finishReturnsCoverTimeVideoAndCoverFile() throws Exception {
        File video = VideoEditorToolTest.video(tmp.newFile("concat.mp4"));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // A bare activity acts as the caller, so startSetCoverActivity's intent can be read from
        // its started-for-result record.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SetCoverActivity.startSetCoverActivity(caller, 0, video.getPath(), 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class, started).setup().get();
        // Idling runs the work the screen posts while loading its frame.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cover.findViewById(R.id.set_cover_finish).isShown());
        cover.findViewById(R.id.set_cover_finish).performClick();
        // The cover is written on a worker thread, which then finishes on the main thread.
        for (int i = 0; i < 200 && !cover.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        Intent result = shadowOf(cover).getResultIntent();
        // The cover time is 0, the time of the only registered frame.
        assertEquals(0, result.getIntExtra("COVER_SET_TIME", -1));
        assertEquals(video.getPath(), result.getStringExtra("CONCAT_VIDEO_PATH"));
        assertNotNull(result.getStringExtra("COVER_PATH"));
        // The cover file must exist with data, not just be named.
        assertTrue(new File(result.getStringExtra("COVER_PATH")).length() > 0);
    }

    /** The final cover is taken at the size the screen asks for (the video's), not as a 150 px thumbnail. */
    @Test
    public void finalCoverFrameHasTheRequestedSize() throws Exception {
        File video = VideoEditorToolTest.video(tmp.newFile("concat.mp4"));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // Asking for 640x360 must give exactly 640x360, the size of the registered frame.
        Bitmap cover = SetCoverActivity.extractFrame(video.getPath(), 0, 640, 360);
        assertEquals(640, cover.getWidth());
        assertEquals(360, cover.getHeight());
    }

    @Test
    public void missingVideoClosesWithoutResult() {
        // The path points inside the temporary folder at a file that is never created.
        Intent intent = new Intent().putExtra("CONCAT_VIDEO_PATH", new File(tmp.getRoot(), "none.mp4").getPath());
        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class, intent).setup().get();
        // The screen finishes during setup itself and leaves the result as canceled.
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cover).getResultCode());
    }
}
