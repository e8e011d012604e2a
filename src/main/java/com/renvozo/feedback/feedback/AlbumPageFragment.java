/*
 * Feedback list page that returns true from isMeiYin, reports loading changes through
 * FeedbackSettings.setNewMeiyinFeedbackUpdate, and reads its welcome and default-reply text from
 * string resources.
 */
package com.renvozo.feedback.feedback;

import com.renvozo.feedback.feedback.util.FeedbackSettings;

public class AlbumPageFragment extends FeedbackListFragment {
    @Override
    public void setLoading(boolean loading) {
        FeedbackSettings.setNewMeiyinFeedbackUpdate(loading);
    }

    @Override
    public boolean isMeiYin() {
        return true;
    }

    @Override
    protected String getWelcomeContent() {
        // Without a host getString cannot resolve resources, so an empty string is returned while
        // the fragment is detached.
        if (getHost() == null) {
            return "";
        }
        return getString(2131427904);
    }

    @Override
    protected String getDefaultReply() {
        if (getHost() == null) {
            return "";
        }
        return getString(2131427902);
    }
}
