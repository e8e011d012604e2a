/*
 * Contract for a component tied to a host activity and a paged layout. It is attached to an
 * activity and restores saved state. It sets up pages through a PageController and binds an unread
 * counter view and a ViewPager. It also receives resume, pause, stop, restart and destroy calls,
 * reports the current page, fragment, login and visibility state, and offers refresh, loading,
 * cache, dialog and release actions.
 */
package com.renvozo.meitupic.framework.helper;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.library.uxkit.widget.UnreadTextView;
import com.renvozo.mtcommunity.CommunityModule;

public interface FrameworkCallbacks {
    void attachActivity(Activity activity);
    void restoreState(Bundle savedInstanceState);
    void setupPages(FragmentActivity activity, PageController pager, CommunityModule registerer);
    void onViewCreated(View root, @Nullable Bundle savedInstanceState);
    void bindUnreadView(UnreadTextView unreadTextView);
    void bindPager(Object transition, PageController controller, ViewPager pager);
    void onResume();
    void onPause();
    void onDestroy();
    void refresh();
    void hideLoading();
    void clearCache();
    int getCurrentPage();
    Fragment getCurrentFragment();
    void showDialog();
    boolean isLoggedIn();
    boolean isVisible();
    void onPageSelected(int page);
    void updateTime(long time);
    void onStop();
    void onPageShown();
    void onRestart();
    void release();
}
