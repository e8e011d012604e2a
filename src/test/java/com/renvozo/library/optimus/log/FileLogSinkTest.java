/*
 * Writes three log calls through a Logger2 backed by a FileLogSink opened on a folder under the
 * app's files directory, then reads back the file that FileLogSink.findTodayLogFile locates for
 * that folder and name. The sink is flushed and closed before the read, and the assertions fix
 * which levels reach the file at the level the sink is opened with.
 */
package com.renvozo.library.optimus.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLogSinkTest {

    @Test
    public void writesTheLinesAtOrAboveItsLevelToTodaysFile() throws Exception {
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlog").getPath();
        FileLogSink sink = new FileLogSink();
        sink.open(2, dir, "app");
        Logger2 logger = new Logger2(sink);
        logger.info("Editor", "saved");
        logger.debug("Editor", "skipped");
        // A null message is written as noMsg, followed by the exception's class name and message.
        logger.error("Editor", null, new IllegalStateException("boom"));
        sink.flush(true);
        sink.close();

        String text = new String(Files.readAllBytes(FileLogSink.findTodayLogFile(dir, "app").toPath()), "UTF-8");
        assertTrue(text.contains("I/Editor: saved"));
        assertTrue(text.contains("E/Editor: noMsg") && text.contains("IllegalStateException: boom"));
        assertFalse(text.contains("skipped"));
    }
}
