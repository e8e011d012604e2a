/*
 * Supplies the feedback pages to a view pager, creating each page fragment on first request and
 * reusing it afterwards. The page count is fixed when the adapter is built: two when
 * TimeFormatter.canShowFeedbackEntry() is true, otherwise one, in which case only the camera page
 * at position 0 is shown.
 */
package com.renvozo.feedback.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvozo.feedback.feedback.util.TimeFormatter;

public class FeedbackPagerAdapter extends FragmentPagerAdapter {
    private CameraPageFragment cameraFragment;
    private AlbumPageFragment albumFragment;
    private int pageCount = 1;

    public FeedbackPagerAdapter(FragmentManager fm) {
        super(fm);
        if (TimeFormatter.canShowFeedbackEntry()) {
            this.pageCount = 2;
        } else {
            this.pageCount = 1;
        }
    }

    /**
     * Position 0 yields the camera page and 1 the album page, each built once and cached in its
     * field; any other position returns null.
     */
    public FeedbackListFragment getFragment(int position) {
        if (position == 0) {
            if (this.cameraFragment == null) {
                this.cameraFragment = new CameraPageFragment();
            }
            return this.cameraFragment;
        } else if (position != 1) {
            return null;
        } else {
            if (this.albumFragment == null) {
                this.albumFragment = new AlbumPageFragment();
            }
            return this.albumFragment;
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    public Fragment getItem(int position) {
        return getFragment(position);
    }
}
