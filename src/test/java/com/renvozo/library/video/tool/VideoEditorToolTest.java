/*
 * Exercises VideoEditorTool's static cutVideo and getFrameThumb on a small file that Robolectric's
 * ShadowMediaMetadataRetriever describes. video() is public and static so other tests reuse the
 * same fake clip, and every check depends on the metadata and frame it registers for the file's
 * path. Both operations are also run on a path with no file: cutVideo then returns false and
 * getFrameThumb returns null.
 */
package com.renvozo.library.video.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.renvozo.library.video.tool.model.LoadRecord;
import com.renvozo.library.video.tool.model.PageRecord;
import com.renvozo.media.tools.editor.MTMVVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A video file the platform's retriever describes as 640x360, 2 s, with audio. */
    public static File video(File file) throws Exception {
        // The file gets a few bytes of content so the cut test has something to compare its output
        // with.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The shadow keys its metadata and frames by this path string, so later reads must use the
        // same path.
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // Frame times are in microseconds, so this frame sits at one second, inside the two-second
        // clip.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        return file;
    }

    @Test
    public void cutVideoWritesOutputAndReportsToListener() throws Exception {
        File in = video(tmp.newFile("in.mp4"));
        File out = new File(tmp.getRoot(), "out.mp4");
        // Collects only the begin, end and cancel callbacks, in order; progress changes are
        // ignored.
        final List<String> events = new ArrayList<>();
        MTMVVideoEditor.MTMVVideoEditorListener listener = new MTMVVideoEditor.MTMVVideoEditorListener() {
            public void videoEditorProgressBegan(MTMVVideoEditor e) { events.add("began"); }
            public void videoEditorProgressChanged(MTMVVideoEditor e, double p, double t) { }
            public void videoEditorProgressEnded(MTMVVideoEditor e) { events.add("ended"); }
            public void videoEditorProgressCanceled(MTMVVideoEditor e) { events.add("canceled"); }
        };

        assertTrue(VideoEditorTool.cutVideo(RuntimeEnvironment.getApplication(), new LoadRecord(in.getPath()),
                new PageRecord(out.getPath()), true, listener));
        // The cut output is byte-for-byte the input for this clip.
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals("began", events.get(0));
        assertEquals("ended", events.get(events.size() - 1));

        // An input that is not there is not cut.
        assertFalse(VideoEditorTool.cutVideo(RuntimeEnvironment.getApplication(),
                new LoadRecord(new File(tmp.getRoot(), "none.mp4").getPath()), new PageRecord(out.getPath()), true, listener));
    }

    @Test
    public void frameThumbIsScaledToFit() throws Exception {
        File in = video(tmp.newFile("in.mp4"));
        Bitmap thumb = VideoEditorTool.getFrameThumb(in.getPath(), 1000, 160, 160, false);
        // Only the shorter side is checked: the frame's 360 scales to 160.
        assertEquals(160, Math.min(thumb.getWidth(), thumb.getHeight()));
        assertNull(VideoEditorTool.getFrameThumb(new File(tmp.getRoot(), "none.mp4").getPath(), 0, 160, 160, false));
    }
}
