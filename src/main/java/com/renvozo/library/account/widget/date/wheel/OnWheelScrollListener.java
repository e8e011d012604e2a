/*
 * AccountSdkWheelView calls these when a drag starts and when scrolling ends.
 */
package com.renvozo.library.account.widget.date.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AccountSdkWheelView wheel);

    void onScrollingFinished(AccountSdkWheelView wheel);
}
