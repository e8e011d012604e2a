package com.renvozo.app.meitucamera;

import android.support.v4.app.Fragment;

/**
 * The camera's text font picker. The video music panel only tells it apart from the music
 * selector when choosing the show animation; its members are left to the camera's text editor.
 */
public class FontPickerFragment extends Fragment {
}
