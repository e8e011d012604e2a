/*
 * Makes sure a user is logged in before the member read runs. If none is, it opens the login and
 * waits on the EventBus for the matching AccountEvent, then either starts the read or interrupts
 * with the event's type.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.account.AccountEvent;
import com.renvozo.meitupic.framework.account.AccountHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reads the member state of a logged-in user: when none is logged in, it opens the login first and
 * reads the state once the login succeeded, or fails with the login's result.
 */
public class UserInfoTask extends MemberInfoTask {

    /** A login request whose result comes straight back (see AccountLoginManager.isRetryCode). */
    private static final int REQUEST_CODE = 23;

    @Override
    public void onStart() {
        if (AccountHelper.isLoggedIn()) {
            super.onStart();
            return;
        }
        // a login page left without an answer leaves this task registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AccountHelper.login(getActivity(), REQUEST_CODE, UserInfoTask.class.getName());
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // Events for other login requests are ignored, and the task stays registered.
        if (event.requestCode != REQUEST_CODE) {
            return;
        }
        // Unregistered first, so a second event for the same request cannot start the read twice.
        EventBus.getDefault().unregister(this);
        // the event's success flag tells whether the profile was already complete, not the login
        if (AccountHelper.isLoggedIn()) {
            super.onStart();
        } else {
            taskInterrupted(event.type);
        }
    }

    @Override
    public void onStop(boolean hasActivityStopped) {
        // Keeps a stopped task from acting on a login answer that arrives later.
        EventBus.getDefault().unregister(this);
        super.onStop(hasActivityStopped);
    }
}
