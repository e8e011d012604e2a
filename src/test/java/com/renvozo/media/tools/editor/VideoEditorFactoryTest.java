/*
 * Checks the two editors VideoEditorFactory hands out, run on the fake clip from
 * VideoEditorToolTest.video. The FFmpeg editor reverses into an output file. The default editor is
 * a VideoEditorHardware that reads metadata on open, cuts, and throws on concat and reverse. A
 * shared listener appends each callback to events, and JUnit builds a new test instance per test,
 * so the list starts empty each time. Callbacks are checked only after the main looper is idled,
 * which runs whatever was posted to it.
 */
package com.renvozo.media.tools.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.library.video.tool.VideoEditorToolTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records every callback, progress changes included, so the tests can check both order and
     * count.
     */
    private final List<String> events = new ArrayList<>();
    private final MTMVVideoEditor.MTMVVideoEditorListener listener = new MTMVVideoEditor.MTMVVideoEditorListener() {
        public void videoEditorProgressBegan(MTMVVideoEditor e) { events.add("began"); }
        public void videoEditorProgressChanged(MTMVVideoEditor e, double p, double t) { events.add("changed"); }
        public void videoEditorProgressEnded(MTMVVideoEditor e) { events.add("ended"); }
        public void videoEditorProgressCanceled(MTMVVideoEditor e) { events.add("canceled"); }
    };

    @Test
    public void ffmpegEditorReversesReportingToListener() throws Exception {
        File a = VideoEditorToolTest.video(tmp.newFile("a.mp4"));
        MTMVVideoEditor editor = VideoEditorFactory.obtainFFmpegVideoEditor(RuntimeEnvironment.getApplication());
        editor.setListener(listener);
        assertTrue(editor.open(a.getPath()));
        // The clip's 2000 ms duration metadata comes back as 2.0 seconds.
        assertEquals(2.0, editor.getVideoDuration(), 0);
        File reversed = new File(tmp.getRoot(), "reversed.mp4");
        // Zero is the expected success result, and the reversed file is then byte-for-byte the
        // input.
        assertEquals(0, editor.reverseVideo(reversed.getPath(), 2));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(reversed.toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one progress change between the begin and the end is the sequence expected.
        assertEquals("[began, changed, ended]", events.toString());
    }

    @Test
    public void ffmpegEditorReversesIntoTheOutputFileOfItsParameters() throws Exception {
        MTMVVideoEditor editor = VideoEditorFactory.obtainFFmpegVideoEditor(RuntimeEnvironment.getApplication());
        assertTrue(editor.open(VideoEditorToolTest.video(tmp.newFile("a.mp4")).getPath()));
        MTMVMediaParam param = new MTMVMediaParam();
        // The path set here is read back through the public outFileName field after the reverse.
        param.setOutputfile(new File(tmp.getRoot(), "reversed.mp4").getPath());
        assertEquals(0, editor.reverseVideo(param));
        assertTrue(new File(param.outFileName).exists());
    }

    @Test
    public void defaultEditorOpensThroughProbeAndRefusesSoftwareOnlyWork() throws Exception {
        File a = VideoEditorToolTest.video(tmp.newFile("a.mp4"));
        MTMVVideoEditor editor = VideoEditorFactory.obtainVideoEditor(RuntimeEnvironment.getApplication());
        assertTrue(editor instanceof VideoEditorHardware);
        assertTrue(editor.open(a.getPath()));
        assertTrue(editor.isAvailable());
        // The show width comes from the clip's 640 width metadata.
        assertEquals(640, editor.getShowWidth());
        // Both calls must throw a RuntimeException; reaching fail means one of them returned
        // normally.
        try {
            editor.concatVideo(new MTMVMediaParam());
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            editor.reverseVideo(new MTMVMediaParam());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void defaultEditorReportsTheEndOfItsSoftwareCutOnce() throws Exception {
        MTMVVideoEditor editor = VideoEditorFactory.obtainVideoEditor(RuntimeEnvironment.getApplication());
        editor.setListener(listener);
        assertTrue(editor.open(VideoEditorToolTest.video(tmp.newFile("a.mp4")).getPath()));
        MTMVMediaParam param = new MTMVMediaParam();
        param.setOutputfile(new File(tmp.getRoot(), "cut.mp4").getPath());
        // The output path is the only parameter set before the cut.
        assertTrue(editor.cutVideo(param));
        shadowOf(Looper.getMainLooper()).idle();
        // Other callbacks may repeat, but the end must be reported exactly once.
        assertEquals(1, Collections.frequency(events, "ended"));
    }
}
