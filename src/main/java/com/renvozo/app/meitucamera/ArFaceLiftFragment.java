/*
 * Holds the face-lift menu's callback, which other classes in this package read through the static
 * getCallback; the fragment adds no views of its own.
 */
package com.renvozo.app.meitucamera;

import android.support.v4.app.Fragment;

/**
 * The AR face-lift menu. Its seek bar (SeekBarListener) reports the intensity and the phase of the
 * drag to the menu's callback; nothing in the first commit shows its views or creates it.
 */
public class ArFaceLiftFragment extends Fragment {

    /** Hears the face-lift intensity; the phase is 2 when a drag starts, 0 while it moves, 1 at its end. */
    public interface Callback {
        void onSeekChanged(int intensity, int phase);
    }

    private Callback callback;

    /**
     * Static so classes in this package can reach the private callback.
     */
    static Callback getCallback(ArFaceLiftFragment fragment) {
        return fragment.callback;
    }
}
