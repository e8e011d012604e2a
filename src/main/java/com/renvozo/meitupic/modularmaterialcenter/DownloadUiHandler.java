/*
 * Handles DownloadUiHandler messages for MaterialCenterFragment. A message whose what is
 * MSG_UPDATE_DOWNLOAD_UI first shows the VIP prompt if the fragment's pendingUpdate flag is set,
 * then redraws the visible grid items.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.os.Message;

import com.renvozo.library.uxkit.util.handler.FragmentHandler;

/**
 * Handler tied to the fragment; only MSG_UPDATE_DOWNLOAD_UI is handled, and any other message is
 * ignored.
 */
final class DownloadUiHandler extends FragmentHandler<MaterialCenterFragment> {
    public static final int MSG_UPDATE_DOWNLOAD_UI = 3;

    public DownloadUiHandler(MaterialCenterFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onMessage(MaterialCenterFragment fragment, Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_DOWNLOAD_UI:
                // isResumeNeeded returns pendingUpdate, and showLoginPrompt shows nothing unless
                // the page is VIP-locked and loginState is not 3.
                if (fragment.isResumeNeeded()) {
                    fragment.showLoginPrompt();
                }
                fragment.refreshUi();
                // The task state is reset to 0 after the UI refresh, so refreshUi still sees the
                // earlier state.
                fragment.setTaskState(0);
                break;
        }
    }
}
