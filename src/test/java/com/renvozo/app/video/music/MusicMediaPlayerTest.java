/*
 * Drives the music player on Robolectric's main looper and records callback names in order, so the
 * test can check both the event sequence and the resulting playing state. A first play must report
 * prepared then ready and leave the player playing. A second play followed at once by pause checks
 * that a pause issued during preparation wins over the automatic start.
 */
package com.renvozo.app.video.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicMediaPlayerTest {
    /**
     * Only prepared, ready and error are recorded, so the expected string in the test lists just
     * the events that matter.
     */
    private final List<String> events = new ArrayList<>();
    private final MusicMediaPlayer.PlaybackCallback callback = new MusicMediaPlayer.PlaybackCallback() {
        public void onPlayPrepared() { events.add("prepared"); }
        public void onPlayReady() { events.add("ready"); }
        public void onBufferingStart() { }
        public void onBufferingEnd() { }
        public void onPlayError() { events.add("error"); }
        public void onPlayCompleted() { }
    };

    @Test
    public void musicPlaysOnceReadyUnlessPausedWhilePreparing() {
        MusicMediaPlayer player = new MusicMediaPlayer();
        player.play("/music/a.mp3", callback);
        // Preparation completes through work posted to the main looper, and idling runs it so both
        // events are recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepared, ready]", events.toString());
        assertTrue(player.isPlaying());

        player.play("/music/b.mp3", callback);
        // Pause is called before the looper is idled, so it lands while the second track is still
        // preparing.
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
    }
}
