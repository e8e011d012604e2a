/*
 * Runs the whole logout in one pass on the thread that calls it; AccountHelper.markLogout gives it
 * a thread of its own. Prefs, community data, the uid, tokens, community tables, A/B state and
 * storage directories are cleared in order. An AccountEvent with code 2 is then posted and the
 * session callback is told, if there is one.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.account.AccountEvent;
import com.renvozo.account.AccountSession;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.bridge.StorageUtils;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;

import org.greenrobot.eventbus.EventBus;

/**
 * Logout sequence: it clears account data, community data and storage, refreshes A/B codes and
 * then announces the logout.
 */
final class LogoutRunnable implements Runnable {

    /**
     * May be null, and markLogout passes null.
     */
    final AccountSession callback;
    LogoutRunnable(AccountSession callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        // Empties the helper's prefs, uid included, before updateUid writes 0.
        AccountHelper.clearLoginInfo();
        CommunityPageAction.clearCommunity(BaseApplication.getApplication());
        // The uid is reset to 0, which other code reads as logged out.
        AccountHelper.updateUid(0L, false);
        ModuleLauncher.logoutUser();
        AccountHelper.clearAccount();//清除账户信息
        // The four table clears run one after another on this thread.
        CommunityDatabase.getInstance().clearUsers();
        CommunityDatabase.getInstance().clearMessages();
        CommunityDatabase.getInstance().clearFeeds();
        CommunityDatabase.getInstance().clearCache();
        // The old codes are cleared before new ones are requested, so A/B results come from the
        // logged-out state.
        AbTestManager.refreshAbTests();
        AbTestManager.initAbAnalytics();
        // Both arguments are passed as null.
        StorageUtils.clearDirs(null, null);
        // The event is posted only after cleanup, so subscribers see the cleared state.
        AccountEvent event = new AccountEvent(2);
        EventBus.getDefault().post(event);
        // The callback, when given, runs after the event has been posted.
        if (callback != null) {
            callback.onSessionChanged();
        }
    }
}
