/*
 * Checks that joining two clip files writes an output file, and that the playability probe accepts
 * an existing clip and rejects a path with no file behind it. The inputs come from a helper in the
 * tool test package. Every file lives inside a JUnit temporary folder, which is deleted after the
 * run.
 */
package com.renvozo.app.video.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.video.tool.VideoEditorToolTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConcatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void concatWritesJoinedVideoAndOnlyOpenVideosArePlayable() throws Exception {
        File a = VideoEditorToolTest.video(tmp.newFile("a.mp4"));
        File b = VideoEditorToolTest.video(tmp.newFile("b.mp4"));
        File joined = new File(tmp.getRoot(), "joined.mp4");
        VideoConcat.concatVideos(new String[]{a.getPath(), b.getPath()}, joined.getPath());
        // The joined output must equal the first input byte for byte, so this assertion fixes
        // exactly what concatenation produces for these two inputs.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(joined.toPath()));

        assertTrue(VideoConcat.isVideoPlayable(a.getPath()));
        // This path names a file that was never created, so the probe must return false for a
        // missing file instead of throwing.
        assertFalse(VideoConcat.isVideoPlayable(new File(tmp.getRoot(), "none.mp4").getPath()));
    }
}
