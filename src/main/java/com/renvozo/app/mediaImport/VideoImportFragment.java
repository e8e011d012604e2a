/*
 * A support-library fragment whose only state is a private VideoEditController, exposed through
 * getController to the child fragment it hosts.
 */
package com.renvozo.app.mediaImport;

import android.support.v4.app.Fragment;

import com.renvozo.app.mediaImport.controller.VideoEditController;

/**
 * The video import screen that hosts {@link VideoSeekFragment}. The first commit lacks it and
 * nothing starts it (nothing calls VideoSeekFragment.newInstance), so it holds only what its child
 * asks of it: the import's edit controller, which nothing sets.
 */
public class VideoImportFragment extends Fragment {
    private VideoEditController controller;

    public VideoEditController getController() {
        return controller;
    }
}
