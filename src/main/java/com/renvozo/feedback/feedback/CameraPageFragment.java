/*
 * Feedback list page that returns false from isMeiYin, passes loading changes to
 * FeedbackSettings.setNewFeedbackUpdate, and reads its welcome and default-reply text from string
 * resources.
 */
package com.renvozo.feedback.feedback;

import com.renvozo.feedback.feedback.util.FeedbackSettings;

public class CameraPageFragment extends FeedbackListFragment {
    @Override
    public void setLoading(boolean loading) {
        FeedbackSettings.setNewFeedbackUpdate(loading);
    }

    @Override
    public boolean isMeiYin() {
        return false;
    }

    @Override
    protected String getWelcomeContent() {
        // Returns an empty string while the fragment is detached, because getString needs a host.
        if (getHost() == null) {
            return "";
        }
        return getString(2131427894);
    }

    @Override
    protected String getDefaultReply() {
        if (getHost() == null) {
            return "";
        }
        return getString(2131427887);
    }
}
