/*
 * Passes account library events from EventBus to AccountLoginManager, and all three handlers run
 * on the main thread. A token event triggers performLogin with the event's activity. Both logout
 * event types post the same logout result. An instance receives nothing until it is registered
 * with EventBus.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.library.account.event.ActivityEvent;
import com.renvozo.library.account.event.ActivityRefHolder;
import com.renvozo.library.account.event.ActivityTokenEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes the account SDK's events to the login manager: a finished sign-in fetches the user's
 * profile, a sign-out (the page's log-out or re-login) is announced.
 */
public class AccountBusSubscriber {
    private final AccountLoginManager manager;

    public AccountBusSubscriber(AccountLoginManager manager) {
        this.manager = manager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginConnected(ActivityTokenEvent event) {
        // The flag passed to performLogin is always false here.
        manager.performLogin(event.activity, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(ActivityRefHolder event) {
        // Both logout handlers pass -1 and the tag default_tag, so whoever reads the result cannot
        // tell which event caused it.
        manager.postLogoutResult(-1, "default_tag");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(ActivityEvent event) {
        manager.postLogoutResult(-1, "default_tag");
    }
}
