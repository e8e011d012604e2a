package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.account.AccountEvent;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.util.workflow.AbsTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Makes sure a user is logged in: it finishes at once when one is, else it opens the login and
 * finishes or fails with the login's result.
 */
public class UserInfoTask extends AbsTask {

    /** A login request whose result comes straight back (see AccountLoginManager.isRetryCode). */
    private static final int REQUEST_CODE = 23;

    @Override
    public void onStart() {
        if (AccountHelper.isLoggedIn()) {
            taskFinished();
            return;
        }
        EventBus.getDefault().register(this);
        AccountHelper.login(getActivity(), REQUEST_CODE, UserInfoTask.class.getName());
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        if (event.requestCode != REQUEST_CODE) {
            return;
        }
        EventBus.getDefault().unregister(this);
        // the event's success flag tells whether the profile was already complete, not the login
        if (AccountHelper.isLoggedIn()) {
            taskFinished();
        } else {
            taskInterrupted(event.type);
        }
    }

    @Override
    public void onStop(boolean hasActivityStopped) {
        EventBus.getDefault().unregister(this);
    }
}
